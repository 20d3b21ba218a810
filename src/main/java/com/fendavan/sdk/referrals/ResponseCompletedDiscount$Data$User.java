package com.fendavan.sdk.referrals;

/**
 * POJO class for the referrer user of completed discount.
 *
 */
public class ResponseCompletedDiscount$Data$User {

    public long objectId;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // Shows 0 when unset, since long fields default to zero.
        return "objectId: " + objectId;
    }
}
