package com.fendavan.sdk.referrals;

/**
 * POJO class for activated discount response.
 *
 */
public class ResponseActivatedDiscount {

    public String apiStatusCode;
    public Discount data;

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

    /**
     * POJO class for the discount part of activated discount response.
     *
     */
    public static class Discount {

        public Data discount;

        public String toString() {
            // Gives the inner discount's text with no label of its own.
            return String.valueOf(this.discount);
        }

        /**
         * POJO class for the activated discount id.
         *
         */
        public static class Data {

            public long objectId;

            public String toString() {
                // Shows 0 when unset, since long fields default to zero.
                return "objectId: " + objectId;
            }
        }
    }
}
