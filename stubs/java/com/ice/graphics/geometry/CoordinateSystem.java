/*
 * Stand-in for com.ice.graphics.geometry.CoordinateSystem (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Holds a model matrix and, through SimpleGlobal, a view and a projection; the stand-in engine draws nothing with them.
 */
package com.ice.graphics.geometry;

import android.opengl.Matrix;

public class CoordinateSystem {
    private final float[] modelMatrix = new float[16];
    private SimpleGlobal global;

    public CoordinateSystem() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public float[] modelMatrix() {
        return modelMatrix;
    }

    public void setGlobal(SimpleGlobal global) {
        this.global = global;
    }

    /** Writes projection * view * model into result. */
    public void modelViewProjectMatrix(float[] result) {
        if (global == null) {
            System.arraycopy(modelMatrix, 0, result, 0, 16);
            return;
        }
        float[] viewModel = new float[16];
        Matrix.multiplyMM(viewModel, 0, global.view, 0, modelMatrix, 0);
        Matrix.multiplyMM(result, 0, global.projection, 0, viewModel, 0);
    }

    public static class SimpleGlobal {
        final float[] view = new float[16];
        final float[] projection = new float[16];

        public SimpleGlobal() {
            Matrix.setIdentityM(view, 0);
            Matrix.setIdentityM(projection, 0);
        }

        /** Eye on the z axis at distance z, looking at the origin. */
        public void eye(float z) {
            Matrix.setLookAtM(view, 0, 0, 0, z, 0, 0, 0, 0, 1, 0);
        }

        public void perspective(float fovy, float aspect, float zNear, float zFar) {
            Matrix.perspectiveM(projection, 0, fovy, aspect, zNear, zFar);
        }
    }
}
