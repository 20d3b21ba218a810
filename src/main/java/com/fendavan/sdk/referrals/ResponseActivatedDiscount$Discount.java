package com.fendavan.sdk.referrals;

/**
 * POJO class for the discount part of activated discount response.
 *
 */
public class ResponseActivatedDiscount$Discount {

    public ResponseActivatedDiscount$Discount$Data discount;

    public String toString() {
        // Gives the inner discount's text with no label of its own.
        return String.valueOf(this.discount);
    }
}
