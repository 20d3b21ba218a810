package com.fendavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RokoMobiTest extends SdkTest {

    @Test
    public void startUsesTheStoredServerAndFetchesEventActions() {
        startSdk();
        assertEquals(sdkServer.getApiUrl(), RokoMobi.getSettings().apiUrl);
        assertEquals("mmw-app-token", RokoMobi.getSettings().apiToken);
        assertEquals(3, RokoMobi.getSettings().eventActionList.size());
        waitFor("the init event", () -> sdkServer.eventNames().contains("_ROKO.SDK.Init"));
    }

    @Test
    public void comingToTheForegroundRefreshesTheEventActions() {
        startSdk();
        RokoMobi.getSettings().eventActionList.clear();
        Robolectric.buildActivity(android.app.Activity.class).setup();
        waitFor("the refreshed event actions", () -> RokoMobi.getSettings().eventActionList.size() == 3);
    }

    @Test
    public void eventsReachTheServerInABatch() {
        startSdk();
        RokoLogger.addEvents(new Event("Playing").set("stage", 2), new Event("Help opened"));
        waitFor("the events", () -> sdkServer.eventNames().contains("Help opened"));
        assertTrue(sdkServer.eventNames().contains("Playing"));
        assertEquals(RokoMobi.getSettings().getSessionId(),
                sdkServer.events.get(sdkServer.events.size() - 1).get("applicationSessionUUID").getAsString());
    }
}
