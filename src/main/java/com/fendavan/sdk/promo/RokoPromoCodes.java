/*
 * Reply that holds the user's promo codes as a list in data.
 */
package com.fendavan.sdk.promo;

import com.fendavan.sdk.base.BaseResponse;

import java.util.List;

public class RokoPromoCodes extends BaseResponse {
    public List<RokoPromoCode> data;
}
