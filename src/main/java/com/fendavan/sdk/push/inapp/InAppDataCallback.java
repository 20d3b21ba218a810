package com.fendavan.sdk.push.inapp;

import com.google.gson.Gson;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.push.InAppResponse;
import com.fendavan.sdk.tools.RokoTools;

class InAppDataCallback implements ResponseCallback {
    final InAppActivity activity;
    InAppDataCallback(InAppActivity a) {
        activity = a;
    }

    @Override
    public void success(Response response) {

        if (response.body == null) {
            activity.finish();
        }

        // Gson returns null for null or empty input; that case, like a reply without its data
        // part, takes the else branch and closes the screen.
        InAppResponse data = new Gson().fromJson(response.body, InAppResponse.class);

        if (data != null && data.data != null) {
            // Its objectId is logged before the UI update is posted.
            RokoLogger.addEvents(new Event("_ROKO.Notifications.Opened")
                    .set("messageId", data.data.objectId)
                    .set("openDate", RokoTools.currentTimeISO()));

            activity.runOnUiThread(new InAppDataUiUpdate(this, data));
        } else {
            activity.finish();
        }
    }

    @Override
    public void failure(Response response) {
    }
}
