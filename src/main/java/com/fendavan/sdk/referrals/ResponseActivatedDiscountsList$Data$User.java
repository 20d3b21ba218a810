package com.fendavan.sdk.referrals;

/**
 * POJO class for a user in activated discounts list.
 *
 */
public class ResponseActivatedDiscountsList$Data$User {

    public long objectId;

    public String toString() {
        // Shows 0 when unset, since long fields default to zero.
        return "objectId: " + objectId;
    }
}
