// Stand-in for the device's OpenGL ES 2.0 (no GPU here): Robolectric's GLES20 shadow plus the
// IntBuffer forms libGDX calls, with shaders that compile, programs that link, and version and
// extension strings.
package standin.device;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20Device extends ShadowGLES20 {
    private static int names;

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        fill(n, textures);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    private static synchronized void fill(int n, IntBuffer names) {
        for (int i = 0; i < n; i++) {
            names.put(names.position() + i, ++ShadowGLES20Device.names);
        }
    }
}
