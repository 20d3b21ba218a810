package com.fendavan.sdk.referrals;

/**
 * POJO class for completed discount response.
 *
 */
public class ResponseCompletedDiscount {

    public String apiStatusCode;
    public Data data;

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
     * POJO class for the data part of completed discount response.
     *
     */
    public static class Data {

        public User referrerUser;
        public Discount discount;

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

        /**
         * POJO class for the completed discount id.
         *
         */
        public static class Discount {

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

        /**
         * POJO class for the referrer user of completed discount.
         *
         */
        public static class User {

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
    }
}
