/*
 * Drives the chat bot activity. Showing a conversation by id starts InstabotActivity, whose button
 * labels appear once the main looper moves on. Choosing answers leads to a link opened with
 * ACTION_VIEW, a closing answer finishes the activity, and a conversation the server already
 * records as sent for this session is not shown again.
 */
package com.fendavan.sdk.instabot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class InstabotTest extends SdkTest {


    /**
     * Moves the main looper's clock on by five seconds so that delayed posts run, then returns the
     * label of the button with that id.
     */
    private static String typedThenButton(InstabotActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationRunsToItsLink() {
        startSdk();
        // The intent that show started is used to build the activity, so its extras reach
        // InstabotActivity.
        new Instabot().show(31, 0);
        InstabotActivity activity = Robolectric.buildActivity(InstabotActivity.class, nextStartedByTheApp()).setup().get();
        assertEquals("Yes please", typedThenButton(activity, R.id.btLeft));
        assertEquals("No thanks", typedThenButton(activity, R.id.btRight));

        activity.findViewById(R.id.btLeft).performClick();
        assertEquals("Share", typedThenButton(activity, R.id.btLeft));
        assertEquals("Rules", typedThenButton(activity, R.id.btRight));
        // Choosing "Rules" opens its link and finishes the activity.
        activity.findViewById(R.id.btRight).performClick();

        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.mmw.example/rules", link.getDataString());
        assertTrue(activity.isFinishing());
        waitFor("the conversation events", () -> sdkServer.eventNames().contains("_ROKO.Conversation.Sent")
                && sdkServer.eventNames().contains("_ROKO.Conversation.UserInput")
                && sdkServer.eventNames().contains("_ROKO.Conversation.Completed"));
        // The server records each sent conversation as conversation id, "@", then app session id,
        // the same key the repeat test adds by hand.
        assertTrue(sdkServer.conversationsSent.contains("31@" + RokoMobi.getSettings().getSessionId()));
    }

    @Test
    public void closeEndsIt() {
        startSdk();
        new Instabot().show(31, 0);
        InstabotActivity activity = Robolectric.buildActivity(InstabotActivity.class, nextStartedByTheApp()).setup().get();
        // The right button first reads "No thanks", so clicking it ends the conversation.
        typedThenButton(activity, R.id.btRight);
        activity.findViewById(R.id.btRight).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConversationAlreadySentIsNotShownAgain() {
        startSdk();
        // Marking conversation 31 as sent for this session and clearing Instabot's loaded
        // conversations makes show fetch it again, and that fetch must start no activity.
        sdkServer.conversationsSent.add("31@" + RokoMobi.getSettings().getSessionId());
        Instabot.instabots.clear();
        new Instabot().show(31, 0);
        waitFor("the conversation", () -> Instabot.instabots.containsKey(31L));
        // Idling the main looper runs anything show posted, so a null next activity means nothing
        // was launched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
