/*
 * Turns MotionEvents into strokes held by a StrokesFactory. Down starts a stroke with moveTo and
 * move appends points with lineTo. Up or cancel finishes the stroke, reports the renderer to the
 * listener and to onResult, then rewinds the factory. While drawing, the factory's dirty rect
 * limits invalidation to the touched area, and mDirtyAll accumulates those areas so the whole
 * stroke region is repainted at the end. Subclasses can filter events with acceptEvent and react
 * through onInvalidate, onResult and onTracing, which do nothing here.
 */
package com.elnovex.epen.scrawl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.util.Clearable;

/**
 * Turns touch events into handwritten strokes.
 */
public class StrokeBoard implements Clearable, View.OnTouchListener {

    public interface OnResultListener {
        public void onResult(View target, StrokesRenderer strokes);
    }

    protected final StrokesFactory mFactory = new StrokesFactory();

    /**
     * Integer union of every region invalidated since the last down; emptied on up.
     */
    protected final Rect mDirtyAll = new Rect();
    /**
     * Reused buffer for the factory's dirty rect so each event avoids an allocation.
     */
    private final RectF mDirty = new RectF();

    private OnResultListener mOnResultListener;

    /**
     * Last point added to the stroke; handEvent measures distances from it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * The requested tip, which can differ from the factory's tip: 3 leaves the choice to each down
     * event.
     */
    private int mPentip = 0;
    private Bitmap mPen;
    /**
     * Only hides the in-progress stroke in draw; input is still recorded.
     */
    private boolean mHide = false;
    /**
     * When set, the listener also receives the partial renderer on down and on moves that are not
     * tip 2.
     */
    private boolean mTracing = false;
    /**
     * True between down and up; move ignores events and draw paints nothing while it is false.
     */
    private boolean mDrawing = false;
    private static final String TAG = "StrokeBoard";

    protected boolean acceptEvent(@SuppressWarnings("unused")
                                  MotionEvent ev) {
        return true;
    }

    public void clear() {
        mFactory.clear();
    }

    public void draw(Canvas canvas) {
        if (mDrawing && !mHide) {
            mFactory.draw(canvas);
        }
    }

    public final int getColor() {
        return mFactory.getColor();
    }

    public final Paint getPaint() {
        return mFactory.getPaint();
    }

    public final int getPentip() {
        return mPentip;
    }

    public final float getWidth() {
        return mFactory.getWidth();
    }

    /**
     * Used for tip 2: instead of every sample, it adds the single sample farthest, by squared
     * distance, from the last point. The current sample is checked first, and only a strictly
     * larger historical distance replaces it. Example: from (0,0), historical (3,4) scores 25 and
     * current (1,1) scores 2, so (3,4) is added.
     */
    protected void handEvent(MotionEvent event) {
        int total = event.getHistorySize();

        float max = distance(event.getX(), event.getY());
        float mx = event.getX();
        float my = event.getY();
        float p = event.getPressure();
        long t = event.getEventTime();
        for (int i = 0; i < total; ++i) {
            float tmp = distance(event.getHistoricalX(i), event.getHistoricalY(i));
            if (max < tmp) {
                max = tmp;
                mx = event.getHistoricalX(i);
                my = event.getHistoricalY(i);
                p = event.getHistoricalPressure(i);
                t = event.getHistoricalEventTime(i);
            }
        }

        mLastX = mx;
        mLastY = my;
        mFactory.lineTo(mx, my, p, t);
    }

    protected void onInvalidate(int left, int top, int right, int bottom) {

    }

    protected boolean onActionDown(View target, MotionEvent event) {
        // Tip 3 picks the tip per stroke from the first pointer's tool type: a finger gets tip 2
        // with the pen bitmap, any other tool gets tip 0.
        if (mPentip == 3) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                mFactory.setPentip(2, mPen);
            } else {
                mFactory.setPentip(0);
            }
        }

        mLastX = event.getX();
        mLastY = event.getY();

        mFactory.moveTo(mLastX, mLastY, event.getPressure(), event.getEventTime());

        if (mTracing) {
            onSendTracing(target, event);
        }

        mDrawing = true;

        // Seeds the accumulated region with the 1×1 pixel under the down point so even a dot gets
        // repainted on up.
        mDirtyAll.set((int) mLastX, (int) mLastY, (int) mLastX + 1, (int) mLastY + 1);

        invalidate(target, mFactory.getDirty(mDirty));

        return true;
    }

    /**
     * Truncates the edges and adds one to right and bottom to cover fractional pixels; a null
     * target or an empty rect does nothing, not even the hook.
     */
    protected void invalidate(View target, RectF dirty) {
        if (target != null && !dirty.isEmpty()) {
            int left = (int) dirty.left;
            int top = (int) dirty.top;
            int right = (int) dirty.right + 1;
            int bottom = (int) dirty.bottom + 1;
            mDirtyAll.union(left, top, right, bottom);

            target.invalidate(left, top, right, bottom);

            onInvalidate(left, top, right, bottom);
        }
    }

    protected boolean isDrawing() {
        return mDrawing;
    }

    public final boolean isHide() {
        return mHide;
    }

    public final boolean isTracing() {
        return mTracing;
    }

    protected boolean onActionMove(View target, MotionEvent event) {
        if (mDrawing) {
            // Tip 2 uses the reduced sampling in handEvent. Other tips add every historical sample
            // in order, then the current one, so no points are dropped.
            if (mFactory.getPentip() == 2) {
                handEvent(event);
            } else {
                int total = event.getHistorySize();

                for (int i = 0; i < total; i++) {
                    mFactory.lineTo(event.getHistoricalX(i),
                                    event.getHistoricalY(i),
                                    event.getHistoricalPressure(i),
                                    event.getHistoricalEventTime(i));
                }

                mFactory.lineTo(event.getX(), event.getY(), event.getPressure(), event.getEventTime());

                if (mTracing) {
                    onSendTracing(target, event);
                }
            }

            invalidate(target, mFactory.getDirty(mDirty));
        }

        return true;
    }

    protected boolean onActionUp(View target, MotionEvent event) {
        if (mDrawing) {
            // The final event is processed as a move so its point joins the stroke; cancel takes
            // this same path, so a cancelled stroke is still reported.
            onActionMove(target, event);
        }

        if (!mFactory.isEmpty()) {
            // Reports the stroke before rewinding the factory, then repaints the whole accumulated
            // area where the live stroke was drawn.
            onSendResult(target);
            mFactory.rewind();
            target.invalidate(mDirtyAll);
        }

        mDrawing = false;
        mDirtyAll.setEmpty();

        return true;
    }

    protected void onResult(@SuppressWarnings("unused") View target, @SuppressWarnings("unused") StrokesFactory factory) {

    }

    protected void onSendResult(View target) {
        // The listener is called before the subclass hook.
        if (mOnResultListener != null) {
            mOnResultListener.onResult(target, mFactory.getRenderer());
        }

        onResult(target, mFactory);
    }

    protected void onSendTracing(View target, MotionEvent event) {
        // Sends the current partial renderer while the stroke is still in progress.
        if (mOnResultListener != null) {
            mOnResultListener.onResult(target, mFactory.getRenderer());
        }

        onTracing(target, event, mFactory);
    }

    protected void onTracing(@SuppressWarnings("unused") View target, @SuppressWarnings("unused") MotionEvent event, @SuppressWarnings("unused") StrokesFactory factory) {

    }

    public boolean onTouch(View target, MotionEvent event) {
        if (!acceptEvent(event)) {
            return false;
        }

        // getAction is compared unmasked, so pointer down and up events for extra fingers, and any
        // other action, return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onActionDown(target, event);
            case MotionEvent.ACTION_MOVE:
                return onActionMove(target, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onActionUp(target, event);
        }

        return false;
    }

    public final void setColor(int color) {
        mFactory.setColor(color);
    }

    public void setHide(boolean hide) {
        mHide = hide;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        mOnResultListener = onResultListener;
    }

    public void setPentip(int pentip) {
        // Tip 2 takes the stored bitmap, tip 3 leaves the factory unchanged until the next down,
        // and any other tip goes straight to the factory.
        mPentip = pentip;
        if (pentip == 2) {
            mFactory.setPentip(2, mPen);
        } else if (pentip != 3) {
            mFactory.setPentip(pentip);
        }
    }

    public void setPentip(int pentip, Bitmap pen) {
        // The bitmap must be stored before setPentip runs, because tip 2 reads it there.
        mPen = pen;
        setPentip(pentip);
    }

    public void setTracing(boolean tracing) {
        mTracing = tracing;
    }

    public void setWidth(float width) {
        // Scales the width by a system property that defaults to 1; a non-numeric value makes
        // Float.valueOf throw NumberFormatException.
        float scale = Float.valueOf(SystemProperties.get("persist.ebenstroke.scale", "1"));
        mFactory.setWidth(width * scale);
    }

    protected void stopDrawing() {
        mDrawing = false;
    }

    /**
     * Squared distance, without a square root, because it is only used for comparison.
     */
    private float distance(float mx, float my) {
        float dx = mx - mLastX;
        float dy = my - mLastY;
        return dx * dx + dy * dy;
    }
}
