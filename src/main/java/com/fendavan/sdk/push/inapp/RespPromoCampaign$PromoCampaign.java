package com.fendavan.sdk.push.inapp;

import com.fendavan.sdk.base.BaseObject;

/**
 * Promo campaign data of the promo campaign response
 *
 */
public class RespPromoCampaign$PromoCampaign extends BaseObject {

    private static final long serialVersionUID = 8280922096033103142L;

    /**
     * Display settings; status, promoCode and refInfo are kept as plain strings.
     */
    public RespPromoCampaign$PromoPreview preview;
    public String status;
    public String promoCode;
    public String refInfo;
}
