package com.fendavan.sdk.referrals;

import java.util.Arrays;

/**
 * POJO class for activated discounts list response.
 *
 */
public class ResponseActivatedDiscountsList {

    public String apiStatusCode;
    public Data[] data;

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

    /**
     * POJO class for an item of activated discounts list.
     *
     */
    public static class Data {

        public User user;
        public User ambassadorUser;

        public double value;
        public String type;
        public double limit;
        public boolean isRegistrationUser;
        public boolean canBeUsed;
        public String createDate;
        public long objectId;

        /**
         * Returns description in string.
         *
         * @return description in string
         */
        public String toString() {
            String str = "";

            // Both users print only "objectId: N", so user and ambassador are told apart by order
            // alone. With user null, the text starts with a line break.
            if (this.user != null) {
                str += this.user.toString();
            }
            if (this.ambassadorUser != null) {
                str += "\n" + this.ambassadorUser.toString();
            }

            // Always appended. The item's own objectId comes last.
            str += "\nvalue: " + this.value + "\ntype: " + this.type
                    + "\nlimit: " + this.limit + "\nisRegistrationUser: "
                    + this.isRegistrationUser + "\ncanBeUsed: " + this.canBeUsed
                    + "\ncreateDate: " + this.createDate + "\nobjectId: " + this.objectId;

            return str;
        }

        /**
         * POJO class for a user in activated discounts list.
         *
         */
        public static class User {

            public long objectId;

            public String toString() {
                // Shows 0 when unset, since long fields default to zero.
                return "objectId: " + objectId;
            }
        }
    }
}
