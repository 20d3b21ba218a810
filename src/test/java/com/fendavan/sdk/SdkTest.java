package com.fendavan.sdk;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.galravan.mmw.support.AppTest;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK as an app calls it, started against its stand-in server.
 */
public abstract class SdkTest extends AppTest {

    protected static void startSdk() {
        RokoMobi.start(context());
        waitFor("the event actions", () -> !RokoMobi.getSettings().eventActionList.isEmpty());
    }

    /** Starts the SDK and opens a session for a new user. */
    protected static String startWithUser(String base) {
        startSdk();
        String name = newScreenId(base);
        Reply reply = new Reply();
        RokoAccount.setUser(context(), name, null, null, reply);
        reply.await();
        return name;
    }

    /** A ResponseCallback whose outcome a test waits for. */
    public static class Reply implements ResponseCallback {
        final AtomicReference<Response> success = new AtomicReference<>();
        final AtomicReference<Response> failure = new AtomicReference<>();

        @Override
        public void success(Response response) {
            success.set(response);
        }

        @Override
        public void failure(Response response) {
            failure.set(response);
        }

        /** Waits for the reply and returns it, failing on a failure. */
        public Response await() {
            waitFor("the reply", () -> success.get() != null || failure.get() != null);
            if (failure.get() != null) {
                throw new AssertionError("failure " + failure.get().code + ": " + failure.get().body);
            }
            return success.get();
        }

        public Response awaitFailure() {
            waitFor("the reply", () -> success.get() != null || failure.get() != null);
            if (success.get() != null) {
                throw new AssertionError("success " + success.get().code + ": " + success.get().body);
            }
            return failure.get();
        }
    }
}
