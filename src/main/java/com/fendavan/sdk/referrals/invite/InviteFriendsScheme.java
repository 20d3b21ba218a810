/*
 * Holds the settings of the invite-friends screen as public fields: headline text and font, invite
 * message texts, navigation bar options, action button texts, fonts, colours and switches, a
 * background colour, and a flag for the app's own UI settings.
 */
package com.fendavan.sdk.referrals.invite;

import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.TextFont;

public class InviteFriendsScheme {
    /**
     * The nested classes are inner, not static, so an instance can only be created through an
     * enclosing InviteFriendsScheme.
     */
    public class Headline {
        public String headlineText;
        public TextFont headlineTextFont;
    }

    public class InviteMessage {
        public String emailSubject;
        public String emailBody;
        /**
         * InviteFriendsContacts uses this as the start of the SMS body, followed by a space and
         * the referral code.
         */
        public String smsText;
    }

    public class Navigation {
        public boolean backButtonEnabled;
        public boolean useTextForBackButton;
        public String bannerText;
        public TextFont backButtonTextFont;
        public TextFont bannerTextFont;
    }

    public class ActionButtons {
        public boolean closeButtonEnabled;
        public boolean useTextForCloseButton;
        public boolean shareButtonEnabled;
        public String closeButtonText;
        public String inviteButtonText;
        public String shareButtonText;
        public ImageFileGroup closeButtonImageFileGroup;
        public TextFont closeButtonTextFont;
        public TextFont shareButtonTextFont;
        public TextFont inviteButtonTextFont;
        public String inviteButtonColor;
        public String shareButtonColor;
    }

    public Headline headline;
    /**
     * When this is null, the SMS flow in InviteFriendsContacts sends only the referral link.
     */
    public InviteMessage inviteMessage;
    public Navigation navigation;
    public ActionButtons actionButtons;
    public boolean useOwnUISettings;
    public String backgroundColor;
}
