// Stand-in for the device's EGL and OpenGL ES (no GPU here): an EGL10 that offers one
// RGBA8888 configuration with depth and stencil, and a GL10 that reports OpenGL ES 2.0. Every
// other call succeeds and does nothing.
package standin.device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class DeviceEgl {
    public static final EGLConfig CONFIG = new EGLConfig() {
    };
    static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    static final EGLSurface SURFACE = new EGLSurface() {
    };

    public static EGL10 create() {
        return (EGL10) Proxy.newProxyInstance(DeviceEgl.class.getClassLoader(), new Class[] {EGL10.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "eglChooseConfig":
                    // Unlike a real EGL, the requested attributes are ignored: one configuration
                    // is always reported as the match, whatever was asked for.
                    if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) {
                        ((EGLConfig[]) args[2])[0] = CONFIG;
                    }
                    ((int[]) args[4])[0] = 1;
                    return true;
                case "eglGetConfigAttrib":
                    ((int[]) args[3])[0] = attribute((Integer) args[2]);
                    return true;
                case "eglGetDisplay":
                case "eglGetCurrentDisplay":
                    return DISPLAY;
                case "eglGetCurrentSurface":
                case "eglCreateWindowSurface":
                    return SURFACE;
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
                case "eglQueryString":
                    return "";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "device EGL";
                default:
                    // Calls not listed, such as eglCreateContext, give null here, where a real EGL
                    // returns a context object or EGL_NO_CONTEXT; calls that return a boolean
                    // report success.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });
    }

    static int attribute(int name) {
        switch (name) {
            case EGL10.EGL_RED_SIZE:
            case EGL10.EGL_GREEN_SIZE:
            case EGL10.EGL_BLUE_SIZE:
            case EGL10.EGL_ALPHA_SIZE:
            case EGL10.EGL_STENCIL_SIZE:
                return 8;
            case EGL10.EGL_DEPTH_SIZE:
                return 16;
            default:
                return 0;
        }
    }

    /** The GL10 handed to the renderer callbacks. */
    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(DeviceEgl.class.getClassLoader(), new Class[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGetString")) {
                return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "device";
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) {
                return 0;
            }
            return type == boolean.class ? Boolean.FALSE : null;
        });
    }
}
