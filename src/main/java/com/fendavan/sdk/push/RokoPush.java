/*
 * Starts push registration with a sender id, reports notification taps and registers the device
 * token with the server. A tapped notification's intent is logged as an opened event, and its
 * extras are copied into a PushData that is handed to the caller's callback. register posts the
 * token, time zone and session id to a per-device registration URL. It marks the device as
 * registered through GCMRegistrar only when the reply has a body. Both start and register read
 * from RokoMobi, so the SDK must already be set up.
 */
package com.fendavan.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.push.gcm.GCMRegistrar;
import com.fendavan.sdk.tools.RokoTools;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class RokoPush {

    static final String TAG = RokoPush.class.getSimpleName();
    private static final String DEVICE_TYPE = "Android";
    private static final String API_REGISTER = "/push/registrations/";

    /**
     * Calls getInstance() with no null check, so RokoMobi has to be initialized before this is
     * called.
     */
    public static void start(String senderId) {
        Context context = RokoMobi.getInstance().getApplicationContext();
        GCMRegistrar.register(context, senderId);
    }

    public interface CallbackNotificationOpened {
        void success(PushData data);
    }

    /**
     * When the intent is null or has no rkMsgId extra, nothing is logged and the callback is never
     * called; otherwise the callback must be non-null.
     */
    public static void notificationOpened(Intent intent, CallbackNotificationOpened callback) {
        if (intent != null) {
            String rkMsgId = intent.getStringExtra("rkMsgId");
            if (rkMsgId != null) {
                RokoLogger.addEvents(
                        new Event("_ROKO.Notifications.Opened")
                                .set("messageId", rkMsgId)
                                .set("openDate", RokoTools.currentTimeISO()));

                // Any extra missing from the intent stays null in the PushData.
                PushData pushData = new PushData();
                pushData.rkMsgId = rkMsgId;
                pushData.message = intent.getStringExtra("message");
                pushData.from = intent.getStringExtra("from");
                pushData.collapseKey = intent.getStringExtra("collapse_key");
                pushData.promoCode = intent.getStringExtra("promoCode");
                pushData.overlayId = intent.getStringExtra("overlayId");
                pushData.promoCampaignId = intent.getStringExtra("promoCampaignId");
                pushData.conversationId = intent.getStringExtra("conversationId");

                Gson gson = new Gson();
                // The payload extra holds the JSON text that FCMMessagingService builds from the
                // message's data map; if it is absent, Gson returns null and pushData.payload is
                // null.
                String payload = intent.getStringExtra("payload");
                @SuppressWarnings("unchecked")
                HashMap<String, String> hashMap = gson.fromJson(payload, HashMap.class);
                pushData.payload = hashMap;
                callback.success(pushData);
            }
        }
    }

    public static void register(final Context context, final String regId) {
        try {
            // The device id is the last path segment, giving apiUrl followed by
            // /push/registrations/ and then that id.
            String url = RokoMobi.getSettings().apiUrl + API_REGISTER + RokoTools.getDeviceId(context);
            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("applicationSessionUUID", RokoMobi.getSettings().getSessionId());
            jsonPayload.put("deviceToken", regId);
            jsonPayload.put("timeZoneName", TimeZone.getDefault().getID());
            jsonPayload.put("platform", DEVICE_TYPE);

            RokoHttp.POST(url, null, jsonPayload.toString(), new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if (response.body != null) {
                        // A reply with a null body leaves the registered flag unchanged, as does a
                        // failure.
                        GCMRegistrar.setRegisteredOnServer(context, true);
                    }
                }

                @Override
                public void failure(Response response) {
                    Log.e(TAG, "register failure\n" + response.body);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
