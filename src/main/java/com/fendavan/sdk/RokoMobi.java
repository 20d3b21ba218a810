/*
 * Initializes the SDK singleton once per process: it keeps private preferences, installs HTTP
 * header and request hooks, re-registers a saved push token, starts event logging with an init
 * event, and ties a periodic event-action refresh to foreground and background transitions. Static
 * accessors expose the singleton, its settings and the preferences.
 */
package com.fendavan.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.RokoHeadersApplier;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.RokoRequestWrapper;
import com.fendavan.sdk.push.RokoPush;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.RokoLifecycle;
import com.fendavan.sdk.rokomobi.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class RokoMobi extends ContextWrapper {

    /**
     * Assigned once in start, right after construction; Settings receives this wrapper as its
     * context.
     */
    public Settings settings;

    public static boolean appActive = false;

    private static SharedPreferences sharedPreferences;

    private static RokoMobi instance;

    public interface CallbackStart {
        void start();
    }

    /**
     * Shared by the lifecycle callbacks; non-null only between a foreground and the next
     * background event.
     */
    static Timer updateEventActionsTimer;

    private RokoMobi(Context base) {
        super(base);
    }

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Only the first call, while instance is null, initializes; later calls skip to the callback,
     * so their context is ignored.
     */
    public static void start(Context context, CallbackStart callback) {
        if (instance == null) {
            sharedPreferences = context.getSharedPreferences("_RokoMobi", MODE_PRIVATE);

            // The application context is kept so the long-lived singleton does not hold an
            // Activity. It is published with its settings, so no other thread sees it without.
            RokoMobi created = new RokoMobi(context.getApplicationContext());
            created.settings = new Settings(created);
            instance = created;

            RokoHttp.setHeadersApplier(new RokoHeadersApplier());
            RokoHttp.setRequestWrapper(new RokoRequestWrapper());

            // A token saved under "deviceToken" on an earlier run is registered again on each
            // process start.
            final String deviceToken = sharedPreferences.getString("deviceToken", null);
            if (deviceToken != null)
                RokoPush.register(context, deviceToken);
            RokoLogger.start(context);
            RokoLogger.addEvents( new Event("_ROKO.SDK.Init") );

            appActive = true;

            AppLifecycle.init();

            AppLifecycle.addListener(new RokoLifecycle.Callback() {
                @Override
                public void appForeground() {
                    // Cancelling first keeps repeated foreground events from stacking timers.
                    if (updateEventActionsTimer != null) {
                        updateEventActionsTimer.cancel();
                    }
                    updateEventActionsTimer = new Timer();
                    // Delay 0 refreshes at once on foreground, then repeats every interval.
                    updateEventActionsTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override public void run() {
                            RokoLogger.updateEventActions();
                        }
                    }, 0, RokoLogger.UPDATE_EVENT_ACTIONS_INTERVAL);
                }

                @Override
                public void appBackground() {
                    updateEventActionsTimer.cancel();
                    // A cancelled Timer cannot be rescheduled, so the next foreground creates a
                    // new one.
                    updateEventActionsTimer = null;
                }
            });
        }

        // Runs on every call, including repeats after initialization.
        if (callback != null) {
            callback.start();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public boolean   isAppActive() {
        return appActive;
    }

    public static RokoMobi getInstance() {
        return instance;
    }

    public static Settings getSettings() {
        // Before start, callers get EMPTY_SETTINGS instead of null.
        return getInstance() == null ? Settings.EMPTY_SETTINGS : getInstance().settings;
    }

}
