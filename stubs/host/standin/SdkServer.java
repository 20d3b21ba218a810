// Stand-in for the SDK's API server (a server that can't be had here): a small HTTP server on
// loopback serving the paths the SDK calls under its apiUrl. It keeps real state from what it is
// sent: users with passwords, custom properties and referral codes, sessions with an expiry,
// application sessions, events, push registrations, links, referral discounts and rewards, used
// promo codes and conversations sent. What only an operator would create (event actions,
// notifications, overlays, promo campaigns and codes, conversations, share and invite schemes,
// stickers) comes from the data file it loads. Every request must carry a known API token.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle strips a leading /v1 from the path and decodes the path and query. It parses the body as
 * a JSON object, leaving it null when the body is not an object or fails to parse. Then, holding
 * the server's lock, it checks X-Api-Token against the data file's apiTokens, attaches the user of
 * an unexpired X-Session-Key, and calls route. Any RuntimeException there becomes a 400. route
 * tries paths in order: those before the c.user check need only a token, and those after it need a
 * live session. Objects the server creates take ids from one counter starting at 1000. getPort and
 * getApiUrl need start to have run first.
 */
public class SdkServer {
    public static final String API_TOKEN = "X-Api-Token";
    public static final String SESSION_KEY = "X-Session-Key";
    public static final String DEFAULT_DATA = "stubs/host/standin/sdk-server-data.json";

    /** One request as the handlers see it. */
    static class Call {
        String method, path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        JsonObject user;
    }

    static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    public final JsonObject data;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> passwords = new HashMap<>();
    /** session key -> user name */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Long> sessionExpiry = new HashMap<>();
    /** application session -> user name */
    public final Map<String, String> applicationSessions = new HashMap<>();
    public final List<JsonObject> events = new ArrayList<>();
    public final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    public final Map<Long, JsonObject> links = new LinkedHashMap<>();
    public final List<JsonObject> referralDiscounts = new ArrayList<>();
    public final List<JsonObject> rewards = new ArrayList<>();
    public final List<String> usedPromoCodes = new ArrayList<>();
    public final List<String> conversationsSent = new ArrayList<>();
    /** How long a new session lasts. */
    public long sessionMillis = 3600 * 1000L;
    private long nextId = 1000;
    private HttpServer server;
    private final java.io.File imagesDir;

    public SdkServer() throws IOException {
        this(DEFAULT_DATA);
    }

    public SdkServer(String dataFile) throws IOException {
        imagesDir = new java.io.File(new java.io.File(dataFile).getParentFile(), "images");
        try (Reader in = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /**
     * "{server}" in the data file's strings becomes this server's address, so that image URLs
     * reach the placeholder images it serves from stubs/host/standin/images.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/images/", exchange -> {
            java.io.File file = new java.io.File(imagesDir, new java.io.File(exchange.getRequestURI().getPath()).getName());
            byte[] image = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(image.length > 0 ? 200 : 404, image.length > 0 ? image.length : -1);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(image);
            }
        });
        server.start();
        JsonObject resolved = new JsonParser().parse(data.toString().replace("{server}", "http://127.0.0.1:" + getPort())).getAsJsonObject();
        for (String key : resolved.keySet()) {
            data.add(key, resolved.get(key));
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the SDK's apiUrl setting takes. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    public synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject e : events) {
            names.add(e.get("name").getAsString());
        }
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawPath();
        call.path = URLDecoder.decode(raw.startsWith("/v1") ? raw.substring(3) : raw, StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String body = GameServer.readAll(exchange.getRequestBody());
        if (!body.isEmpty()) {
            try {
                JsonElement parsed = new JsonParser().parse(body);
                call.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                call.body = null;
            }
        }
        Reply reply;
        synchronized (this) {
            String token = exchange.getRequestHeaders().getFirst(API_TOKEN);
            String session = exchange.getRequestHeaders().getFirst(SESSION_KEY);
            if (token == null || !contains(data.getAsJsonArray("apiTokens"), token)) {
                reply = error(401, "Unknown API token");
            } else {
                if (session != null && sessions.containsKey(session)
                        && sessionExpiry.get(session) > System.currentTimeMillis()) {
                    call.user = users.get(sessions.get(session));
                }
                try {
                    reply = route(call, session);
                } catch (RuntimeException e) {
                    reply = error(400, "Bad request: " + e);
                }
            }
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    private Reply route(Call c, String sessionKey) {
        String p = c.path;
        Matcher m;
        if (is(c, "POST", "/usersession/setUserCmd")) {
            String name = c.body.get("UserName").getAsString();
            JsonObject user = users.get(name);
            if (user == null) {
                user = newUser(name, null);
                if (c.body.has("ReferralCode")) {
                    activateReferral(user, c.body.get("ReferralCode").getAsString());
                }
            }
            return ok(openSession(user));
        }
        if (is(c, "POST", "/usersession")) {
            String login = c.body.get("login").getAsString();
            if (!users.containsKey(login) || !c.body.get("password").getAsString().equals(passwords.get(login))) {
                return error(401, "Wrong login or password");
            }
            return ok(openSession(users.get(login)));
        }
        if (is(c, "POST", "/users/actions/register")) {
            String name = c.body.get("username").getAsString();
            if (users.containsKey(name)) {
                return error(409, "User name taken");
            }
            JsonObject user = newUser(name, str(c.body, "email"));
            passwords.put(name, c.body.get("password").getAsString());
            if (str(c.body, "referralCode") != null) {
                activateReferral(user, str(c.body, "referralCode"));
            }
            return ok(user);
        }
        if (is(c, "POST", "/events")) {
            for (JsonElement e : c.body.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                event.addProperty("applicationSessionUUID", str(c.body, "applicationSessionUUID"));
                events.add(event);
            }
            return ok(null);
        }
        if (is(c, "GET", "/eventactions/") || is(c, "GET", "/eventactions")) {
            JsonArray actions = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("eventActions")) {
                JsonObject action = e.getAsJsonObject().deepCopy();
                if (action.has("conversationId")) {
                    action.add("conversation", conversation(action.get("conversationId").getAsLong(), c.query.get("applicationSessionUUID")));
                }
                actions.add(action);
            }
            return ok(actions);
        }
        if ((m = match(c, "GET", "/notifications/(\\d+)")) != null) {
            return okOrMissing(find("notifications", Long.parseLong(m.group(1))));
        }
        if ((m = match(c, "POST", "/push/registrations/(.+)")) != null) {
            JsonObject registration = c.body.deepCopy();
            registration.addProperty("deviceId", m.group(1));
            registration.addProperty("objectId", nextId++);
            pushRegistrations.put(m.group(1), registration);
            return ok(registration);
        }
        if ((m = match(c, "GET", "/overlays/(\\d+)")) != null) {
            return okOrMissing(find("overlays", Long.parseLong(m.group(1))));
        }
        if ((m = match(c, "GET", "/promo/campaigns/(\\d+)")) != null) {
            return okOrMissing(find("promoCampaigns", Long.parseLong(m.group(1))));
        }
        if ((m = match(c, "GET", "/instabot/conversations/(\\d+)")) != null) {
            return okOrMissing(conversation(Long.parseLong(m.group(1)), c.query.get("applicationSessionUUID")));
        }
        if ((m = match(c, "POST", "/instabot/conversations/(\\d+)/markAsSentCmd")) != null) {
            conversationsSent.add(m.group(1) + "@" + c.query.get("applicationSessionUUID"));
            return ok(null);
        }
        if ((m = match(c, "GET", "/stickers/stickerpacks/?(\\d*)")) != null) {
            JsonElement packs = listOrOne("stickerpacks", m.group(1));
            return okOrMissing("stickers".equals(c.query.get("resolve")) && packs != null ? withStickers(packs.deepCopy()) : packs);
        }
        if ((m = match(c, "GET", "/stickers/?(\\d*)")) != null) {
            return okOrMissing(listOrOne("stickers", m.group(1)));
        }
        if (is(c, "GET", "/share/settings")) {
            return ok(data.get("shareScheme"));
        }
        if (is(c, "GET", "/referrals/settings/share")) {
            return ok(data.get("referralShareScheme"));
        }
        if (is(c, "GET", "/referrals/settings/invite")) {
            return ok(data.get("inviteScheme"));
        }
        if (is(c, "GET", "/deeplinking/links/getByVanityLinkCmd")) {
            String vanity = c.query.get("link");
            for (JsonObject link : links.values()) {
                if (vanity != null && vanity.replaceFirst("^/", "").equals(link.get("vanityLink").getAsString())) {
                    return ok(link);
                }
            }
            return error(404, "No such link");
        }
        if (is(c, "POST", "/deeplinking/links/generateLinkCmd")) {
            return ok(newLink(c.body));
        }
        if ((m = match(c, "GET", "/deeplinking/links/(\\d+)")) != null) {
            return okOrMissing(links.get(Long.parseLong(m.group(1))));
        }
        if ((m = match(c, "POST", "/promo/discounts/(.+)/setUsedCmd")) != null) {
            if (find("promoCodes", "promoCode", m.group(1)) == null) {
                return error(404, "No such promo code");
            }
            usedPromoCodes.add(m.group(1));
            return ok(null);
        }
        if ((m = match(c, "GET", "/promo/discounts/(.+)")) != null) {
            JsonObject code = find("promoCodes", "promoCode", m.group(1));
            if (code == null) {
                return error(404, "No such promo code");
            }
            JsonObject discount = code.deepCopy();
            discount.addProperty("isUsed", usedPromoCodes.contains(m.group(1)));
            return ok(discount);
        }

        // Everything below needs an open user session.
        if (c.user == null) {
            return error(401, "No user session");
        }
        String name = c.user.get("username").getAsString();
        if (is(c, "PUT", "/usersession/user")) {
            if (c.body.has("customProperties")) {
                c.user.add("customProperties", c.body.get("customProperties"));
            }
            return ok(c.user);
        }
        if (is(c, "POST", "/usersession/actions/bindApplicationSession")) {
            applicationSessions.put(c.body.get("applicationSessionUUID").getAsString(), name);
            return ok(null);
        }
        if (is(c, "DELETE", "/usersession")) {
            sessions.remove(sessionKey);
            return ok(null);
        }
        if (is(c, "GET", "/promo/promoCodes")) {
            JsonArray codes = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("promoCodes")) {
                JsonObject code = e.getAsJsonObject();
                if (name.equals(str(code, "username")) || str(code, "username") == null) {
                    codes.add(code);
                }
            }
            return ok(codes);
        }
        if (is(c, "GET", "/referrals/discounts")) {
            JsonArray list = new JsonArray();
            for (JsonObject d : referralDiscounts) {
                if (d.getAsJsonObject("user").get("objectId").equals(c.user.get("objectId"))) {
                    list.add(d);
                }
            }
            return ok(list);
        }
        if ((m = match(c, "POST", "/referrals/discounts/(\\d+)/setUsedCmd")) != null) {
            JsonObject d = discount(c.user, Long.parseLong(m.group(1)));
            if (d == null || !d.get("canBeUsed").getAsBoolean()) {
                return error(404, "No usable discount");
            }
            d.addProperty("canBeUsed", false);
            return ok(null);
        }
        if ((m = match(c, "GET", "/referrals/referralCodes/(.+)")) != null) {
            JsonObject referrer = userByCode(m.group(1));
            if (referrer == null) {
                return error(404, "No such referral code");
            }
            JsonObject info = new JsonObject();
            info.add("referrerUser", idOnly(referrer));
            JsonObject program = data.getAsJsonObject("referralProgram");
            info.add("referralDiscount", program.get("referralDiscount"));
            info.add("recipientDiscount", program.get("recipientDiscount"));
            info.add("isIncentiveActive", program.get("isIncentiveActive"));
            info.addProperty("incentiveName", str(program, "name"));
            return ok(info);
        }
        if ((m = match(c, "POST", "/referrals/referralCodes/(.+)/activateReferralCmd")) != null) {
            JsonObject d = activateReferral(c.user, m.group(1));
            if (d == null) {
                return error(404, "No such referral code");
            }
            JsonObject reply = new JsonObject();
            reply.add("discount", idOnly(d));
            return ok(reply);
        }
        if ((m = match(c, "POST", "/referrals/referralCodes/(.+)/completeReferralCmd")) != null) {
            JsonObject referrer = userByCode(m.group(1));
            if (referrer == null || referrer == c.user) {
                return error(404, "No such referral code");
            }
            JsonObject reward = newReward(idOnly(referrer), idOnly(c.user));
            JsonObject reply = new JsonObject();
            reply.add("referrerUser", idOnly(referrer));
            reply.add("discount", idOnly(reward));
            return ok(reply);
        }
        if (is(c, "POST", "/usersession/user/referral/getDiscountCmd")) {
            JsonObject reply = new JsonObject();
            JsonObject d = null;
            for (JsonObject o : referralDiscounts) {
                if (o.getAsJsonObject("user").get("objectId").equals(c.user.get("objectId"))
                        && o.get("code").getAsString().equals(c.query.get("referralCode"))) {
                    d = o;
                }
            }
            if (d == null) {
                reply.addProperty("errorMessage", "No discount for referral code " + c.query.get("referralCode"));
            } else {
                reply.add("referralProgram", referralProgram(d, "true".equals(c.query.get("activeOnly")), "true".equals(c.query.get("unusedOnly"))));
            }
            return ok(reply);
        }
        if ((m = match(c, "POST", "/usersession/user/referral/discounts/(\\d+)/redeemDiscountCmd")) != null) {
            JsonObject d = discount(c.user, Long.parseLong(m.group(1)));
            if (d == null || !d.get("canBeUsed").getAsBoolean()) {
                return error(404, "No usable discount");
            }
            d.addProperty("canBeUsed", false);
            if ("true".equals(c.query.get("issueReward"))) {
                issueReward(d);
            }
            return ok(null);
        }
        if ((m = match(c, "POST", "/usersession/user/referral/discounts/(\\d+)/issueRewardCmd")) != null) {
            JsonObject d = discount(c.user, Long.parseLong(m.group(1)));
            if (d == null) {
                return error(404, "No such discount");
            }
            issueReward(d);
            return ok(null);
        }
        if (is(c, "GET", "/usersession/user/referral/rewards/") || is(c, "GET", "/usersession/user/referral/rewards")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : rewards) {
                boolean mine = r.getAsJsonObject("user").get("objectId").equals(c.user.get("objectId"));
                boolean active = !"true".equals(c.query.get("activeOnly")) || r.get("isActive").getAsBoolean();
                boolean unused = !"true".equals(c.query.get("unusedOnly")) || !r.get("isUsed").getAsBoolean();
                if (mine && active && unused) {
                    list.add(r);
                }
            }
            return ok(list);
        }
        if ((m = match(c, "POST", "/usersession/user/referral/rewards/(\\d+)/redeemRewardCmd")) != null) {
            for (JsonObject r : rewards) {
                if (r.get("objectId").getAsLong() == Long.parseLong(m.group(1))
                        && r.getAsJsonObject("user").get("objectId").equals(c.user.get("objectId"))
                        && !r.get("isUsed").getAsBoolean()) {
                    r.addProperty("isUsed", true);
                    return ok(null);
                }
            }
            return error(404, "No usable reward");
        }
        return error(404, "No such path: " + c.method + " " + p);
    }

    private JsonObject newUser(String name, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("objectId", nextId++);
        user.addProperty("username", name);
        user.addProperty("email", email);
        user.addProperty("userType", "registered");
        user.addProperty("referralCode", name.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "") + (nextId++));
        user.add("customProperties", new JsonObject());
        user.addProperty("createDate", iso(System.currentTimeMillis()));
        users.put(name, user);
        return user;
    }

    private JsonObject openSession(JsonObject user) {
        String key = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + sessionMillis;
        sessions.put(key, user.get("username").getAsString());
        sessionExpiry.put(key, expires);
        user.addProperty("lastLoginTime", iso(System.currentTimeMillis()));
        JsonObject login = new JsonObject();
        login.addProperty("sessionKey", key);
        login.addProperty("sessionExpirationDate", iso(expires));
        login.add("user", user);
        JsonObject d = null;
        for (JsonObject o : referralDiscounts) {
            if (o.getAsJsonObject("user").get("objectId").equals(user.get("objectId"))) {
                d = o;
            }
        }
        if (d != null) {
            login.add("referralProgram", referralProgram(d, false, false));
        }
        return login;
    }

    /** A referral code gives its new user the program's recipient discount, once. */
    private JsonObject activateReferral(JsonObject user, String code) {
        JsonObject referrer = userByCode(code);
        if (referrer == null || referrer == user) {
            return null;
        }
        for (JsonObject o : referralDiscounts) {
            if (o.getAsJsonObject("user").get("objectId").equals(user.get("objectId")) && o.get("code").getAsString().equals(code)) {
                return o;
            }
        }
        JsonObject recipient = data.getAsJsonObject("referralProgram").getAsJsonObject("recipientDiscount");
        JsonObject d = new JsonObject();
        d.addProperty("objectId", nextId++);
        d.addProperty("code", code);
        d.add("user", idOnly(user));
        d.add("ambassadorUser", idOnly(referrer));
        d.addProperty("value", recipient.get("discountValue").getAsDouble());
        d.addProperty("type", str(recipient, "discountType"));
        d.addProperty("limit", recipient.get("limit").getAsDouble());
        d.addProperty("isRegistrationUser", true);
        d.addProperty("canBeUsed", true);
        d.addProperty("createDate", iso(System.currentTimeMillis()));
        referralDiscounts.add(d);
        return d;
    }

    private void issueReward(JsonObject discount) {
        newReward(discount.getAsJsonObject("ambassadorUser"), discount.getAsJsonObject("user"));
    }

    /** The ambassador's reward, at the program's referral discount, for a user they brought in. */
    private JsonObject newReward(JsonObject ambassador, JsonObject referred) {
        JsonObject reward = new JsonObject();
        reward.addProperty("objectId", nextId++);
        reward.add("user", ambassador);
        reward.add("referredUser", referred);
        reward.addProperty("value", data.getAsJsonObject("referralProgram").getAsJsonObject("referralDiscount").get("discountValue").getAsDouble());
        reward.addProperty("type", str(data.getAsJsonObject("referralProgram").getAsJsonObject("referralDiscount"), "discountType"));
        reward.addProperty("isUsed", false);
        reward.addProperty("isActive", true);
        reward.addProperty("createDate", iso(System.currentTimeMillis()));
        rewards.add(reward);
        return reward;
    }

    /**
     * The program as the user sees it: what a new user gets and what an ambassador earns, and the
     * user's own discount, left out when only an active (enabled) or unused one is asked for.
     */
    private JsonObject referralProgram(JsonObject discount, boolean activeOnly, boolean unusedOnly) {
        JsonObject program = data.getAsJsonObject("referralProgram");
        JsonObject info = new JsonObject();
        info.addProperty("name", str(program, "name"));
        info.add("discount", described(program.getAsJsonObject("recipientDiscount")));
        info.add("reward", described(program.getAsJsonObject("referralDiscount")));
        JsonObject result = new JsonObject();
        result.add("info", info);
        JsonObject own = new JsonObject();
        own.add("enabled", program.getAsJsonObject("recipientDiscount").get("isDiscountEnabled"));
        own.add("value", discount.get("value"));
        own.add("type", discount.get("type"));
        if (!(activeOnly && !own.get("enabled").getAsBoolean()) && !(unusedOnly && !discount.get("canBeUsed").getAsBoolean())) {
            result.add("discount", own);
        }
        return result;
    }

    private static JsonObject described(JsonObject programDiscount) {
        JsonObject described = new JsonObject();
        described.add("enabled", programDiscount.get("isDiscountEnabled"));
        described.add("value", programDiscount.get("discountValue"));
        described.add("type", programDiscount.get("discountType"));
        return described;
    }

    private JsonObject newLink(JsonObject body) {
        JsonObject link = new JsonObject();
        long id = nextId++;
        link.addProperty("objectId", id);
        link.addProperty("name", str(body, "Name"));
        link.addProperty("linkType", str(body, "linkType"));
        link.addProperty("referralCode", str(body, "referralCode"));
        link.addProperty("promoCode", str(body, "promoCode"));
        link.addProperty("target", str(body, "contentUrl"));
        link.addProperty("isAutogenerated", "true".equals(str(body, "isAutogenerated")));
        if (body.has("advancedSettings") && body.get("advancedSettings").isJsonObject()) {
            link.add("advancedSettings", body.get("advancedSettings"));
        }
        String vanity = "l" + Long.toString(id, 36);
        link.addProperty("vanityLink", vanity);
        link.addProperty("link", str(data, "linkBaseUrl") + vanity);
        JsonObject channel = new JsonObject();
        channel.addProperty("objectId", id);
        channel.addProperty("name", str(body, "channelName"));
        channel.addProperty("type", "predefined");
        channel.addProperty("predefinedChannelType", str(body, "channelName"));
        link.add("channel", channel);
        link.addProperty("createDate", iso(System.currentTimeMillis()));
        links.put(id, link);
        return link;
    }

    private JsonObject conversation(long id, String applicationSession) {
        JsonObject conversation = find("conversations", id);
        if (conversation == null) {
            return null;
        }
        conversation = conversation.deepCopy();
        conversation.addProperty("isSentToUser", conversationsSent.contains(id + "@" + applicationSession));
        return conversation;
    }

    private JsonElement listOrOne(String collection, String id) {
        return id.isEmpty() ? data.get(collection) : find(collection, Long.parseLong(id));
    }

    /** The packs with each sticker id replaced by the whole sticker. */
    private JsonElement withStickers(JsonElement packs) {
        for (JsonElement pack : packs.isJsonArray() ? packs.getAsJsonArray() : List.of(packs)) {
            JsonArray stickers = new JsonArray();
            for (JsonElement sticker : pack.getAsJsonObject().getAsJsonArray("stickers")) {
                stickers.add(find("stickers", sticker.getAsJsonObject().get("objectId").getAsLong()));
            }
            pack.getAsJsonObject().add("stickers", stickers);
        }
        return packs;
    }

    private JsonObject discount(JsonObject user, long id) {
        for (JsonObject d : referralDiscounts) {
            if (d.get("objectId").getAsLong() == id && d.getAsJsonObject("user").get("objectId").equals(user.get("objectId"))) {
                return d;
            }
        }
        return null;
    }

    private JsonObject userByCode(String code) {
        for (JsonObject u : users.values()) {
            if (code.equals(str(u, "referralCode"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject find(String collection, long id) {
        for (JsonElement e : data.getAsJsonArray(collection)) {
            if (e.getAsJsonObject().get("objectId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(collection)) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject idOnly(JsonObject o) {
        JsonObject id = new JsonObject();
        id.add("objectId", o.get("objectId"));
        return id;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean is(Call c, String method, String path) {
        return c.method.equals(method) && c.path.equals(path);
    }

    private static Matcher match(Call c, String method, String pattern) {
        if (!c.method.equals(method)) {
            return null;
        }
        Matcher m = Pattern.compile(pattern).matcher(c.path);
        return m.matches() ? m : null;
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Reply ok(JsonElement payload) {
        JsonObject body = new JsonObject();
        body.addProperty("apiStatusCode", "SUCCESS");
        if (payload != null) {
            body.add("data", payload);
        }
        return new Reply(200, body);
    }

    private static Reply okOrMissing(JsonElement payload) {
        return payload == null ? error(404, "Not found") : ok(payload);
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("apiStatusCode", "ERROR");
        body.addProperty("errorMessage", message);
        return new Reply(code, body);
    }
}
