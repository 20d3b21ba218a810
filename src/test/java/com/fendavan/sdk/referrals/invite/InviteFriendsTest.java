/*
 * Runs the RokoInviteFriends dialogs on a plain Activity. show adds an invite dialog tagged
 * roko_referrals_invite. Its share or invite button opens a second dialog tagged
 * roko_referrals_share, which holds either a channel grid or a contacts list. The shown helper
 * polls the fragment manager until the tagged dialog has a visible view with the requested id,
 * because the content appears only after data loads. The tests check three things: email sharing
 * starts a chooser whose link the server recorded for the user's code and the email channel; a
 * share scheme with its preview removed still shares; and selecting a contact and pressing invite
 * starts an SMS Intent.
 */
package com.fendavan.sdk.referrals.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.account.RokoAccount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.device.DeviceContacts;

public class InviteFriendsTest extends SdkTest {

    /**
     * executePendingTransactions runs on each poll so that committed fragments are attached before
     * the lookup. The one-element array lets the lambda hand the found view back. isShown requires
     * the view and all its ancestors to be visible.
     */
    private static View shown(Activity activity, String tag, int viewId) {
        final View[] found = new View[1];
        waitFor("the dialog", () -> {
            activity.getFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null && (found[0] = dialog.getView().findViewById(viewId)) != null
                    && found[0].isShown();
        });
        return found[0];
    }

    /** Opens the share dialog from the invite dialog and returns its channels. */
    private static GridView shareChannels(Activity activity) {
        // Precondition: the invite dialog must already be open through RokoInviteFriends.show.
        shown(activity, "roko_referrals_invite", R.id.share_button).performClick();
        return (GridView) shown(activity, "roko_referrals_share", R.id.share_channel);
    }

    @Test
    public void shareALinkFromTheInviteDialog() {
        startWithUser("ivy");
        String code = RokoAccount.getLoginUser(context()).referralCode;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RokoInviteFriends.show(activity);
        TextView headline = (TextView) shown(activity, "roko_referrals_invite", R.id.headline_text);
        assertEquals("Invite friends, get 10% off", headline.getText().toString());

        GridView channels = shareChannels(activity);
        // The referral share dialog offers five channels. Position 0 is expected to be email.
        assertEquals(5, channels.getAdapter().getCount());
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);

        Intent chooser = nextStartedByTheApp();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("https://play.mmw.example/"));
        // The server records every link it creates. One link must carry this user's referral code
        // and the channel name "email", which shows the share created a link tagged with the
        // channel that was used.
        assertTrue(sdkServer.links.values().stream().anyMatch(l -> code.equals(l.get("referralCode").getAsString())
                && "email".equals(l.getAsJsonObject("channel").get("name").getAsString())));
        waitFor("the share event", () -> sdkServer.eventNames().contains("_ROKO.Share.Shared"));
    }

    @Test
    public void aShareSchemeWithoutPreviewStillSharesByEmail() {
        // This edits the server's shared data in place. The finally block puts the preview back so
        // that later tests see the original scheme.
        JsonObject scheme = sdkServer.data.getAsJsonObject("referralShareScheme");
        JsonElement preview = scheme.remove("preview");
        try {
            startWithUser("joy");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RokoInviteFriends.show(activity);
            GridView channels = shareChannels(activity);
            channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
            assertEquals(Intent.ACTION_CHOOSER, nextStartedByTheApp().getAction());
        } finally {
            scheme.add("preview", preview);
        }
    }

    @Test
    public void inviteContactsBySms() {
        // The contacts provider is registered under the contacts authority with three entries, one
        // of them without a phone. The list count of 2 shows that only contacts with a number are
        // listed. The contact added last appears at position 0, so the list is ordered by name
        // rather than by insertion.
        DeviceContacts contacts = Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY).get();
        contacts.add("Zoe", "+1555000222");
        contacts.add("No Phone");
        long anna = contacts.add("Anna", "+1555000111");
        // The read permission is granted before the SDK starts and before the list queries
        // contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        startWithUser("ida");
        String code = RokoAccount.getLoginUser(context()).referralCode;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        RokoInviteFriends.show(controller.get());
        shown(controller.get(), "roko_referrals_invite", R.id.invite_button).performClick();
        shown(controller.get(), "roko_referrals_share", R.id.invite_friends_list);
        // the system builds the dialog again, e.g. on a rotation
        controller.recreate();

        ListView list = (ListView) shown(controller.get(), "roko_referrals_share", R.id.invite_friends_list);
        // Selections are held as contact ids in string form, so the id returned by add is compared
        // through String.valueOf.
        InviteFriendsCursorAdapter adapter = (InviteFriendsCursorAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Anna", ((TextView) first.findViewById(R.id.friend_info)).getText().toString());
        first.findViewById(R.id.friend_selected).performClick();
        assertTrue(adapter.getSelected().contains(String.valueOf(anna)));

        ((View) list.getParent()).findViewById(R.id.invite_btn).performClick();
        // Invite starts ACTION_SENDTO with an smsto URI that lists each selected number followed
        // by a semicolon. With one contact selected, this gives one number and one trailing
        // semicolon.
        Intent sms = nextStartedByTheApp();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+1555000111;", sms.getData().toString());
        String text = sms.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the invite sentence with the user's code, a newline, and then the link.
        assertTrue(text, text.startsWith("Play Mark My Words with me! My code: " + code + "\nhttps://play.mmw.example/"));
    }
}
