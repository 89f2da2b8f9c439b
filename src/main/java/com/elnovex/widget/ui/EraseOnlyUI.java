/*
 * Turns touch input into an eraser that deletes the stroke nodes it crosses. It acts only while
 * the view is in erase mode or the first pointer is an eraser tool. Down, move and up events build
 * a path in view coordinates, and each time the path grows, findIntersectingNodes widens it into a
 * filled outline, turns that into a clip region (shifted for very tall views) and asks the
 * Selection for matching nodes. Hits are removed through an undoable delete action on the Editable
 * found in onLoad, and the path then restarts at the last point. onLoad must run before touches
 * arrive, because selection and editable are set there and cleared in onUnload.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;

/**
 * 只支持擦除的UI：接收触摸事件，沿橡皮路径删除与之相交的笔划节点。
 * 在橡皮模式下或使用橡皮工具时生效。
 */
public class EraseOnlyUI extends UI.AbstractUI {

    /**
     * 橡皮笔划的默认粗细
     */
    private static final int eraserStrokeWidth = 5;

    /**
     * 可以被擦除的类型
     */
    private static final Class<?>[] eraseTargetTypes = new Class<?>[] {
        StrokesNode.class,
    };

    /**
     *路径对象
     */
    private Path eraserPath = new Path();

    /**
     * 画笔对象
     */
    private Paint eraserPaint = new Paint();

    /**
    * 上一个点
    */
    private PointF lastPoint;

    /**
    * 选择器
    */
    private Selection selection;

    /**  
     * 剪辑区域对象  
     */
    private Region clipRegion;

    /**  
     * 路径边界对象  
     */
    private RectF pathBounds;

    /**  
     * 填充的路径对象  
     */
    private Path fillPath;
 
    /**  
     * 路径长方形边界对象  
     */
    private Rect pathRect;

    /**
    * 变换对象
    */
    private Matrix viewTransform;

    /**  
     * 缩放对象  
     */
    private Matrix scaleMatrix;

    /**
     * 移动阈值，小于该距离的移动不延长路径
     */
    private static final float moveThreshold = 3;

    /**
     * 可编辑接口
     */
    private Editable editable;

    /**
     * 构造方法
     */
    public EraseOnlyUI() {
        // A stroke style with width 5 lets getFillPath turn the thin eraser line into an outline 5
        // pixels wide, and that outline is what gets hit-tested.
        eraserPaint.setStrokeWidth(eraserStrokeWidth);
        eraserPaint.setStyle(Paint.Style.STROKE);

        // These scratch objects are reused by findIntersectingNodes and adjustBoundsForViewport on
        // every move instead of being created per event.
        lastPoint = new PointF();
        clipRegion = new Region();
        pathBounds = new RectF();
        fillPath = new Path();
        pathRect = new Rect();

        viewTransform = new Matrix();
        scaleMatrix = new Matrix();
    }

    /**
     * 加载方法：加载一个ink view
     */
    @Override
    public void onLoad(InkView view) {
        super.onLoad(view);
        // findIntersectingNodes uses this selection for both the coarse search and the exact
        // intersection test.
        this.selection = view.getInkEditor().getInkRenderer().getSelection();
        NodeSequence sequence = view.getInkData().getNodeSequence();
        // If the node sequence is not Editable, editable stays null and is passed as null to
        // createDeleteAction.
        if (sequence instanceof Editable) {
            this.editable = (Editable) sequence;
        }
    }

    /**
     * 适合的手势触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves non-erase events to other handlers, while every erase event is
        // consumed.
        if (isEraseGesture(ev) == false) {
            return false;
        }

        handleEraseEvent(ev);

        return true;
    }

    /**
     * 卸载方法
     */
    @Override
    public void onUnload() {
        // Both references are dropped before the base unload, so touches must not be handled again
        // until the next onLoad.
        selection = null;
        editable = null;

        super.onUnload();
    }

    @Override
    public void endEdit() {
    }

    // Private methods.
    protected boolean isEraseGesture(MotionEvent ev) {
        // Erase mode wins over the tool type; otherwise only the tool of pointer 0 is checked.
        if (getInkView().isEarseMode())
            return true;

        return (ev.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER);
    }

    private NodeSequence findIntersectingNodes(Path eraserPath) {
        // Get region.
        eraserPaint.getFillPath(eraserPath, fillPath);
        // Exact bounds (true) are rounded outward so the integer rect fully covers the float
        // outline.
        fillPath.computeBounds(pathBounds, true);
        pathBounds.roundOut(pathRect);

        // Adjust bounds in big InkView.
        int top = pathRect.top;
        // adjustBoundsForViewport may shift pathRect vertically and also reloads viewTransform.
        // Saving top first lets the applied shift be recovered as pathRect.top - top.
        adjustBoundsForViewport(pathRect);

        // This rect becomes the clip that setPath intersects the outline with.
        clipRegion.set(pathRect);

        if (scaleMatrix != null) {
            // fillPath is in view coordinates like the clip rect, so it is shifted by the same
            // offset the big-view adjustment gave the clip rect (none otherwise).
            scaleMatrix.setTranslate(0, pathRect.top - top);
            // The outline moves by the same vertical shift as the rect. With the example in
            // adjustBoundsForViewport, a top of 30100 moved to 4100 gives a translate of -26000.
            fillPath.transform(scaleMatrix);
        }
        // setPath with a clip makes the region the filled outline limited to pathRect.
        clipRegion.setPath(fillPath, clipRegion);

        // Candidates come from the float pathBounds, and each candidate must pass the filter below
        // before it is returned.
        return selection.getIntersectingNodes(pathBounds, new Selection.Filter() {
            @Override
            public boolean onSelect(GraphicsNode node) {
                // Match type
                boolean matched = false;
                // Only instances of a class in eraseTargetTypes, currently just StrokesNode, can
                // be erased.
                for (Class<?> cls : eraseTargetTypes) {
                    if (cls.isInstance(node)) {
                        matched = true;
                        break;
                    }
                }

                if (matched == false) {
                    return false;
                }

                // viewTransform holds the renderer's view transform, or a pure vertical
                // translation when the big-view branch replaced it.
                return selection.isNodeIntersecting(node, clipRegion, viewTransform);
            }            
        });
    }

    private void handleEraseEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        Path epath = eraserPath;
        // getAction is not masked, so multi-pointer actions fall through to the default case and
        // are ignored.
        int action = ev.getAction();
        boolean dirty = false;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            {
                // DOWN starts a new subpath and sets the anchor that extendErasePath measures
                // moves from.
                epath.moveTo(x, y);
                lastPoint.set(x, y);
                break;
            }

        case MotionEvent.ACTION_MOVE:
            {
                // Samples batched into one MOVE event are replayed in order, so the path follows
                // every point and not only the newest one.
                int histSize = ev.getHistorySize();
                for (int i = 0; i < histSize; i++) {
                    dirty |= extendErasePath(ev.getHistoricalX(i), ev.getHistoricalY(i));
                }
                dirty |= extendErasePath(x, y);

                // The search runs only when at least one sample actually extended the path.
                if (dirty) {
                    // Delete actions.
                    NodeSequence nodes = findIntersectingNodes(eraserPath);
                    int length = nodes.length();
                    // After a deletion the path is cut back to the last point. With no hit, the
                    // path keeps growing, so later searches still cover the whole stroke since the
                    // last deletion.
                    if (length > 0) {
                        doAndAddAction(ActionHelper.createDeleteAction(editable, nodes));

                        epath.rewind();
                        epath.moveTo(lastPoint.x, lastPoint.y);
                    }
                }
                break;
            }

        case MotionEvent.ACTION_UP:
            {
                // UP only discards the path; nothing is erased on release itself.
                epath.rewind();
                break;
            }

        default:
            break;
        }
    }

    /**
     * Returns true when the path was extended. For example, from lastPoint (10,10), a sample at
     * (12,11) is inside ±3 on both axes and is ignored, leaving lastPoint unchanged so small moves
     * add up. A later sample at (13,10) has dx = 3, which is not below the threshold, so it
     * extends the path.
     */
    private boolean extendErasePath(float x, float y) {
        float dx = x - lastPoint.x;
        float dy = y - lastPoint.y;
        if (dx < moveThreshold && dx > -moveThreshold && dy < moveThreshold && dy > -moveThreshold) {
            return false;
        }

        eraserPath.lineTo(x, y);
        lastPoint.set(x, y);

        return true;
    }

    /**
     * Always loads the renderer's view transform into viewTransform, and only when the visible
     * bottom reaches 32767 shifts the bounds and replaces that transform.
     */
    private void adjustBoundsForViewport(Rect bounds) {
        Rect visibleRect = new Rect();
        getInkView().getLocalVisibleRect(visibleRect);
        getInkView().getInkEditor().getInkRenderer().getViewTransform(viewTransform);

        // Big Huge InkView Hack.
        if (visibleRect.bottom >= 32767) {
            int adj = 3000;
            int top = visibleRect.top;
            int bottom = visibleRect.bottom;
            // For example, with visible top 30000 and bottom 33767, offset = 30000 - 1000 - 3000 =
            // 26000, so a rect top of 30100 becomes 4100.
            int offset = top - (bottom - 32767) - adj;
            if (viewTransform != null) {
                // setTranslate resets the matrix, so the renderer transform loaded above is
                // replaced by this translation only.
                viewTransform.setTranslate(0, -offset);
            }
            bounds.bottom -= offset;
            bounds.top -= offset;
        }
    }

}
