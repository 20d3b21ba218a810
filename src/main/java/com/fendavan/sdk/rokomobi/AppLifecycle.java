/*
 * Keeps one registered instance whose count of started activities decides when listeners hear of
 * foreground and background. Listeners are static, so they can be added before init.
 */
package com.fendavan.sdk.rokomobi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fendavan.sdk.RokoMobi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the app comes to the foreground (its first started activity) and goes
 * to the background (its last activity stopped), by counting the app's started activities.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write lets listeners add or remove themselves while a notification loop runs; the
     * loop sees the list as it was when it began.
     */
    private static final List<RokoLifecycle.Callback> listeners = new CopyOnWriteArrayList<>();
    private static AppLifecycle instance;
    /**
     * Example: A starts (0→1, foreground), then B starts (1→2), A stops (2→1) and B stops (1→0,
     * background). Switching between activities therefore never reports background.
     */
    private int started;

    /**
     * Registers once, with the application of the started SDK.
     */
    public static void init() {
        if (instance == null) {
            instance = new AppLifecycle();
            ((Application) RokoMobi.getInstance().getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
    }

    public static void addListener(RokoLifecycle.Callback listener) {
        listeners.add(listener);
    }

    public static void removeListener(RokoLifecycle.Callback listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (RokoLifecycle.Callback listener : listeners) {
                listener.appForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Skips a stop that arrives without its start, such as for an activity started before
        // init, so the count never goes negative.
        if (started > 0 && --started == 0) {
            for (RokoLifecycle.Callback listener : listeners) {
                listener.appBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
