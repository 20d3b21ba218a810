/*
 * Opens InstabotActivity for a conversation, passing the conversation and event action ids as
 * extras. A cached conversation not yet marked sent opens at once. Otherwise the conversation is
 * fetched, parsed with Gson and cached, and the activity opens only if the fetched data is not
 * marked sent. The String overloads parse the id and forward to the long version.
 */
package com.fendavan.sdk.instabot;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Instabot {
    final static String TAG = Instabot.class.getSimpleName();

    /**
     * Static and concurrent, so all instances and callback threads share one cache; this class
     * replaces entries on each fetch and never removes them.
     */
    public static Map<Long, InstabotResponse.Data> instabots = new ConcurrentHashMap<Long, InstabotResponse.Data>();

    public void show(final long conversationId, final long eventActionId) {
        final Intent showInstabot = new Intent(RokoMobi.getInstance().getApplicationContext(), InstabotActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP reuses
        // an existing InstabotActivity instead of stacking another.
        showInstabot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showInstabot.putExtra("conversationId", conversationId);
        showInstabot.putExtra("eventActionId", eventActionId);
        // No cache entry, or one already marked sent, falls through to a fresh fetch, so the
        // server's current isSentToUser decides.
        if (instabots.get(conversationId) != null && instabots.get(conversationId).isSentToUser == false) {
            RokoMobi.getInstance().getApplicationContext().startActivity(showInstabot);
        } else {

            String url = RokoMobi.getSettings().apiUrl + "/instabot/conversations/" + conversationId +
                    "?resolve=messageStyle,conversationTree&applicationSessionUUID=" + RokoMobi.getSettings().getSessionId();
            RokoHttp.GET(url, new ResponseCallback() {
                @Override
                public void success(Response response) {
                    try {
                        InstabotResponse instabotResponse = new Gson().fromJson(response.body, InstabotResponse.class);
                        final InstabotResponse.Data instabotData = instabotResponse.data;
                        instabots.put(conversationId, instabotData);
                        if ( ! instabotData.isSentToUser) {
                            RokoMobi.getInstance().getApplicationContext().startActivity(showInstabot);
                        }
                    } catch (Exception e) {
                        // The catch spans the whole block, so a parse error, a null data field or
                        // a failed startActivity all end here and are only logged.
                        Log.e(TAG, "show: activity haven't been added to manifest");
                        e.printStackTrace();
                    }
                }

                // On failure nothing is cached and no activity opens.
                @Override
                public void failure(Response response) {
                }
            });
        }
    }

    public void show(String conversationId) {
        // Long.valueOf throws NumberFormatException for a non-numeric id such as "abc";
        // eventActionId defaults to 0.
        show(Long.valueOf(conversationId), 0L);
    }
    public void show(String conversationId, long eventActionId) {
        show(Long.valueOf(conversationId), eventActionId);
    }
}
