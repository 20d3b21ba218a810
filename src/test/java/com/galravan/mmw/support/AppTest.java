package com.galravan.mmw.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.Settings;
import com.galravan.mmw.android.WebServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.SdkServer;

/**
 * Runs the app against the two stand-in servers on loopback: the game server on port 80 (which
 * also answers the app's reachability probe) and the SDK's server on a free port, with the app's
 * settings pointed at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServer gameServer;
    protected static SdkServer sdkServer;
    private static int counter;
    static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    @Before
    public void startServersAndResetSdk() throws Exception {
        synchronized (AppTest.class) {
            if (gameServer == null) {
                gameServer = new GameServer();
                gameServer.start(80);
                sdkServer = new SdkServer();
                sdkServer.start(0);
                System.setProperty("mmw.indexURL", "http://127.0.0.1/api/");
                System.setProperty("mmw.serverIp", "127.0.0.1");
            }
        }
        // Between one test's reset and the next start the SDK answers with its empty settings:
        // requests still in flight then go to the stand-in too, and no events are sent.
        Settings.EMPTY_SETTINGS.apiUrl = sdkServer.getApiUrl();
        setStatic(RokoLogger.class, "firstEventsActionsDownloaded", false);
        setStatic(RokoMobi.class, "instance", null);
        setStatic(AppLifecycle.class, "instance", null);
        Field listeners = AppLifecycle.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        setStatic(RokoAccount.class, "mLoginData", null);
        // one event sender at a time: a start makes a new one only when the last one has stopped
        Field sender = RokoLogger.class.getDeclaredField("bgThread");
        sender.setAccessible(true);
        if (sender.get(null) != null && !((Thread) sender.get(null)).isAlive()) {
            sender.set(null, null);
        }
        context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", sdkServer.getApiUrl()).putString("apiToken", "mmw-app-token").commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        RokoLogger.TRACKING_INTERVAL = 100;
        launcherWithBadges();
    }

    /** A home screen that shows launcher badges, as a device would have. */
    private static void launcherWithBadges() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(homeIntent, home);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_ACTION), home);
    }

    /** The count of the last launcher badge the app set, or -1. */
    protected static int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /** The extras of an OkDialog the activity opened: title and message. */
    protected static String okDialog(Activity activity) {
        Intent dialog = nextStarted(activity);
        // the SDK's screens (in-app messages, chat bot) may open on the game's events meanwhile
        while (dialog.getComponent().getClassName().startsWith("com.fendavan.sdk.")) {
            dialog = nextStarted(activity);
        }
        if (!dialog.getComponent().getClassName().endsWith(".OkDialog")) {
            throw new AssertionError("expected an OkDialog, got " + dialog);
        }
        return dialog.getStringExtra("title") + ": " + dialog.getStringExtra("msg");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** A screen id no other test uses. */
    protected static String newScreenId(String base) {
        return base + (++counter) + System.nanoTime() % 1000;
    }

    /** Registers the player on the game server through its own protocol. */
    protected static void registerOnServer(String screenId, String password) {
        Map<String, Object> reply = serverCall("registerPlayer", "screenid", screenId, "password", password, "email", "");
        if (!Integer.valueOf(1).equals(reply.get("success"))) {
            throw new AssertionError("registerPlayer: " + reply);
        }
    }

    /** A signed-in player ("secret1") and a registered opponent ("secret2"): {me, opponent}. */
    protected static String[] players() {
        String[] players = {newScreenId("me"), newScreenId("bob")};
        registerOnServer(players[1], "secret2");
        signIn(players[0], "secret1");
        return players;
    }

    /** Registers the player and stores the credentials as the app does after a login. */
    protected static void signIn(String screenId, String password) {
        registerOnServer(screenId, password);
        prefs().edit().putString("pref_screenid", screenId).putString("pref_password", password).commit();
    }

    protected static Map<String, Object> serverCall(String tag, String... keysAndValues) {
        Map<String, String> form = new HashMap<>();
        form.put("tag", tag);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        synchronized (gameServer) {
            return gameServer.answer(form);
        }
    }

    /** A new game on the server: player 1 builds first. */
    protected static long createGame(String player1, String password1, String player2) {
        Object id = serverCall("createNewGame", "screenid", player1, "password", password1, "opponentid", player2).get("gameid");
        return ((Number) id).longValue();
    }

    /** Fills the local cache from the server, as the app's pulls do. */
    protected static void pullFromServer(String screenId, String password) {
        try {
            java.lang.reflect.Constructor<WebServices> constructor = WebServices.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            WebServices webServices = constructor.newInstance();
            webServices.getAllCurrentWords(context(), screenId, password);
            webServices.getAllCurrentGrids(context(), screenId, password);
            webServices.getAllCurrentGames(context(), screenId, password);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity from any of its contexts and returns that intent. */
    protected static Intent nextStartedByTheApp() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
