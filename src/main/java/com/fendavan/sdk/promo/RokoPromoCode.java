package com.fendavan.sdk.promo;

/**
 * One of the user's promo codes.
 */
public class RokoPromoCode {
    public long objectId;
    public String promoCode;
    public String status;
    public double value;
    public String type;
}
