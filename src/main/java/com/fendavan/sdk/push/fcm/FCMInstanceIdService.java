/*
 * When Firebase issues a new token, saves it under deviceToken in the _RokoMobi preferences. It
 * then sends the token to the server through RokoPush.register on the UI thread.
 */
package com.fendavan.sdk.push.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.push.RokoPush;
import com.fendavan.sdk.tools.ThreadUtils;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final String regId = FirebaseInstanceId.getInstance().getToken();
        final SharedPreferences settings = getApplicationContext().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE);
        // The token is saved before the SDK check, so it is kept even when the registration
        // request below is skipped.
        settings.edit().putString("deviceToken", regId).apply();
        final Context applicationContext = getApplicationContext();
        // Send the new token to the server only once the SDK is initialized
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the RokoMobi instance inside the posted Runnable, so the check happens
                // when the Runnable runs, not when the token arrives.
                if (RokoMobi.getInstance() != null) {
                    RokoPush.register(applicationContext, regId);
                }
            }
        });
    }
}
