/*
 * Gson model of a user-session reply, adding the session key, its expiry, the user and referral
 * program to the result fields of BasicResult, with a check of whether the session is still
 * usable.
 */
package com.fendavan.sdk.account.model;

import android.text.TextUtils;

import com.fendavan.sdk.base.BasicResult;
import com.fendavan.sdk.referrals.ReferralProgram;
import com.fendavan.sdk.tools.TimeUtils;

public class LoginData extends BasicResult {

    public class Data {
        public String sessionKey;
        public String sessionExpirationDate;
        public User user;
        public ReferralProgram referralProgram;
    }

    public Data data;

    /**
     * Valid means a non-empty key and either no expiry or an expiry still ahead: with parseTZ
     * giving 1000 ms later than now it is true, 1000 ms earlier false.
     */
    public boolean isSessionValid() {
        if (!TextUtils.isEmpty(data.sessionKey)) {
            return TextUtils.isEmpty(this.data.sessionExpirationDate)
                    || TimeUtils.parseTZ(this.data.sessionExpirationDate) > System.currentTimeMillis();
        }
        return false;
    }
}
