/*
 * Provides the selection handles, the painter set-up and the drag matrices for one selected
 * graphics node, always via nodes[0]. Its renderer supplies the bounds and the selection supplies
 * its global transform, so the frame follows the node's own rotation and scale. initActionPainter
 * gives a SnapshotActionPainter a density factor, the clipRect viewport and the nodes.
 * computeActionMatrix converts a drag from downPoint to upPoint into a translate, resize or
 * rotation matrix.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class SingleShape extends AbstractShape {

    public SingleShape(ShapeUI ui) {
        super(ui);
    }

    @Override
    public HashSet<SelectionItem> getSelectionItems() {

        // 图形的最小包围盒区域。
        RectF rectf = new RectF();
        rectf.set(getPrimitiveBounds());

        // 图形的缩放以及旋转的全局矩阵。
        Matrix matrix = getGlobalTransform();

        // viewMatrix is refreshed before the painter takes it, so setItemPoint maps with the
        // current view transform.
        shapeUI.getInkView().getInkEditor().getInkRenderer().getViewTransform(viewMatrix);

        DefaultActionPainter defaultActionPainter = new DefaultActionPainter();
        defaultActionPainter.init(rectf, matrix);
        defaultActionPainter.setViewTransform(viewMatrix);
        defaultActionPainter.setColor(selectColor);
        defaultActionPainter.setWidth(selectStrokeWidth * windowDensity);

        HashSet<SelectionItem> selectionItems = new HashSet<SelectionItem>();
        HashMap<Integer, Drawable> drawables = drawableController.getSelectionItemDrawables();
        DrawableSelectionItem deleteDrawableSelectionItem = createSelectionItem(7,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem resizeDrawableSelectionItem = createSelectionItem(5,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem rotateDrawableSelectionItem = createSelectionItem(6,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem copyDrawableSelectionItem = createSelectionItem(4,
                defaultActionPainter, drawables, true);
        // When isHideSouthWest is true the set comes back empty, with no handles and no frame.
        if (!isHideSouthWest()) {

            selectionItems.add(deleteDrawableSelectionItem);
            selectionItems.add(resizeDrawableSelectionItem);
            selectionItems.add(rotateDrawableSelectionItem);
            selectionItems.add(copyDrawableSelectionItem);

            BoundSelectionItem boundSelectionItem = new BoundSelectionItem(defaultActionPainter);
            selectionItems.add(boundSelectionItem);
        }
        return selectionItems;
    }

    @Override
    protected void setItemPoint(SelectionItem selectionItem, PointF point) {
        // Mapped in place through viewMatrix, then truncated to whole pixels.
        Helper.mapPoint(point.x, point.y, viewMatrix, point);
        selectionItem.setPoint((int) point.x, (int) point.y);
    }

    @Override
    protected void initActionPainter() {
        // 图形的全局矩阵。
        Matrix matrix = getGlobalTransform();
        actionPainter.init(getPrimitiveBounds(), matrix);
        if (actionPainter instanceof SnapshotActionPainter) {
            // Example: window density 3 over an MSCALE_X of 1.5 gives a factor of 2. With a null
            // viewMatrix only the elements are set.
            if (viewMatrix != null) {
                float[] values = new float[9];
                viewMatrix.getValues(values);
                float windowDensity = shapeUI.getInkView().getWindowdensity();
                float scale = values[0];
                float densityAdjustmentFactor = windowDensity / scale;
                ((SnapshotActionPainter) actionPainter)
                        .setPaintDensity(densityAdjustmentFactor);
                if (clipRect != null) {
                    ((SnapshotActionPainter) actionPainter).setSingleViewport(clipRect);
                }
            }
            ((SnapshotActionPainter) actionPainter).setElements(nodes);
        }
    }

    @Override
    public void setViewPort(Rect rect) {
        clipRect.set(rect);
    }

    @Override
    protected Matrix computeActionMatrix(SelectionItem selectionItem, PointF downPoint, PointF upPoint) {
        int type = selectionItem.mPosition;
        Matrix matrix = null;
        // Only positions 4, 9, 5 and 6 are handled; position 7 and any other return null.
        switch (type) {
            case 4:
            case 9:
                matrix = new Matrix();
                float tx = upPoint.x - downPoint.x;
                float ty = upPoint.y - downPoint.y;
                matrix.setTranslate(tx, ty);
                break;
            case 5:
                matrix = computeTransformMatrix(getGraphicsNodeRenderer(),
                        selectionItem, downPoint, upPoint);
                break;
            case 6:
                matrix = computeRotationMatrix(getGraphicsNodeRenderer(), downPoint, upPoint);
                break;
        }
        return matrix;
    }

    private GraphicsNodeRenderer renderer;

    GraphicsNodeRenderer getGraphicsNodeRenderer() {
        // The renderer is looked up again for nodes[0] on each call, so nodes must hold at least
        // one entry.
        renderer = shapeUI.getInkView().getInkEditor().getInkRenderer()
                .getGraphicsNodeRenderer(nodes[0]);
        return renderer;
    }

    RectF getPrimitiveBounds() {
        // When nodes[0] has no renderer, a 1×1 rectangle at the origin is returned so the painters
        // still get a non-empty bound; otherwise the renderer is looked up a second time to
        // measure.
        if (getGraphicsNodeRenderer() == null) {
            return new RectF(0, 0, 1, 1);
        } else {
            return getGraphicsNodeRenderer().measure(true, true);
        }
    }

    Matrix getGlobalTransform() {
        // The transform for nodes[0] is used by both the frame painter and the snapshot painter.
        return shapeUI.getInkView().getInkEditor().getInkRenderer().getSelection()
                .getNodeGlobalTransform(nodes[0], false);
    }

    boolean isHideSouthWest() {
        // The whole node array is checked, though bounds and transforms here come from nodes[0]
        // only.
        return shapeUI.getInkView().isSelectedAudioNode(nodes);
    }

}
