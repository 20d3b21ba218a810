/*
 * Tests RokoAccount against the server. setUser opens a session and binds the app session to the
 * user, and a custom property is stored on the server's user. Registration is followed by a login
 * with a wrong password and then the right one. Logout is tested both while the server still holds
 * the session and after the server has dropped it. An expired session is renewed before the next
 * request.
 */
package com.fendavan.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.http.RokoHttp;

import org.junit.Test;

public class RokoAccountTest extends SdkTest {

    @Test
    public void setUserOpensASessionAndBindsTheAppSession() {
        String name = startWithUser("ann");
        assertFalse(RokoAccount.anonymous());
        assertEquals(name, RokoAccount.getLoginUser(context()).username);
        // The login data stored in the _ROKO_ACCOUNT preferences holds the user name.
        assertTrue(context().getSharedPreferences("_ROKO_ACCOUNT", Context.MODE_PRIVATE).getString("loginData", "").contains(name));
        // The server's sessions map goes from session token to user name.
        assertEquals(name, sdkServer.sessions.get(RokoMobi.getSettings().authSession));
        // The app session is bound after setUser replies, so the test waits for it instead of
        // asserting it at once.
        waitFor("the bound session", () -> name.equals(sdkServer.applicationSessions.get(RokoMobi.getSettings().getSessionId())));
    }

    @Test
    public void customPropertyReachesTheUser() {
        String name = startWithUser("cat");
        Reply reply = new Reply();
        RokoAccount.setUserCustomProperty("favouriteWord", "quiz", reply);
        reply.await();
        assertEquals("quiz", sdkServer.users.get(name).getAsJsonObject("customProperties").get("favouriteWord").getAsString());
    }

    @Test
    public void registerThenLogin() {
        startSdk();
        String name = newScreenId("reg");
        Reply registered = new Reply();
        RokoAccount.register(name, "pass123", name + "@mail.example", null, registered);
        registered.await();

        Reply wrong = new Reply();
        RokoAccount.login(context(), name, "nope", wrong);
        // A wrong password fails with 401 and leaves the account anonymous.
        assertEquals(401, wrong.awaitFailure().code);
        assertTrue(RokoAccount.anonymous());

        Reply login = new Reply();
        RokoAccount.login(context(), name, "pass123", login);
        login.await();
        assertEquals(name, sdkServer.sessions.get(RokoMobi.getSettings().authSession));
        waitFor("the login event", () -> sdkServer.eventNames().contains("_ROKO.UserLogin"));
    }

    @Test
    public void logoutClosesTheSession() {
        startWithUser("dan");
        String session = RokoMobi.getSettings().authSession;
        Reply reply = new Reply();
        RokoAccount.logout(context(), reply);
        reply.await();
        assertTrue(RokoAccount.anonymous());
        assertFalse(sdkServer.sessions.containsKey(session));
    }

    @Test
    public void logoutOfASessionTheServerDroppedStillSignsOut() {
        startWithUser("fay");
        // The session is removed under the server's lock. Logout then still reaches the success
        // callback, with code 401, and the account is signed out locally.
        synchronized (sdkServer) {
            sdkServer.sessions.remove(RokoMobi.getSettings().authSession);
        }
        Reply reply = new Reply();
        RokoAccount.logout(context(), reply);
        assertEquals(401, reply.await().code);
        assertTrue(RokoAccount.anonymous());
    }

    @Test
    public void anExpiredSessionIsRenewedBeforeTheNextRequest() {
        String name = startWithUser("eve");
        // The binding is waited for before the expiry is forced, so it has settled by the time the
        // session is renewed.
        waitFor("the bound session", () -> name.equals(sdkServer.applicationSessions.get(RokoMobi.getSettings().getSessionId())));
        String old = RokoMobi.getSettings().authSession;
        // A past expiration date makes the next request renew the session first: the new token
        // maps to the same user, and the old one is gone from the server.
        RokoMobi.getSettings().sessionExpirationDate = "2020-01-01T00:00:00.000Z";
        Reply reply = new Reply();
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + "/promo/promoCodes", null, reply);
        reply.await();
        assertNotEquals(old, RokoMobi.getSettings().authSession);
        assertEquals(name, sdkServer.sessions.get(RokoMobi.getSettings().authSession));
        assertFalse(sdkServer.sessions.containsKey(old));
    }
}
