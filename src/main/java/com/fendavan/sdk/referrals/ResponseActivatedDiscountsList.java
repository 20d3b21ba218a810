package com.fendavan.sdk.referrals;

import java.util.Arrays;

/**
 * POJO class for activated discounts list response.
 *
 */
public class ResponseActivatedDiscountsList {

    public String apiStatusCode;
    public ResponseActivatedDiscountsList$Data[] data;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        String str = "apiStatusCode: " + this.apiStatusCode;
        if (this.data != null) {
            // Appended straight after the status, with no newline, e.g. "apiStatusCode: X[a, b]".
            // An empty array prints "[]".
            str += Arrays.deepToString(this.data);
        }

        return str;
    }
}
