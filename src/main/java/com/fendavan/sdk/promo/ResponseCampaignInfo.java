/*
 * Holds a campaign-info server reply: the base response fields plus an optional Data block with a
 * promo code and its status, both rendered by toString.
 */
package com.fendavan.sdk.promo;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

public class ResponseCampaignInfo extends BaseResponse {

    public Data data;

    @Override
    public String toString() {
        String str = super.toString();

        // A reply without data prints only the base fields.
        if (data != null) {
            str += "\n" + data.toString();
        }

        return str;
    }

    class Data extends BaseObject {

        public String promoCode;
        public String status;

        @Override
        public String toString() {
            String str = super.toString();
            str += "\npromoCode: " + promoCode;
            str += "\nstatus: " + status;
            return str;
        }
    }
}
