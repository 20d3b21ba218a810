/*
 * Tests push handling. An FCM token refresh stores the device token in the _RokoMobi preferences
 * and registers it with the server. An FCM message becomes a notification with its rkMsgId as the
 * id, or opens the chat bot, or carries a promo campaign. Opening a notification hands its data to
 * a callback and reports an opened event, and GCM registration and messages are checked the same
 * way.
 */
package com.fendavan.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.push.fcm.FCMInstanceIdService;
import com.fendavan.sdk.push.fcm.FCMMessagingService;
import com.fendavan.sdk.push.gcm.GCMBaseIntentService;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTest {

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an FCM messaging intent from name/value pairs and runs FCMMessagingService's start
     * command on it. An odd count of extras throws ArrayIndexOutOfBoundsException.
     */
    private static void fcmMessage(String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "sender1");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tokenRefreshStoresAndRegistersTheToken() {
        startSdk();
        Robolectric.buildService(FCMInstanceIdService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        // The test reads whichever token the refresh stored and then waits for a registration
        // carrying it.
        String token = context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).getString("deviceToken", null);
        waitFor("the registration", () -> sdkServer.pushRegistrations.values().stream()
                .anyMatch(r -> r.get("deviceToken").getAsString().equals(token)));
    }

    @Test
    public void messageIsShownAsANotification() {
        startSdk();
        fcmMessage("message", "Your move against bob", "rkMsgId", "77", "isPlaySound", "true");
        // The rkMsgId "77" becomes the notification's id, which is how the test finds the
        // notification.
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(77) != null);
        Notification n = shadowOf(notifications()).getNotification(77);
        assertEquals("Your move against bob", shadowOf(n).getContentText().toString());
        // Tapping the notification starts an intent whose action is the configured push activity
        // and whose payload extra holds the message.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RokoMobi.getSettings().getPushActivity(), opens.getAction());
        assertTrue(opens.getStringExtra("payload").contains("Your move against bob"));
    }

    @Test
    public void conversationMessageOpensTheChatBotInstead() {
        startSdk();
        fcmMessage("conversationId", "31", "rkMsgId", "78");
        // A conversationId starts InstabotActivity directly, and nothing is posted under
        // notification id 78.
        assertEquals(InstabotActivity.class.getName(), nextStartedByTheApp().getComponent().getClassName());
        assertEquals(null, shadowOf(notifications()).getNotification(78));
    }

    @Test
    public void promoCampaignPushOpensTheCampaign() {
        startSdk();
        fcmMessage("promoCampaignId", "51", "rkMsgId", "79", "message", "10% off");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(79) != null);
        // For a promoCampaignId, the notification opens InAppActivity with the campaign id and the
        // promo type, and a promo-opened event is sent.
        Intent opens = shadowOf(shadowOf(notifications()).getNotification(79).contentIntent).getSavedIntent();
        assertEquals(InAppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("51", opens.getStringExtra(InAppActivity.EXTRA_ID));
        assertEquals(InAppType.TYPE_PROMO, opens.getSerializableExtra(InAppActivity.EXTRA_TYPE));
        waitFor("the promo event", () -> sdkServer.eventNames().contains("_ROKO.Promo.Opened"));
    }

    @Test
    public void openedNotificationHandsOnItsData() {
        startSdk();
        // The payload extra is a JSON string, which notificationOpened parses into the map checked
        // below.
        Intent tapped = new Intent().putExtra("rkMsgId", "80").putExtra("message", "hello").putExtra("overlayId", "21")
                .putExtra("payload", "{\"message\":\"hello\",\"level\":\"3\"}");
        PushData[] opened = new PushData[1];
        // The listener writes into a one-element array, and the asserts right after rely on it
        // having been called before notificationOpened returns.
        RokoPush.notificationOpened(tapped, data -> opened[0] = data);
        assertEquals("80", opened[0].rkMsgId);
        assertEquals("21", opened[0].overlayId);
        assertEquals("3", opened[0].payload.get("level"));
        // The opened event must carry the message id among its properties. The server's events are
        // read under its lock.
        waitFor("the opened event with its message id", () -> {
            synchronized (sdkServer) {
                return sdkServer.events.stream().anyMatch(e -> e.get("name").getAsString().equals("_ROKO.Notifications.Opened")
                        && e.getAsJsonObject("properties").has("messageId")
                        && e.getAsJsonObject("properties").get("messageId").getAsString().equals("80"));
            }
        });
    }

    @Test
    public void gcmRegistersAndShowsMessages() {
        startSdk();
        // The registration_id extra is the GCM token that must then show up among the server's
        // registrations.
        Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "gcm-token-1");
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        waitFor("the registration", () -> sdkServer.pushRegistrations.values().stream()
                .anyMatch(r -> r.get("deviceToken").getAsString().equals("gcm-token-1")));

        Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "From GCM").putExtra("rkMsgId", "81");
        // A second start id is used for the same service, and the message's rkMsgId "81" again
        // becomes the notification id.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 2);
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(81) != null);
        assertEquals("From GCM", shadowOf(shadowOf(notifications()).getNotification(81)).getContentText().toString());
    }
}
