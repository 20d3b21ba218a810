package com.fendavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.rokomobi.Settings;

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
    public void manifestTokenWithoutAStoredPair() throws Exception {
        context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit().remove("apiUrl").remove("apiToken").commit();
        // the settings RokoMobi.start makes, without the requests a start sends to the default server
        java.lang.reflect.Constructor<RokoMobi> constructor = RokoMobi.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        java.lang.reflect.Field preferences = RokoMobi.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE));
        Settings settings = new Settings(constructor.newInstance(context()));
        assertEquals(context().getString(com.galravan.mmw.R.string.roko_api_token), settings.apiToken);
        assertTrue(settings.apiUrl.startsWith("https://"));
    }

    @Test
    public void comingToTheForegroundRefreshesTheEventActions() {
        startSdk();
        RokoMobi.getSettings().eventActionList.clear();
        Robolectric.buildActivity(android.app.Activity.class).setup();
        waitFor("the refreshed event actions", () -> RokoMobi.getSettings().eventActionList.size() == 3);
    }

    @Test
    public void anUnknownTokenIsRefused() {
        context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit().putString("apiToken", "stolen").commit();
        RokoMobi.start(context());
        Reply reply = new Reply();
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + "/eventactions/", null, reply);
        assertEquals(401, reply.awaitFailure().code);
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
