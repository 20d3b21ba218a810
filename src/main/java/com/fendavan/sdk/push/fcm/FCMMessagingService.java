/*
 * Turns an incoming FCM data message into a Bundle of string extras, makes sure the SDK is
 * started, then picks how to present it on the UI thread. The message's data map is extended with
 * the sender, the collapse key and a JSON copy of itself under payload. The overlayId and
 * conversationId keys choose the path taken.
 */
package com.fendavan.sdk.push.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.push.PushNotificationHelper;
import com.fendavan.sdk.tools.ThreadUtils;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without a data map, such as notification-only messages, are dropped here.
        if (remoteMessage.getData().isEmpty()) {
            return;
        }

        final Map<String, String> data = remoteMessage.getData();
        // These keys go into the same map, so they reach the notification's extras that
        // RokoPush.notificationOpened reads.
        data.put("from", remoteMessage.getFrom());
        data.put("collapse_key", remoteMessage.getCollapseKey());

        Gson gson = new Gson();
        // The map is serialized after from and collapse_key are added but before payload is put,
        // so the JSON holds those two keys and no nested payload.
        data.put("payload", gson.toJson(data));

        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // Make sure the SDK is started before handling the notification
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RokoMobi.start(FCMMessagingService.this, new RokoMobi.CallbackStart() {
                    @Override
                    public void start() {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // overlayId wins when both keys are present: the overlay is
                                // reported and the default notification is still shown. A
                                // conversationId alone shows the Instabot and returns before the
                                // default notification. With neither key, only the default
                                // notification is shown.
                                if (bundle.containsKey("overlayId")) {
                                    PushNotificationHelper.pulNotificationSent(data.get("overlayId"));
                                } else if (bundle.containsKey("conversationId")) {
                                    PushNotificationHelper.showInstabot(bundle.getString("conversationId"));
                                    return;
                                }
                                PushNotificationHelper.showDefaultNotification(FCMMessagingService.this, bundle);
                            }
                        });
                    }
                });
            }
        });
    }
}
