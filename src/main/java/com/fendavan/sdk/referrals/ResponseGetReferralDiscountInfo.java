package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

/**
 * POJO class for referral discount info response.
 *
 */
public class ResponseGetReferralDiscountInfo extends BaseResponse {

    public Data data;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        String str = "";
        if (this.data != null) {
            str += this.data.toString();
        }

        // The base text comes first. The newline is added even when data is null, so the output
        // then ends with a line break.
        return super.toString() + "\n" + str;
    }

    /**
     * POJO class for the data part of referral discount info response.
     *
     */
    public static class Data {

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
}
