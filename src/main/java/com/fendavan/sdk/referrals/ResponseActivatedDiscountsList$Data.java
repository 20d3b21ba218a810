package com.fendavan.sdk.referrals;

/**
 * POJO class for an item of activated discounts list.
 *
 */
public class ResponseActivatedDiscountsList$Data {

    public ResponseActivatedDiscountsList$Data$User user;
    public ResponseActivatedDiscountsList$Data$User ambassadorUser;

    public double value;
    public String type;
    public double limit;
    public boolean isRegistrationUser;
    public boolean canBeUsed;
    public String createDate;
    public long objectId;

    /**
     * Returns description in string.
     *
     * @return description in string
     */
    public String toString() {
        String str = "";

        // Both users print only "objectId: N", so user and ambassador are told apart by order
        // alone. With user null, the text starts with a line break.
        if (this.user != null) {
            str += this.user.toString();
        }
        if (this.ambassadorUser != null) {
            str += "\n" + this.ambassadorUser.toString();
        }

        // Always appended. The item's own objectId comes last.
        str += "\nvalue: " + this.value + "\ntype: " + this.type
                + "\nlimit: " + this.limit + "\nisRegistrationUser: "
                + this.isRegistrationUser + "\ncanBeUsed: " + this.canBeUsed
                + "\ncreateDate: " + this.createDate + "\nobjectId: " + this.objectId;

        return str;
    }
}
