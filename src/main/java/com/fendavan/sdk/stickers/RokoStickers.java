/*
 * Builds sticker-service URLs from the configured API base, a path, an optional id and an optional
 * query string, then sends them as GET requests through RokoHttp and hands each Response unchanged
 * to the caller's callback. The two methods differ only in their base path.
 */
package com.fendavan.sdk.stickers;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

/**
 * Class that provides access to Stickers service of Roko API (GET queries).
 */
public class RokoStickers {

    /**
     * Receives a request's outcome; the callback passed in must be non-null because it is invoked
     * without a check.
     */
    public interface CallbackRokoStickers {
        void success(Response response);

        void failure(Response response);
    }

    private static final String TAG = "RokoStickers";

    static private final String STICKERPACK_PATH = "/stickers/stickerpacks/";
    static private final String STICKERS_PATH = "/stickers/";

    // Roko GET /stickers/stickerpacks
    public static void getStickerpacks(String stickerpackId, String querystring, final CallbackRokoStickers callback) {

        // A null id leaves the path ending in a slash, and the query string is appended verbatim
        // after '?'; id "7" with query "limit=5" gives apiUrl +
        // "/stickers/stickerpacks/7?limit=5".
        String urlString = RokoMobi.getSettings().apiUrl + STICKERPACK_PATH + ((stickerpackId == null) ?
                "" :
                stickerpackId) + ((querystring != null) ?
                "?" + querystring :
                "");

        RokoHttp.GET(urlString, null, new ResponseCallback() {
            @Override
            public void success(Response r) { callback.success(r); }
            @Override
            public void failure(Response r) { callback.failure(r); }
        });
    }

    // Roko GET /stickers
    public static void getStickers(final String stickerId, String querystring, final CallbackRokoStickers callback) {

        // With both id and query null the URL is just apiUrl + "/stickers/".
        String urlString = RokoMobi.getSettings().apiUrl + STICKERS_PATH + ((stickerId == null) ?
                "" :
                stickerId) + ((querystring != null) ?
                "?" + querystring :
                "");

        RokoHttp.GET(urlString, null, new ResponseCallback() {
            @Override
            public void success(Response r) { callback.success(r); }
            @Override
            public void failure(Response r) { callback.failure(r); }
        });
    }
}
