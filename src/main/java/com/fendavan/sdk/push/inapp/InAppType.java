package com.fendavan.sdk.push.inapp;

/**
 * What InAppActivity shows: a notification's overlay or a promo campaign.
 */
public enum InAppType {
    TYPE_OVERLAY, TYPE_PROMO
}
