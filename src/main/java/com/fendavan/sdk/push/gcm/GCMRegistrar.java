package com.fendavan.sdk.push.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Registration with the GCM push service. The service answers with a REGISTRATION intent that
 * GCMBaseIntentService handles.
 */
public class GCMRegistrar {
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_ON_SERVER = "onServer";

    /**
     * Asks the push service for a registration id for the given senders.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
