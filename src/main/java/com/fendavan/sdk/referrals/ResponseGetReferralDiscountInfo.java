package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

/**
 * POJO class for referral discount info response.
 *
 */
public class ResponseGetReferralDiscountInfo extends BaseResponse {

    public ResponseGetReferralDiscountInfo$Data data;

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
}
