package com.fendavan.sdk.referrals;

/**
 * POJO class for referral program.
 *
 */
public class ReferralProgram {

    public ReferralProgram$Info info;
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
}
