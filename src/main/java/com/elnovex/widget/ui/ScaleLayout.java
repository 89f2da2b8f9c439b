/*
 * Hosts a single child view at the position stored in its LayoutParams and draws it through a
 * combined matrix made of a view transform concatenated with an element transform. The two setters
 * keep that combined matrix and its inverse in sync. Touch points are mapped back through the
 * inverse before hit testing and forwarding, and invalidated regions are mapped forward through
 * the combined matrix. Only the child at index 0 is measured for placement, laid out, hit tested
 * or given touch events.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ScaleLayout extends ViewGroup {

    private static final Matrix IDENTITY = new Matrix();

    /**
     * Carries the child's untransformed top-left corner; the constructors that take attributes or
     * a source leave it at 0,0.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int mX;
        public int mY;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            mX = x;
            mY = y;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Child that accepted the last ACTION_DOWN; it receives the rest of the gesture until UP or
     * CANCEL clears it.
     */
    private View touchTarget;

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // The screen point is mapped through the inverse matrix into layout space; for example
        // (100,50) under an inverse scale of 0.5 becomes (50,25).
        final float[] p = touchPoint;
        p[0] = event.getX();
        p[1] = event.getY();
        inverseTransform.mapPoints(p);
        float x = p[0];
        float y = p[1];

        boolean dispatched = false;
        // A new gesture drops any old target and hit-tests child 0 in layout space; with the child
        // at left 10 and top 5, the point (50,25) becomes (40,20).
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchTarget != null)
                touchTarget = null;

            final View child = getChildAt(0);
            final float xc = x - child.getLeft();
            final float yc = y - child.getTop();
            boolean hit = xc >= 0 && yc >= 0
                    && xc < child.getWidth()
                    && yc < child.getHeight();
            if (hit) {
                event.setLocation(xc, yc);
                if (dispatched = child.dispatchTouchEvent(event))
                    touchTarget = child;
            }
        }

        final View target = touchTarget;
        // A DOWN that the child consumed returns here, and so does any event when no target is
        // set.
        if (dispatched || target == null) {
            return dispatched;
        }

        // UP and CANCEL clear the target before delivery, so the final event still reaches it but
        // the next gesture starts fresh.
        boolean finishing = action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;
        if (finishing)
            touchTarget = null;

        x -= target.getLeft();
        y -= target.getTop();
        event.setLocation(x, y);
        return target.dispatchTouchEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int sx = canvas.save();
        // Concatenating onto the saved canvas makes the child draw in transformed space; restoring
        // keeps the matrix from leaking into later drawing.
        canvas.concat(combinedTransform);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(sx);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int x = lp.mX;
            final int y = lp.mY;
            child.layout(x, y, x + child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this layout's own specs, but the layout sizes itself from
        // its minimum size and the specs alone, not from the child.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int minWidth = Math.max(0, getSuggestedMinimumWidth());
        final int minHeight = Math.max(0, getSuggestedMinimumHeight());

        int width = minWidth;
        int height = minHeight;
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private Matrix viewTransform = new Matrix();

    private Matrix elementTransform = new Matrix();

    private Matrix combinedTransform = new Matrix();

    private Matrix inverseTransform = new Matrix();

    private float[] touchPoint = new float[2];

    public void setElementTransform(Matrix matrix) {
        if (matrix == null)
            matrix = IDENTITY;

        // A null matrix is treated as identity; both derived matrices are rebuilt only when the
        // value actually changes.
        if (!elementTransform.equals(matrix)) {
            elementTransform.set(matrix);
            combinedTransform.setConcat(viewTransform, matrix);
            combinedTransform.invert(inverseTransform);
        }
    }

    public void setViewTransform(Matrix matrix) {
        if (!viewTransform.equals(matrix)) {
            viewTransform.set(matrix);
            // The view transform is the left operand, so it is applied after the element
            // transform.
            combinedTransform.setConcat(matrix, elementTransform);
            combinedTransform.invert(inverseTransform);
        }
    }

    private RectF dirtyRect = new RectF();

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // The dirty rect is shifted by the child offset in location and then mapped through the
        // combined matrix; for example (0,0,10,10) at (20,30) under scale 2 becomes (40,60,60,80).
        RectF d = dirtyRect;
        d.set(dirty);
        final int dx = location[0];
        final int dy = location[1];
        if (dx != 0 || dy != 0)
            d.offset(dx, dy);
        combinedTransform.mapRect(d);
        // Rounding outward keeps every partly covered pixel inside the integer rect.
        d.roundOut(dirty);
        // The offset is already applied, so zeroing it stops the superclass from shifting the rect
        // a second time.
        location[1] = location[0] = 0;
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams
            generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
