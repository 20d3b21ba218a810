package com.fendavan.sdk.referrals;

/**
 * POJO class for a discount of discount response.
 *
 */
public class ResponseDiscount$Data$Discount {

    public boolean isDiscountEnabled;
    public double discountValue;
    public String discountType;
    public double limit;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // All four fields always print, so an unset discount reads "false", "0.0", "null", "0.0".
        return "isDiscountEnabled: " + isDiscountEnabled + "\ndiscountValue: "
                + discountValue + "\ndiscountType: " + discountType + "\nlimit: "
                + limit;
    }
}
