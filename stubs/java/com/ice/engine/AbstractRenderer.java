/*
 * Stand-in for com.ice.engine.AbstractRenderer (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). The GLSurfaceView renderer calls are handed on to onCreated, onChanged and onFrame.
 */
package com.ice.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onCreated(config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        onChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onFrame();
    }

    protected abstract void onCreated(EGLConfig config);

    protected abstract void onChanged(int width, int height);

    protected abstract void onFrame();
}
