/*
 * Tests deep links. A link is created with a name, type, URL, channel, promo code and optional
 * settings, stored by the server under its object id, and resolved back through the vanity path of
 * its URL. The tests also cover a path containing an ampersand, an unknown path that fails with an
 * error text, and an install referrer carrying a link id that opens the install-referrer activity
 * with the link's promo code.
 */
package com.fendavan.sdk.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendavan.sdk.SdkTest;
import com.fendavan.sdk.referrals.RokoInstallReferrer;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class RokoLinksTest extends SdkTest {

    /**
     * Both callbacks write into one reference: a ResponseCreateLink on success, a String on
     * failure. On failure the cast below throws ClassCastException, which fails the test.
     */
    private ResponseCreateLink createLink(Map<String, Object> settings) {
        AtomicReference<Object> result = new AtomicReference<>();
        RokoLinks.createLinkWithName("Spring promo", RokoLinkType.PROMO, "https://play.mmw.example/promo",
                RokoShareChannelType.TWITTER, "WORDS10", settings, new RokoLinks.CallbackCreateLink() {
                    public void success(ResponseCreateLink response) { result.set(response); }
                    public void failure(String error) { result.set(error); }
                });
        waitFor("the new link", () -> result.get() != null);
        return (ResponseCreateLink) result.get();
    }

    /** The link the url's path names, or the error text. */
    private Object resolve(String url) {
        AtomicReference<Object> resolved = new AtomicReference<>();
        // The result is either a ResponseVanityLink or the error String, so callers check or cast
        // the type.
        RokoLinks.getByVanityLinkCmd(context(), url, new RokoLinks.CallbackVanityLink() {
            public void success(ResponseVanityLink response) { resolved.set(response); }
            public void failure(String error) { resolved.set(error); }
        });
        waitFor("the resolved link", () -> resolved.get() != null);
        return resolved.get();
    }

    @Test
    public void createdLinkCarriesItsSettingsAndResolvesByVanityPath() throws Exception {
        startSdk();
        Map<String, Object> settings = new HashMap<>();
        settings.put("campaign", "spring");
        settings.put("level", 3);
        ResponseCreateLink created = createLink(settings);
        assertTrue(created.isSuccess());
        // The server keys its links by the numeric value of the returned objectId.
        JsonObject stored = sdkServer.links.get(Long.parseLong(created.data.objectId));
        assertEquals("spring", stored.getAsJsonObject("advancedSettings").get("campaign").getAsString());
        assertEquals("WORDS10", stored.get("promoCode").getAsString());

        ResponseVanityLink link = (ResponseVanityLink) resolve(created.data.link);
        assertEquals("Spring promo", link.data.name);
        // The TWITTER channel type comes back with the name "twitter".
        assertEquals("twitter", link.data.channel.name);
        // Writing both responses to an ObjectOutputStream throws NotSerializableException unless
        // every object they reach can be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(created);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(link);
        // Resolving the link makes the SDK send a click event.
        waitFor("the link events", () -> sdkServer.eventNames().contains("_ROKO.DeepLink.Clicked"));
    }

    @Test
    public void aVanityPathWithAnAmpersandResolves() {
        startSdk();
        ResponseCreateLink created = createLink(null);
        synchronized (sdkServer) {
            // The vanity path is changed under the server's lock. Resolving "tom&jerry" must still
            // find the link, so the ampersand has to reach the server as part of the path.
            sdkServer.links.get(Long.parseLong(created.data.objectId)).addProperty("vanityLink", "tom&jerry");
        }
        assertEquals("Spring promo", ((ResponseVanityLink) resolve("https://play.mmw.example/tom&jerry")).data.name);
    }

    @Test
    public void unknownVanityPathFails() {
        startSdk();
        // An unknown path ends in the failure callback, which hands over a String.
        assertTrue(resolve("https://play.mmw.example/nothing") instanceof String);
    }

    @Test
    public void installReferrerOpensTheDeepLinksActivity() {
        startSdk();
        String id = createLink(null).data.objectId;
        // The referrer extra carries the link's objectId.
        Intent referrer = new Intent(RokoLinks.INSTALL_REFERRER).putExtra("referrer", id);
        new RokoInstallReferrer().onReceive(context(), referrer);
        Intent opened = nextStartedByTheApp();
        // The receiver starts an activity with the install-referrer action, the link's id and its
        // promo code, and it also sends an install event.
        assertEquals("com.rokomobi.ROKO_INSTALL_REFERRER", opened.getAction());
        assertEquals(id, opened.getStringExtra("objectId"));
        assertEquals("WORDS10", opened.getStringExtra("promoCode"));
        waitFor("the install event", () -> sdkServer.eventNames().contains("_ROKO.DeepLink.Installed"));
    }
}
