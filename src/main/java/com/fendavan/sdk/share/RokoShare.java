/*
 * Prepares content for sharing, loads per-channel share settings from the portal, sends the
 * content through Android intents for each channel, and logs analytics events for opening, closing
 * and completing a share. The constructor starts an asynchronous settings request that fills
 * shareScheme. shareWithChannelType fetches the settings again when none are loaded yet, then
 * calls send, which chooses a per-channel builder by type. Each builder puts together the
 * channel's header, body and footer, the custom or default text, and contentURL through addLink,
 * passes the intent to RokoIntentUtil, and then calls shareCompleteForChannel. That call logs a
 * Shared event at once, or, when contentURL is set, first looks up the URL path as a vanity deep
 * link to choose referral, promo or plain share properties. Both show overloads need a non-empty
 * contentId before they open the share dialog fragment.
 */
package com.fendavan.sdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.links.ResponseVanityLink;
import com.fendavan.sdk.tools.RokoIntentUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for preparing sharing
 */
public class RokoShare {

    // Used to get referral share settings, instead - default
    private static final String REFERRAL_SETTINGS_ENDPOINT = "/referrals/settings/share";
    /**
     * Default settings path, used whenever referral is false; either path is appended to the
     * configured apiUrl.
     */
    private static final String SETTINGS_ENDPOINT = "/share/settings";

    private static final String TAG = "RokoShare";

    /**
     * Property keys for the event maps built in getPropertyForEvents, shareCompleteAsDeeplink and
     * promoSharedWithChannelType.
     */
    private static final String ROKOShareContentIdKey = "contentId";
    private static final String ROKOShareContentTitleKey = "contentTitle";
    private static final String ROKOShareContentTypeKey = "contentType";
    private static final String ROKOShareContentUrlKey = "contentURL";
    private static final String ROKOShareChannelNameKey = "channelName";
    private static final String ROKOShareRecipientsCountKey = "recipientsCount";
    private static final String ROKOShareDeepLinkIdKey = "deepLinkId";

    // Event for open share window
    private static final String ROKOShareOpenEvent = "_ROKO.Share.Open";
    // Event for close share window
    private static final String ROKOShareCloseEvent = "_ROKO.Share.Close";
    // Event for shared content
    private static final String ROKOShareSharedEvent = "_ROKO.Share.Shared";

    //Event to indicate that shared one promotion
    private static final String ROKOPromoSharedEvent = "_ROKO.Promo.Shared";

    private static final String ROKOShareTimeSpentKey = "Time spent";

    /**
     * Content type of a Shared event whose resolved deep link carries a referral code; in that
     * event the content id holds the code instead of contentId.
     */
    private static final String ROKOShareReferralCodeTypeValue = "_ROKO.Referral";

    /**
     * Must be non-empty before show is called or any event properties are built, otherwise
     * RokoNoContentIdException is thrown.
     */
    public String contentId;
    public String contentType;
    public String contentTitle;
    /**
     * When non-empty, addLink appends it to the share text and it serves as the title fallback;
     * after a share, its path without the leading slash is looked up as a vanity link.
     */
    public String contentURL;

    /**
     * Channel settings from the portal; null until a settings request succeeds, and replaced by
     * each later successful load.
     */
    public RokoShareScheme shareScheme;

    public String linkId;

    /**
     * Reported only on referral Shared events built from a resolved deep link.
     */
    public int recipientsCount = 1;

    /**
     * Wall-clock milliseconds recorded in shareBegin when the share window opens.
     */
    private long shareBeginTime;

    /**
     * Default message for any channel that has no non-empty entry in customChannelTexts; a
     * non-null value also sets the content type to _ROKO.Text.
     */
    public String text;

    public Uri pdfData;

    public Uri videoData;

    /**
     * When set, it replaces the scheme preview as EXTRA_STREAM for email, Facebook and Twitter
     * because it is added after the preview; it also sets the content type to _ROKO.Image, which
     * wins over _ROKO.Text.
     */
    public Uri image;

    public Uri preview;

    protected Context context;

    /**
     * Chooses the referral settings endpoint when true; it is read when a request starts, so the
     * load started in the constructor sees its initial value false.
     */
    protected boolean referral = false;

    private boolean loading = false;

    /**
     * Set by send so that shareClose can report the last channel used; while it is null the Close
     * event has no channelName.
     */
    private RokoShareChannelType lastSendChannelType;

    /**
     * Per-channel message that replaces text; a missing or empty entry falls back to text.
     */
    public Map<RokoShareChannelType, String> customChannelTexts = new HashMap<RokoShareChannelType, String>();

    /**
     * Channels registered through excludeLinkForShareChannel; addLink checks it.
     */
    private Set<RokoShareChannelType> excludeChanelLink = new HashSet<RokoShareChannelType>();

    /**
     * Recipients kept per channel; setRecipientsForChannel replaces them, and only EMAIL and SMS
     * have lists.
     */
    private List<String> recipientsForEmail = new ArrayList<String>();
    private List<String> recipientsForSms = new ArrayList<String>();

    /**
     * Starts the settings request right away; the result arrives later through the HTTP callback,
     * so shareScheme can still be null just after construction.
     */
    public RokoShare(Context context, String contentId) {
        this.context = context;
        this.contentId = contentId;

        loadSchemeFromPortal();

    }

    /**
     * Set text for channel.
     *
     * @param str
     * @param channelType
     */
    public void setTextForShareChannel(String str, RokoShareChannelType channelType) {
        // A later call for the same channel overwrites the earlier text.
        customChannelTexts.put(channelType, str);
    }

    /**
     * Exclude link for share channel.
     *
     * @param channelType - channel type.
     */
    private void excludeLinkForShareChannel(RokoShareChannelType channelType) {
        excludeChanelLink.add(channelType);
    }

    /**
     * When no scheme is loaded, sending waits for a fresh fetch; if that request fails, send is
     * never called for this channel.
     */
    private void shareWithChannelType(final RokoShareChannelType channelType) {
        if (this.shareScheme == null) {
            loadSchemeFromPortal(new Callback() {
                @Override
                public void success(RokoShareScheme scheme) {
                    send(channelType);
                }
            });
        } else {
            send(channelType);
        }
    }

    /**
     * Clears the channel's list before copying the recipients in, so each call replaces rather
     * than appends; channel types other than EMAIL and SMS are ignored.
     */
    private void setRecipientsForChannel(Collection<String> recipients, RokoShareChannelType channelType) {
        if (RokoShareChannelType.EMAIL.equals(channelType)) {
            recipientsForEmail.clear();
            recipientsForEmail.addAll(recipients);
        } else if (RokoShareChannelType.SMS.equals(channelType)) {
            recipientsForSms.clear();
            recipientsForSms.addAll(recipients);
        }
    }

    /**
     * Returns the internal list itself for EMAIL or SMS, so a caller's changes alter the stored
     * recipients; other types get a new empty list.
     */
    private List<String> recipientsForChannel(RokoShareChannelType channelType) {
        List<String> result = new ArrayList<String>();
        if (RokoShareChannelType.EMAIL.equals(channelType)) {
            result = recipientsForEmail;
        } else if (RokoShareChannelType.SMS.equals(channelType)) {
            result = recipientsForSms;
        }
        return result;
    }

    /**
     * Shape of the settings JSON: Gson fills data and apiStatusCode from JSON fields with the same
     * names.
     */
    private static class ShareSettingsWithApiStatus {
        public String apiStatusCode;
        public RokoShareScheme data;
    }

    /**
     * Fire-and-forget load: on success shareScheme is replaced with the parsed data, and a failure
     * leaves the current scheme as it was.
     */
    protected void loadSchemeFromPortal() {
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + (referral ? REFERRAL_SETTINGS_ENDPOINT : SETTINGS_ENDPOINT), null, new ResponseCallback() {
            /**
             * This method is fired when we get server response.
             *
             * @param response Response.
             */
            @Override
            public void success(Response response) {
                ShareSettingsWithApiStatus scheme = new Gson().fromJson(response.body, ShareSettingsWithApiStatus.class);
                shareScheme = scheme.data;
            }

            /**
             * This method is fired when we got any server or network trouble.
             *
             * @param response Response.
             */
            @Override
            public void failure(Response response) {
            }

        });
    }

    /**
     * Same request as the load with no arguments, but after storing the scheme it passes it to the
     * callback; on failure the callback is not called.
     */
    protected void loadSchemeFromPortal(final Callback callback) {
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + (referral ? REFERRAL_SETTINGS_ENDPOINT : SETTINGS_ENDPOINT), null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                ShareSettingsWithApiStatus scheme = new Gson().fromJson(response.body, ShareSettingsWithApiStatus.class);
                shareScheme = scheme.data;
                callback.success(shareScheme);
            }

            @Override
            public void failure(Response response) {
            }

        });
    }

    /**
     * Called after show() method is called.
     * Can be overridden for custom actions.
     */
    protected void shareBegin() {
        // Start time of this share session, recorded before the Open event is built.
        shareBeginTime = System.currentTimeMillis();

        // No channel is known yet, so the Open event has no channelName; this call throws if
        // contentId is empty.
        Map<String, Object> properties = getPropertyForEvents(null);
        Event e = new Event(ROKOShareOpenEvent, properties);
        RokoLogger.addEvents(e);

    }

    /**
     * Called after share window is closed.
     * Can be overridden for custom actions.
     */
    protected void shareClose() {

        Map<String, Object> properties = getPropertyForEvents(lastSendChannelType);
        Event e = new Event(ROKOShareCloseEvent, properties);
        RokoLogger.addEvents(e);

    }

    private void shareCompleteAsDeeplink(final Map map) {
        String url = "";
        try {
            String path = new URL(contentURL).getPath();
            if (path.length() > 0)
                url = path.substring(1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url.length() > 0) {
            String urlStr = RokoMobi.getSettings().apiUrl + "/deeplinking/links/getByVanityLinkCmd?link=" + url + "&resolve=channel";
            RokoHttp.GET(urlStr, new HashMap(), new ResponseCallback() {
                /**
                 * This method is fired when we get server response.
                 *
                 * @param response Response.
                 */
                @Override
                public void success(Response response) {
                    ResponseVanityLink deepLink = new Gson().fromJson(response.body, ResponseVanityLink.class);

                    Map<String, Object> mapExt = new HashMap<String, Object>();

                    // The channel name comes from the resolved link; the referral and promo
                    // branches build fresh properties and do not use the map passed in.
                    mapExt.put(ROKOShareChannelNameKey, deepLink.data.channel.name);

                    // The referral code is checked before the promo code, so a link that carries
                    // both is reported as a referral.
                    if (deepLink.data.referralCode != null) {
                        mapExt.put(ROKOShareContentIdKey, deepLink.data.referralCode);
                        mapExt.put(ROKOShareContentTypeKey, ROKOShareReferralCodeTypeValue);
                        mapExt.put(ROKOShareDeepLinkIdKey, deepLink.data.objectId);
                        mapExt.put(ROKOShareRecipientsCountKey, recipientsCount);

                        Event eShared = new Event(ROKOShareSharedEvent, mapExt);
                        RokoLogger.addEvents(eShared);

                    } else if (deepLink.data.promoCode != null) {

                        // For a promo, the deep link's object id becomes the content id and the
                        // promo code is sent as the title.
                        mapExt.put(ROKOShareContentIdKey, deepLink.data.objectId);
                        mapExt.put(ROKOShareContentTypeKey, "_ROKO.Promo");
                        mapExt.put(ROKOShareContentTitleKey, deepLink.data.promoCode);

                        Event eShared = new Event(ROKOShareSharedEvent, mapExt);
                        RokoLogger.addEvents(eShared);
                    } else {
                        // When the link has neither code, the locally prepared properties are
                        // logged instead.
                        shareCompleteAsShare(map);
                    }
                }

                /**
                 * This method is fired when we got any server or network trouble.
                 *
                 * @param response Response.
                 */
                @Override
                public void failure(Response response) {
                    // A server or network failure still records the share, using the locally built
                    // properties.
                    Log.e(TAG, "failure " + response.code + " " + response.body);
                    shareCompleteAsShare(map);
                }
            });
        } else {
            shareCompleteAsShare(map);
        }
    }

    final void shareCompleteAsShare(Map map) {
        Event e = new Event(ROKOShareSharedEvent, map);
        RokoLogger.addEvents(e);
    }

    /**
     * Builds the event properties. The title falls back to contentURL when contentTitle is null.
     * The content type is set from text and then from image, so with both set it ends as
     * _ROKO.Image, and with neither there is no contentType key.
     */
    private Map<String, Object> getPropertyForEvents(RokoShareChannelType channelType) {

        // Checked here so that every event path that builds properties stops at once when the id
        // is missing.
        if (TextUtils.isEmpty(contentId)) {
            throw new RokoNoContentIdException("ContentId must be set to share content");
        }
        // Prepare extended data for sending to server
        Map<String, Object> mapExt = new HashMap<String, Object>();
        mapExt.put(ROKOShareContentIdKey, contentId);
        if (channelType != null)
            mapExt.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        if (contentTitle != null)
            mapExt.put(ROKOShareContentTitleKey, contentTitle);
        else if (contentURL != null)
            mapExt.put(ROKOShareContentTitleKey, contentURL);

        if (contentURL != null)
            mapExt.put(ROKOShareContentUrlKey, contentURL);

        if (this.text != null) {
            mapExt.put(ROKOShareContentTypeKey, "_ROKO.Text");
        }
        if (this.image != null) {
            mapExt.put(ROKOShareContentTypeKey, "_ROKO.Image");
        }
        return mapExt;
    }

    /**
     * Each channel sender calls this right after handing off its intent; without contentURL the
     * event is logged at once, otherwise only after the vanity-link lookup answers.
     */
    public void shareCompleteForChannel(RokoShareChannelType channelType) {
        Map<String, Object> map = getPropertyForEvents(channelType);

        if (contentURL == null) {
            shareCompleteAsShare(map);
        } else {
            shareCompleteAsDeeplink(map);
        }
    }

    /**
     * Logs a Promo.Shared event with the raw fields, including a null title or type, and needs a
     * non-null channelType; it does not check contentId.
     */
    protected void promoSharedWithChannelType(RokoShareChannelType channelType) {
        Map<String, Object> mapExt = new HashMap<String, Object>();
        mapExt.put(ROKOShareContentIdKey, contentId);
        mapExt.put(ROKOShareContentTitleKey, contentTitle);
        mapExt.put(ROKOShareContentTypeKey, contentType);
        mapExt.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        Event e = new Event(ROKOPromoSharedEvent, mapExt);
        RokoLogger.addEvents(e);
    }

    /**
     * Shows share dialog for the given share.
     *
     * @param activity current activity
     */
    public void show(Activity activity) {
        // Checked before the dialog is created, so a share without an id never opens.
        if (TextUtils.isEmpty(contentId)) {
            throw new RokoNoContentIdException("ContentId must be set to share content");
        }
        RokoShareViewController shareView = RokoShareViewController.showWithRokoShare(this); // we just making fragment dialog

        shareView.show(activity.getFragmentManager(), "roko_share"); // just showing fragment dialog

    }

    /**
     * Same as show(Activity), but passes cancelable on to the dialog's show call.
     */
    public void show(Activity activity, boolean cancelable) {
        if (TextUtils.isEmpty(contentId)) {
            throw new RokoNoContentIdException("ContentId must be set to share content");
        }
        RokoShareViewController shareView = RokoShareViewController.showWithRokoShare(this); // we just making fragment dialog

        shareView.show(activity.getFragmentManager(), "roko_share", cancelable); // just showing fragment dialog

    }

    /**
     * Needs a loaded shareScheme; the channel settings are looked up by the type's string, and
     * COPY does not use them.
     */
    protected void send(RokoShareChannelType channelType) {
        // Stored before dispatch so that shareClose reports this channel.
        lastSendChannelType = channelType;
        RokoShareChannel channel = shareScheme.getChannel(channelType.getTypeAsString());

        switch (channelType) {

            case EMAIL:
                // send email
                sendMail(channel);
                break;
            case COPY:
                // copy referral
                copyToClipboard();
                break;
            case FACEBOOK:
                // share on facebook
                sendFacebook(channel);
                break;
            case SMS:
                // send sms
                sendSMS(channel);
                break;
            case TWITTER:
                // share on twitter
                sendTwitter(channel);
                break;
            default:
                break;
        }
    }

    private void sendMail(RokoShareChannel channel) {
        Intent sharingIntent = new Intent();
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The subject is contentTitle when the channel takes it from the source, otherwise the
        // channel's own subject text.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, channel.isSubjectFromSource ? this.contentTitle : channel.subjectText);

        CharSequence text = "";
        if (channel.headerText != null)
            text =  TextUtils.concat("", channel.headerText + "\n");
        if (channel.bodyText != null)
            text =  TextUtils.concat(text, Html.fromHtml(channel.bodyText));

        // Example with header H, body B, no custom text, text T and contentURL U: the text "H\nB"
        // becomes "H\nBT\n", addLink makes it "\nH\nBT\nU\n", and a final "\n" follows before the
        // footer.
        text = TextUtils.concat(addLink(!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.EMAIL))
                ? TextUtils.concat(text, customChannelTexts.get(RokoShareChannelType.EMAIL), "\n")
                : TextUtils.concat( text, this.text,  "\n"), channel.getChannelType()),
                "\n");

        if (channel.footerText != null)
            text =  TextUtils.concat(text, channel.footerText + "\n");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        // The preview file is attached first, and a non-null image then replaces the same
        // EXTRA_STREAM extra, so the caller's image wins.
        if (shareScheme.preview.fileUri != null)
            sharingIntent.putExtra(Intent.EXTRA_STREAM,  shareScheme.preview.fileUri);

        if (this.image != null)
            sharingIntent.putExtra(Intent.EXTRA_STREAM, this.image);

        String msg = context.getResources().getString(R.string.sendMailTitle);

        RokoIntentUtil.shareViaEmail(context, msg, sharingIntent);

        // The Shared event is logged right after the intent is handed to RokoIntentUtil.
        this.shareCompleteForChannel(channel.getChannelType());
    }

    /**
     * Unlike email, the body stays plain text with its own newline, and no footer is added.
     */
    private void sendSMS(RokoShareChannel channel) {
        Intent sharingIntent = new Intent();
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String text = "";
        if (channel.headerText != null)
            text += channel.headerText + "\n";

        if (channel.bodyText != null)
            text += channel.bodyText + "\n";

        CharSequence sms = addLink(!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.SMS))
                ? TextUtils.concat(text, customChannelTexts.get(RokoShareChannelType.SMS), "\n")
                : TextUtils.concat(text, this.text,  "\n"), channel.getChannelType());

        sharingIntent.putExtra(Intent.EXTRA_TEXT, sms);
        // The same message is sent as EXTRA_TEXT and as sms_body, the extra that SMS apps read for
        // the prefilled message.
        sharingIntent.putExtra("sms_body", sms);
        sharingIntent.putExtra("subject", "");

        RokoIntentUtil.shareViaSms(context, "Share on SMS", sharingIntent);

        this.shareCompleteForChannel(channel.getChannelType());
    }

    private void sendFacebook(RokoShareChannel channel) {
        Intent sharingIntent = new Intent();
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A null channel body is treated as empty text.
        String body = channel.bodyText == null ? "" : new String(channel.bodyText);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, addLink(!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.FACEBOOK))
                ? TextUtils.concat(body, "\n", customChannelTexts.get(RokoShareChannelType.FACEBOOK))
                : TextUtils.concat(body, "\n", this.text), channel.getChannelType()));
        String type = "text/plain";

        if (shareScheme.preview.fileUri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM,  shareScheme.preview.fileUri);
            type = "image/*";
        }

        if (this.image != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, this.image);
            type = "image/*";
        }

        String msg = context.getResources().getString(R.string.sendFaceBookTitle);

        RokoIntentUtil.shareViaFaceBook(context, msg, sharingIntent, type);

        this.shareCompleteForChannel(channel.getChannelType());
    }

    /**
     * Builds its text the same way as Facebook, but also uses the body as the subject and passes
     * no MIME type to RokoIntentUtil.
     */
    private void sendTwitter(RokoShareChannel channel) {
        Intent sharingIntent = new Intent();
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);

        String body = channel.bodyText == null ? "" : new String(channel.bodyText);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, addLink(!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.TWITTER))
                ? TextUtils.concat(body, "\n", customChannelTexts.get(RokoShareChannelType.TWITTER))
                : TextUtils.concat(body, "\n", this.text), channel.getChannelType()));

        if (shareScheme.preview.fileUri != null)
            sharingIntent.putExtra(Intent.EXTRA_STREAM,  shareScheme.preview.fileUri);

        if (this.image != null)
            sharingIntent.putExtra(Intent.EXTRA_STREAM, this.image);

        String msg = context.getResources().getString(R.string.sendTwitterTitle);
        RokoIntentUtil.shareViaTwitter(context, msg, sharingIntent);

        this.shareCompleteForChannel(channel.getChannelType());
    }

    /**
     * When contentURL is non-empty, the result is a newline, the body, the URL and a newline: body
     * "Hi\n" with URL u gives "\nHi\nu\n". Otherwise the body is returned unchanged.
     */
    private CharSequence addLink( CharSequence body, RokoShareChannelType channelType){

        if (!TextUtils.isEmpty(this.contentURL)) {
            if (!excludeChanelLink.contains(channelType)){
                body =  TextUtils.concat("\n" , body, contentURL, "\n");
            } else {
                body = TextUtils.concat("\n" , body, contentURL , "\n");
            }
        }

        return body;
    }

    /**
     * Copies the logged-in user's referral code, not the share text or URL, under the clip label
     * roko_referral_code.
     */
    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("roko_referral_code", RokoAccount.getLoginUser(context).referralCode);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * Callback whem we have got information from server.
     */
    public interface Callback {
        /**
         * There we could do somethig more with gotted scheme.
         *
         * @param scheme
         */
        void success(RokoShareScheme scheme);
    }

}
