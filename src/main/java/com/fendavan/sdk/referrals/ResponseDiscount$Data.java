package com.fendavan.sdk.referrals;

/**
 * POJO class for the data part of discount response.
 *
 */
public class ResponseDiscount$Data {

    public ResponseDiscount$Data$User referrerUser;
    public ResponseDiscount$Data$Discount referralDiscount;
    public ResponseDiscount$Data$Discount recipientDiscount;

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
}
