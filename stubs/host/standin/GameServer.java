// Stand-in for the game's server (a game server, not rebuilt here): a small HTTP server on
// loopback that answers the form POSTs WebServices sends, by their "tag", with the envelope the
// client parses (success, error, error_msg and the objects read). It keeps real state from what
// it is sent: players and passwords, device reports, games with their stages, scores and results,
// grids, words, and the unread messages a finished game leaves for the other player.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.Random;

/**
 * handle reads the whole request body, decodes it as a URL-encoded form, and computes the reply
 * inside a lock on the server, so requests never interleave their changes to the shared maps and
 * lists. The reply goes out as JSON with status 200 even when it is an error envelope. answer
 * first handles the tags that need no password. Every other tag must pass the screen-id and
 * password check before the second switch. Screen ids are matched case-insensitively through key.
 * Players, games and grids draw ids from one counter. A game's move into stage 5 queues a message
 * for the other player, which getUnreadMessages hands out once.
 */
public class GameServer {
    public static class Player {
        public long playerId;
        public String screenId;
        public String email;
        public String password;
        public Map<String, String> device = new HashMap<>();
    }

    public static class Game {
        public long gameId;
        public String player1ScreenId, player2ScreenId;
        public int stage = 1;
        public String lastMoveTs = "0000-00-00 00:00:00";
        public long stage1GridId, stage3GridId;
        public int stage1Score, stage2Score, stage3Score, stage4Score, gameResult;
        public String createdBy, createdTs, modifiedBy, modifiedTs;
    }

    public static class Grid {
        public long gridId, gameId;
        public int gameStage;
        public String gridLetters = "";
        public String createdBy, createdTs, modifiedBy, modifiedTs;
    }

    public static class Word {
        public long gameId, gridId, wordId;
        public String word;
        public int score;
        public String createdBy, createdTs, modifiedBy, modifiedTs;
    }

    public static class Message {
        public String screenId;
        public long gameId;
        public String message;
        public boolean read;
    }

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<Long, Game> games = new LinkedHashMap<>();
    public final Map<Long, Grid> grids = new LinkedHashMap<>();
    public final List<Word> words = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    private long nextId = 1;
    private final Random random = new Random();
    private HttpServer server;

    /**
     * Serves on the given loopback port; port 80 also answers the app's reachability probe.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(form);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public Map<String, Object> answer(Map<String, String> f) {
        String tag = f.getOrDefault("tag", "");
        switch (tag) {
            case "checkEmailExists":
                for (Player p : players.values()) {
                    if (p.email != null && !p.email.isEmpty() && p.email.equalsIgnoreCase(f.get("email"))) {
                        return error(2, "Email address already registered");
                    }
                }
                return ok();
            case "checkScreenIdExists":
                return players.containsKey(key(f.get("screenid"))) ? error(3, "Screen id already taken") : ok();
            case "registerPlayer": {
                if (players.containsKey(key(f.get("screenid")))) {
                    return error(3, "Screen id already taken");
                }
                Player p = new Player();
                p.playerId = nextId++;
                p.screenId = f.get("screenid");
                p.email = f.get("email");
                p.password = f.get("password");
                players.put(key(p.screenId), p);
                return ok();
            }
            case "reportDeviceInfo": {
                Player p = players.get(key(f.get("screenid")));
                if (p == null) {
                    return error(4, "Unknown player");
                }
                p.device.putAll(f);
                p.device.remove("tag");
                return ok();
            }
            case "getPlayerActiveGames":
            case "getPlayerWaitingGames": {
                String id = f.get("screenid");
                int n = 0;
                for (Game g : games.values()) {
                    if (tag.equals("getPlayerActiveGames") ? g.stage < 5 && isPlayer(g, id) : isMover(g, id)) {
                        n++;
                    }
                }
                Map<String, Object> r = ok();
                r.put("numberofgames", n);
                return r;
            }
            case "getUnreadMessages": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Message m : messages) {
                    if (!m.read && m.screenId.equalsIgnoreCase(f.get("screenid"))) {
                        m.read = true;
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("screen_id", m.screenId);
                        o.put("game_id", String.valueOf(m.gameId));
                        o.put("message", m.message);
                        list.add(o);
                    }
                }
                Map<String, Object> r = ok();
                r.put("messages", list);
                return r;
            }
            default:
                break;
        }

        // Every other action needs the player's screen id and password.
        // changePassword sends the current password as oldpassword
        Player me = players.get(key(f.get("screenid")));
        String password = f.get(tag.equals("changePassword") ? "oldpassword" : "password");
        if (me == null || !me.password.equals(password)) {
            return error(1, "Invalid screen id or password");
        }
        switch (tag) {
            case "checkValidPlayer": {
                Map<String, Object> r = ok();
                r.put("player", object("player_id", String.valueOf(me.playerId)));
                return r;
            }
            case "loginPlayer": {
                Map<String, Object> r = ok();
                r.put("player", object("email", me.email == null ? "" : me.email));
                return r;
            }
            case "getOpponentDetailsByScreenId": {
                Game last = null;
                for (Game g : games.values()) {
                    if (isPlayer(g, me.screenId) && isPlayer(g, f.get("opponentid"))) {
                        last = g;
                    }
                }
                if (last == null) {
                    return error(5, "No previous game");
                }
                Map<String, Object> r = ok();
                r.put("game", gameJson(last));
                return r;
            }
            case "selectRandomOpponent": {
                List<String> others = new ArrayList<>();
                for (Player p : players.values()) {
                    if (p != me) {
                        others.add(p.screenId);
                    }
                }
                if (others.isEmpty()) {
                    return error(6, "No opponent available");
                }
                Map<String, Object> r = ok();
                r.put("player", object("player1_screen_id", others.get(random.nextInt(others.size()))));
                return r;
            }
            case "getRecentOpponents":
            case "getAllCurrentGames": {
                // newest first; the recent opponents are those of the games with the last 9
                List<Map<String, Object>> list = new ArrayList<>();
                java.util.Set<String> opponents = new java.util.HashSet<>();
                List<Game> newestFirst = new ArrayList<>(games.values());
                java.util.Collections.reverse(newestFirst);
                for (Game g : newestFirst) {
                    if (isPlayer(g, me.screenId)) {
                        String other = g.player1ScreenId.equalsIgnoreCase(me.screenId) ? g.player2ScreenId : g.player1ScreenId;
                        if (tag.equals("getAllCurrentGames") || opponents.size() < 9 || opponents.contains(other)) {
                            opponents.add(other);
                            list.add(gameJson(g));
                        }
                    }
                }
                Map<String, Object> r = ok();
                r.put("games", list);
                return r;
            }
            case "getAllCurrentGrids": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Grid g : grids.values()) {
                    if (isPlayer(games.get(g.gameId), me.screenId)) {
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("grid_id", String.valueOf(g.gridId));
                        o.put("game_id", String.valueOf(g.gameId));
                        o.put("game_stage", g.gameStage);
                        o.put("grid_letters", g.gridLetters);
                        o.put("created_by", g.createdBy);
                        o.put("created_ts", g.createdTs);
                        o.put("modified_by", g.modifiedBy);
                        o.put("modified_ts", g.modifiedTs);
                        list.add(o);
                    }
                }
                Map<String, Object> r = ok();
                r.put("grids", list);
                return r;
            }
            case "getAllCurrentWords": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Word w : words) {
                    if (isPlayer(games.get(w.gameId), me.screenId)) {
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("game_id", String.valueOf(w.gameId));
                        o.put("grid_id", String.valueOf(w.gridId));
                        o.put("word_id", String.valueOf(w.wordId));
                        o.put("word", w.word);
                        o.put("score", w.score);
                        o.put("created_by", w.createdBy);
                        o.put("created_ts", w.createdTs);
                        o.put("modified_by", w.modifiedBy);
                        o.put("modified_ts", w.modifiedTs);
                        list.add(o);
                    }
                }
                Map<String, Object> r = ok();
                r.put("words", list);
                return r;
            }
            case "createNewGame": {
                Player opponent = players.get(key(f.get("opponentid")));
                if (opponent == null || opponent == me) {
                    return error(7, "Unknown opponent");
                }
                Game g = new Game();
                g.gameId = nextId++;
                g.player1ScreenId = me.screenId;
                g.player2ScreenId = opponent.screenId;
                g.createdBy = g.modifiedBy = me.screenId;
                g.createdTs = g.modifiedTs = now();
                g.stage1GridId = newGrid(g, 1);
                g.stage3GridId = newGrid(g, 3);
                games.put(g.gameId, g);
                Map<String, Object> r = ok();
                r.put("gameid", g.gameId);
                return r;
            }
            case "updateGameRow": {
                Game g = games.get(parseLong(f.get("game_id")));
                if (g == null || !isPlayer(g, me.screenId)) {
                    return error(8, "Game not found");
                }
                int before = g.stage;
                g.stage = Integer.parseInt(f.get("stage"));
                g.lastMoveTs = f.get("last_move_ts");
                g.stage1Score = Integer.parseInt(f.get("stage1_score"));
                g.stage2Score = Integer.parseInt(f.get("stage2_score"));
                g.stage3Score = Integer.parseInt(f.get("stage3_score"));
                g.stage4Score = Integer.parseInt(f.get("stage4_score"));
                g.gameResult = Integer.parseInt(f.get("game_result"));
                g.modifiedBy = f.get("modified_by");
                g.modifiedTs = now();
                if (g.stage == 5 && before != 5) {
                    String other = g.player1ScreenId.equalsIgnoreCase(me.screenId) ? g.player2ScreenId : g.player1ScreenId;
                    Message m = new Message();
                    m.screenId = other;
                    m.gameId = g.gameId;
                    m.message = "Your game against " + me.screenId + " has ended: " + resultFor(g, other);
                    messages.add(m);
                }
                return ok();
            }
            case "updateGridRow": {
                Grid g = grids.get(parseLong(f.get("grid_id")));
                if (g == null || !isPlayer(games.get(g.gameId), me.screenId)) {
                    return error(9, "Grid not found");
                }
                g.gameStage = Integer.parseInt(f.get("game_stage"));
                g.gridLetters = f.get("grid_letters");
                g.modifiedBy = f.get("modified_by");
                g.modifiedTs = now();
                return ok();
            }
            case "addWordRow": {
                Word w = new Word();
                w.gameId = parseLong(f.get("game_id"));
                w.gridId = parseLong(f.get("grid_id"));
                w.wordId = parseLong(f.get("word_id"));
                if (!isPlayer(games.get(w.gameId), me.screenId)) {
                    return error(8, "Game not found");
                }
                w.word = f.get("word");
                w.score = Integer.parseInt(f.get("score"));
                w.createdBy = f.get("created_by");
                w.modifiedBy = f.get("modified_by");
                w.createdTs = w.modifiedTs = now();
                words.removeIf(o -> o.gameId == w.gameId && o.gridId == w.gridId && o.wordId == w.wordId);
                words.add(w);
                return ok();
            }
            case "changePassword":
                me.password = f.get("newpassword");
                return ok();
            default:
                return error(99, "Unknown action: " + tag);
        }
    }

    private long newGrid(Game game, int stage) {
        Grid g = new Grid();
        g.gridId = nextId++;
        g.gameId = game.gameId;
        g.gameStage = stage;
        g.createdBy = g.modifiedBy = game.createdBy;
        g.createdTs = g.modifiedTs = now();
        grids.put(g.gridId, g);
        return g.gridId;
    }

    private static String resultFor(Game g, String screenId) {
        boolean p1 = g.player1ScreenId.equalsIgnoreCase(screenId);
        switch (g.gameResult) {
            case 1: return p1 ? "you won" : "you lost";
            case 2: return p1 ? "you lost" : "you won";
            case 3: return "tied";
            case 4: return p1 ? "you resigned" : "they resigned";
            case 5: return p1 ? "they resigned" : "you resigned";
            default: return "game over";
        }
    }

    private static boolean isPlayer(Game g, String screenId) {
        return g != null && screenId != null
                && (g.player1ScreenId.equalsIgnoreCase(screenId) || g.player2ScreenId.equalsIgnoreCase(screenId));
    }

    /** Player 1 builds in stage 1 and solves in 4; player 2 solves in 2 and builds in 3. */
    private static boolean isMover(Game g, String screenId) {
        return (g.player1ScreenId.equalsIgnoreCase(screenId) && (g.stage == 1 || g.stage == 4))
                || (g.player2ScreenId.equalsIgnoreCase(screenId) && (g.stage == 2 || g.stage == 3));
    }

    private static Map<String, Object> gameJson(Game g) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("game_id", String.valueOf(g.gameId));
        o.put("player1_screen_id", g.player1ScreenId);
        o.put("player2_screen_id", g.player2ScreenId);
        o.put("stage", String.valueOf(g.stage));
        o.put("last_move_ts", g.lastMoveTs);
        o.put("stage1_grid_id", String.valueOf(g.stage1GridId));
        o.put("stage3_grid_id", String.valueOf(g.stage3GridId));
        o.put("stage1_score", String.valueOf(g.stage1Score));
        o.put("stage2_score", String.valueOf(g.stage2Score));
        o.put("stage3_score", String.valueOf(g.stage3Score));
        o.put("stage4_score", String.valueOf(g.stage4Score));
        o.put("game_result", String.valueOf(g.gameResult));
        o.put("created_by", g.createdBy);
        o.put("created_ts", g.createdTs);
        o.put("modified_by", g.modifiedBy);
        o.put("modified_ts", g.modifiedTs);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String key(String screenId) {
        return screenId == null ? "" : screenId.trim().toLowerCase(Locale.US);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 1);
        r.put("error", 0);
        return r;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 0);
        r.put("error", code);
        r.put("error_msg", message);
        return r;
    }

    private static Map<String, Object> object(String key, Object value) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put(key, value);
        return o;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
