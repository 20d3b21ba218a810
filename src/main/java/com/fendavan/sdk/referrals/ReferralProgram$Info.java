package com.fendavan.sdk.referrals;

/**
 * POJO class for referral program info
 *
 */
public class ReferralProgram$Info {

    public String name;
    public ReferralProgram$Info$DiscountDescription discount;
    public ReferralProgram$Info$DiscountDescription reward;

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
}
