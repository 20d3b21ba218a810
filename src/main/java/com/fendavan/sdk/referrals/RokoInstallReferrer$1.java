package com.fendavan.sdk.referrals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.links.RokoLinks;

/**
 * Start callback of RokoInstallReferrer
 */
class RokoInstallReferrer$1 implements RokoMobi.CallbackStart {

    /**
     * Kept from onReceive for use when start() runs.
     */
    final Context context;
    final Intent intent;

    RokoInstallReferrer$1(Context context, Intent intent) {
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
            String activityName = appInfo.metaData.getString(RokoInstallReferrer.ROKO_INSTALL_REFERRER_ACTION);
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
