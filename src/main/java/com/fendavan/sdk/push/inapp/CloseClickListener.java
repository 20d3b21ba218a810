/*
 * Closes the in-app screen when its close button is tapped, by finishing the given activity.
 */
package com.fendavan.sdk.push.inapp;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final InAppActivity activity;

    CloseClickListener(InAppActivity a) {
        activity = a;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
