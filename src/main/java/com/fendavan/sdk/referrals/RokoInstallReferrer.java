package com.fendavan.sdk.referrals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.RokoMobi;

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
        RokoMobi.start(context, new RokoInstallReferrer$1(context, intent));
    }

}
