/*
 * Holds one referral share channel as the server describes it. The type stays a raw string, and
 * getChannelType maps it to InviteFriendsShareChannelType on each call.
 */
package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

import com.fendavan.sdk.referrals.invite.InviteFriendsShareChannelType;

import java.io.Serializable;

/**
 * One channel of the referral share scheme.
 */
public class RokoReferralsChannel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String channelType;
    public boolean enabled;
    public String subjectText;
    public String headerText;
    public String bodyText;
    public String footerText;
    public ImageFileGroup imageFileGroup;
    /**
     * Transient, so the drawable is not serialized with the channel.
     */
    public transient Drawable imageDrawable;

    public InviteFriendsShareChannelType getChannelType() {
        return InviteFriendsShareChannelType.getByString(channelType);
    }
}
