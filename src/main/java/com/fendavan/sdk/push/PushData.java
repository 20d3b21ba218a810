package com.fendavan.sdk.push;

import java.util.HashMap;

/**
 * What an opened push notification carried, handed to the app by RokoPush.notificationOpened.
 */
public class PushData {
    public String rkMsgId;
    public String message;
    public String from;
    public String collapseKey;
    public String promoCode;
    public String overlayId;
    public String promoCampaignId;
    public String conversationId;
    public HashMap<String, String> payload;
}
