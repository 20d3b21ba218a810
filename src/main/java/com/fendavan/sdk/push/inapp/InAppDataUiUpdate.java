/*
 * Posted to the UI thread by InAppDataCallback; it passes the parsed overlay data to the
 * activity's overlay overload of updateInAppUI.
 */
package com.fendavan.sdk.push.inapp;

import com.fendavan.sdk.push.InAppResponse;

class InAppDataUiUpdate implements Runnable {
    final InAppResponse response;
    final InAppDataCallback outer;
    InAppDataUiUpdate(InAppDataCallback cb, InAppResponse r) {
        outer = cb;
        response = r;
    }
    @Override
    public void run() {
        outer.activity.updateInAppUI(response.data);
    }
}
