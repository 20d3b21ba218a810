package com.fendavan.sdk.push.inapp;

import com.google.gson.Gson;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.tools.RokoTools;

class PromoCampaignCallback implements ResponseCallback {
    final InAppActivity activity;
    PromoCampaignCallback(InAppActivity a) {
        activity = a;
    }

    @Override
    public void success(Response response) {
        // A body that parses to no campaign, or to one without data, closes the screen. The
        // Opened event is logged before anything is drawn.
        RespPromoCampaign promo = new Gson().fromJson(response.body, RespPromoCampaign.class);
        if (promo == null || promo.data == null) {
            activity.finish();
            return;
        }
        RokoLogger.addEvents(new Event("_ROKO.Promo.Opened")
                .set("promoCampaignId", promo.data.objectId)
                .set("openDate", RokoTools.currentTimeISO()));
        activity.runOnUiThread(new PromoCampaignUiUpdate(this, promo));
    }

    @Override
    public void failure(Response response) {

    }
}
