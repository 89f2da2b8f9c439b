/*
 * Decides which touch and pen events reach the selection, and rewrites events against a writable
 * rectangle in document coordinates. eatEvent only reads flags, the tool type and the button
 * state. modifyEvent maps the screen point through the inverse of the renderer's view transform
 * and then rewrites the action. The only state kept between calls is whether the previous point
 * was outside, so events must arrive in stream order.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.penpanel.PenManager;
import com.elnovex.util.Helper;

public final class SelectionFilter {
    private boolean writable = true;
    private boolean editable = false;
    private RectF writableArea = new RectF();

    private Selection selection = null;
    private PointF eventPoint = new PointF();
    private Matrix inverseViewMatrix = new Matrix();
    
    private boolean wasOutside = false;
    private boolean writableAreaSet = false;
    public SelectionFilter(Selection selection) {
        this.selection = selection;
        // This is only a placeholder, because modifyEvent leaves events untouched until
        // setWritableArea sets writableAreaSet.
        writableArea.set(Float.MIN_VALUE, Float.MIN_VALUE,
                         Float.MAX_VALUE, Float.MAX_VALUE);
    }
    /**
     * Returns false when the filter is not writable, there is no SVG browser, the tool is unknown,
     * or a finger is used while the sub-mode is 0. Otherwise it returns false only for a DOWN
     * whose button state equals PenManager.SELECTION_STATUS on a filter that is not editable.
     */
    public boolean eatEvent(MotionEvent event) {
        int tool = event.getToolType(0);
        if (!writable || selection.svgCanvas.getSvgBrowser() == null 
                || tool == MotionEvent.TOOL_TYPE_UNKNOWN
                || (tool == MotionEvent.TOOL_TYPE_FINGER
                        && selection.mSelectionSubMode == 0)) {
            return false;
        }
        return editable
                ||  (event.getAction() != MotionEvent.ACTION_DOWN
                     || event.getButtonState() != PenManager.SELECTION_STATUS);
    }
    public void modifyEvent(MotionEvent event) {
        if (!writableAreaSet) {
            return;
        }
        PennableLayout pennableLayout = selection.svgCanvas.getPennableLayout();
                        
        // The fields are reused so that nothing is allocated for each event; invert writes the
        // inverse over the view transform in place.
        Matrix matrix = inverseViewMatrix;
        pennableLayout.getRenderer().getViewTransform(matrix);
        matrix.invert(matrix);
        
        PointF point = eventPoint;
        point.set(event.getX(), event.getY());
        Helper.transform(matrix, point, point);

        // For example, with area (0,0,100,100) a point mapped to (120,50) is outside.
        boolean outside = !writableArea.contains(point.x, point.y);
        int action = event.getAction();
        
        // 如果位置相对于区域的内外状态发生变化，则进行以下处理
        if (outside != wasOutside) {
            // With wasOutside false, a MOVE to (120,50) becomes UP, a further outside MOVE becomes
            // CANCEL, and a MOVE back to (50,50) becomes DOWN. A crossing on a non-MOVE action
            // still updates wasOutside and falls through to the cancel check.
            wasOutside = outside;
            if (action == MotionEvent.ACTION_MOVE) {
                if (outside) { // 如果之前的位置是在有效区域内，则将ACTION_MOVE转成
                               // ACTION_UP，从而将墨迹落下或完成选择。
                    event.setAction(MotionEvent.ACTION_UP);
                } else {
                    event.setAction(MotionEvent.ACTION_DOWN);
                }
                return;
            }
        }
        
        // 其他情况下，如果是在区域外，则将所有的Action更改为CANCEL，以丢弃事件。
        if (outside) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
    }
    public boolean isWritable() {
        return writable;
    }
    public void setWritable(boolean writable) {
        this.writable = writable;
    }
    public boolean isEditable() {
        return editable;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    /**
     * Returns the live rectangle, so editing it skips setting writableAreaSet.
     */
    public RectF getWritableArea() {
        return writableArea;
    }
    public void setWritableArea(RectF area) {
        // The coordinates are copied, so later changes to area do not affect the filter.
        setWritableArea(area.left, area.top, area.right, area.bottom);
    }
    public void setWritableArea(float left, float top, float right, float bottom) {
        writableArea.set(left, top, right, bottom);
        writableAreaSet = true;
    }
}
