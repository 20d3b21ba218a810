/*
 * Dispatches each intent, on the IntentService worker thread, to one of four abstract hooks that a
 * subclass implements. For a registration intent, its extras decide which hook runs.
 */
package com.fendavan.sdk.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles what the GCM push service sends: a REGISTRATION intent with a registration id
 * (onRegistered), "unregistered" or "error", and RECEIVE intents with a message (onMessage).
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        // The name is given to the IntentService's worker thread.
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            // A registration id takes precedence over the other extras. With neither
            // registration_id nor unregistered present, onError gets the error extra, which may be
            // null.
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                // The stored on-server flag is cleared before the subclass hook runs.
                GCMRegistrar.setRegisteredOnServer(context, false);
                onUnregistered(context, unregistered);
            } else {
                onError(context, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            // Intents with any other action are ignored.
            onMessage(context, intent);
        }
    }
}
