// Stand-in for the device's EGL context (no GPU here): the same class without the native GL
// binding it would make. It replaces the framework class by coming before it on the class path.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
