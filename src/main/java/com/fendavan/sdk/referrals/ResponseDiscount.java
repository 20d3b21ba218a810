package com.fendavan.sdk.referrals;

/**
 * POJO class for discount response.
 *
 */
public class ResponseDiscount {

    public String apiStatusCode;
    public ResponseDiscount$Data data;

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
