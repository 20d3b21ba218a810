/*
 * Names the three link types and maps each one to and from its lowercase string form.
 */
package com.fendavan.sdk.links;

public enum RokoLinkType {
    REFERRAL("referral"),
    SHARE("share"),
    PROMO("promo");

    private String typeAsString;

    RokoLinkType(String typeAsString) {
        this.typeAsString = typeAsString;
    }

    public final String getTypeAsString() {
        return typeAsString;
    }

    /**
     * Matching ignores case, so "SHARE" gives SHARE; null or any unknown string returns null.
     */
    public static RokoLinkType getByString(String type) {
        if ("referral".equalsIgnoreCase(type)) return RokoLinkType.REFERRAL;
        else if ("share".equalsIgnoreCase(type)) return RokoLinkType.SHARE;
        else if ("promo".equalsIgnoreCase(type)) return RokoLinkType.PROMO;
        else return null;
    }
}
