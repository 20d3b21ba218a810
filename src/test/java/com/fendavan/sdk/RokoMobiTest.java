/*
 * Tests RokoMobi's start-up against the server the SDK tests share. Start-up reads the stored
 * server URL and token, fetches the event actions and sends an init event. The tests also check
 * that settings survive a restart, that building an activity refreshes the actions, and that
 * logged events arrive in a batch. Events stored after a failed send are sent once the SDK starts
 * again.
 */
package com.fendavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.EventsStore;
import com.fendavan.sdk.analytics.RokoLogger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

public class RokoMobiTest extends SdkTest {

    @Test
    public void startUsesTheStoredServerAndFetchesEventActions() throws Exception {
        // startSdk returns only after the event actions have loaded, so the settings read below
        // are already filled in.
        startSdk();
        assertEquals(sdkServer.getApiUrl(), RokoMobi.getSettings().apiUrl);
        assertEquals("mmw-app-token", RokoMobi.getSettings().apiToken);
        // The server supplies three event actions, and the foreground test waits for that same
        // count.
        assertEquals(3, RokoMobi.getSettings().eventActionList.size());
        waitFor("the init event", () -> sdkServer.eventNames().contains("_ROKO.SDK.Init"));

        // The value is set before the reset and read back after the next startSdk, so the last
        // assert passes only if the setting is persisted rather than held in memory.
        RokoMobi.getSettings().setInstabotActivity("com.galravan.mmw.CHAT");
        // the app starts again
        startServersAndResetSdk();
        startSdk();
        assertEquals("com.galravan.mmw.CHAT", RokoMobi.getSettings().getInstabotActivity());
    }

    @Test
    public void comingToTheForegroundRefreshesTheEventActions() {
        startSdk();
        RokoMobi.getSettings().eventActionList.clear();
        // Building and resuming an activity triggers the refresh, and the emptied list shows that
        // the three actions were fetched again.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        waitFor("the refreshed event actions", () -> RokoMobi.getSettings().eventActionList.size() == 3);
    }

    @Test
    public void eventsReachTheServerInABatch() {
        startSdk();
        RokoLogger.addEvents(new Event("Playing").set("stage", 2), new Event("Help opened"));
        waitFor("the events", () -> sdkServer.eventNames().contains("Help opened"));
        assertTrue(sdkServer.eventNames().contains("Playing"));
        // The last event the server received must carry the app session id from the settings.
        assertEquals(RokoMobi.getSettings().getSessionId(),
                sdkServer.events.get(sdkServer.events.size() - 1).get("applicationSessionUUID").getAsString());
    }

    @Test
    public void eventsAFailedSendStoredAreSentAfterARestart() throws Exception {
        startSdk();
        // Connections to port 1 on the loopback address are refused, so the send fails and the
        // events end up in the EventsStore under "_pending_events".
        RokoMobi.getSettings().apiUrl = "http://127.0.0.1:1/v1";
        RokoLogger.addEvents(new Event("Offline move"));
        EventsStore store = new EventsStore(context());
        waitFor("the stored events", () -> !store.getValue("_pending_events").isEmpty());

        // the app ends, and with it the events it held in memory
        startServersAndResetSdk();
        Thread.sleep(300);
        // Clearing the private pendingEvents list by reflection drops the in-memory copy, so only
        // the stored events can still deliver "Offline move".
        Field pending = RokoLogger.class.getDeclaredField("pendingEvents");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
        startSdk();
        waitFor("the stored events on the server", () -> sdkServer.eventNames().contains("Offline move"));
    }
}
