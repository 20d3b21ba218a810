/*
 * Tests RokoShare and RokoShareViewController on a plain Activity. Each test shows a share dialog
 * fragment under a tag, and the shown helper waits until that fragment's view is visible before
 * the test reads its channel grid. The first test waits for RokoShare to load its share scheme
 * before calling show. It then clicks the first channel and checks for an email chooser carrying
 * the set text, plus the open and shared events. The other tests check that an empty content id
 * throws RokoNoContentIdException, that a controller built from a content id shows five channels,
 * and that the referral controller is null until a user is signed in.
 */
package com.fendavan.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RokoShareTest extends SdkTest {

    /**
     * The fragment is looked up only once, so a fragment with the tag must be attached after the
     * pending transactions run. If none is, the wait fails with a NullPointerException.
     */
    private static View shown(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        waitFor("the share dialog", () -> dialog.getView() != null && dialog.getView().getVisibility() == View.VISIBLE);
        return dialog.getView();
    }

    @Test
    public void shareDialogOffersTheChannelsAndSharesByEmail() {
        startSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RokoShare share = new RokoShare(activity, "game-42");
        share.text = "Come and play";
        // The test calls show only once the scheme has loaded, so the dialog has its channels.
        waitFor("the share scheme", () -> share.shareScheme != null);
        share.show(activity);
        View dialog = shown(activity, "roko_share");
        assertEquals("Share with your friends", ((TextView) dialog.findViewById(R.id.prompt_view_text)).getText().toString());
        GridView channels = dialog.findViewById(R.id.share_channel);
        assertEquals(5, channels.getAdapter().getCount());

        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        // The email channel starts a chooser whose inner Intent carries the text set on the share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Come and play"));
        waitFor("the share events", () -> sdkServer.eventNames().contains("_ROKO.Share.Open")
                && sdkServer.eventNames().contains("_ROKO.Share.Shared"));
    }

    @Test(expected = RokoNoContentIdException.class)
    public void showingWithoutAContentIdThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is not started here; an empty content id alone makes show throw.
        new RokoShare(activity, "").show(activity);
    }

    @Test
    public void controllerBuiltFromAContentIdShows() {
        startSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RokoShareViewController controller = RokoShareViewController.buildControllerWithContentId("game-7", activity);
        controller.show(activity.getFragmentManager(), "built", false);
        GridView channels = shown(activity, "built").findViewById(R.id.share_channel);
        assertEquals(5, channels.getAdapter().getCount());
    }

    @Test
    public void referralControllerNeedsAUser() {
        startSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the SDK started but no user signed in, no referral controller is built.
        assertEquals(null, RokoShareViewController.buildReferralShareController(activity));
        startWithUser("rita");
        RokoShareViewController controller = RokoShareViewController.buildReferralShareController(activity);
        controller.show(activity.getFragmentManager(), "referral", false);
        GridView channels = shown(activity, "referral").findViewById(R.id.share_channel);
        assertEquals(5, channels.getAdapter().getCount());
    }
}
