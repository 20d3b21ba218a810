package com.fendavan.sdk.http;

import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.tools.TimeUtils;

/**
 * Wraps each request so that an expired user session is renewed before the request is sent.
 */
public class RokoRequestWrapper extends RokoHttp.DefaultRequestWrapper {

    interface CheckSessionCallback {
        public void done();
    }

    @Override
    public void wrap(final Request request, final Runnable runnable) {

        // session logout and set-user requests skip the session check
        if ((request.method == RequestMethod.DELETE && request.url.endsWith("/usersession")) ||
                (request.method == RequestMethod.POST && request.url.endsWith("/usersession/setUserCmd?resolve=referralProgram")) ) {
            // Matching uses endsWith on the full URL, so the set-user request skips the check only
            // when its query string is exactly this one.
            super.wrap(request, runnable);
        } else {
            checkSession(new CheckSessionCallback() {
                @Override
                public void done() {
                    // The request goes out only once the callback fires. RokoRequestWrapper.super
                    // reaches the parent wrap from inside the anonymous class.
                    RokoRequestWrapper.super.wrap(request, runnable);
                }
            });
        }
    }
    /**
     * Calls callback.done() at once when there is no session or it is still valid. Otherwise it
     * logs out, sets the last user again, and calls done() once that has answered; when it failed,
     * the request still goes out and reports its own result.
     */
    void checkSession(final CheckSessionCallback callback)
    {
        if (RokoMobi.getSettings().authSession == null) {
            callback.done();
        } else {
            // treat the session as expired five seconds early
            long sessionExpiredAt = TimeUtils.parseTZ(RokoMobi.getSettings().sessionExpirationDate) - 5*1000;

            // With an expiry of 100000 ms the cutoff is 95000, so a request at 96000 starts
            // re-login.
            if (sessionExpiredAt > System.currentTimeMillis()) {
                callback.done();
            } else {
                // re-login with the last user name, then continue
                RokoAccount.logout(RokoMobi.getInstance().getApplicationContext(), new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        RokoAccount.setUser(RokoMobi.getInstance().getApplicationContext(), RokoAccount.getLastUserName(), null, null,
                                new ResponseCallback() {
                                    @Override
                                    public void success(Response response) {
                                        callback.done();
                                    }

                                    @Override
                                    public void failure(Response response) {
                                        Log.e("RokoRequestWrapper", "setUser failure, code: " + response.code);
                                        callback.done();
                                    }
                                });
                    }

                    @Override
                    public void failure(Response response) {
                        Log.e("RokoRequestWrapper", "ReLogin User failure, code: " + response.code);
                        callback.done();
                    }
                });
            }
        }
    }
}
