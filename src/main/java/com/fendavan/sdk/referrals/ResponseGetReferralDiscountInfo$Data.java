package com.fendavan.sdk.referrals;

/**
 * POJO class for the data part of referral discount info response.
 *
 */
public class ResponseGetReferralDiscountInfo$Data {

    public ReferralProgram referralProgram;
    public String errorMessage;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        String str = "";
        if (this.referralProgram != null) {
            // Plain assignment is enough here, since str is still empty at this point.
            str = this.referralProgram.toString();
        }
        // Always appended with a leading newline, e.g. "\nerrorMessage: null" when both fields are
        // unset.
        str += "\nerrorMessage: " + this.errorMessage;

        return str;
    }
}
