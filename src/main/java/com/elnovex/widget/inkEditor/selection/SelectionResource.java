/*
 * Builds the sets of handle items shown around selected graphics nodes, and a table of handle
 * drawables. For one node, a DefaultActionPainter set up from the node's primitive bounds, its
 * transform, a handle size and the canvas view matrix gives the corner points. Each corner item is
 * initialized at its point, and a further item with arguments 9 and 6 shares the painter without a
 * point. For several nodes, SVGSelectionItem objects are placed at the corners of the given
 * rectangle, and the extra item takes the whole rectangle as bounds.
 */
package com.elnovex.widget.inkEditor.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;

import java.util.HashMap;
import java.util.HashSet;

public class SelectionResource {
    /**
     * Text box handles use this size as is; other single-node handles use it minus 3, giving 5.
     */
    private static final int HANDLE_SIZE = 8;

    /**
     * Left null until the first getHandleDrawables call fills it; later calls return the same map.
     */
    private HashMap<Integer, Drawable> handleDrawables;

    Drawable loadDrawable(Resources res, int id, int realSize) {
        return res.getDrawable(id);
    }

    HashMap<Integer, Drawable> getHandleDrawables(Context context) {
        if (handleDrawables == null) {
            handleDrawables = new HashMap<Integer, Drawable>();
            // Keys pair a value of 7 or 8 with a position; for example makeKey(8, 7) gives 8 << 8
            // | 7 = 2055 and makeKey(7, 7) gives 1799, so each pair gets its own entry.
            handleDrawables.put(makeKey(7, 7), Res.northwest_up);
            handleDrawables.put(makeKey(8, 7), Res.northwest_down);
            handleDrawables.put(makeKey(7, 5), Res.southeast_up);
            handleDrawables.put(makeKey(8, 5), Res.southeast_down);
            handleDrawables.put(makeKey(7, 6), Res.southwest_up);
            handleDrawables.put(makeKey(8, 6), Res.southwest_down);
            handleDrawables.put(makeKey(8, 4), Res.northeast_down);
            handleDrawables.put(makeKey(7, 4), Res.northeast_up);
        }
        return handleDrawables;
    }

    /**
     * Makes three corner items, leaving out the one at the left-bottom point, and uses the full
     * handle size.
     */
    public HashSet<SelectionItem> getTextBoxSelectionItems(InkCanvas canvas, GraphicsNode node, RectF rect) {
        HashSet<SelectionItem> set = new HashSet<SelectionItem>();
        float itemSize = HANDLE_SIZE;
        DefaultActionPainter actionPainter = new DefaultActionPainter(node);
        actionPainter.init(node.getPrimitiveBounds(), node.getTransform(), (int)itemSize);

        actionPainter.setViewTransform(canvas.mViewMatrix);

        DynamicSVGSelectionItem selectionItemNW = new DynamicSVGSelectionItem(canvas, 7, 7, actionPainter);
        DynamicSVGSelectionItem selectionItemSE = new DynamicSVGSelectionItem(canvas, 5, 7, actionPainter);
        DynamicSVGSelectionItem selectionItemNE = new DynamicSVGSelectionItem(canvas, 4, 7, actionPainter);

        // One PointF is refilled for each corner, and each item's init is called before the next
        // corner overwrites it.
        PointF tempPt = new PointF();

        actionPainter.getLeftTopPoint(tempPt);
        selectionItemNW.init(tempPt);
        set.add(selectionItemNW);

        actionPainter.getRightBottomPoint(tempPt);
        selectionItemSE.init(tempPt);
        set.add(selectionItemSE);

        actionPainter.getRightTopPoint(tempPt);
        selectionItemNE.init(tempPt);
        set.add(selectionItemNE);

        // This item gets no point from the painter; it only shares the painter with the corner
        // items.
        set.add(new DynamicSVGSelectionItem(canvas, 9, 6, actionPainter));

        return set;
    }

    public HashSet<SelectionItem> getSelectionItems(InkCanvas canvas, GraphicsNode node, RectF rect) {
        HashSet<SelectionItem> set = new HashSet<SelectionItem>();
        float itemSize = HANDLE_SIZE - 3;
        DefaultActionPainter actionPainter = new DefaultActionPainter(node);
        actionPainter.init(node.getPrimitiveBounds(), node.getTransform(), (int) itemSize);

        actionPainter.setViewTransform(canvas.mViewMatrix);

        DynamicSVGSelectionItem selectionItemNW = new DynamicSVGSelectionItem(canvas, 7, 7, actionPainter);
        DynamicSVGSelectionItem selectionItemSE = new DynamicSVGSelectionItem(canvas, 5, 7, actionPainter);
        DynamicSVGSelectionItem selectionItemSW = new DynamicSVGSelectionItem(canvas, 6, 7, actionPainter);
        DynamicSVGSelectionItem selectionItemNE = new DynamicSVGSelectionItem(canvas, 4, 7, actionPainter);

        PointF tempPt = new PointF();

        actionPainter.getLeftTopPoint(tempPt);
        selectionItemNW.init(tempPt);
        set.add(selectionItemNW);

        actionPainter.getRightBottomPoint(tempPt);
        selectionItemSE.init(tempPt);
        set.add(selectionItemSE);

        actionPainter.getLeftBottomPoint(tempPt);
        selectionItemSW.init(tempPt);
        set.add(selectionItemSW);

        actionPainter.getRightTopPoint(tempPt);
        selectionItemNE.init(tempPt);
        set.add(selectionItemNE);

        set.add(new DynamicSVGSelectionItem(canvas, 9, 6, actionPainter));

        return set;
    }

    /**
     * Unlike the single-node versions, corners come straight from rect, which must not be null,
     * and each item also gets the node set.
     */
    public HashSet<SelectionItem> getSelectionItems(InkCanvas canvas, HashSet<GraphicsNode> nodes, RectF rect) {
        HashSet<SelectionItem> set = new HashSet<SelectionItem>();
        SVGSelectionItem selectionItemNW = new SVGSelectionItem(canvas, 7, 7);
        SVGSelectionItem selectionItemSE = new SVGSelectionItem(canvas, 5, 7);
        SVGSelectionItem selectionItemSW = new SVGSelectionItem(canvas, 6, 7);
        SVGSelectionItem selectionItemNE = new SVGSelectionItem(canvas, 4, 7);

        selectionItemNW.init(nodes, rect.left, rect.top);
        set.add(selectionItemNW);

        selectionItemSE.init(nodes, rect.right, rect.bottom);
        set.add(selectionItemSE);

        selectionItemSW.init(nodes, rect.left, rect.bottom);
        set.add(selectionItemSW);

        selectionItemNE.init(nodes, rect.right, rect.top);
        set.add(selectionItemNE);

        SVGSelectionItem selectionItemRotate = new SVGSelectionItem(canvas, 9, 6);
        selectionItemRotate.setBounds(rect);
        set.add(selectionItemRotate);
        return set;
    }

    /**
     * Position 9 returns 9 whatever the action, so all such items share one key; otherwise the
     * action sits above the low 8 bits, which hold the position, e.g. makeKey(7, 5) = 1792 | 5 =
     * 1797.
     */
    int makeKey(int action, int position) {
        if (position == 9) {
            return position;
        } else {
            return (action << 8) | position;
        }
    }
}
