package com.galravan.mmw.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.math.Vector2;
import com.galravan.mmw.android.CurrentGames;
import com.galravan.mmw.common.GridSquare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.device.GlThread;

/**
 * Starts the app: both stand-in servers on loopback, then the launcher CurrentGames under
 * Robolectric, printing what each screen shows (and the dialog showing on it, the notifications
 * and the launcher badge when they change, and each intent the app starts outside itself). The
 * steps in the system property mmw.steps (separated by ";") go on from there, for example
 * "type screenid_field ann; type password_field secret1; type confirm_password_field secret1; click ok_button".
 * Steps: type ID TEXT, click ID (a button or a game row, on the dialog showing if there is one; a
 * button's text does too, and "click a|b" clicks whichever shows first), item ID N (the N-th item
 * of a list or grid, or of a spinner), menu TITLE (the context menu's item), tab N, back,
 * wait SECONDS, alarm (the alarm the app scheduled goes off), launch (the home screen starts the
 * app again); on the Build screen: frames SECONDS, press TEXT (a button), move R.C R.C (a rack
 * square's tile onto a board square); on the Solve screen: swipe R.C R.C (from one grid tile to
 * another). A step waits for what it needs to show, and the main looper's clock follows the wall
 * clock. With the system property mmw.stepsFile, each line added to that file is then one more
 * step, until the app ends or a line is "end". Another player, bob, is registered on the game server first, so that there is an
 * opponent to play.
 */
public class AppStart extends GdxTest {
    /** How long a step waits for its view, button or alarm to show. */
    private static final long STEP_WAIT_MILLIS = 30000;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> startedBy = new ArrayDeque<>();
    private final Map<Dialog, Activity> dialogOwners = new HashMap<>();
    /** The wall-clock time the main looper's clock last caught up with. */
    private long clock;
    private boolean ended;
    private String notificationsShown = "";
    private int badgeShown = -1;

    @Test
    public void start() {
        registerOnServer("bob", "secret2");
        clock = System.currentTimeMillis();
        launch();
        show();
        settle(2);
        show();
        for (String step : System.getProperty("mmw.steps", "").split(";")) {
            take(step);
        }
        if (System.getProperty("mmw.stepsFile") != null) {
            follow(Paths.get(System.getProperty("mmw.stepsFile")));
        }
    }

    private void take(String step) {
        if (!ended && !step.isBlank()) {
            System.out.println("\n> " + step.trim());
            run(step.trim().split(" ", 2));
            settle(1);
            show();
        }
    }

    /**
     * Takes each line written to the steps file as one step, waiting as long as it takes for the
     * next line while the app runs on, until the app ends or a line is "end".
     */
    private void follow(Path file) {
        System.out.println("\n(the next steps are the lines added to " + file.toAbsolutePath() + "; \"end\" ends the run)");
        int taken = 0;
        while (!ended) {
            String text;
            try {
                text = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int lineEnd = text.indexOf('\n', taken);
            if (lineEnd < 0) {
                tick();
                continue;
            }
            String step = text.substring(taken, lineEnd).trim();
            taken = lineEnd + 1;
            if (step.equals("end")) {
                System.out.println("== the run has ended ==");
                return;
            }
            take(step);
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    private void run(String[] step) {
        String arg = step.length > 1 ? step[1] : "";
        switch (step[0]) {
            case "type": {
                String[] parts = arg.split(" ", 2);
                ((TextView) view(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "click":
                view(arg).performClick();
                break;
            case "item": {
                String[] parts = arg.split(" ");
                int n = Integer.parseInt(parts[1]);
                AdapterView<?> list = (AdapterView<?>) view(parts[0]);
                await("item " + n + " of " + parts[0], () -> list.getAdapter() != null && list.getAdapter().getCount() > n ? list : null);
                if (list instanceof AbsSpinner) {
                    list.setSelection(n);
                } else {
                    tapItem(list, n);
                }
                break;
            }
            case "menu":
                chooseFromContextMenu(arg);
                break;
            case "tab":
                ((TabHost) view("tabhost")).setCurrentTab(Integer.parseInt(arg));
                break;
            case "back":
                if (gl != null && current() instanceof AndroidApplication) {
                    gl.key(android.view.KeyEvent.KEYCODE_BACK);
                } else if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                settle(Double.parseDouble(arg));
                break;
            case "alarm": {
                // the system hands the due alarm's intent to the receiver it names
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
                Intent intent = shadowOf(await("an alarm the app scheduled", alarms::peekNextScheduledAlarm).operation).getSavedIntent();
                try {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                            .onReceive(context(), intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError("cannot deliver the alarm " + intent, e);
                }
                break;
            }
            case "launch":
                launch();
                break;
            case "frames":
                await("game screen", () -> current() instanceof AndroidApplication ? gl : null).frame(Float.parseFloat(arg));
                break;
            case "press":
                tap(stage(), await("button " + arg, () -> find(stage().getRoot(), arg)));
                break;
            case "move": {
                String[] squares = arg.split(" ");
                drag(stage(), centre(actor("Rack " + squares[0])), centre(actor("Board " + squares[1])));
                break;
            }
            case "swipe": {
                String[] tiles = arg.split(" ");
                drag(stage(), centre(solveTile(tiles[0])), centre(solveTile(tiles[1])));
                break;
            }
            default:
                System.out.println("unknown step " + step[0]);
        }
    }

    /** Waits until the supplier finds what the step needs, letting the app run meanwhile. */
    private <T> T await(String what, Supplier<T> find) {
        long end = System.currentTimeMillis() + STEP_WAIT_MILLIS;
        while (true) {
            T found = ended ? null : find.get();
            if (found != null) {
                return found;
            }
            if (ended || System.currentTimeMillis() > end) {
                StringBuilder below = new StringBuilder();
                screens.forEach(screen -> below.append(' ').append(screen.get().getClass().getSimpleName()));
                throw new AssertionError("no " + what + " on " + (ended ? "the ended app" : current().getClass().getSimpleName())
                        + " (the screens from the top:" + below + ")");
            }
            tick();
        }
    }

    /**
     * The view with that id or that button text (or the first of several, "a|b", to show) on the
     * dialog showing, which alone takes taps while it shows, else on the screen on top unless it
     * is closing.
     */
    private View view(String names) {
        return await("view " + names, () -> {
            View root = dialog() != null ? dialog().getWindow().getDecorView() : current().isFinishing() ? null : current().getWindow().getDecorView();
            for (String name : names.split("\\|")) {
                int id = context().getResources().getIdentifier(name, "id", context().getPackageName());
                View view = root == null ? null : id != 0 ? root.findViewById(id) : first(root, v -> v instanceof Button && ((Button) v).getText().toString().equals(name));
                if (view != null && view.isShown()) {
                    return view;
                }
            }
            return null;
        });
    }

    /** The first view shown, in the tree's order, that is what the step wants. */
    private static View first(View view, Predicate<View> wanted) {
        if (view.isShown() && wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The dialog showing on the screen on top, or null. A dialog belongs to the activity its
     * context wraps, or else (a context menu's) to the screen on top when it first showed.
     */
    private Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            dialogOwners.putIfAbsent(dialog, owner instanceof Activity ? (Activity) owner : current());
            if (dialog.isShowing() && dialogOwners.get(dialog) == current()) {
                top = dialog;
            }
        }
        return top;
    }

    /**
     * Opens the screen's context menu with a long press on the view that has one, unless a tap
     * already opened it, and chooses the item with that title.
     */
    private void chooseFromContextMenu(String title) {
        if (!(dialog() instanceof AlertDialog) || ((AlertDialog) dialog()).getListView() == null) {
            View owner = await("view with a context menu", () -> first(current().getWindow().getDecorView(),
                    v -> v.isLongClickable() && !(v instanceof EditText)));
            owner.performLongClick();
        }
        ListView items = await("context menu", () -> dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView() : null);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                tapItem(items, i);
                return;
            }
        }
        throw new AssertionError("no item " + title + " on the context menu");
    }

    private static void tapItem(AdapterView<?> list, int n) {
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
    }

    private static Vector2 centre(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    private Actor actor(String name) {
        return await(name, () -> current() instanceof AndroidApplication ? stage().getRoot().findActor(name) : null);
    }

    private Actor solveTile(String rowCol) {
        String[] rc = rowCol.split("\\.");
        Actor[] tiles = await("the Solve grid", () -> current().getClass().getSimpleName().equals("SolveLauncher") ? field(field(screen(), "world"), "tiles") : null);
        return tiles[Integer.parseInt(rc[0]) * 10 + Integer.parseInt(rc[1])];
    }

    private Object screen() {
        return ((com.badlogic.gdx.Game) ((AndroidApplication) current()).getApplicationListener()).getScreen();
    }

    private Stage stage() {
        Object world = field(screen(), "world");
        try {
            return (Stage) world.getClass().getMethod("getStage").invoke(world);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void settle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            tick();
        } while (!ended && System.currentTimeMillis() < end);
    }

    /**
     * Lets the app run for a moment: the main looper runs what is due as its clock follows the
     * wall clock, a started activity opens (or is printed when it lies outside the app), a
     * finished one closes and hands back its result, and a game screen draws a frame.
     */
    private void tick() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        dialog();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(context().getPackageName())) {
            open(next);
        } else if (next != null) {
            System.out.println("(the app starts outside itself: " + describe(next) + ")");
        } else if (current().isFinishing() && screens.size() > 1) {
            close();
        } else if (current().isFinishing()) {
            System.out.println("== the app has ended ==");
            ended = true;
        }
        if (gl != null && current() instanceof AndroidApplication) {
            gl.frame((now - clock) / 1000f);
        }
        clock = now;
        // like a device's main thread, wakes as soon as something is posted to it
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10);
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action ").append(intent.getAction());
        if (intent.getPackage() != null) {
            text.append(", package ").append(intent.getPackage());
        }
        if (intent.getData() != null) {
            text.append(", data ").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(", type ").append(intent.getType());
        }
        for (String extra : new String[] {Intent.EXTRA_TITLE, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            if (intent.getCharSequenceExtra(extra) != null) {
                text.append(", ").append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase()).append(" \"")
                        .append(intent.getCharSequenceExtra(extra)).append('"');
            }
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner == null ? text.toString() : text.append("; offers: ").append(describe(inner)).toString();
    }

    /** The home screen starts the launcher activity, the app's screens having been closed. */
    private void launch() {
        while (!screens.isEmpty()) {
            ActivityController<? extends Activity> screen = screens.pop();
            if (screen.get() instanceof AndroidApplication) {
                gl.whileRunning(() -> screen.pause().stop().destroy());
                gl = null;
            } else {
                screen.pause().stop().destroy();
            }
        }
        startedBy.clear();
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context(), CurrentGames.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(Robolectric.buildActivity(type, intent).setup());
            startedBy.push(intent);
            if (current() instanceof AndroidApplication) {
                gl = new GlThread((AndroidApplication) current(), 480, 800);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("cannot open " + intent);
        }
    }

    private void close() {
        ActivityController<? extends Activity> done = screens.pop();
        Intent request = startedBy.pop();
        ShadowActivity shadow = shadowOf(done.get());
        if (done.get() instanceof AndroidApplication) {
            gl.whileRunning(() -> done.pause().stop().destroy());
            gl = null;
        } else {
            done.pause().stop().destroy();
        }
        shadowOf(current()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        screens.peek().resume();
    }

    private void show() {
        if (ended) {
            return;
        }
        System.out.println("== " + current().getClass().getSimpleName() + " ==");
        if (current() instanceof AndroidApplication) {
            print(stage().getRoot(), "");
        } else {
            print(current().getWindow().getDecorView(), "");
        }
        if (dialog() != null) {
            System.out.println("-- dialog --");
            print(dialog().getWindow().getDecorView(), "  ");
        }
        StringBuilder notifications = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notifications.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (int i = 0; lines != null && i < lines.length; i++) {
                notifications.append("  ").append(lines[i]).append('\n');
            }
        }
        if (!notifications.toString().equals(notificationsShown)) {
            System.out.print(notifications.length() > 0 ? notifications : "no notifications\n");
            notificationsShown = notifications.toString();
        }
        if (lastBadge() != badgeShown) {
            badgeShown = lastBadge();
            System.out.println("launcher badge: " + badgeShown);
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " (" + context().getResources().getResourceEntryName(view.getId()) + ")" : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button: " : view instanceof EditText ? "field: " : "";
            System.out.println(indent + kind + ((TextView) view).getText() + id);
        } else if (view instanceof ImageView && view.isClickable() && !id.isEmpty()) {
            System.out.println(indent + "button:" + id);
        }
        if (view instanceof WebView) {
            printPage(shadowOf((WebView) view).getLastLoadedUrl(), indent);
        }
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "item " + i + id + ":");
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** The text of a page the app's WebView loaded from its assets. */
    private static void printPage(String url, String indent) {
        String assets = "file:///android_asset/";
        if (url == null || !url.startsWith(assets)) {
            System.out.println(indent + "page: " + url);
            return;
        }
        try (InputStream in = context().getAssets().open(url.substring(assets.length()))) {
            for (String line : Html.fromHtml(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<head>.*</head>", "")).toString().split("\n")) {
                if (!line.isBlank()) {
                    System.out.println(indent + "| " + line.trim());
                }
            }
        } catch (IOException e) {
            System.out.println(indent + "page: " + url + " (" + e + ")");
        }
    }

    private void print(Actor actor, String indent) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor == stage().getRoot() && current().getClass().getSimpleName().equals("SolveLauncher")) {
            Object[] tiles = field(field(screen(), "world"), "tiles");
            for (int row = 0; row < 10; row++) {
                StringBuilder line = new StringBuilder("Grid " + row + ":");
                for (int col = 0; col < 10; col++) {
                    line.append(' ').append(((com.galravan.mmw.solve.Tile) tiles[row * 10 + col]).getValue());
                }
                System.out.println(line);
            }
        }
        if (actor instanceof TextButton) {
            System.out.println(indent + "button: " + ((TextButton) actor).getText());
            return;
        }
        if (actor instanceof Label) {
            System.out.println(indent + ((Label) actor).getText());
        } else if (actor.getName() != null && actor.getName().matches("(Board|Rack) \\d\\.0")) {
            StringBuilder row = new StringBuilder(actor.getName().replace(".0", "") + ":");
            for (int col = 0; col < 10; col++) {
                GridSquare square = actor.getParent().findActor(actor.getName().replace(".0", "." + col));
                row.append(' ').append(square.getValue() == ' ' ? '.' : square.getValue());
            }
            System.out.println(indent + row);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                print(child, indent);
            }
        }
    }
}
