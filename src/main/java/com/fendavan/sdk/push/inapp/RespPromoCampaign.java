package com.fendavan.sdk.push.inapp;

import android.text.TextUtils;
import android.view.Gravity;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BasicResult;
import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.TextFont;
import com.fendavan.sdk.push.InAppResponse;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;

/**
 * Response for promo campaign request
 *
 */
public class RespPromoCampaign extends BasicResult {

    /**
     * Keep this id fixed if stored instances exist, or they stop deserializing.
     */
    private static final long serialVersionUID = 1677163710553482915L;

    /**
     * Null until set; preview, status and promoCode are reached through it.
     */
    public PromoCampaign data;

    /**
     * Promo campaign data of the promo campaign response
     *
     */
    public static class PromoCampaign extends BaseObject {

        private static final long serialVersionUID = 8280922096033103142L;

        /**
         * Display settings; status, promoCode and refInfo are kept as plain strings.
         */
        public PromoPreview preview;
        public String status;
        public String promoCode;
        public String refInfo;
    }

    /**
     * POJO object for promo campaign preview settings
     */
    public static class PromoPreview implements Serializable {
        /**
         * Keep this id fixed so stored previews still deserialize after class changes.
         */
        private static final long serialVersionUID = -8647604213651372995L;

        public ImageFileGroup imageFileGroup;
        public String messageText;
        public TextFont messageTextFont;
        public String messageTextAlignment;

        public TextFont promoCodeFont;

        public String backgroundColor;

        public boolean showImage;

        public InAppResponse.InAppNavigation navigation;
        public InAppResponse.InAppShare share;

        /**
         * Get message text alignment value.
         * @return Gravity value for the message text alignment (left, right or center), 0 if not set or unknown.
         */
        public int getMessageTextAlignment() {
            // Null and empty both fall through to 0, which is Gravity.NO_GRAVITY.
            if (!TextUtils.isEmpty(messageTextAlignment)) {
                // Matching is exact and case-sensitive, so "Center" also gives 0. Center is horizontal
                // only, leaving vertical placement to the view.
                if ("center".equals(messageTextAlignment)) {
                    return Gravity.CENTER_HORIZONTAL;
                } else if ("left".equals(messageTextAlignment)) {
                    return Gravity.LEFT;
                } else if ("right".equals(messageTextAlignment)) {
                    return Gravity.RIGHT;
                }
            }

            return 0;
        }

        /**
         * Get background color value.
         * @return Background color components as in android.graphics.Color.
         */
        public int getBackgroundColor() {
            // Parsed again on each call; the field keeps the raw string.
            return RokoColorUtils.getColor(backgroundColor);
        }

    }
}
