/*
 * Turns push payloads into notifications, screens and analytics. showDefaultNotification builds a
 * system notification whose tap opens InAppActivity for overlay and promo pushes, or the
 * configured push activity otherwise. showInApp opens InAppActivity directly while the app is
 * active and falls back to a notification when it is not. pulNotificationSent fetches an overlay
 * to log its sent event.
 */
package com.fendavan.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

import java.util.Map;

public class PushNotificationHelper {

	/**
	 * Marks a push whose rkMsgId was missing or not an integer. The value then serves as both the
	 * PendingIntent request code and the notification id.
	 */
	private final static int RKMSGID_DID_NOT_RECEIVED = -1;

	private static final String TAG = "RokoPush";

	public static void showDefaultNotification(Context context, Bundle extras) {
		String notificationContent = extras.getString("message");
		int notificationId = RKMSGID_DID_NOT_RECEIVED;
		try {
			// Integer.parseInt also throws NumberFormatException on null, so a missing rkMsgId
			// leaves the id at -1 just as a malformed one does; "17" gives 17.
			notificationId = Integer.parseInt(extras.getString("rkMsgId"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, "Must be message id with the key <rkMsgId>");
		}
		
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

		Intent notificationIntent;
		
		// Overlay and promo campaign pushes open InAppActivity with their id passed as _id.
		if (extras.containsKey("overlayId") || extras.containsKey("promoCampaignId")) {
			
			notificationIntent = new Intent(context, InAppActivity.class);
			InAppType dataType = InAppType.TYPE_OVERLAY;
			String id;
			// overlayId wins when both keys are present; only the promoCampaignId branch switches
			// the type to TYPE_PROMO.
			if (extras.containsKey("overlayId")) {
				id = extras.getString("overlayId");
			} else {
				id = extras.getString("promoCampaignId");
				dataType = InAppType.TYPE_PROMO;
			}
			notificationIntent.putExtra("_id", id);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			notificationIntent.putExtra("data_type", dataType);
			
			if (InAppType.TYPE_PROMO.equals(dataType)) {
				// The promo id is parsed as a long for the opened event, so it must be numeric
				// here.
				Event events = new Event("_ROKO.Promo.Opened")
						.set("promoCampaignId", Long.parseLong(id));
				RokoLogger.addEvents(events);
			}
		}
		else if (notificationId != RKMSGID_DID_NOT_RECEIVED || notificationContent != null) {
			// A plain message needs either a message id or text. Its intent is built from the
			// action string returned by getPushActivity.
			notificationIntent = new Intent(RokoMobi.getSettings().getPushActivity());
		}
		else {
			return;
		}
		
		notificationIntent.putExtras(extras);

		// Each message id has its own request code, and FLAG_CANCEL_CURRENT recreates its
		// PendingIntent, so it always carries the latest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setContentIntent(contentIntent);
	
		int iconResource = 0;
		try {
			// The icon comes from the ROKOMobiNotificationIcon manifest meta-data. When metaData
			// is absent, the NullPointerException is caught and the value stays 0, so the app icon
			// is used.
			iconResource = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt("ROKOMobiNotificationIcon");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		iconResource = iconResource != 0 ? iconResource : context.getApplicationInfo().icon;

		notificationBuilder.setSmallIcon(iconResource);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(notificationContent);
		notificationBuilder.setAutoCancel(true);

		// Sound and vibration are enabled only for the exact string "true".
		if (extras.containsKey("isPlaySound") && "true".equals(extras.getString("isPlaySound"))) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		
		Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications with the same id replace each other, so all pushes without a valid rkMsgId
        // share id -1.
        notificationManager.notify(notificationId, notification);
	}
	
	public static void showInstabot(String conversationId) {
		Instabot instabot = new Instabot();
		instabot.show(conversationId, 0L);
	}

	public static void showInApp(Context context, Bundle extras, String dataKey) {
		if (RokoMobi.getInstance() != null && RokoMobi.getInstance().isAppActive()) {
			// Any dataKey other than "overlayId" is treated as a promo campaign key.
			InAppType dataType = "overlayId".equals(dataKey) ? InAppType.TYPE_OVERLAY : InAppType.TYPE_PROMO;
			InAppActivity.show(context, extras.getString(dataKey), dataType);
		} else {
			showDefaultNotification(context, extras);
		}
	}
	
	public static void pulNotificationSent(String overlayId) {

		if (overlayId != null) {

			final String notificationId = overlayId;

			String url = RokoMobi.getSettings().apiUrl + "/overlays/" + overlayId;
			RokoHttp.GET(url, (Map<String, String>) null, new ResponseCallback() {

				@Override
				public void success(Response response) {

					if (response.body != null) {
						Gson gson = new Gson();
						InAppResponse notifications = gson.fromJson(response.body, InAppResponse.class);

						Event event = new Event("_ROKO.Notifications.Sent");
						// The event links the overlay's objectId and name to the id it was fetched
						// by. Campaign fields are added only when the reply has them.
						event.set("messageId", notifications.data.objectId);
						event.set("notificationId", notificationId);
						event.set("notificationName", notifications.data.name);
						if (notifications.data.campaignId != null)
							event.set("campaignId", notifications.data.campaignId);
						if (notifications.data.campaignName != null)
							event.set("campaignName", notifications.data.campaignName);
						RokoLogger.addEvents(event);
					}
				}

				@Override
				public void failure(Response response) {
				}
			});
		}
	}
}
