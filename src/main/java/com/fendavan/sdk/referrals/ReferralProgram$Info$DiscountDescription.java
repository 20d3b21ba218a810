package com.fendavan.sdk.referrals;

/**
 * POJO class for discount description
 *
 */
public class ReferralProgram$Info$DiscountDescription {

    public boolean enabled;
    public double value;
    public String type;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        // Three lines, e.g. "enabled: true\nvalue: 10.0\ntype: null". The double always prints a
        // decimal point.
        return "enabled: " + enabled + "\nvalue: " + value + "\ntype: " + type;
    }
}
