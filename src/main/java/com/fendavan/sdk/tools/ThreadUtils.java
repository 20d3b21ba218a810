/*
 * Sends runnables either to the main thread, through a Handler on the main Looper, or to one
 * shared cached thread pool that adds threads as work arrives.
 */
package com.fendavan.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static void runOnUiThread(Runnable runnable) {
        // The Handler is created on the first call and reused after that.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
