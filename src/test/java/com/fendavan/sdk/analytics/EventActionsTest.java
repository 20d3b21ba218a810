/*
 * Each test starts the SDK, logs one event and reads the next activity the app started.
 * Notification and promo actions start InAppActivity with an id and a type. A conversation action
 * starts InstabotActivity with the conversation id and the event-action id.
 */
package com.fendavan.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Event actions the server sets up: an event whose name matches opens its in-app message or its
 * chat bot conversation.
 */
public class EventActionsTest extends SdkTest {


    @Test
    public void notificationActionOpensItsOverlay() {
        startSdk();
        RokoLogger.addEvents(new Event("Registered new account"));
        Intent shown = nextStartedByTheApp();
        assertEquals(InAppActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("21", shown.getStringExtra(InAppActivity.EXTRA_ID));
        assertEquals(InAppType.TYPE_OVERLAY, shown.getSerializableExtra(InAppActivity.EXTRA_TYPE));
    }

    @Test
    public void promoActionOpensItsCampaign() {
        startSdk();
        RokoLogger.addEvents(new Event("Promo wanted"));
        Intent shown = nextStartedByTheApp();
        assertEquals("51", shown.getStringExtra(InAppActivity.EXTRA_ID));
        assertEquals(InAppType.TYPE_PROMO, shown.getSerializableExtra(InAppActivity.EXTRA_TYPE));
    }

    @Test
    public void conversationActionOpensTheChatBot() {
        startSdk();
        RokoLogger.addEvents(new Event("Login with existing account"));
        Intent shown = nextStartedByTheApp();
        assertEquals(InstabotActivity.class.getName(), shown.getComponent().getClassName());
        // Both ids travel as long extras, and 0 is the default read back when an extra is missing.
        assertEquals(31L, shown.getLongExtra("conversationId", 0));
        assertEquals(2L, shown.getLongExtra("eventActionId", 0));
    }

    @Test
    public void otherEventsOpenNothing() throws Exception {
        startSdk();
        RokoLogger.addEvents(new Event("Playing"));
        waitFor("the event", () -> sdkServer.eventNames().contains("Playing"));
        // Waiting until the server has the event gives the SDK time to handle it before the test
        // checks that no activity was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
