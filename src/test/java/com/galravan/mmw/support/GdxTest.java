package com.galravan.mmw.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galravan.mmw.android.DatabaseHandler;

import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.device.GlThread;

/**
 * Runs the libGDX game screens on a phone-sized screen, with the device stand-in playing the GL
 * thread, against a game in the local cache.
 */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class GdxTest extends AppTest {
    protected GlThread gl;

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases the actor near its left edge (a dialog may hide its right part). */
    protected void tap(Stage stage, Actor actor) {
        gl.frame(0.016f);
        Vector2 at = screen(stage, actor.localToStageCoordinates(new Vector2(Math.min(10, actor.getWidth() / 2), actor.getHeight() / 2)));
        gl.touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        gl.touch(MotionEvent.ACTION_UP, at.x, at.y);
    }

    /** Touches the stage point, drags to the other one (passing over each tile between) and lets go. */
    protected void drag(Stage stage, Vector2 from, Vector2 to) {
        Vector2 a = screen(stage, from);
        Vector2 b = screen(stage, to);
        int steps = Math.max(4, (int) (a.dst(b) / 16));
        gl.touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        for (int step = 1; step <= steps; step++) {
            gl.touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * step / steps, a.y + (b.y - a.y) * step / steps);
        }
        gl.touch(MotionEvent.ACTION_UP, b.x, b.y);
    }

    protected static Vector2 screen(Stage stage, Vector2 stagePoint) {
        return stage.stageToScreenCoordinates(new Vector2(stagePoint));
    }

    /** The visible button with that text, e.g. a dialog's "Yes". */
    protected static TextButton button(Stage stage, String text) {
        TextButton found = find(stage.getRoot(), text);
        if (found == null) {
            throw new AssertionError("no button " + text);
        }
        return found;
    }

    protected static TextButton find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text) && actor.isVisible()) {
                return (TextButton) actor;
            }
            if (actor instanceof Group) {
                TextButton inner = find((Group) actor, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** One value from the local cache the game screens write to. */
    protected static String cached(String sql, Object... args) {
        DatabaseHandler dbh = new DatabaseHandler(context());
        dbh.open();
        SQLiteDatabase db = dbh.getWritableDatabase();
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db.rawQuery(sql, values)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            dbh.close();
        }
    }
}
