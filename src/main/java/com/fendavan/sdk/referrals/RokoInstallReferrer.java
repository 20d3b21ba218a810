package com.fendavan.sdk.referrals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.links.RokoLinks;

/**
 * Broadcast receiver to set up RokoMobi library.
 * On receive it starts RokoMobi, sets the install referrer activity name from the
 * ROKO_INSTALL_REFERRER_ACTION meta-data in manifest to RokoMobi settings and
 * handles the received intent as a deep link.
 */
public class RokoInstallReferrer extends BroadcastReceiver {

    /**
     * This is both the manifest meta-data key and the broadcast action name.
     */
    public static final String ROKO_INSTALL_REFERRER_ACTION = "ROKO_INSTALL_REFERRER_ACTION";

    public void onReceive(final Context context, final Intent intent) {

        // Context and intent are handed to the start callback, which reads the manifest and
        // handles the deep link.
        RokoMobi.start(context, new StartCallback(context, intent));
    }

    /**
     * Start callback of RokoInstallReferrer
     */
    private static class StartCallback implements RokoMobi.CallbackStart {

        /**
         * Kept from onReceive for use when start() runs.
         */
        final Context context;
        final Intent intent;

        StartCallback(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public void start() {
            //get activity name from manifest meta-data and, if present, set it as the install referrer activity
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data, and getString then throws. The
                // catch treats that as no activity name.
                String activityName = appInfo.metaData.getString(ROKO_INSTALL_REFERRER_ACTION);
                if (activityName != null) {
                    RokoMobi.getSettings().setInstallReferrerActivity(activityName);
                }
            } catch (Exception e) {
                //Nothing: there is no activity name in manifest
            }
            // Runs after the lookup whatever its outcome, so the intent is always handled.
            RokoLinks.handleDeepLink(intent);
        }

    }
}
