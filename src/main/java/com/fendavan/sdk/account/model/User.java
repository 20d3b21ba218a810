/*
 * Serializable Gson model of a user account as sent by the server. setUserCustomProperty writes
 * into customProperties and serializes the whole object back for its PUT, and setUser fills
 * referralProgram from the login reply.
 */
package com.fendavan.sdk.account.model;

import com.fendavan.sdk.referrals.ReferralProgram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public class PhotoFile implements Serializable {

        public long objectId;
        public String url;
        public String urlExpiresAt;
    }

    public int objectId;
    public String userType;
    public String username;
    public String email;
    public String phone;
    public String name;
    public String lastLoginTime;
    public String firstLoginTime;
    public DevelopmentCompany developmentCompany;
    public String referralCode;
    public ReferralProgram referralProgram;

    /**
     * PhotoFile is an inner, non-static class, so each instance holds a reference to its enclosing
     * User.
     */
    public PhotoFile photoFile;

    public ArrayList influences;

    public String updateDate;
    public String createDate;

    /**
     * Raw Map types, so Gson fills them with whatever key and value types the JSON holds.
     */
    public Map systemProperties;
    public Map customProperties;
}
