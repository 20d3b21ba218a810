package com.fendavan.sdk.share;

import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.push.InAppResponse;

/**
 * How the share dialog looks and which channels it offers, as set on the server: the channels
 * as in an in-app message's share part, with the dialog's colour, preview and navigation.
 */
public class RokoShareScheme extends InAppResponse.InAppShare {
    private static final long serialVersionUID = 1L;

    public String backgroundColor;
    public Preview preview;
    public Navigation navigation;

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
