/*
 * Server response listing event actions. Each action names an event and may carry a date window
 * and a notification, conversation or promo campaign to show. isTimeInRange checks whether a
 * moment falls inside the action's window. An empty bound leaves that side open.
 */
package com.fendavan.sdk.analytics;

import android.text.TextUtils;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.instabot.InstabotResponse;
import com.fendavan.sdk.tools.RokoTimeTools;

import java.util.ArrayList;
import java.util.List;

public class ResponseEventActions extends BaseResponse {

    private static final long serialVersionUID = 8963400457957748883L;
    public List<EventAction> data = new ArrayList<>();

    /**
     * Entity that describes, what to do (Instabot, Overlay show), when some event occurs
     */
    public static class EventAction extends BaseObject {

        private static final long serialVersionUID = -2185230928253033342L;

        public String type;
        public String eventName;
        public String startDate;
        public String endDate;
        public String startSendTime;
        public String endSendTime;
        public BaseObject notification;
        public InstabotResponse.Data conversation;
        public PromoCampaign promoCampaign;


        public boolean isTimeInRange() {
            return isTimeInRange(System.currentTimeMillis());
        }

        /**
         * Check if EventAction is in range
         */
        public boolean isTimeInRange(long now) {

            // The start is the start date plus the optional time of day, and moments before it are
            // out of range. The check uses a strict greater-than, so a moment equal to the start
            // is still in range.
            if (!TextUtils.isEmpty(startDate)) {
                long start = RokoTimeTools.parseTZ(startDate);
                if (!TextUtils.isEmpty(startSendTime))
                    start += RokoTimeTools.parseHMS(startSendTime);

                if (start > now)
                    return false;
            }

            if (!TextUtils.isEmpty(endDate)) {
                long end = RokoTimeTools.parseTZ(endDate);

                // With no end time, the end becomes the end date plus 23:59:59, so the whole end
                // day counts. A moment equal to the end is still in range.
                if (!TextUtils.isEmpty(endSendTime))
                    end += RokoTimeTools.parseHMS(endSendTime);
                else
                    end += RokoTimeTools.parseHMS("23:59:59");

                if (end < now)
                    return false;
            }

            return true;
        }
    }

    public static class PromoCampaign extends BaseObject {

        public String promoCode;
        public String refInfo;
        public String status;

    }
}
