package com.galravan.mmw.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.device.GlThread;

/**
 * Starts the app: both stand-in servers on loopback, then the launcher CurrentGames under
 * Robolectric, printing what each screen shows. The steps in the system property mmw.steps
 * (separated by ";") go on from there, for example
 * "type screenid_field ann; type password_field secret1; type confirm_password_field secret1; click ok_button".
 * Steps: type ID TEXT, click ID (a button or a game row), tab N, back, wait SECONDS; on the Build
 * screen: frames SECONDS, press TEXT (a button), move R.C R.C (a rack square's tile onto a board
 * square); on the Solve screen: swipe R.C R.C (from one grid tile to another). Another player,
 * bob, is registered on the game server first, so that there is an opponent to play.
 */
public class AppStart extends GdxTest {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> startedBy = new ArrayDeque<>();

    @Test
    public void start() {
        registerOnServer("bob", "secret2");
        screens.push(Robolectric.buildActivity(CurrentGames.class).setup());
        startedBy.push(new Intent());
        show();
        settle(2);
        show();
        for (String step : System.getProperty("mmw.steps", "").split(";")) {
            if (!step.isBlank()) {
                System.out.println("\n> " + step.trim());
                run(step.trim().split(" ", 2));
                settle(1);
                show();
            }
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    private View view(String idName) {
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        return current().findViewById(id);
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
            case "row":
                view(arg).performClick();
                break;
            case "tab":
                ((TabHost) view("tabhost")).setCurrentTab(Integer.parseInt(arg));
                break;
            case "back":
                if (gl != null && current() instanceof AndroidApplication) {
                    gl.key(android.view.KeyEvent.KEYCODE_BACK);
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                settle(Double.parseDouble(arg));
                break;
            case "frames":
                gl.frame(Float.parseFloat(arg));
                break;
            case "press":
                tap(stage(), button(stage(), arg));
                break;
            case "move": {
                String[] squares = arg.split(" ");
                drag(stage(), centre(stage().getRoot().findActor("Rack " + squares[0])),
                        centre(stage().getRoot().findActor("Board " + squares[1])));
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

    private static Vector2 centre(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    private Actor solveTile(String rowCol) {
        String[] rc = rowCol.split("\\.");
        Actor[] tiles = field(field(((com.badlogic.gdx.Game) ((AndroidApplication) current()).getApplicationListener()).getScreen(), "world"), "tiles");
        return tiles[Integer.parseInt(rc[0]) * 10 + Integer.parseInt(rc[1])];
    }

    private Stage stage() {
        Object screen = ((com.badlogic.gdx.Game) ((AndroidApplication) current()).getApplicationListener()).getScreen();
        Object world = field(screen, "world");
        try {
            return (Stage) world.getClass().getMethod("getStage").invoke(world);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work finish, opens what was started and returns from what finished. */
    private void settle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            waitFor("the main looper", () -> true);
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(context().getPackageName())) {
                open(next);
            } else if (current().isFinishing() && screens.size() > 1) {
                close();
            }
            if (gl != null && current() instanceof AndroidApplication) {
                gl.frame(0.05f);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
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
        System.out.println("== " + current().getClass().getSimpleName() + " ==");
        if (current() instanceof AndroidApplication) {
            print(stage().getRoot(), "");
        } else {
            print(current().getWindow().getDecorView(), "");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button: " : view instanceof EditText ? "field: " : "";
            String id = view.getId() > 0 ? " (" + context().getResources().getResourceEntryName(view.getId()) + ")" : "";
            System.out.println(indent + kind + ((TextView) view).getText() + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void print(Actor actor, String indent) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor == stage().getRoot() && current().getClass().getSimpleName().equals("SolveLauncher")) {
            Object[] tiles = field(field(((com.badlogic.gdx.Game) ((AndroidApplication) current()).getApplicationListener()).getScreen(), "world"), "tiles");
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
