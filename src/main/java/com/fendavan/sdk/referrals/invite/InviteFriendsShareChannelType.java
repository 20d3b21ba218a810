/*
 * Names the invite share channels and pairs each one with a lowercase string form.
 */
package com.fendavan.sdk.referrals.invite;

public enum InviteFriendsShareChannelType {
    EMAIL("email"),
    SMS("sms"),
    TWITTER("twitter"),
    FACEBOOK("facebook"),
    COPY("copy");

    private String typeAsString;
    private InviteFriendsShareChannelType(String typeString) {
        this.typeAsString = typeString;
    }

    public final String getTypeAsString() {
        return this.typeAsString;
    }

    /**
     * Matches exact, case-sensitive strings: "sms" gives SMS, while "SMS", any unknown value or
     * null gives null.
     */
    public static InviteFriendsShareChannelType getByString(String typeString) {
        if ("email".equals(typeString)) {
            return EMAIL;
        }
        else if ("sms".equals(typeString)) {
            return SMS;
        }
        else if ("twitter".equals(typeString)) {
            return TWITTER;
        }
        else if ("facebook".equals(typeString)) {
            return FACEBOOK;
        }
        else if ("copy".equals(typeString)) {
            return COPY;
        }

        return null;
    }
}
