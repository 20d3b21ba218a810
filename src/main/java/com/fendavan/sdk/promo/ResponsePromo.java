/*
 * Reply to a promo code lookup: data holds the code, its discount value and type, and whether it
 * was used.
 */
package com.fendavan.sdk.promo;

import com.fendavan.sdk.base.BaseResponse;

/**
 * The discount a promo code gives.
 */
public class ResponsePromo extends BaseResponse {
    public Data data;

    public static class Data {
        public String promoCode;
        public double value;
        public String type;
        public boolean isUsed;
    }
}
