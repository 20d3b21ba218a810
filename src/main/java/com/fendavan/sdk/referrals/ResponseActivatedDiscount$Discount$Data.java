package com.fendavan.sdk.referrals;

/**
 * POJO class for the activated discount id.
 *
 */
public class ResponseActivatedDiscount$Discount$Data {

    public long objectId;

    public String toString() {
        // Shows 0 when unset, since long fields default to zero.
        return "objectId: " + objectId;
    }
}
