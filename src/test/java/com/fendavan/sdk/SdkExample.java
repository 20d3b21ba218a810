/*
 * Runs one app flow through the SDK. It starts the SDK, sets a user and, once that succeeds, loads
 * the referral discount for the user's referral code. It then logs an event, opens a share, and
 * waits until both the logged event and the share-open event reach the server. The callbacks nest
 * because the referral code is only known after setUser succeeds.
 */
package com.fendavan.sdk;

import android.app.Activity;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.referrals.ResponseDiscount;
import com.fendavan.sdk.referrals.RokoReferrals;
import com.fendavan.sdk.share.RokoShare;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's example of an app calling the SDK, run against the SDK's stand-in server:
 * mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class SdkExample extends SdkTest {

    @Test
    public void example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's server and token: stored as the apiUrl/apiToken pair of the _RokoMobi preferences

        RokoMobi.start(activity);
        // setUser replies asynchronously, and its callbacks only print, so a failure here does not
        // fail the test.
        RokoAccount.setUser(activity, "ann", null, null, new ResponseCallback() {
            public void success(Response response) {
                String code = RokoAccount.getLoginUser(activity).referralCode;
                System.out.println("user ann, referral code " + code);
                RokoReferrals.loadDiscountInfoWithCode(code, new RokoReferrals.OnLoadDiscountInfoWithCode() {
                    public void success(ResponseDiscount info) {
                        System.out.println("referral incentive: " + info.data.incentiveName);
                    }

                    public void failure(String error) {
                        System.out.println(error);
                    }
                });
            }

            public void failure(Response response) {
                System.out.println("setUser failed: " + response);
            }
        });
        RokoLogger.addEvents(new Event("Level completed").set("level", 3));

        RokoShare share = new RokoShare(activity, "level-3");
        share.text = "I just finished level 3";
        // The waitFor holds show back until shareScheme has been filled in, which happens some
        // time after the RokoShare is constructed.
        waitFor("the share scheme", () -> share.shareScheme != null);
        share.show(activity);

        // The test ends only when the server has both the app's event and the SDK's share-open
        // event.
        waitFor("the events to reach the server", () -> sdkServer.eventNames().contains("Level completed")
                && sdkServer.eventNames().contains("_ROKO.Share.Open"));
        System.out.println("events on the server: " + sdkServer.eventNames());
    }
}
