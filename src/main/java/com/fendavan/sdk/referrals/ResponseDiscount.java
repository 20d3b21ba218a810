package com.fendavan.sdk.referrals;

/**
 * POJO class for discount response.
 *
 */
public class ResponseDiscount {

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
     * POJO class for the data part of discount response.
     *
     */
    public static class Data {

        public User referrerUser;
        public Discount referralDiscount;
        public Discount recipientDiscount;

        public boolean isIncentiveActive;
        public String incentiveName;
        public String incentiveActivateDate;

        /**
         * Returns description in string.
         *
         * @return description in string
         */
        public String toString() {
            // Recipient prints before referral, the reverse of field order. Both print the same
            // labels, so only order tells them apart.
            String str = "isIncentiveActive: " + this.isIncentiveActive
                    + "\nincentiveName: " + this.incentiveName;
            if (this.recipientDiscount != null) {
                str += "\n" + this.recipientDiscount.toString();
            }
            if (this.referralDiscount != null) {
                str += "\n" + this.referralDiscount.toString();
            }
            if (this.referrerUser != null) {
                str += "\n" + this.referrerUser.toString();
            }
            // Always last, showing "null" when no date was set.
            str += "\nincentiveActivateDate: " + this.incentiveActivateDate;

            return str;
        }

        /**
         * POJO class for a discount of discount response.
         *
         */
        public static class Discount {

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

        /**
         * POJO class for the referrer user of discount response.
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
                return "objectId:" + objectId;
            }
        }
    }
}
