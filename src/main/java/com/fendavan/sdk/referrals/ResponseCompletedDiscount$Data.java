package com.fendavan.sdk.referrals;

/**
 * POJO class for the data part of completed discount response.
 *
 */
public class ResponseCompletedDiscount$Data {

    public ResponseCompletedDiscount$Data$User referrerUser;
    public ResponseCompletedDiscount$Data$Discount discount;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // Empty when both parts are null. Otherwise the discount comes before the referrer user,
        // and a null part is left out.
        String str = "";

        if (this.discount != null) {
            str += this.discount.toString();
        }
        if (this.referrerUser != null) {
            str += this.referrerUser.toString();
        }

        return str;
    }
}
