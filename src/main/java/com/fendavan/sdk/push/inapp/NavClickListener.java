/*
 * Handles taps on the two navigation buttons, reading the button data stored in each view's tag.
 * "copyToClipboard" copies the overlay's message text or, for promos, the promo code, casting the
 * stored item according to the activity's type. "openPage" closes the screen, and other actions do
 * nothing.
 */
package com.fendavan.sdk.push.inapp;

import android.view.View;

import com.fendavan.sdk.push.InAppResponse;

class NavClickListener implements View.OnClickListener {

    final InAppActivity activity;

    NavClickListener(InAppActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        InAppResponse.NaviButton btn = (InAppResponse.NaviButton) v.getTag();
        if ("copyToClipboard".equals(btn.action)) {

            if (InAppType.TYPE_OVERLAY.equals(activity.dataType)) {
                InAppResponse.InAppData inAppData = (InAppResponse.InAppData) activity.inAppData;
                activity.copyToClipboard(inAppData.preview.messageText);
            } else {
                RespPromoCampaign.PromoCampaign promoCampaignData =
                        (RespPromoCampaign.PromoCampaign) activity.inAppData;
                activity.copyToClipboard(promoCampaignData.promoCode);
            }
        }
        if ("openPage".equals(btn.action)) {
            activity.finish();
        }
    }
}
