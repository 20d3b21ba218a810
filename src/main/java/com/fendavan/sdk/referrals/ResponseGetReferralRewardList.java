/*
 * Reply that lists reward entries, each with an id, value, type and used flag. toString appends
 * the list to the status.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

import java.util.List;

/**
 * The rewards the user earned through referrals.
 */
public class ResponseGetReferralRewardList extends BaseResponse {
    public List<Reward> data;

    public static class Reward {
        public long objectId;
        public double value;
        public String type;
        public boolean isUsed;
    }

    public String toString() {
        // With no data, only the status is printed.
        return super.toString() + (data == null ? "" : data.toString());
    }
}
