/*
 * Implements only the view side of the Renderer: one matrix mapping document coordinates to screen
 * coordinates, changed by set, move, rotate and scale. Every effective change calls each
 * registered Listener in the order it was added. Drawing, measuring and the object transform all
 * throw NotImplementedException. dispose drops the matrices and listeners, so it has to be the
 * last call on an instance.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.NotImplementedException;

import java.util.ArrayList;

/**
 * 
 * @internal
 */
public class RendererImpl implements Renderer {

    /**
     * Scratch buffer for copyScale, reused on each call instead of allocating nine floats each
     * time.
     */
    private final float[] matrixValues = new float[9];
    private  Matrix viewMatrix = new Matrix();
    /**
     * Cache for getScreen2DocTransform, recomputed from viewMatrix on every call.
     */
    private  Matrix inverseMatrix = new Matrix();
    private ArrayList<Listener> listeners;

    public interface Listener{
        void onTransformChanged();
    }

    public RendererImpl(){
        listeners = new ArrayList<Listener>();
    }

    public void draw(Canvas canvas, Stroke stroke) {
        throw new NotImplementedException();
    }

    public void draw(Canvas canvas, Strokes strokes){
        throw new NotImplementedException();

    }

    public void draw(Canvas canvas, Stroke stroke, DrawingAttributes attributes) {
        throw new NotImplementedException();
    }

    public void draw(Canvas canvas, Strokes strokes, DrawingAttributes attributes) {
        throw new NotImplementedException();
    }

    public RectF measure(Stroke stroke) {
        throw new NotImplementedException();
    }

    public RectF measure(Strokes strokes){
        throw new NotImplementedException();
    }

    public RectF measure(Stroke stroke, DrawingAttributes attributes) {
        throw new NotImplementedException();
    }

    public RectF measure(Strokes strokes, DrawingAttributes attributes) {
        throw new NotImplementedException();
    }

    public void getObjectTransform(Matrix matrix) {
        throw new NotImplementedException();
    }

    /**
     * Copies into the caller's matrix, so later edits to it do not affect the renderer.
     */
    public void getViewTransform(Matrix matrix) {
        matrix.set(viewMatrix);
    }

    public void setObjectTransform(Matrix matrix) {
        throw new NotImplementedException();
    }

    public void setViewTransform(Matrix matrix) {
        // An equal matrix is skipped, so listeners hear only real changes.
        if (!viewMatrix.equals(matrix)){
            viewMatrix.set(matrix);
            notifyTransformChanged();
        }
    }

    public void move(float dx, float dy) {
        // Post-translation moves in screen units after the existing mapping. For example, move(5,
        // 0) on a view scaled by 2 shifts the screen by 5 pixels, which is 2.5 document units.
        if (dx != 0 || dy != 0){
            viewMatrix.postTranslate(dx, dy);
            notifyTransformChanged();
        }
    }

    public void rotate(float degrees, float px, float py) {
        if (degrees != 0){
            viewMatrix.postRotate(degrees, px, py);
            notifyTransformChanged();
        }
    }

    public void scale(float sx, float sy) {
        scale(sx, sy, true);
    }

    /**
     * With pre true, the scale is applied before the existing transform, so it acts in document
     * units. With pre false the matrix is left unchanged, but listeners are still notified.
     */
    public void scale(float sx, float sy, boolean pre) {
        if (pre){
            viewMatrix.preScale(sx, sy);
        }
        notifyTransformChanged();
    }

    /**
     * Reads the raw diagonal entries, which equal the scale only when there is no rotation. For
     * example, scale 2 and then rotate 90 degrees leaves MSCALE_X near 0, not 2.
     */
    public void copyScale(PointF scale) {
        viewMatrix.getValues(matrixValues);
        scale.x = matrixValues[Matrix.MSCALE_X];
        scale.y = matrixValues[Matrix.MSCALE_Y];
    }

    /**
     * Returns the live matrix, so changes a caller makes through it do not notify listeners.
     */
    public Matrix getDoc2ScreenTransform() {
        return viewMatrix;
    }

    /**
     * The same object is returned each time. If viewMatrix cannot be inverted, Matrix.invert
     * returns false and leaves the previous contents in place.
     */
    public Matrix getScreen2DocTransform() {
        viewMatrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }

    public void dispose(){
        viewMatrix = null;
        inverseMatrix = null;
        listeners = null;
    }

    private void notifyTransformChanged(){
        // The listener list must not change during a callback, or the for-each loop throws
        // ConcurrentModificationException.
        for (Listener listener : listeners){
            listener.onTransformChanged();
        }
    }

}
