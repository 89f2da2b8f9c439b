/*
 * Exposes a ScrawlBoard as a Drawable and a View touch listener, forwarding almost every call to
 * the one board it owns. Calls that change stored content or its transform also call
 * invalidateSelf so the host redraws; pen settings only affect later strokes and do not. The
 * board's listener is an inner forwarder to the listener kept here, so replacing that listener
 * never touches the board. setSizeChanged sizes the board caches and sets the drawable bounds to
 * match.
 */
package com.elnovex.epen.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesRenderer;

public class ScrawlDrawable extends Drawable implements Scrawl, View.OnTouchListener {
    public static final float DEFAULT_PRECISION = 0.25f;

    /**
     * Default stroke width.
     */
    public static final float DEFAULT_STROKE_WIDTH = 3.0f;

    /**
     * Default eraser width.
     */
    public static final float DEFAULT_ERASER_WIDTH = 10.0f;

    public static Bitmap getDefaultHandPen(Context context) {
        return ScrawlBoard.getDefaultHandPen(context);
    }

    private final ScrawlBoard mScrawlBoard;

    private HandwritingEventListener mListener;

    public ScrawlDrawable(Context context, boolean eraserEnabled, int cacheFlags) {
        mScrawlBoard = new ScrawlBoard(eraserEnabled, cacheFlags);
        // Each board hook is routed through this drawable's dispatch methods, which read mListener
        // at call time.
        mScrawlBoard.setHandwritingEventListener(new HandwritingEventListener() {
            public int onStrokeStart(MotionEvent event) {
                return dispatchStrokeStart(event);
            }

            public int onStrokeEnd(StrokesRenderer renderer) {
                return dispatchStrokeEnd(renderer);
            }

            public int onPenMove(MotionEvent event) {
                return dispatchPenMove(event);
            }
        });
    }

    /**
     * @see Scrawl#addStrokes(StrokesRenderer[])
     */
    public void addStrokes(StrokesRenderer[] renderers) {
        mScrawlBoard.addStrokes(renderers);
        invalidateSelf();
    }

    /**
     * Clears the whole board.
     */
    public void clear() {
        mScrawlBoard.clear();
        invalidateSelf();
    }

    /**
     * Get the bounding rectangle of all data.
     * 
     * @param outRect This function will fill this rectangle with the bounds
     *            data
     * @return the <code>outRect</code> parameter
     */
    public RectF computeBounds(RectF outRect, boolean clipToCanvas) {
        return mScrawlBoard.computeBounds(outRect, clipToCanvas);
    }

    /**
     * With no listener these return 0, which the board treats as pentip mode 0, no tracing and not
     * consumed.
     */
    protected int dispatchPenMove(MotionEvent event) {
        return mListener == null ? 0 : mListener.onPenMove(event);
    }

    protected int dispatchStrokeEnd(StrokesRenderer renderer) {
        return mListener == null ? 0 : mListener.onStrokeEnd(renderer);
    }

    protected int dispatchStrokeStart(MotionEvent event) {
        return mListener == null ? 0 : mListener.onStrokeStart(event);
    }

    /**
     * @see com.elnovex.util.Disposable#dispose()
     */
    @Override
    public void dispose() {
        mScrawlBoard.dispose();
    }

    @Override
    public void draw(Canvas canvas) {
        mScrawlBoard.draw(canvas);
    }

    /**
     * @see Scrawl#getAllStrokes()
     */
    public StrokesRenderer[] getAllStrokes() {
        return mScrawlBoard.getAllStrokes();
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#getColor()
     */
    @Override
    public final int getColor() {
        return mScrawlBoard.getColor();
    }

    public final int getContentMode() {
        return mScrawlBoard.getContentMode();
    }

    public final Matrix getContentTransform() {
        return mScrawlBoard.getTransform();
    }

    public Drawable getDrawable() {
        return this;
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#getEraserWidth()
     */
    @Override
    public final float getEraserWidth() {
        return mScrawlBoard.getEraserWidth();
    }

    /**
     * @see com.elnovex.epen.scrawl.Scrawl#getHandwritingEventListener()
     */
    @Override
    public final HandwritingEventListener getHandwritingEventListener() {
        return mListener;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * @see com.elnovex.epen.scrawl.Pentip#getPentip()
     */
    @Override
    public final int getPentip() {
        return mScrawlBoard.getPentip();
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#getStrokeWidth()
     */
    @Override
    public final float getStrokeWidth() {
        return mScrawlBoard.getStrokeWidth();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The board uses the given view for invalidation while drawing and erasing.
        return mScrawlBoard.onTouch(v, event);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go to the board's paint rather than to any state held here.
        mScrawlBoard.getPaint().setAlpha(alpha);
    }

    public void setAutoSelect() {
        // With pentip 3, the board also accepts finger input, not only stylus and eraser tools.
        mScrawlBoard.setPentip(3);
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#setColor(int)
     */
    @Override
    public final void setColor(int color) {
        mScrawlBoard.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mScrawlBoard.getPaint().setColorFilter(colorFilter);
    }

    public void setContentMode(int contentMode) {
        mScrawlBoard.setContentMode(contentMode);
        invalidateSelf();
    }

    public void setContentTransform(Matrix matrix) {
        mScrawlBoard.setTransform(matrix);
        invalidateSelf();
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#setEraserWidth(float)
     */
    @Override
    public void setEraserWidth(float width) {
        mScrawlBoard.setEraserWidth(width);
    }

    @Override
    public final void setHandwritingEventListener(HandwritingEventListener listener) {
        mListener = listener;
    }

    /**
     * @see com.elnovex.epen.scrawl.Pentip#setPentip(int, android.graphics.Bitmap)
     */
    @Override
    public final void setPentip(int id, Bitmap handpenSource) {
        mScrawlBoard.setPentip(id, handpenSource);
    }

    /**
     * @see com.elnovex.epen.scrawl.Pentip#setPentip(int)
     */
    @Override
    public final void setPentip(int id) {
        mScrawlBoard.setPentip(id);
    }

    public void setSizeChanged(int width, int height) {
        // The board must be sized first so its caches exist; the bounds then match the board at
        // the origin.
        mScrawlBoard.setSizeChanged(width, height);
        setBounds(0, 0, width, height);
    }

    /**
     * @see com.elnovex.epen.scrawl.Stroke#setStrokeWidth(float)
     */
    @Override
    public void setStrokeWidth(float width) {
        mScrawlBoard.setStrokeWidth(width);
    }

    public final int stopCurrentStroke() {
        // Ends the stroke in progress without storing it here; the board always returns 0.
        return mScrawlBoard.stopCurrentStroke();
    }

    public void addStrokes(StrokesRenderer[] renderers, RectF canvasRect) {
        // The segment is fitted into the board by content mode before it is added.
        mScrawlBoard.addStrokes(renderers, canvasRect);
        invalidateSelf();
    }

    public void addStrokes(StrokesRenderer[] renderers, Matrix contentMatrix) {
        // The matrix is applied as the board's addStrokes describes and may be changed in place.
        mScrawlBoard.addStrokes(renderers, contentMatrix);
        invalidateSelf();
    }
}
