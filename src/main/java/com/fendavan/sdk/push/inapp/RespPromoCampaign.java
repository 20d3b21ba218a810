package com.fendavan.sdk.push.inapp;

import com.fendavan.sdk.base.BasicResult;

/**
 * Response for promo campaign request
 *
 */
public class RespPromoCampaign extends BasicResult {

    /**
     * Keep this id fixed if stored instances exist, or they stop deserializing.
     */
    private static final long serialVersionUID = 1677163710553482915L;

    /**
     * Null until set; preview, status and promoCode are reached through it.
     */
    public RespPromoCampaign$PromoCampaign data;
}
