package com.fendavan.sdk.referrals;

/**
 * POJO class for the completed discount id.
 *
 */
public class ResponseCompletedDiscount$Data$Discount {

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
