// Stand-in for the device's GL thread (no GPU and no surface here): plays the renderer
// callbacks of a libGDX activity's graphics (surface created and changed, then frames), and
// hands touches and keys to its view, which reach the game at the next frame.
package standin.device;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class GlThread {
    private final AndroidGraphics graphics;
    private final GL10 gl = DeviceEgl.gl10();
    private final View view;

    /** Creates the surface at the given size, which runs the game's create() and resize(). */
    public GlThread(AndroidApplication app, int width, int height) {
        graphics = (AndroidGraphics) app.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, DeviceEgl.CONFIG);
        graphics.onSurfaceChanged(gl, width, height);
    }

    /** One frame, as long after the last one as the wall clock says. */
    public void frame() {
        graphics.onDrawFrame(gl);
    }

    /** One frame that the game sees as coming the given number of seconds after the last. */
    public void frame(float seconds) {
        try {
            Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            last.setAccessible(true);
            last.setLong(graphics, System.nanoTime() - (long) (seconds * 1e9));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        frame();
    }

    /** A touch at view pixel (x, y), e.g. MotionEvent.ACTION_DOWN, then a frame to deliver it. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame(0.016f);
    }

    /** A press and release of the key, then a frame to deliver them. */
    public void key(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame(0.016f);
    }

    /**
     * Runs the activity's step that waits for the GL thread (pause, destroy) while frames go on
     * in the background, as the device's GL thread would.
     */
    public void whileRunning(Runnable step) {
        final AtomicBoolean done = new AtomicBoolean();
        Thread frames = new Thread(() -> {
            while (!done.get()) {
                frame();
                SystemClock.sleep(5);
            }
        });
        frames.start();
        try {
            step.run();
        } finally {
            done.set(true);
            try {
                frames.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
