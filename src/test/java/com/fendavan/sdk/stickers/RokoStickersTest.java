/*
 * Tests RokoStickers requests through one shared callback that stores whichever response arrives.
 * body() waits for a reply, takes and clears it, and parses its JSON body whether the call
 * succeeded or failed, so the content assertions decide the result. Three calls are made: the pack
 * list, pack 61 with resolve=stickers, and sticker 72.
 */
package com.fendavan.sdk.stickers;

import static org.junit.Assert.assertEquals;

import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.http.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class RokoStickersTest extends SdkTest {
    private final AtomicReference<Response> ok = new AtomicReference<>();
    private final AtomicReference<Response> ko = new AtomicReference<>();
    private final RokoStickers.CallbackRokoStickers callback = new RokoStickers.CallbackRokoStickers() {
        public void success(Response response) { ok.set(response); }
        public void failure(Response response) { ko.set(response); }
    };

    private JsonObject body() {
        waitFor("the reply", () -> ok.get() != null || ko.get() != null);
        // A success reply is taken before a failure, and the slot that was read is cleared for the
        // next call.
        Response response = ok.get() != null ? ok.getAndSet(null) : ko.getAndSet(null);
        return new JsonParser().parse(response.body).getAsJsonObject();
    }

    @Test
    public void packsAndStickers() {
        startSdk();
        RokoStickers.getStickerpacks(null, null, callback);
        assertEquals("Letters", body().getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
        // Without an id, data is an array of packs. With id 61 and resolve=stickers, data is one
        // pack object with a stickers array, whose entry at index 1 is checked.
        RokoStickers.getStickerpacks("61", "resolve=stickers", callback);
        assertEquals("Big Z", body().getAsJsonObject("data").getAsJsonArray("stickers").get(1).getAsJsonObject().get("name").getAsString());
        RokoStickers.getStickers("72", null, callback);
        assertEquals("Big Z", body().getAsJsonObject("data").get("name").getAsString());
    }
}
