/*
 * Share channel types, each paired with the lowercase key used to look up channel settings and to
 * report the channel name in events.
 */
package com.fendavan.sdk.share;

public enum RokoShareChannelType {
    EMAIL("email"),
    SMS("sms"),
    TWITTER("twitter"),
    FACEBOOK("facebook"),
    COPY("copy");

    private String typeAsString;

    RokoShareChannelType(String  typeAsString){
        this.typeAsString = typeAsString;
    }

    public final String getTypeAsString ()
    {
        return typeAsString;
    }

    /**
     * Case-insensitive reverse of getTypeAsString: "Email" gives EMAIL, while unknown strings and
     * null give null.
     */
    public static RokoShareChannelType getByString(String str){
        if ("email".equalsIgnoreCase(str)){
            return EMAIL;
        } else if ("sms".equalsIgnoreCase(str)){
            return SMS;
        } else if ("twitter".equalsIgnoreCase(str)){
            return TWITTER;
        } else if ("facebook".equalsIgnoreCase(str)){
            return FACEBOOK;
        }  else if ("copy".equalsIgnoreCase(str)){
            return COPY;
        } else {
            return null;
        }
    }
}
