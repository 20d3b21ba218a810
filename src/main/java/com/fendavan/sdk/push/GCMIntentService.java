/*
 * Receives GCM callbacks and routes them into the SDK. A new registration id is passed to
 * RokoPush.register. Each incoming message is handled only inside the RokoMobi.start callback,
 * which then hands the dispatch to ThreadUtils.runOnUiThread and acts according to the message
 * extras.
 */
package com.fendavan.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.push.gcm.GCMBaseIntentService;
import com.fendavan.sdk.tools.ThreadUtils;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("unused")
	private static final String TAG = GCMIntentService.class.getSimpleName();

	@Override
	protected void onRegistered(Context context, String registrationId) {
		RokoPush.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		RokoMobi.start(context, new RokoMobi.CallbackStart() {

			@Override
			public void start() {
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An overlayId message records the sent event and then falls through to
						// the default notification as well. A conversationId message opens
						// Instabot instead and returns before any notification is shown. Any other
						// message only shows the default notification.
						if (intent.hasExtra("overlayId")) {
							pulNotificationSent(intent.getStringExtra("overlayId"));
						}
						else if (intent.hasExtra("conversationId")) {
							showInstabot(intent);
							return;
						}

						showDefaultNotification(context, intent);
					}
				});
			}
		});
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	final void pulNotificationSent(String overlayId) {
		PushNotificationHelper.pulNotificationSent(overlayId);
	}

	protected void showInApp(Context context, Intent intent, String dataKey) {
		PushNotificationHelper.showInApp(context,intent.getExtras(), dataKey);
	}

	final void showInstabot(Intent intent) {
		PushNotificationHelper.showInstabot(intent.getStringExtra("conversationId"));
	}

	protected void showDefaultNotification(Context context, Intent intent) {
		PushNotificationHelper.showDefaultNotification(context,intent.getExtras());
	}
	
}
