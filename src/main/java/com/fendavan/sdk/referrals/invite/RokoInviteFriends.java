/*
 * Shows a full-screen invite dialog whose texts, colours and buttons come from an
 * InviteFriendsScheme. The scheme is either set beforehand in referralsScheme or fetched from the
 * portal. The static show rejects anonymous users, and the overridden show then also requires a
 * referral code before the dialog appears. onCreateView binds the views and either styles them at
 * once or starts the fetch, whose callback styles them on the UI thread. The close controls only
 * dismiss, while invite and share dismiss and then open the contacts screen or the share flow.
 */
package com.fendavan.sdk.referrals.invite;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.tools.RokoColorUtils;

public class RokoInviteFriends extends DialogFragment  {

    /**
     * Appended to the apiUrl from the current settings to form the request URL.
     */
    private static final String INVITE_PAGE_SETTINGS = "/referrals/settings/invite";
    /**
     * Package-visible: when it is filled before onCreateView, the portal fetch is skipped;
     * otherwise the fetch stores its result here, and the invite button later passes it to the
     * contacts screen.
     */
    InviteFriendsScheme referralsScheme;
    View view;
    ImageButton closeButton;
    TextView closeText;
    TextView bannerText;
    TextView headlineText;
    Button inviteButton;
    Button shareButton;

    /**
     * Created in onCreate, which runs before onCreateView, so it exists when setReferralsScheme
     * loads the close-button image.
     */
    private ImageDownloadManager fetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent, title-less theme, so the inflated layout alone draws the
        // dialog over the activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        fetcher = new ImageDownloadManager(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.referrals_layout, container);
        closeButton = (ImageButton)view.findViewById(R.id.close_image_button);
        closeText = (TextView)view.findViewById(R.id.close_text);
        bannerText = (TextView)view.findViewById(R.id.banner_text);
        headlineText = (TextView)view.findViewById(R.id.headline_text);
        inviteButton = (Button)view.findViewById(R.id.invite_button);
        shareButton = (Button)view.findViewById(R.id.share_button);
        // Both close controls share one listener; setReferralsScheme decides which of them is
        // visible.
        closeButton.setOnClickListener(onClick);
        closeText.setOnClickListener(onClick);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then opens the contacts dialog on the activity's fragment
                // manager, handing on whatever scheme the field holds at that moment.
                dismiss();
                new InviteFriendsContacts(getActivity(), referralsScheme)
                        .show(getActivity().getFragmentManager(), "roko_referrals_share");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                InviteFriendsShare.show(getActivity());
            }
        });

        // A preset scheme is applied synchronously; otherwise the view is returned unstyled and is
        // styled once the fetch succeeds, and if the fetch fails setReferralsScheme is never
        // called.
        if (referralsScheme == null) {
            loadInviteSchemeFromPortal(new InviteSchemeCallback() {
                @Override
                public void success(final InviteFriendsScheme s) {
                    // The fragment may be detached by the time the response arrives, so
                    // getActivity() is checked; the update is posted to the UI thread because
                    // Android views may only be changed there.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setReferralsScheme(s);
                        }
                    });
                }
            });
        } else {
            setReferralsScheme(referralsScheme);
        }
        return view;
    }

    /**
     * The URL is built from the current settings' apiUrl, so a stored apiUrl override applies here
     * too. The JSON body is unwrapped from its data field, and failures are ignored without
     * calling the callback.
     */
    protected void loadInviteSchemeFromPortal(final InviteSchemeCallback callback) {
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + INVITE_PAGE_SETTINGS, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                ReferralsInviteSettingsWithApiStatus resp = new Gson().fromJson(response.body, ReferralsInviteSettingsWithApiStatus.class);
                // Cached in the field before the callback runs, so the invite button sees the same
                // scheme. A response without data yields null, which setReferralsScheme handles by
                // only making the view visible.
                referralsScheme = resp.data;
                callback.success(referralsScheme);
            }
            @Override
            public void failure(Response response) {
            }
        });
    }

    /**
     * Must run after onCreateView has bound the views. A null scheme skips all styling.
     * actionButtons, navigation, headline and their font objects are read without null checks, so
     * each must be present in a non-null scheme.
     */
    protected void setReferralsScheme(InviteFriendsScheme s) {
        if (s != null) {
            if (s.backgroundColor != null) {
                view.setBackgroundColor(RokoColorUtils.getColor(s.backgroundColor));
            }
            // When closeButtonEnabled is false, neither close control's visibility is touched and
            // both keep their layout state. Otherwise exactly one is shown: the text when
            // useTextForCloseButton is set, else the image from the first URL of its file group.
            if (s.actionButtons.closeButtonEnabled) {
                if (s.actionButtons.useTextForCloseButton) {
                    closeButton.setVisibility(View.GONE);
                    closeText.setVisibility(View.VISIBLE);
                    closeText.setText(s.actionButtons.closeButtonText);
                    closeText.setTextSize(s.actionButtons.closeButtonTextFont.size);
                    closeText.setTextColor(RokoColorUtils.getColor(s.actionButtons.closeButtonTextFont.color));
                } else {
                    closeText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    fetcher.loadImage(s.actionButtons.closeButtonImageFileGroup.getFirstUrl(), closeButton);
                }
            }
            bannerText.setText(s.navigation.bannerText);
            bannerText.setTextSize(s.navigation.bannerTextFont.size);
            bannerText.setTextColor(RokoColorUtils.getColor(s.navigation.bannerTextFont.color));

            headlineText.setText(s.headline.headlineText);
            headlineText.setTextSize(s.headline.headlineTextFont.size);
            headlineText.setTextColor(RokoColorUtils.getColor(s.headline.headlineTextFont.color));

            inviteButton.setText(s.actionButtons.inviteButtonText);
            inviteButton.setBackgroundColor(RokoColorUtils.getColor(s.actionButtons.inviteButtonColor));
            inviteButton.setTextSize(s.actionButtons.inviteButtonTextFont.size);
            inviteButton.setTextColor(RokoColorUtils.getColor(s.actionButtons.inviteButtonTextFont.color));

            // Only this branch makes the share button visible; with sharing disabled, it keeps
            // whatever visibility the layout gives it.
            if (s.actionButtons.shareButtonEnabled) {
                shareButton.setText(s.actionButtons.shareButtonText);
                shareButton.setBackgroundColor(RokoColorUtils.getColor(s.actionButtons.shareButtonColor));
                shareButton.setTextSize(s.actionButtons.shareButtonTextFont.size);
                shareButton.setTextColor(RokoColorUtils.getColor(s.actionButtons.shareButtonTextFont.color));
                shareButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs even for a null scheme, so a failed parse still reveals the unstyled view.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * An anonymous user gets only an error log. A signed-in user must still pass the referral-code
     * check in the overridden show below.
     */
    public static void show(Activity activity) {
        if (RokoAccount.anonymous() == false)
            new RokoInviteFriends().show(activity.getFragmentManager(), "roko_referrals_invite");
        else
            Log.e("RokoInviteFriends.show", "current user is anonymous");
    }

    // Only shown when the logged-in user has a referral code
    @Override
    public void show(FragmentManager manager, String tag) {
        // Without a referral code the call returns quietly, with no dialog and no log.
        if (RokoAccount.getLoginUser(RokoMobi.getInstance().getApplicationContext()).referralCode != null) {
            super.show(manager, tag);
        }
    }

    /**
     * One listener instance shared by the close image and the close text.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Gson target for the response body: the scheme sits under data, and apiStatusCode is parsed
     * but not read in this class.
     */
    static class ReferralsInviteSettingsWithApiStatus {
        public InviteFriendsScheme data;
        public String apiStatusCode;
    }

    /**
     * Only a success path exists, matching loadInviteSchemeFromPortal, which never reports
     * failures.
     */
    public interface InviteSchemeCallback {
        void success(InviteFriendsScheme result);
    }
}
