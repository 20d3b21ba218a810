/*
 * Runs InAppActivity under Robolectric against the SDK test server. The open helper calls
 * InAppActivity.show, takes the Intent that call started from the application's shadow, and builds
 * the activity from that same Intent so it receives the same extras. The overlay test waits for
 * the message and image to load, checks the share grid, clicks the first channel and inspects the
 * chooser it starts. It then pauses and stops the activity and waits for the server to record the
 * opened, closed and shared events. The promo test waits for the code view to appear, checks the
 * code and message, and waits for the promo-opened event.
 */
package com.fendavan.sdk.push.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InAppActivityTest extends SdkTest {

    /**
     * Under Robolectric, show only records the started Intent and creates no activity. The helper
     * therefore builds the activity itself and drives it through create, start and resume with
     * setup.
     */
    private ActivityController<InAppActivity> open(String id, InAppType type) {
        InAppActivity.show(context(), id, type);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(InAppActivity.class, shown).setup();
    }

    @Test
    public void overlayShowsTextImageButtonsAndShareChannels() {
        startSdk();
        ActivityController<InAppActivity> controller = open("21", InAppType.TYPE_OVERLAY);
        InAppActivity activity = controller.get();
        TextView message = activity.findViewById(R.id.preview_message);
        // The message is filled in only after the campaign arrives from the server. Asserting
        // before this wait would see empty text.
        waitFor("the overlay", () -> message.getText().length() > 0);
        assertEquals("Welcome to Mark My Words! Build words, find words, win.", message.getText().toString());
        assertEquals("Tell a friend", ((TextView) activity.findViewById(R.id.share_title)).getText().toString());
        GridView channels = activity.findViewById(R.id.share_channels);
        // The campaign data on the test server gives four share channels.
        assertEquals(4, channels.getAdapter().getCount());
        waitFor("the image", () -> ((ImageView) activity.findViewById(R.id.preview_img)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_left).getVisibility());

        // Position 0 must be the email channel: the click is expected to start a chooser wrapping
        // a message/rfc822 Intent.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send Intent as its EXTRA_INTENT. The type and text are
        // checked on that inner Intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Build a grid of words and I'll find them."));

        // Pausing and stopping take the activity out of the foreground before the wait. Its events
        // reach the server asynchronously, so the wait polls until all three names are present.
        controller.pause().stop();
        waitFor("its events", () -> sdkServer.eventNames().contains("_ROKO.Notifications.Closed")
                && sdkServer.eventNames().contains("_ROKO.Notifications.Opened")
                && sdkServer.eventNames().contains("_ROKO.Share.Shared"));
    }

    @Test
    public void promoCampaignShowsItsCode() {
        startSdk();
        InAppActivity activity = open("51", InAppType.TYPE_PROMO).get();
        TextView code = activity.findViewById(R.id.promo_code);
        // The code view becoming visible is the sign that the campaign has loaded.
        waitFor("the campaign", () -> code.getVisibility() == View.VISIBLE);
        assertEquals("WORDS10", code.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.preview_message)).getText().toString().startsWith("10% off"));
        waitFor("the opened event", () -> sdkServer.eventNames().contains("_ROKO.Promo.Opened"));
    }
}
