// Stand-in for the device's EGL entry point (no GPU here): getEGL() answers with the device
// stand-in's EGL, which offers one configuration. It replaces the framework class by coming
// before it on the class path.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import standin.device.DeviceEgl;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = DeviceEgl.create();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
