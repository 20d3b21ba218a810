/*
 * Models an overlay reply from the server as a tree of public fields, which PushNotificationHelper
 * fills with Gson. InAppData holds the overlay's names, dates, campaign and color, and links to
 * its preview, share and navigation parts. OverlayPreview and InAppShare add helpers that turn raw
 * strings and lists into values a view can use directly.
 */
package com.fendavan.sdk.push;

import android.text.TextUtils;
import android.view.Gravity;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.base.TextFont;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Структура оверлеев
 */
public class InAppResponse extends BaseResponse {

    private static final long serialVersionUID = -1128397432985320351L;
    
    public InAppData data;
    
    public static class InAppData extends BaseObject {
        
        private static final long serialVersionUID = -7708392718764663042L;

        public String name;
        
        public String createDate;

        public String updateDate;
        
        public String backgroundColor;
        
        public String campaignId;
        
        public String campaignName;
        
        public OverlayPreview preview;
        
        public InAppShare share;
        
        public InAppNavigation navigation;

        /**
         * Converts the stored color string through RokoColorUtils.getColor on each call; the raw
         * string stays as received.
         */
        public int getBackgroundColor() {
            return RokoColorUtils.getColor(backgroundColor);
        }
        
    }
    
    public static class OverlayPreview implements Serializable {
        
        private static final long serialVersionUID = 3925826047882372539L;

        public boolean showImage;
        
        public String messageText;
        
        public TextFont messageTextFont;
        
        public String messageTextAlignment;
        
        public ImageFileGroup imageFileGroup;
        
        /**
         * Maps the alignment string to a horizontal Gravity value. "center", "left", "right" and
         * "justify" are matched exactly and case-sensitively, so "Center", an empty or null value,
         * or any other word yields 0, which is Gravity.NO_GRAVITY.
         */
        public int getMessageTextAlignment() {
            int gravity = 0;
            
            if (!TextUtils.isEmpty(messageTextAlignment)) {
                if ("center".equals(messageTextAlignment)) {
                    gravity = Gravity.CENTER_HORIZONTAL;
                } else if ("left".equals(messageTextAlignment)) {
                    gravity = Gravity.LEFT;
                } else if ("right".equals(messageTextAlignment)) {
                    gravity = Gravity.RIGHT;
                } else if ("justify".equals(messageTextAlignment)) {
                    gravity = Gravity.FILL_HORIZONTAL;
                }
            }
            return gravity;
        }
    }
    
    public static class InAppNavigation implements Serializable {

        private static final long serialVersionUID = 5542218352709389166L;
        
        /**
         * Either button may be absent from the reply, in which case its field stays null.
         */
        public NaviButton leftButton;
        
        public NaviButton rightButton;
        
    }
    
    public static class NaviButton implements Serializable {
        
        private static final long serialVersionUID = -6175796351667279837L;

        public boolean enabled;
        
        public String action;
        
        public LinkTarget linkTarget;
        
        public ImageFileGroup imageFileGroup;
        
    }
    
    /**
     * Unlike the other nested parts, LinkTarget extends BaseObject, so it carries the base object
     * fields alongside its name and description.
     */
    public static class LinkTarget extends BaseObject {
        
        private static final long serialVersionUID = 9111907215627734697L;

        /**
         * Наименование адреса, на который будет происходить переход
         */
        public String name;
        
        /**
         * Описание
         */
        public String description;
        
    }
    
    public static class InAppShare implements Serializable {
        
        private static final long serialVersionUID = 5712637113254774544L;

        public boolean enabled;
        
        public String promptText;
        
        public TextFont promptTextFont;
        
        public List<RokoShareChannel> channels;

        /**
         * Builds a new list on each call that holds only the channels whose enabled flag is set,
         * in their original order. A null channel list gives an empty result rather than null, so
         * callers can iterate without checking.
         */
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

    }
    
}
