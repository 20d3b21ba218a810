package com.fendavan.sdk.promo;

/**
 * How the user got the promo code. Its ordinal is logged, so new types go at the end.
 */
public enum RokoPromoDeliveryType {
    UNKNOWN, PUSH, OVERLAY, SHARE, REFERRAL, DEEP_LINK
}
