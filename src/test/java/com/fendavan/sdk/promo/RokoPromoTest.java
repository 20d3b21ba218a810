/*
 * Tests promo codes through one shared result holder. A code's discount is loaded, the code is
 * marked used with a delivery type, and it then appears among the user's codes. An unknown code
 * fails both to load and to be marked used. Campaign info loads by id and fails with 404 for an
 * unknown one.
 */
package com.fendavan.sdk.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.http.Response;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RokoPromoTest extends SdkTest {
    /**
     * Every callback writes into this single reference, so each request must be awaited before the
     * next one is sent.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private Object result() {
        waitFor("the reply", () -> result.get() != null);
        // getAndSet(null) empties the holder, so the next result() waits for a fresh reply instead
        // of returning the previous one.
        return result.getAndSet(null);
    }

    private ResponsePromo discount(String code) {
        RokoPromo.loadPromoDiscountWithPromoCode(code, new RokoPromo.CallbackDiscountLoaded() {
            public void success(ResponsePromo responsePromo) { result.set(responsePromo); }
            // A failure that carries a response is stored as that response, so its status can be
            // asserted. A failure without one stores "failure", and the cast in discount then
            // throws.
            public void failure(ResponsePromo responsePromo) { result.set(responsePromo == null ? "failure" : responsePromo); }
        });
        return (ResponsePromo) result();
    }

    @Test
    public void codeIsLoadedMarkedUsedAndListed() {
        startWithUser("pam");
        assertFalse(discount("WORDS10").data.isUsed);
        // On success the callback hands back the API status code, which is expected to be
        // "SUCCESS".
        RokoPromo.markPromoCodeAsUsed("WORDS10", 4.99, 0.5, RokoPromoDeliveryType.OVERLAY, new RokoPromo.CallbackPromoMarkedAsUsed() {
            public void success(String apiStatusCode) { result.set(apiStatusCode); }
            public void failure(String message) { result.set(message); }
        });
        assertEquals("SUCCESS", result());
        waitFor("the used event", () -> sdkServer.eventNames().contains("_ROKO.Promo.Used"));

        RokoPromo.loadUserPromoCodes(new RokoPromo.CallbackPromoCodes() {
            public void success(List<RokoPromoCode> promoCodes) { result.set(promoCodes); }
            public void failure(String message) { result.set(message); }
        });
        // The codes come back as a List, so the result is cast unchecked.
        assertEquals("WORDS10", ((List<RokoPromoCode>) result()).get(0).promoCode);
    }

    @Test
    public void unknownCodeFails() {
        startWithUser("pat");
        // An unknown code still arrives as a response, with apiStatusCode "ERROR".
        assertEquals("ERROR", discount("NOPE").apiStatusCode);
        RokoPromo.markPromoCodeAsUsed("NOPE", 1, 0, RokoPromoDeliveryType.PUSH, new RokoPromo.CallbackPromoMarkedAsUsed() {
            public void success(String apiStatusCode) { result.set(apiStatusCode); }
            public void failure(String message) { result.set(message); }
        });
        // Marking an unknown code fails with a message built from the HTTP code.
        assertEquals("failure code: 404", result());
    }

    @Test
    public void campaignInfo() {
        startSdk();
        RokoPromo.loadPromoCampaignInfo(51, new RokoPromo.CallbackLoadPromoCampaignInfo() {
            public void success(ResponseCampaignInfo info) { result.set(info); }
            public void failure(Response response) { result.set(response); }
        });
        ResponseCampaignInfo info = (ResponseCampaignInfo) result();
        assertEquals(51, info.data.objectId);
        assertEquals("WORDS10", info.data.promoCode);
        RokoPromo.loadPromoCampaignInfo(99, new RokoPromo.CallbackLoadPromoCampaignInfo() {
            public void success(ResponseCampaignInfo info) { result.set(info); }
            public void failure(Response response) { result.set(response); }
        });
        // Campaign 99 is not on the server, so the failure callback gets the 404 response.
        assertEquals(404, ((Response) result()).code);
    }
}
