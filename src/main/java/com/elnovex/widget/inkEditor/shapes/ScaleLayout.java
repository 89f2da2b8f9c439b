/*
 * Hosts a single child, the view at index 0, and shows it through a combined matrix in which the
 * element transform acts first and the view transform after it. Drawing concatenates that matrix,
 * child invalidation rectangles are mapped forward through it, and touch points are mapped back
 * through its inverse so the child receives its own coordinates. The two setters keep
 * combinedTransform and inverseTransform in step, and layout places the child at the x and y of
 * its own LayoutParams.
 */
package com.elnovex.widget.inkEditor.shapes;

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
    private static final Matrix IDENTITY_MATRIX = new Matrix();

    /**
     * Child that accepted the last ACTION_DOWN; it receives the rest of the gesture until UP or
     * CANCEL.
     */
    private View touchedChild;

    private Matrix viewTransform = new Matrix();
    private Matrix elementTransform = new Matrix();
    /**
     * viewTransform concatenated with elementTransform, so a point is moved by the element
     * transform first; inverseTransform, its inverse, maps touches back.
     */
    private Matrix combinedTransform = new Matrix();
    private Matrix inverseTransform = new Matrix();
    
    private float[] touchPoints = new float[2];
    private RectF tmpBounds = new RectF();
    
    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setViewTransform(Matrix matrix) {
        // Skips recomputation when nothing changed; if the product cannot be inverted,
        // Matrix.invert returns false and leaves inverseTransform at its previous value.
        if (viewTransform.equals(matrix)) {
            return;
        }
        
        viewTransform.set(matrix);
        combinedTransform.setConcat(matrix, elementTransform);
        combinedTransform.invert(inverseTransform);
    }
    
    public void setElementTransform(Matrix matrix) {
        // Null stands for the identity.
        if (matrix == null) {
            matrix = IDENTITY_MATRIX;
        }
        if (elementTransform.equals(matrix)) {
            return;
        }
        
        elementTransform.set(matrix);
        combinedTransform.setConcat(viewTransform, matrix);
        combinedTransform.invert(inverseTransform);
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // dirty arrives in child coordinates with the child's offset in location; the offset is
        // added and the rectangle mapped and rounded outward, e.g. dirty 0,0–10,10 at offset 5,5
        // under a 2× scale becomes 10,10–30,30.
        RectF r =  tmpBounds;
        r.set(dirty);
        r.offset(location[0], location[1]);
        combinedTransform.mapRect(r);
        r.roundOut(dirty);
        
        // The offset is already inside the rectangle, so location is zeroed to keep the parent
        // from adding it again.
        location[0] = location[1] = 0;
        return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        
        final float[] points = this.touchPoints;
        points[0] = ev.getX();
        points[1] = ev.getY();
        // Maps the touch back to untransformed layout space, e.g. under a 2× scale a touch at
        // 100,60 becomes 50,30.
        inverseTransform.mapPoints(points);
        
        final float x = points[0];
        final float y = points[1];
        
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchedChild != null) {
                touchedChild = null;
            }

            // Expects a child at index 0; a down inside its frame is relocated to child
            // coordinates and the child becomes the target only if it handles it.
            final View child = getChildAt(0);
            
            final float childX = x - child.getLeft();
            final float childY = y - child.getTop();
            
            if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()) {
                ev.setLocation(childX, childY);
                if (child.dispatchTouchEvent(ev)) {
                    touchedChild = child;
                    return true;
                }
            }
        }
        
        View child = touchedChild;
        if (child != null) {
            // Later events go to the target, and UP or CANCEL clears it after this last delivery;
            // with no target the event is not handled.
            final boolean cancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL; 
            if (cancel) {
                touchedChild = null;
            }

            // setLocation rewrites the caller's event in place.
            ev.setLocation(x - child.getLeft(), y - child.getTop());
            return child.dispatchTouchEvent(ev);
        }
        
        return false;
    }

    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        final int saveCount = canvas.save();
        
        // The transform applies only while this child is drawn.
        canvas.concat(combinedTransform);
        final boolean useMore = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return useMore;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // measure children
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Own size comes from the suggested minimum resolved against the specs, not from the
        // child's measured size.
        int widthSize = Math.max(0, getSuggestedMinimumWidth());
        int heightSize = Math.max(0, getSuggestedMinimumHeight());
        
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec),
                resolveSize(heightSize, heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final View child = getChildAt(0);
        
        if (child.getVisibility() == GONE) {
            return;
        }
        
        // The cast relies on checkLayoutParams rejecting other types, which are then converted
        // through generateLayoutParams.
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        
        final int x = lp.x;
        final int y = lp.y;
        
        // Placed at its LayoutParams x and y in pre-transform space, ignoring this view's own
        // edges.
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * x and y are the child's offset; the XML and copy constructors leave them at 0.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y; 
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
