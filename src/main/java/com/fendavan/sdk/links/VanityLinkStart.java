/*
 * Resolves a vanity link path to its deep-link record when RokoMobi runs this start callback. It
 * sends a GET to the API and parses the JSON body into ResponseVanityLink. On success it logs an
 * opened and a clicked analytics event with the link's id, name, channel, type and current session
 * id, then passes the parsed link to the caller's callback. On failure the callback gets only the
 * response body.
 */
package com.fendavan.sdk.links;

import android.net.Uri;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;

final class VanityLinkStart implements RokoMobi.CallbackStart {

    final String path;
    /**
     * Receives the result of the request: success gets the parsed link, and failure gets the body
     * text.
     */
    final RokoLinks.CallbackVanityLink callback;

    VanityLinkStart(String path, RokoLinks.CallbackVanityLink callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void start() {
        // path, with any "?query" of its own, is sent encoded as the link value. resolve=channel
        // makes the server embed the channel object read below.
        RokoHttp.GET(RokoMobi.getSettings().apiUrl
                        + "/deeplinking/links/getByVanityLinkCmd?link=" + Uri.encode(path) + "&resolve=channel",
                new HashMap(),
                new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        // Gson fills only the fields present in the body, so data and data.channel
                        // must be in the response for the event properties below.
                        ResponseVanityLink link = new Gson().fromJson(response.body, ResponseVanityLink.class);

                        // Both events carry the same properties and differ only in name. Both are
                        // queued before the callback runs.
                        RokoLogger.addEvents(
                                new Event("_ROKO.DeepLink.Opened")
                                        .set("deepLinkId", link.data.objectId)
                                        .set("linkName", link.data.name)
                                        .set("channelName", link.data.channel.name)
                                        .set("linkType", link.data.linkType)
                                        .set("originalApplicationSessionUuid", RokoMobi.getSettings().getSessionId()));
                        RokoLogger.addEvents(
                                new Event("_ROKO.DeepLink.Clicked")
                                        .set("deepLinkId", link.data.objectId)
                                        .set("linkName", link.data.name)
                                        .set("channelName", link.data.channel.name)
                                        .set("linkType", link.data.linkType)
                                        .set("originalApplicationSessionUuid", RokoMobi.getSettings().getSessionId()));

                        callback.success(link);
                    }

                    @Override
                    public void failure(Response response) {
                        // Only response.body reaches the caller, so the callback gets the error as
                        // plain text.
                        callback.failure(response.body);
                    }
                });
    }
}
