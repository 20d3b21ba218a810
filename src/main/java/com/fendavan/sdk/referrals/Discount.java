package com.fendavan.sdk.referrals;

/**
 * The discount of a user's referral program, described like the program's own discount.
 */
public class Discount extends ReferralProgram.Info.DiscountDescription {
}
