/*
 * Tests RokoReferrals calls against the test server. Each call gets an anonymous callback that
 * stores its success payload in ok or its failure payload in ko. The success and failure helpers
 * wait for either slot to fill, clear both and return the expected payload, or fail the test. Each
 * request must therefore be followed by one of these helpers before the next request is made.
 * ambassadorThenNewUser signs in one user to take their referral code, then switches the SDK to a
 * fresh user so the code is used by someone other than its owner. The first test covers discount
 * info, activation, listing, program info and marking as used. The second redeems the discount,
 * issues the reward and completes it, then signs back in as the code owner to list and redeem
 * rewards.
 */
package com.fendavan.sdk.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class RokoReferralsTest extends SdkTest {
    /**
     * Reply slots shared by every callback in a test. JUnit makes a new test instance per test
     * method, so both start as null. Each slot holds only one reply at a time.
     */
    private final AtomicReference<Object> ok = new AtomicReference<>();
    private final AtomicReference<Object> ko = new AtomicReference<>();

    /**
     * Clearing ok with getAndSet keeps the next wait from seeing a stale reply. If only ko is set,
     * its payload goes into the assertion message. The cast is unchecked: T comes from the
     * assignment target or from an explicit witness such as this.<ResponseDiscount>success(), so a
     * wrong type shows up as a ClassCastException at the caller.
     */
    private <T> T success() {
        waitFor("the reply", () -> ok.get() != null || ko.get() != null);
        Object result = ok.getAndSet(null);
        if (result == null) {
            throw new AssertionError("failure: " + ko.getAndSet(null));
        }
        return (T) result;
    }

    /**
     * An unexpected success fails the assertion; otherwise the failure payload is taken and
     * cleared.
     */
    private Object failure() {
        waitFor("the reply", () -> ok.get() != null || ko.get() != null);
        assertNull("unexpected success", ok.getAndSet(null));
        return ko.getAndSet(null);
    }

    /** The ambassador's referral code, with the SDK switched to a new user afterwards. */
    private String[] ambassadorThenNewUser() {
        // The referral code is read from the cached login user, so it belongs to the first user.
        String amy = startWithUser("amy");
        String code = RokoAccount.getLoginUser(context()).referralCode;
        SdkTest.Reply out = new SdkTest.Reply();
        // Each account call is awaited before the next starts, so the logout finishes before the
        // new user is set.
        RokoAccount.logout(context(), out);
        out.await();
        String ned = newScreenId("ned");
        SdkTest.Reply in = new SdkTest.Reply();
        RokoAccount.setUser(context(), ned, null, null, in);
        in.await();
        // Index 0 is the code owner's screen id, index 1 their code and index 2 the new user's id.
        return new String[] {amy, code, ned};
    }

    @Test
    public void referralCodeInfoActivationAndUse() {
        String code = ambassadorThenNewUser()[1];
        RokoReferrals.loadDiscountInfoWithCode(code, new RokoReferrals.OnLoadDiscountInfoWithCode() {
            public void success(ResponseDiscount data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        assertEquals("Friends play free", this.<ResponseDiscount>success().data.incentiveName);
        // An unknown code fails, and the error string carries the HTTP status, giving exactly
        // "failure code: 404".
        RokoReferrals.loadDiscountInfoWithCode("NOSUCHCODE", new RokoReferrals.OnLoadDiscountInfoWithCode() {
            public void success(ResponseDiscount data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        assertEquals("failure code: 404", failure());

        RokoReferrals.activateDiscountWithCode(code, new RokoReferrals.OnActivateDiscountWithCode() {
            public void success(ResponseActivatedDiscount data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        // The id of the activated discount drives the later list, mark-as-used and redeem checks.
        long discountId = this.<ResponseActivatedDiscount>success().data.discount.objectId;

        RokoReferrals.loadReferralDiscountsList(new RokoReferrals.OnLoadReferralDiscountsList() {
            public void success(ResponseActivatedDiscountsList data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        ResponseActivatedDiscountsList list = success();
        // The new user's list starts with the discount just activated, and it is still usable.
        assertEquals(discountId, list.data[0].objectId);
        assertTrue(list.data[0].canBeUsed);

        // This callback's failure receives a Response rather than a String. ko then holds that
        // object, and a failure message prints its toString.
        RokoReferrals.loadInfo(code, true, true, new RokoReferrals.OnGetReferralDiscountInfo() {
            public void success(ResponseGetReferralDiscountInfo data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        ResponseGetReferralDiscountInfo discountInfo = success();
        assertNull(discountInfo.data.errorMessage);
        // the user's cached program is the one just loaded
        assertSame(discountInfo.data.referralProgram, RokoAccount.getLoginUser(context()).referralProgram);

        // Marking the activated discount as used must return the API status "SUCCESS".
        RokoReferrals.markReferralDiscountAsUsed(discountId, new RokoReferrals.OnMarkReferralDiscountAsUsed() {
            public void success(BaseResponse data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        assertEquals("SUCCESS", this.<BaseResponse>success().apiStatusCode);
    }

    @Test
    public void rewardsForTheAmbassador() {
        String[] users = ambassadorThenNewUser();
        String code = users[1];
        RokoReferrals.activateDiscountWithCode(code, new RokoReferrals.OnActivateDiscountWithCode() {
            public void success(ResponseActivatedDiscount data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        long discountId = this.<ResponseActivatedDiscount>success().data.discount.objectId;
        // Redeem, issue reward and complete run in this order on the same discount. Each success()
        // call must finish before the next request because the slots hold only one reply.
        RokoReferrals.redeemReferralDiscount(discountId, true, new RokoReferrals.OnRedeemReferralDiscount() {
            public void success(BaseResponse data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        // The returned payload is ignored; the call only asserts that no failure arrived.
        success();
        RokoReferrals.issueReferralReward(discountId, new RokoReferrals.OnIssueReferralReward() {
            public void success(BaseResponse data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        success();
        RokoReferrals.completeDiscountWithCode(code, new RokoReferrals.OnCompleteDiscountWithCode() {
            public void success(ResponseCompletedDiscount data) { ok.set(data); }
            public void failure(String error) { ko.set(error); }
        });
        assertNotNull(this.<ResponseCompletedDiscount>success().data.discount);

        // back as the ambassador: three rewards, and a redeemed one is no longer unused
        SdkTest.Reply out = new SdkTest.Reply();
        // Same awaited logout-then-setUser switch as in the helper, this time back to the code
        // owner stored at index 0.
        RokoAccount.logout(context(), out);
        out.await();
        SdkTest.Reply in = new SdkTest.Reply();
        RokoAccount.setUser(context(), users[0], null, null, in);
        in.await();
        RokoReferrals.loadReferralRewardList(true, true, new RokoReferrals.OnGetReferralRewardList() {
            public void success(ResponseGetReferralRewardList data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        ResponseGetReferralRewardList rewards = success();
        // The code owner expects three rewards in the list.
        assertEquals(3, rewards.data.size());
        // The first reward is redeemed. A reload must then no longer list its id, because a
        // redeemed reward is no longer unused.
        long rewardId = rewards.data.get(0).objectId;
        RokoReferrals.redeemReferralReward(rewardId, new RokoReferrals.OnRedeemReferralReward() {
            public void success(BaseResponse data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        success();
        RokoReferrals.loadReferralRewardList(true, true, new RokoReferrals.OnGetReferralRewardList() {
            public void success(ResponseGetReferralRewardList data) { ok.set(data); }
            public void failure(Response error) { ko.set(error); }
        });
        assertFalse(this.<ResponseGetReferralRewardList>success().data.stream().anyMatch(r -> r.objectId == rewardId));
    }
}
