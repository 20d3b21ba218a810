package com.fendavan.sdk.referrals;

/**
 * POJO class for activated discount response.
 *
 */
public class ResponseActivatedDiscount {

    public String apiStatusCode;
    public ResponseActivatedDiscount$Discount data;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // The status line is always present; the data line is left out when data is null.
        String str = "apiStatusCode: " + this.apiStatusCode;
        if (this.data != null) {
            str += "\n" + this.data.toString();
        }

        return str;
    }
}
