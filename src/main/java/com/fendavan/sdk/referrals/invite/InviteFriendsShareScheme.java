/*
 * Serializable holder of the server's referral share settings. It offers two lookups over
 * channels: a filtered list of the enabled ones and a search by type.
 */
package com.fendavan.sdk.referrals.invite;

import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoReferralsChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the referral share dialog looks and which channels it offers, as set on the server.
 */
public class InviteFriendsShareScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    public String backgroundColor;
    public Preview preview;
    public Navigation navigation;
    public List<RokoReferralsChannel> channels;

    public List<RokoReferralsChannel> getEnabledChannels() {
        // Builds a new list on each call, in the server's order; the list is empty when channels
        // is null.
        List<RokoReferralsChannel> enabledChannels = new ArrayList<RokoReferralsChannel>();
        if (channels != null) {
            for (RokoReferralsChannel channel : channels) {
                if (channel.enabled) {
                    enabledChannels.add(channel);
                }
            }
        }
        return enabledChannels;
    }

    /**
     * The channel of that type ("email", "sms"...), or null.
     */
    public RokoReferralsChannel getChannel(String channelType) {
        if (channels != null) {
            for (RokoReferralsChannel channel : channels) {
                // Case is ignored, and the first match wins when several channels share a type.
                // channelType must not be null.
                if (channelType.equalsIgnoreCase(channel.channelType)) {
                    return channel;
                }
            }
        }
        return null;
    }
}
