/*
 * Posted to the UI thread by PromoCampaignCallback; it hands the parsed campaign data to the
 * activity's promo overload of updateInAppUI.
 */
package com.fendavan.sdk.push.inapp;

class PromoCampaignUiUpdate implements Runnable {
    final RespPromoCampaign campaign;
    final PromoCampaignCallback outer;
    PromoCampaignUiUpdate(PromoCampaignCallback a, RespPromoCampaign b) {
        outer = a;
        campaign = b;
    }

    @Override
    public void run() {
        outer.activity.updateInAppUI(campaign.data);
    }
}
