package com.fendavan.sdk.referrals;

/**
 * POJO class for referral program.
 *
 */
public class ReferralProgram {

    public Info info;
    public Discount discount;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // Empty when both parts are null.
        String str = "";

        if (this.info != null) {
            str += this.info.toString();
        }
        if (this.discount != null) {
            // The newline is added even when info is null, so output can start with a line break.
            str += "\n" + this.discount.toString();
        }

        return str;
    }

    /**
     * POJO class for referral program info
     *
     */
    public static class Info {

        public String name;
        public DiscountDescription discount;
        public DiscountDescription reward;

        /**
         * Returns description in string.
         *
         * @return description in string
         */
        public String toString() {
            // The name line is always present, showing "null" when unset. Discount comes before
            // reward, each on its own line.
            String str = "name: " + this.name;

            if (this.discount != null) {
                str += "\n" + this.discount.toString();
            }
            if (this.reward != null) {
                str += "\n" + this.reward.toString();
            }

            return str;
        }

        /**
         * POJO class for discount description
         *
         */
        public static class DiscountDescription {

            public boolean enabled;
            public double value;
            public String type;

            /**
             * Returns description in string.
             *
             * @return description in string
             */
            public String toString() {
                // Three lines, e.g. "enabled: true\nvalue: 10.0\ntype: null". The double always prints a
                // decimal point.
                return "enabled: " + enabled + "\nvalue: " + value + "\ntype: " + type;
            }
        }
    }
}
