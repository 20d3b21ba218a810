package com.fendavan.sdk.share;

import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoShareChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the share dialog looks and which channels it offers, as set on the server.
 */
public class RokoShareScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    public String backgroundColor;
    public Preview preview;
    public Navigation navigation;
    public List<RokoShareChannel> channels;

    public List<RokoShareChannel> getEnabledChannels() {
        List<RokoShareChannel> enabledChannels = new ArrayList<RokoShareChannel>();
        if (channels != null) {
            for (RokoShareChannel channel : channels) {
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
    public RokoShareChannel getChannel(String channelType) {
        if (channels != null) {
            for (RokoShareChannel channel : channels) {
                if (channelType.equalsIgnoreCase(channel.channelType)) {
                    return channel;
                }
            }
        }
        return null;
    }
}
