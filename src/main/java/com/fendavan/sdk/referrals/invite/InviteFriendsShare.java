/*
 * Shows a full-screen referral share dialog and sends the logged-in user's referral through the
 * channel the user picks. When the view is created, it applies a share scheme that the caller has
 * set. If none is set, it fetches one from the portal and applies it on the UI thread. The scheme
 * sets the prompt, preview, close and done controls, and fills a one-row grid with the enabled
 * channels. Tapping a channel calls send and then dismisses the dialog. For Facebook, Twitter, SMS
 * and email, send asks RokoLinks for a referral link, builds the channel's message and share
 * intent in the link callback, and logs a share event. The copy channel puts the referral code on
 * the clipboard.
 */
package com.fendavan.sdk.referrals.invite;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoReferralsChannel;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.sdk.referrals.RokoReferrals;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.fendavan.sdk.tools.RokoColorUtils;
import com.fendavan.sdk.tools.RokoIntentUtil;
import com.fendavan.sdk.tools.RokoTools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The caller may set the public fields (referralsShareScheme, contentURL, image, text) before the
 * dialog is shown; the send paths read them when a channel is tapped.
 */
public class InviteFriendsShare extends DialogFragment {
    /**
     * Appended to the configured apiUrl to form the GET address of the share scheme.
     */
    private static final String SHARE_PAGE_SETTINGS = "/referrals/settings/share";
    /**
     * Set in onCreate from the RokoMobi singleton, so it is the application context; it supplies
     * resources, the clipboard, the share launches and the login-user lookup.
     */
    Context context;
    /**
     * Created in onCreate and used to load the preview thumbnail and button images into their
     * views; it is also handed to each channel adapter.
     */
    private ImageDownloadManager fetcher;

    protected TextView mPrompt;

    private InviteFriendsShareChannelAdapter adapter;
    protected ImageButton mClose;
    protected TextView mCloseTxt;
    protected LinearLayout mDoneLayout;
    protected Button mCancel;
    protected ImageButton mCancelImg;
    protected ImageView mMessageViewthumbnail;
    protected TextView mMessageViewText;
    protected LinearLayout mBackground;
    protected GridView mChannelGridView;
    protected View view;
    /**
     * If set before onCreateView, the scheme is applied directly; otherwise the portal response
     * fills it. send dereferences it, so a channel tap needs it to be non-null.
     */
    public InviteFriendsShareScheme referralsShareScheme;

    public InviteFriendsScheme inviteFriendsScheme;

    protected boolean shouldLoadSchemeFromPortal = false;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Without a frame and with a translucent theme, the layout's own background view
        // (mBackground) makes up the visible dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        fetcher = new ImageDownloadManager(3);
        // send is followed at once by dismiss, so the link callbacks can run after the fragment is
        // detached; they use this context rather than getActivity().
        context = RokoMobi.getInstance().getApplicationContext();
    }

    /**
     * All four close and done controls share this listener, and each one only dismisses the
     * dialog.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.referrals_share_layout, null);
        mClose = (ImageButton) view.findViewById(R.id.share_close);
        mCloseTxt = (TextView) view.findViewById(R.id.share_close_text);
        mDoneLayout = (LinearLayout) view.findViewById(R.id.share_cancel_layout);
        mCancel = (Button) view.findViewById(R.id.share_cancel);
        mCancelImg = (ImageButton) view.findViewById(R.id.share_cancel_img);
        mBackground = (LinearLayout) view.findViewById(R.id.share_bg);

        mMessageViewthumbnail = (ImageView) view.findViewById(R.id.message_view_thumbnail);
        mMessageViewText = (TextView) view.findViewById(R.id.message_view_text);
        mPrompt = (TextView) view.findViewById(R.id.prompt_view_text);
        mChannelGridView = (GridView) view.findViewById(R.id.share_channel);

        mClose.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
        mCancelImg.setOnClickListener(onClick);
        mCloseTxt.setOnClickListener(onClick);
        // With no preset scheme, the layout stays unstyled until the portal responds; on a failed
        // request, setShareScheme is never called.
        if (referralsShareScheme == null) {
            loadShareSchemeFromPortal(new ShareSchemeCallback() {
                @Override
                public void success(final InviteFriendsShareScheme scheme) {
                    // If the fragment has been detached by the time the response arrives, the
                    // scheme is kept in the field but no views are touched. Otherwise the update
                    // is posted to the UI thread because it changes views.
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setShareScheme(scheme);
                            }
                        });
                    }
                }

            });
        } else {
            setShareScheme(referralsShareScheme);
        }
        return view;
    }

    /**
     * Requests the scheme, parses the body with Gson into the wrapper and stores its data field
     * before calling the callback, so the field is set even if the callback skips the UI update.
     * The failure path calls nothing.
     */
    void loadShareSchemeFromPortal(final ShareSchemeCallback callback) {
        String css = RokoMobi.getSettings().apiUrl + SHARE_PAGE_SETTINGS;
        RokoHttp.GET(css, null, new ResponseCallback() {

            @Override
            public void success(final Response response) {
                Gson gson = new Gson();
                // Gson maps the JSON keys onto the wrapper's field names; apiStatusCode is parsed
                // but not read here.
                ReferralsShareSettingsWithApiStatus shareSettingsResponse = gson.fromJson(response.body, ReferralsShareSettingsWithApiStatus.class);
                InviteFriendsShare.this.referralsShareScheme = shareSettingsResponse.data;
                callback.success(referralsShareScheme);
            }

            @Override
            public void failure(final Response response) {
            }
        });

    }

    /**
     * Matches the portal's response envelope; only data is used.
     */
    static class ReferralsShareSettingsWithApiStatus {
        public String apiStatusCode;
        public InviteFriendsShareScheme data;
    }
    /**
     * Has only a success method, because loadShareSchemeFromPortal reports nothing on failure.
     */
    interface ShareSchemeCallback{
        void success(InviteFriendsShareScheme scheme);
    }

    /**
     * Each part of the scheme is optional and is applied only when present. A null scheme skips
     * all styling, but the background is still made visible below.
     */
    protected void setShareScheme(InviteFriendsShareScheme scheme) {
        if (scheme == null) {
            // do nothing
        } else {

            if (scheme.backgroundColor != null)
                mBackground.setBackgroundColor(RokoColorUtils.getColor(scheme.backgroundColor));
            Preview preview = scheme.preview;

            if (preview != null) {
                mPrompt.setText(preview.promptText);
                if (preview.promptTextFont != null) {
                    // Font sizes are taken as scaled pixels, so they follow the user's font-size
                    // setting.
                    mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.promptTextFont.size);
                    mPrompt.setTextColor(RokoColorUtils.getColor(preview.promptTextFont.color));
                }

                mMessageViewText.setText(preview.staticText);
                if (preview.staticTextFont != null) {
                    mMessageViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.staticTextFont.size);
                    mMessageViewText.setTextColor(RokoColorUtils.getColor(preview.staticTextFont.color));
                }

                // The static image wins only when static mode is on and its file group holds at
                // least one file. Otherwise a local preview URI is made into a thumbnail. If
                // neither applies, the thumbnail's visibility is left as the layout set it.
                if (preview.useStaticMode && preview.staticImageFileGroup != null && preview.staticImageFileGroup.files != null && preview.staticImageFileGroup.files.size() > 0) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    fetcher.loadImage(preview.staticImageFileGroup.getFirstUrl(), mMessageViewthumbnail);
                } else if (preview.previewUri != null) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    Bitmap b = RokoTools.createImageThumb(preview.previewUri, 240, 400, context);
                    mMessageViewthumbnail.setImageBitmap(b);
                }
            }

            Navigation navigation = scheme.navigation;
            if (navigation != null) {

                if (navigation.closeButtonEnabled) {
                    // The text variant dereferences closeButtonTextFont without a check, so a
                    // scheme that uses close text must carry that font.
                    if (navigation.useTextForCloseButton) {

                        mClose.setVisibility(View.GONE);
                        mCloseTxt.setVisibility(View.VISIBLE);
                        mCloseTxt.setText(navigation.closeButtonText);
                        mCloseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.closeButtonTextFont.size);
                        mCloseTxt.setTextColor(RokoColorUtils.getColor(navigation.closeButtonTextFont.color));
                    } else {
                        mClose.setVisibility(View.VISIBLE);
                        mCloseTxt.setVisibility(View.GONE);
                        // A drawable already on the navigation object is used before the image
                        // URL; the URL path requires closeButtonImageFileGroup to be non-null.
                        if (navigation.closeButtonDrawable != null) {
                            mClose.setImageDrawable(navigation.closeButtonDrawable);
                        } else {
                            fetcher.loadImage(navigation.closeButtonImageFileGroup.getFirstUrl(), mClose);
                        }
                    }
                } else {
                    mClose.setVisibility(View.GONE);
                    mCloseTxt.setVisibility(View.GONE);
                }

                if (navigation.doneButtonEnabled) {
                    mDoneLayout.setVisibility(View.VISIBLE);
                    // As with the close button, text mode needs doneButtonTextFont, and image mode
                    // needs doneButtonImageFileGroup.
                    if (navigation.useTextForDoneButton) {
                        mCancelImg.setVisibility(View.GONE);
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(navigation.doneButtonText);
                        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.doneButtonTextFont.size);
                        mCancel.setTextColor(RokoColorUtils.getColor(navigation.doneButtonTextFont.color));
                    } else {
                        mCancel.setVisibility(View.GONE);
                        mCancelImg.setVisibility(View.VISIBLE);
                        fetcher.loadImage(navigation.doneButtonImageFileGroup.getFirstUrl(), mCancelImg);
                    }
                } else {
                    mDoneLayout.setVisibility(View.GONE);
                }
            }


            // The column count equals the channel count, so all enabled channels sit in one row;
            // for example, three channels give three columns. With no enabled channels, no adapter
            // is set and the grid stays empty.
            List<RokoReferralsChannel> enabledChannels = scheme.getEnabledChannels();
            if (enabledChannels != null && enabledChannels.size() > 0) {
                adapter = new InviteFriendsShareChannelAdapter(fetcher);
                adapter.addAll(enabledChannels);
                mChannelGridView.setAdapter(adapter);
                mChannelGridView.setOnItemClickListener(new RokoReferralsChannelItemClickListener());
                mChannelGridView.setNumColumns(adapter.getCount());
            }
        }
        mBackground.setVisibility(View.VISIBLE);
    }

    private Set<InviteFriendsShareChannelType> excludeChanelLink = new HashSet<InviteFriendsShareChannelType>();
    /**
     * When non-empty, addLink appends this URL to every message; when null or empty, messages are
     * left unchanged.
     */
    public String contentURL;
    /**
     * Email only: because it is put after the preview file under the same EXTRA_STREAM key, it
     * replaces that attachment.
     */
    public Uri image;
    public Bitmap backgroundImage;
    /**
     * An extra line, added after the channel body and before the referral link in the email, SMS,
     * Twitter and text-only Facebook messages.
     */
    public String text;
    public String displayMessage;
    public RokoReferrals referralsManager;

    /**
     * The dialog is dismissed right after send returns, while the link request is still pending;
     * the share itself is launched later from the link callback.
     */
    class RokoReferralsChannelItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RokoReferralsChannel channel = (RokoReferralsChannel) parent.getItemAtPosition(position);
            send(channel.getChannelType());
            dismiss();
        }
    }

    /**
     * Creates a fragment with no scheme set, so this path always loads the scheme from the portal.
     */
    public static void show(Activity activity) {
        InviteFriendsShare share = new InviteFriendsShare();
        share.show(activity.getFragmentManager(), "roko_referrals_share");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Looks up the channel settings by the type's string form. COPY ignores them, and any type not
     * listed in the switch does nothing.
     */
    public void send(final InviteFriendsShareChannelType channelType) {
        RokoReferralsChannel channel = referralsShareScheme.getChannel(channelType.getTypeAsString());
        switch (channelType) {
            case FACEBOOK:
                sendFacebook(channel);
                break;
            case TWITTER:
                sendTwitter(channel);
                break;
            case SMS:
                sendSMS(channel);
                break;
            case EMAIL:
                sendMail(channel);
                break;
            case COPY:
                copyToClipboard();
                break;

            default:
                break;
        }
    }

    /**
     * Requests a referral link for the EMAIL channel, tagged with the logged-in user's referral
     * code; nothing is sent unless the response reports success. The message is header,
     * HTML-rendered body, text, link, contentURL and footer, in that order.
     */
    private void sendMail(final RokoReferralsChannel channel) {
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.EMAIL, RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {

            @Override
            public void success(ResponseCreateLink responseCreateLink) {
                if (responseCreateLink.isSuccess()) {
                    Intent email = new Intent();
                    email.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Resources resources = context.getResources();
                    email.putExtra(Intent.EXTRA_SUBJECT, channel.subjectText);
                    CharSequence emailText = "";
                    if (channel.headerText != null) {
                        emailText = TextUtils.concat(emailText, channel.headerText + "\n");
                    }
                    if (channel.bodyText != null) {
                        // No newline is added after the rendered body, so when text is empty the
                        // link directly follows the body.
                        emailText = TextUtils.concat(emailText, Html.fromHtml(channel.bodyText));
                    }
                    if (!TextUtils.isEmpty(text)) {

                        emailText = TextUtils.concat(emailText, text, "\n");
                    }
                    if (responseCreateLink.data != null)
                        emailText = emailText + responseCreateLink.data.link;
                    emailText = TextUtils.concat(addLink(emailText, channel.getChannelType()), "\n");
                    if (channel.footerText != null) {
                        emailText = TextUtils.concat(emailText, channel.footerText + "\n");
                    }
                    email.putExtra(Intent.EXTRA_TEXT, emailText);
                    // Both attachments use the same key, so when image is set it replaces the
                    // preview file.
                    if (referralsShareScheme.preview != null && referralsShareScheme.preview.fileUri != null) {
                        email.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                    }
                    if (image != null) {
                        email.putExtra(Intent.EXTRA_STREAM, image);
                    }
                    String title = resources.getString(R.string.sendMailTitle);
                    RokoIntentUtil.shareViaEmail(context, title, email);
                    // The event is logged once the share is launched, with the link's objectId as
                    // deepLinkId, or null when the response carries no data.
                    shareCompleteForChannel(channel.getChannelType(), responseCreateLink.data == null ? null : responseCreateLink.data.objectId);
                }
            }

            @Override
            public void failure(String error) {

            }
        });

    }

    /**
     * Builds plain text rather than HTML. For example, header "Hi", body "Join", text "Code", link
     * L and an empty contentURL give "Hi\nJoin\nCode\nL".
     */
    private void sendSMS(final RokoReferralsChannel channel) {
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.SMS, RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {

            @Override
            public void success(ResponseCreateLink responseCreateLink) {
                if (responseCreateLink.isSuccess()) {

                    Intent sms = new Intent();
                    sms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CharSequence ext = "";
                    if (channel.headerText != null) {
                        ext = ext + channel.headerText + "\n";
                    }
                    if (channel.bodyText != null) {
                        ext = ext + channel.bodyText + "\n";
                    }
                    if (!TextUtils.isEmpty(text)) {
                        ext = TextUtils.concat(ext, text, "\n");
                    }
                    if (responseCreateLink.data != null)
                        ext = ext + responseCreateLink.data.link;

                    ext = addLink(ext, channel.getChannelType());
                    sms.putExtra(Intent.EXTRA_TEXT, ext);
                    // The same text is put under both the standard text extra and "sms_body", and
                    // the subject is set to an empty string.
                    sms.putExtra("sms_body", ext);
                    sms.putExtra("subject", "");

                    RokoIntentUtil.shareViaSms(context, "Share on SMS", sms);
                    shareCompleteForChannel(channel.getChannelType(), responseCreateLink.data == null ? null : responseCreateLink.data.objectId);
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    private void sendFacebook(final RokoReferralsChannel channel) {
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.FACEBOOK, RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {

            @Override
            public void success(ResponseCreateLink responseCreateLink) {
                if (responseCreateLink.isSuccess()) {

                    Intent fb = new Intent();
                    fb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String type = "text/plain";
                    if (referralsShareScheme.preview != null && referralsShareScheme.preview.fileUri != null) {
                        fb.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                        type = "image/*";
                    } else {
                        CharSequence emailText = (channel.bodyText == null) ? "" : new String(channel.bodyText);
                        if (!TextUtils.isEmpty(text)) {
                            emailText = TextUtils.concat(emailText, text, "\n");
                        }
                        if (responseCreateLink.data != null)
                            emailText = TextUtils.concat(emailText, responseCreateLink.data.link);
                        emailText = addLink(emailText, channel.getChannelType());
                        fb.putExtra(Intent.EXTRA_TEXT, emailText);
                    }
                    String title = context.getResources().getString(R.string.sendFaceBookTitle);
                    RokoIntentUtil.shareViaFaceBook(context, title, fb, type);
                    shareCompleteForChannel(channel.getChannelType(), responseCreateLink.data == null ? null : responseCreateLink.data.objectId);
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    /**
     * The body is sent both as the subject and at the start of the text, and the preview file,
     * when present, is attached alongside the text.
     */
    private void sendTwitter(final RokoReferralsChannel channel) {
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.TWITTER, RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {

            @Override
            public void success(ResponseCreateLink responseCreateLink) {
                if (responseCreateLink.isSuccess()) {
                    Intent twitter = new Intent();
                    twitter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    twitter.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);

                    // The ternary binds the "\n" only to the non-null branch. A body "Join" gives
                    // "Join\n"; a null body gives "" with no newline before text or the link.
                    CharSequence ext = (channel.bodyText == null) ? "" : new String(channel.bodyText) + "\n";

                    if (!TextUtils.isEmpty(text)) {
                        ext = TextUtils.concat(ext, text, "\n");
                    }
                    if (responseCreateLink.data != null)
                        ext = TextUtils.concat(ext, responseCreateLink.data.link);
                    ext = addLink(ext, channel.getChannelType());
                    twitter.putExtra(Intent.EXTRA_TEXT, ext);
                    if (referralsShareScheme.preview != null && referralsShareScheme.preview.fileUri != null) {
                        twitter.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                    }
                    String title = context.getResources().getString(R.string.sendTwitterTitle);
                    RokoIntentUtil.shareViaTwitter(context, title, twitter);
                    shareCompleteForChannel(channel.getChannelType(), responseCreateLink.data == null ? null : responseCreateLink.data.objectId);
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    /**
     * Returns ext unchanged when contentURL is null or empty. Otherwise, in either branch, it
     * returns "\n" + ext + contentURL + "\n" with no separator; for example, "Join" and "u" give
     * "\nJoinu\n".
     */
    final CharSequence addLink(CharSequence ext, InviteFriendsShareChannelType channelName) {
        if (TextUtils.isEmpty(contentURL)) {
            return ext;
        }
        if (!excludeChanelLink.contains(channelName)) {
            ext = TextUtils.concat("\n", ext, contentURL, "\n");
        } else {
            // for those share channel
            ext = TextUtils.concat("\n", ext, contentURL, "\n");
        }
        return ext;
    }

    /**
     * Copies only the referral code under a fixed label and shows a toast; unlike the other
     * channels, it creates no link and logs no share event.
     */
    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("roko_referral_code", RokoAccount.getLoginUser(context).referralCode);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.toast_on_share_copy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the share with the referral code as the content id, a fixed referral content type, the
     * channel's string name, and the link id (which may be null).
     */
    protected void shareCompleteForChannel(InviteFriendsShareChannelType type, String deepLinkId) {
        RokoLogger.addEvents(new Event("_ROKO.Share.Shared")
                .set("contentId", RokoAccount.getLoginUser(context).referralCode)
                .set("contentType", "_ROKO.Referral")
                .set("channelName", type.getTypeAsString())
                .set("deepLinkId", deepLinkId));
    }
}
