/*
 * Shows a full-screen in-app message of one of two kinds, chosen by the type passed to show(): an
 * overlay or a promo campaign. onCreate binds the layout views and requests the item by id over
 * HTTP. The matching callback parses the reply and, on the UI thread, calls the matching
 * updateInAppUI overload. That overload fills the preview text, image, navigation buttons and
 * share grid, and stores the item in inAppData. The navigation and share listeners later read that
 * field and dataType back. onStop logs a close event with the seconds shown, but only after the
 * overlay overload has run.
 */
package com.fendavan.sdk.push.inapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.JustifiedTextView;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.push.InAppResponse;
import com.fendavan.sdk.tools.RokoIntentUtil;

public class InAppActivity extends Activity {
    private static final String TAG = "InAppActivity";
    /**
     * Intent extra keys; show() writes both and onCreate reads them back, so the two sides must
     * use the same keys.
     */
    public static final String EXTRA_ID = "_id";
    public static final String EXTRA_TYPE = "data_type";

    /**
     * Id of the overlay or campaign, appended to the request path in both load methods.
     */
    private String inAppID;

    /**
     * Package-private so NavClickListener can cast it to the class that matches dataType. It is
     * null until an updateInAppUI overload stores the fetched item.
     */
    BaseObject inAppData;
    private ImageDownloadManager imageDownloader;
    private View view;
    private View contentView;
    private JustifiedTextView previewMsg;
    private ImageView previewImg;
    private ImageView navLeft;
    private ImageView navRight;
    private TextView shareTitle;
    private GridView shareChannels;

    /**
     * Read from the intent in onCreate. TYPE_OVERLAY selects the overlay request and content type;
     * any other value, including null from a missing extra, selects the promo path.
     */
    InAppType dataType;
    /**
     * System.nanoTime() from the moment the overlay UI was filled. It stays null on the promo
     * path, so onStop logs no close event there.
     */
    private Long startTime;
    /**
     * activity launcher
     *
     * @param ctx Context
     * @param id String
     * @param type InAppType
     */
    public static void show(Context ctx, String id, InAppType type) {
        Intent activity = new Intent(ctx, InAppActivity.class);
        activity.putExtra(EXTRA_ID, id);
        // NEW_TASK lets the launch work from a non-activity context such as a service or receiver,
        // which the platform otherwise rejects.
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.putExtra(EXTRA_TYPE, type);
        // A failed start, such as the activity missing from the manifest, is logged here instead
        // of propagating to the caller.
        try {
            ctx.startActivity(activity);
        } catch (Exception ex) {
            Log.e(TAG, "show: activity haven't been added to manifest");
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_layout);

        // The cast expects an InAppType under EXTRA_TYPE; a missing extra yields null, which later
        // takes the promo branch.
        dataType = (InAppType) this.getIntent().getSerializableExtra(EXTRA_TYPE);
        inAppID = this.getIntent().getStringExtra(EXTRA_ID);
        view = findViewById(R.id.root_warp);

        contentView = findViewById(R.id.content_wrap);

        previewMsg = (JustifiedTextView) findViewById(R.id.preview_message);
        previewImg = (ImageView) findViewById(R.id.preview_img);
        navLeft = (ImageView) findViewById(R.id.navigation_left);
        navRight = (ImageView) findViewById(R.id.navigation_right);
        shareTitle = (TextView) findViewById(R.id.share_title);
        shareChannels = (GridView) findViewById(R.id.share_channels);
        // The share listener is attached before any adapter exists; the grid stays empty until a
        // reply fills it.
        shareChannels.setOnItemClickListener(shareClickListener);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.close);
        // The close button is optional in the layout; without it, no close action is wired here.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CloseClickListener(this));
        }

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        // One downloader is shared by the preview image, both navigation icons and, through the
        // adapter, every share tile.
        imageDownloader = new ImageDownloadManager(3);

        // The type decides which endpoint is fetched, and so which callback and updateInAppUI
        // overload run later.
        if (InAppType.TYPE_OVERLAY.equals(dataType)) {
            loadInAppData();
        } else {
            loadPromoCampaignData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop runs each time the screen leaves view, so a screen backgrounded twice logs two
        // close events, both measured from the same startTime.
        if (inAppData != null && startTime != null) {
            Event ev = new Event("_ROKO.Notifications.Closed")
                    .set("messageId", inAppData.objectId);
            long endTime = System.nanoTime();
            // Whole seconds, truncated: 2,700,000,000 ns of display gives 2.
            ev.set("timeInApp", (endTime - startTime) / 1000000000L);

            RokoLogger.addEvents(ev);
        }
    }

    /**
     * Created once per activity and shared by both buttons and the grid; they identify the clicked
     * item through the view's tag.
     */
    View.OnClickListener navClickListener = new NavClickListener(this);
    AdapterView.OnItemClickListener shareClickListener = new ShareClickListener(this);

    private void loadPromoCampaignData() {
        // For id "42" the request goes to apiUrl + "/promo/campaigns/42"; the callback holds this
        // activity and posts UI work back through runOnUiThread.
        String u = RokoMobi.getSettings().apiUrl + "/promo/campaigns/" + inAppID;
        RokoHttp.GET(u, null, new PromoCampaignCallback(this));
    }

    private void loadInAppData() {
        // Same scheme as the promo request, but under "/overlays/".
        String u = RokoMobi.getSettings().apiUrl + "/overlays/" + inAppID;
        RokoHttp.GET(u, null, new InAppDataCallback(this));
    }

    /**
     * Touches views, so it must run on the UI thread, as InAppDataUiUpdate does. With a null
     * preview, only the background changes, but startTime is still set.
     */
    void updateInAppUI(final InAppResponse.InAppData data) {
        this.inAppData = data;
        view.setBackgroundColor(data.getBackgroundColor());
        if (data.preview != null) {
            previewMsg.setText(data.preview.messageText);
            // justified text is scaled by the view itself instead of using gravity
            if (data.preview.getMessageTextAlignment() == Gravity.FILL_HORIZONTAL) {
                previewMsg.doScale = true;
                // invalidate forces a redraw so the view applies the new scaling flag.
                previewMsg.invalidate();
            }  else {
                previewMsg.setGravity(data.preview.getMessageTextAlignment());
            }

            // Sizes are in dip, so text scales with screen density.
            previewMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.preview.messageTextFont.size);
            previewMsg.setTextColor(data.preview.messageTextFont.getColor());

            if (data.preview.showImage) {
                // Only the first URL of the image group is shown.
                String url = data.preview.imageFileGroup.getFirstUrl();
                imageDownloader.loadImage(url, previewImg);
            } else {
                previewImg.setVisibility(View.GONE);
            }

            // navigation buttons
            if (data.navigation != null) {
                if (data.navigation.leftButton != null && data.navigation.leftButton.enabled) {
                    // show navigation button
                    if (data.navigation.leftButton.imageFileGroup != null) {
                        String nav_url = data.navigation.leftButton.imageFileGroup.getFirstUrl();
                        imageDownloader.loadImage(nav_url, navLeft);
                    }
                    // The button data travels in the view tag; NavClickListener reads it back to
                    // pick the action.
                    navLeft.setTag(data.navigation.leftButton);
                    navLeft.setOnClickListener(navClickListener);
                    navLeft.setVisibility(View.VISIBLE);
                } else {
                    navLeft.setVisibility(View.GONE);
                }

                if (data.navigation.rightButton != null && data.navigation.rightButton.enabled) {
                    // show navigation button
                    if (data.navigation.rightButton.imageFileGroup != null) {
                        String nav_url = data.navigation.rightButton.imageFileGroup.getFirstUrl();
                        imageDownloader.loadImage(nav_url, navRight);
                    }
                    navRight.setTag(data.navigation.rightButton);
                    navRight.setOnClickListener(navClickListener);
                    navRight.setVisibility(View.VISIBLE);
                } else {
                    navRight.setVisibility(View.GONE);
                }
            }

            if (data.share.enabled) {
                shareTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.share.promptTextFont.size);
                shareTitle.setTextColor(data.share.promptTextFont.getColor());
                shareTitle.setText(data.share.promptText);
                contentView.findViewById(R.id.share_wrap).setVisibility(View.VISIBLE);
                InAppChannelAdapter adapter = new InAppChannelAdapter(getBaseContext(), imageDownloader);

                adapter.addAll(data.share.getEnabledChannels());
                // One column per channel keeps all channels in a single row.
                shareChannels.setNumColumns(adapter.getCount());

                ViewGroup.LayoutParams gridParam = shareChannels.getLayoutParams();
                // Each tile is 80 dp converted to pixels plus 50 px. The grid is narrowed to
                // exactly count × tile width only when that width plus 10% fits the screen. At
                // density 2.0 a tile is 210 px: 4 channels give 924 ≤ 1080, so the width becomes
                // 840; 5 give 1155, so the layout width is kept.
                int picwidth = (int) (getResources().getDisplayMetrics().density * 80.0F) + 50;
                if (adapter.getCount() * picwidth * 1.1 <= getResources().getDisplayMetrics().widthPixels) {
                    gridParam.width = picwidth * adapter.getCount();
                    shareChannels.setLayoutParams(gridParam);
                }
                // The adapter is set after the width, so the grid lays out its tiles at the final
                // size.
                shareChannels.setAdapter(adapter);
            } else {
                contentView.findViewById(R.id.share_wrap).setVisibility(View.GONE);
            }
        }
        // Starts the display timer that onStop measures against.
        startTime = System.nanoTime();
    }

    /**
     * Promo counterpart of the overlay overload. It takes everything except the code from preview
     * and always sets alignment with setGravity, with no justify scaling. It also leaves startTime
     * unset.
     */
    void updateInAppUI(final RespPromoCampaign.PromoCampaign data) {
        this.inAppData = data;

        // The promo code is filled and made visible even when preview is null.
        TextView promocode = (TextView)contentView.findViewById(R.id.promo_code);
        promocode.setText(data.promoCode);
        promocode.setVisibility(View.VISIBLE);

        if (data.preview != null) {
            // The background comes from preview here, so with a null preview the layout's
            // background stays.
            view.setBackgroundColor(data.preview.getBackgroundColor());
            promocode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.preview.promoCodeFont.size);
            promocode.setTextColor(data.preview.promoCodeFont.getColor());
            previewMsg.setText(data.preview.messageText);
            previewMsg.setGravity(data.preview.getMessageTextAlignment());
            previewMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.preview.messageTextFont.size);
            previewMsg.setTextColor(data.preview.messageTextFont.getColor());

            if (data.preview.showImage) {
                String url = data.preview.imageFileGroup.getFirstUrl();
                imageDownloader.loadImage(url, previewImg);
            } else {
                previewImg.setVisibility(View.GONE);
            }

            // navigation buttons
            if (data.preview.navigation != null) {
                if (data.preview.navigation.leftButton != null && data.preview.navigation.leftButton.enabled) {
                    // show navigation button
                    if (data.preview.navigation.leftButton.imageFileGroup != null) {
                        String nav_url = data.preview.navigation.leftButton.imageFileGroup.getFirstUrl();
                        imageDownloader.loadImage(nav_url, navLeft);
                    }
                    navLeft.setTag(data.preview.navigation.leftButton);
                    navLeft.setOnClickListener(navClickListener);
                    navLeft.setVisibility(View.VISIBLE);
                } else {
                    navLeft.setVisibility(View.GONE);
                }

                if (data.preview.navigation.rightButton != null && data.preview.navigation.rightButton.enabled) {
                    // show navigation button
                    if (data.preview.navigation.rightButton.imageFileGroup != null) {
                        String nav_url = data.preview.navigation.rightButton.imageFileGroup.getFirstUrl();
                        imageDownloader.loadImage(nav_url, navRight);
                    }
                    navRight.setTag(data.preview.navigation.rightButton);
                    navRight.setOnClickListener(navClickListener);
                    navRight.setVisibility(View.VISIBLE);
                } else {
                    navRight.setVisibility(View.GONE);
                }
            }

            // Shown when a share block with a channel list exists; the prompt title is hidden on
            // this path.
            if (data.preview.share != null && data.preview.share.channels != null) {
                shareTitle.setVisibility(View.GONE);
                contentView.findViewById(R.id.share_wrap).setVisibility(View.VISIBLE);
                InAppChannelAdapter adapter = new InAppChannelAdapter(getBaseContext(), imageDownloader);

                adapter.addAll(data.preview.share.getEnabledChannels());
                ViewGroup.LayoutParams gridParam = shareChannels.getLayoutParams();
                // Tiles are 80 dp here, without the extra 50 px used for overlays. At density 2.0,
                // 3 channels give 528 ≤ 1080, so the width becomes 480. numColumns is not set
                // here, so the layout's column setting applies.
                int picwidth = (int) (getResources().getDisplayMetrics().density * 80.0F);
                if (adapter.getCount() * picwidth * 1.1 <= getResources().getDisplayMetrics().widthPixels) {
                    gridParam.width = picwidth * adapter.getCount();
                    shareChannels.setLayoutParams(gridParam);
                }
                shareChannels.setAdapter(adapter);
            } else {
                contentView.findViewById(R.id.share_wrap).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the current clip with the code as plain text labelled "text".
     */
    final void copyToClipboard(String code) {
        ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", code);
        cb.setPrimaryClip(clipData);
    }

    /**
     * The mail text is header, bodyText and footer separated by "\n\n\n". Like the other share
     * methods, the event is logged once the intent is handed off, not when the user actually sends.
     */
    final void sendMail(RokoShareChannel channel) {
        Intent emailIntent = new Intent();
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, channel.subjectText);
        emailIntent.putExtra(Intent.EXTRA_TEXT, channel.headerText + "\n\n\n" + channel.bodyText + "\n\n\n" + channel.footerText);
        RokoIntentUtil.shareViaEmail(InAppActivity.this, getResources().getString(R.string.sendMailTitle), emailIntent);

        // inAppData is non-null here, because the share grid only gets its adapter after an
        // updateInAppUI overload has stored the item.
        RokoLogger.addEvents(new Event("_ROKO.Share.Shared")
                .set("contentId", inAppData.objectId)
                .set("contentTitle", channel.bodyText)
                .set("contentType", getContentType())
                .set("channelName", "Email"));
    }

    /**
     * Shares only bodyText, with an empty subject, and logs the event under channel name "SMS".
     */
    final void sendSMS(RokoShareChannel channel) {
        Intent smsIntent = new Intent();
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        smsIntent.putExtra(Intent.EXTRA_TEXT, channel.bodyText);
        // for compatibility.
        smsIntent.putExtra("sms_body",channel.bodyText);
        smsIntent.putExtra("subject","");
        RokoIntentUtil.shareViaSms(InAppActivity.this, "Share on SMS", smsIntent);

        RokoLogger.addEvents(new Event("_ROKO.Share.Shared")
                .set("contentId", inAppData.objectId)
                .set("contentTitle", channel.bodyText)
                .set("contentType", getContentType())
                .set("channelName", "SMS"));
    }

    /**
     * The body goes in EXTRA_SUBJECT only, and the helper receives the MIME type "text/plain".
     */
    final void sendFacebook(RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);
        RokoIntentUtil.shareViaFaceBook(InAppActivity.this,
                getResources().getString(R.string.sendFaceBookTitle), intent, "text/plain");

        RokoLogger.addEvents(new Event("_ROKO.Share.Shared")
                .set("contentId", inAppData.objectId)
                .set("contentTitle", channel.bodyText)
                .set("contentType", getContentType())
                .set("channelName", "Facebook"));
    }

    /**
     * Tags share events: overlays as "_ROKO.Overlay", any other type as "_ROKO.Promo".
     */
    private String getContentType() {
        return InAppType.TYPE_OVERLAY.equals(dataType) ? "_ROKO.Overlay" : "_ROKO.Promo";
    }

    /**
     * The body is sent as both subject and text, since receiving apps may read either key.
     */
    final void sendTwitter(RokoShareChannel channel) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);
        intent.putExtra(Intent.EXTRA_TEXT, channel.bodyText);
        RokoIntentUtil.shareViaTwitter(InAppActivity.this,
                getResources().getString(R.string.sendTwitterTitle), intent);

        RokoLogger.addEvents(new Event("_ROKO.Share.Shared")
                .set("contentId", inAppData.objectId)
                .set("contentTitle", channel.bodyText)
                .set("contentType", getContentType())
                .set("channelName", "Twitter"));
    }
}
