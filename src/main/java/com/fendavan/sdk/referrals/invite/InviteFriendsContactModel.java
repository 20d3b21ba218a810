package com.fendavan.sdk.referrals.invite;

/**
 * A contact offered in the invite list.
 */
public class InviteFriendsContactModel {
}
