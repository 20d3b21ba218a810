/*
 * Static facade over the referral endpoints of the HTTP API. Each public method gets a Call from
 * the shared ReferralAPI client and subscribes a callback to it. The first five methods wrap the
 * caller's callback so that failures arrive as a "failure code: N" string, and they attach nothing
 * when the callback is null. loadInfo also copies the returned referralProgram onto the cached
 * login user before passing the reply on. The remaining methods hand the caller's callback
 * straight to subscribe, so their failures arrive as the raw Response.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Callback;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.Path;

public class RokoReferrals {
    /**
     * Created on the first client() call and then reused by every method, so the apiUrl from
     * settings is read only once; later changes to that setting do not reach this client.
     */
    private static ReferralAPI referralAPI;

    /**
     * The first five callback types take a String as their failure type, filled by the wrappers
     * below with only the HTTP status code.
     */
    public interface OnLoadReferralDiscountsList        extends Callback<ResponseActivatedDiscountsList, String> {}
    public interface OnMarkReferralDiscountAsUsed       extends Callback<BaseResponse, String> {}
    public interface OnLoadDiscountInfoWithCode         extends Callback<ResponseDiscount, String> {}
    public interface OnActivateDiscountWithCode         extends Callback<ResponseActivatedDiscount, String> {}
    public interface OnCompleteDiscountWithCode         extends Callback<ResponseCompletedDiscount, String> {}
    /**
     * From here on the failure type is the raw Response, so callers can inspect more than the
     * status code.
     */
    public interface OnGetReferralDiscountInfo          extends Callback<ResponseGetReferralDiscountInfo, Response> {}
    public interface OnRedeemReferralDiscount           extends Callback<BaseResponse, Response> {}
    public interface OnIssueReferralReward              extends Callback<BaseResponse, Response> {}
    public interface OnGetReferralRewardList            extends Callback<ResponseGetReferralRewardList, Response> {}
    public interface OnRedeemReferralReward             extends Callback<BaseResponse, Response> {}

    /**
     * Same pattern as the next four methods: the call is built first, then subscribed through an
     * adapter that converts the Response failure into a String.
     */
    public static void loadReferralDiscountsList(final OnLoadReferralDiscountsList callback) {
        final Call<ResponseActivatedDiscountsList, Response> call = client().loadReferralDiscountsList();

        // With a null callback no subscriber is attached, so the result of the call is never
        // delivered anywhere.
        if (callback != null) {
            call.subscribe(new Callback<ResponseActivatedDiscountsList, Response>() {
                public void success(ResponseActivatedDiscountsList data) {
                    callback.success(data);
                }

                public void failure(Response response) {
                    // Only the status code survives; for example, a 404 reply reaches the caller
                    // as "failure code: 404", and the rest of the Response is dropped.
                    callback.failure("failure code: " + response.code);
                }
            });
        }
    }

    /**
     * discountId fills the {discountId} placeholder of the setUsedCmd POST path.
     */
    public static void markReferralDiscountAsUsed(long discountId, final OnMarkReferralDiscountAsUsed callback) {
        final Call<BaseResponse, Response> call = client().markReferralDiscountAsUsed(discountId);

        if (callback != null) {
            call.subscribe(new Callback<BaseResponse, Response>() {
                public void success(BaseResponse data) {
                    callback.success(data);
                }

                public void failure(Response response) {
                    callback.failure("failure code: " + response.code);
                }
            });
        }
    }

    /**
     * code fills the {code} path segment; the three code-based methods differ only in endpoint and
     * reply type.
     */
    public static void loadDiscountInfoWithCode(String code, final OnLoadDiscountInfoWithCode callback) {
        final Call<ResponseDiscount, Response> call = client().loadDiscountInfoWithCode(code);

        if (callback != null) {
            call.subscribe(new Callback<ResponseDiscount, Response>() {
                public void success(ResponseDiscount data) {
                    callback.success(data);
                }

                public void failure(Response response) {
                    callback.failure("failure code: " + response.code);
                }
            });
        }
    }

    public static void activateDiscountWithCode(String code, final OnActivateDiscountWithCode callback) {
        final Call<ResponseActivatedDiscount, Response> call = client().activateDiscountWithCode(code);

        if (callback != null) {
            call.subscribe(new Callback<ResponseActivatedDiscount, Response>() {
                public void success(ResponseActivatedDiscount data) {
                    callback.success(data);
                }

                public void failure(Response response) {
                    callback.failure("failure code: " + response.code);
                }
            });
        }
    }

    public static void completeDiscountWithCode(String code, final OnCompleteDiscountWithCode callback) {
        final Call<ResponseCompletedDiscount, Response> call = client().completeDiscountWithCode(code);

        if (callback != null) {
            call.subscribe(new Callback<ResponseCompletedDiscount, Response>() {
                public void success(ResponseCompletedDiscount data) {
                    callback.success(data);
                }

                public void failure(Response response) {
                    callback.failure("failure code: " + response.code);
                }
            });
        }
    }

    /**
     * activeOnly and unusedOnly are sent as query values alongside the referral code in a POST
     * request.
     */
    public static void loadInfo(String code, boolean activeOnly, boolean unusedOnly, final OnGetReferralDiscountInfo callback) {
        final Call<ResponseGetReferralDiscountInfo, Response> call = client().loadInfo(code, activeOnly, unusedOnly);

        if (callback != null) {
            call.subscribe(new Callback<ResponseGetReferralDiscountInfo, Response>() {
                public void success(ResponseGetReferralDiscountInfo data) {
                    // The login user's referralProgram is overwritten only when the reply has its
                    // data part and reports no errorMessage. Otherwise the cached value is kept,
                    // but the callback still receives the data.
                    if (data.data != null && data.data.errorMessage == null) {
                        // getLoginUser needs the application context from RokoMobi, so the SDK
                        // must be initialised before this reply arrives; the field is set on the
                        // object that getLoginUser returns.
                        RokoAccount.getLoginUser(RokoMobi.getInstance().getApplicationContext()).referralProgram = data.data.referralProgram;
                    }

                    callback.success(data);
                }

                public void failure(Response response) {
                    // Unlike the string-wrapping methods above, the Response is forwarded
                    // unchanged, matching the OnGetReferralDiscountInfo failure type.
                    callback.failure(response);
                }
            });
        }
    }

    /**
     * Overload that always sends issueReward as false.
     */
    public static void redeemReferralDiscount(long discountInfoId, OnRedeemReferralDiscount callback) {
        // The caller's callback is subscribed directly, with no wrapper and no local null check.
        client().redeemReferralDiscount(discountInfoId, false).subscribe(callback);
    }

    /**
     * issueReward fills the {hasReward} placeholder, so with id 42 the request targets
     * discounts/42/redeemDiscountCmd with that flag in the query string.
     */
    public static void redeemReferralDiscount(long discountInfoId, boolean issueReward, OnRedeemReferralDiscount callback) {
        client().redeemReferralDiscount(discountInfoId, issueReward).subscribe(callback);
    }

    public static void issueReferralReward(long discountInfoId, OnIssueReferralReward callback) {
        client().issueReferralReward(discountInfoId).subscribe(callback);
    }

    /**
     * Both flags are sent as query values of the rewards list GET.
     */
    public static void loadReferralRewardList(boolean activeOnly, boolean unusedOnly, OnGetReferralRewardList callback) {
        client().loadReferralRewardList(activeOnly, unusedOnly).subscribe(callback);
    }

    public static void redeemReferralReward(long rewardId, OnRedeemReferralReward callback) {
        client().redeemReferralReward(rewardId).subscribe(callback);
    }

    /**
     * Lazy creation on first use; every public method goes through here, so none of them needs
     * separate setup.
     */
    private static ReferralAPI client() {
        if (referralAPI == null) {
            referralAPI = RokoHttp.client(RokoMobi.getSettings().apiUrl, ReferralAPI.class);
        }

        return referralAPI;
    }

    interface ReferralAPI {
        @GET("/referrals/discounts")
        Call<ResponseActivatedDiscountsList, Response> loadReferralDiscountsList();

        /**
         * The binding goes by the annotation value "discountId", not by the parameter name
         * discountInfoId.
         */
        @POST("/referrals/discounts/{discountId}/setUsedCmd")
        Call<BaseResponse, Response> markReferralDiscountAsUsed(@Path("discountId") long discountInfoId);

        @GET("/referrals/referralCodes/{code}")
        Call<ResponseDiscount, Response> loadDiscountInfoWithCode(@Path("code") String code);

        @POST("/referrals/referralCodes/{code}/activateReferralCmd")
        Call<ResponseActivatedDiscount, Response> activateDiscountWithCode(@Path("code") String code);

        @POST("/referrals/referralCodes/{code}/completeReferralCmd")
        Call<ResponseCompletedDiscount, Response> completeDiscountWithCode(@Path("code") String code);

        @POST("/usersession/user/referral/getDiscountCmd?referralCode={code}&activeOnly={activeOnly}&unusedOnly={unusedOnly}")
        Call<ResponseGetReferralDiscountInfo, Response> loadInfo(@Path("code") String code, @Path("activeOnly") boolean activeOnly, @Path("unusedOnly") boolean unusedOnly);

        @POST("/usersession/user/referral/discounts/{discountId}/redeemDiscountCmd?issueReward={hasReward}")
        Call<BaseResponse, Response> redeemReferralDiscount(@Path("discountId") long discountInfoId, @Path("hasReward") boolean hasReward);

        @POST("/usersession/user/referral/discounts/{discountId}/issueRewardCmd")
        Call<BaseResponse, Response> issueReferralReward(@Path("discountId") long discountInfoId);

        /**
         * The slash before the query string is part of the path and is sent as written.
         */
        @GET("/usersession/user/referral/rewards/?activeOnly={activeOnly}&unusedOnly={unusedOnly}")
        Call<ResponseGetReferralRewardList, Response> loadReferralRewardList(@Path("activeOnly") boolean activeOnly, @Path("unusedOnly") boolean unusedOnly);

        /**
         * rewardId identifies a reward from the list returned by loadReferralRewardList.
         */
        @POST("/usersession/user/referral/rewards/{rewardId}/redeemRewardCmd")
        Call<BaseResponse, Response> redeemReferralReward(@Path("rewardId") long rewardId);
    }
}
