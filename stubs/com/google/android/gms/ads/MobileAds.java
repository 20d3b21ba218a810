// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the game calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    static boolean isInitialized() {
        return applicationId != null;
    }
}
