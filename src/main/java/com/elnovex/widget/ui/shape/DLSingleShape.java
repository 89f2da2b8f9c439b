/*
 * Provides the selection handles, the painter set-up and the drag matrices for one selected
 * graphics node, always working from mNodes[0]. Bounds come from that node's GraphicsNodeRenderer
 * and the rotation and scale from the selection's global transform for it, so the frame and
 * handles follow the node's own orientation. initActionPainter feeds a SnapshotActionPainter with
 * a density factor, the viewport and the nodes. measureActionMatrix turns a drag into a translate,
 * resize or rotation matrix, the last two computed against the renderer.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.ui.DLShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class DLSingleShape extends DLAbstractShape {

    /**
     * 创建一个图形。
     * 
     * @param ui
     *            定义形状触发器共享的数据结构。
     */
    public DLSingleShape(DLShapeUI ui) {
        super(ui);
    }

    /**
     * 返回代理及其描述信息的列表。
     */
    @Override
    public HashSet<SelectionItem> getSelectionItems() {

        // 图形的最小包围盒区域。
        RectF rectf = new RectF();
        rectf.set(getPrimitiveBounds());

        // 图形的缩放以及旋转的全局矩阵。
        Matrix matrix = getGlobalTransform();
        // mViewTransform is refreshed from the renderer before the painter takes it, so
        // setPosition maps handles with the current view transform.
        mUI.getInkView().getInkEditor().getInkRenderer().getViewTransform(mViewTransform);

        DefaultActionPainter defaultActionPainter = new DefaultActionPainter();
        defaultActionPainter.init(rectf, matrix);
        defaultActionPainter.setViewTransform(mViewTransform);
        defaultActionPainter.setColor(lineColor);
        defaultActionPainter.setWidth(strokeWidth * painterDensity);

        HashSet<SelectionItem> selectionItems = new HashSet<SelectionItem>();
        HashMap<Integer, Drawable> drawables = mItemDrawableController.getSelectionItemDrawables();
        DrawableSelectionItem deleteDrawableSelectionItem = createDrawableSelectionItem(7,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem resizeDrawableSelectionItem = createDrawableSelectionItem(5,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem rotateDrawableSelectionItem = createDrawableSelectionItem(6,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem copyDrawableSelectionItem = createDrawableSelectionItem(4,
                defaultActionPainter, drawables, true);
        // When isHideSouthWest is true the returned set is empty, with no handles and no bound
        // frame, even though the handle objects were already built.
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

    /**
     * 为可绘制物质的代理进行设置数据矩阵位置。
     * 
     * @param selectionItem
     *            SelectionItem
     * @param point
     *            代理的初始位置。
     */
    @Override
    protected void setPosition(SelectionItem selectionItem, PointF point) {
        // The point is mapped through mViewTransform in place, then truncated, not rounded, to
        // whole pixels before the item positions itself.
        Helper.mapPoint(point.x, point.y, mViewTransform, point);
        selectionItem.setPoint((int) point.x, (int) point.y);
    }

    /**
     * 操作绘制器组件中的功能值进行初始化构建。
     */
    @Override
    protected void initActionPainter() {
        // 图形的全局矩阵。
        Matrix matrix = getGlobalTransform();
        mActionsPainter.init(getPrimitiveBounds(), matrix);
        if (mActionsPainter instanceof SnapshotActionPainter) {

            // The factor is window density divided by the matrix's MSCALE_X entry: with density 2
            // and a view scale of 4 it is 0.5. If mViewTransform is null, neither the factor nor
            // the viewport is set, but the elements still are.
            if (mViewTransform != null) {
                float[] values = new float[9];
                mViewTransform.getValues(values);
                float windowDensity = mUI.getInkView().getWindowdensity();
                float scale = values[0];
                float densityAdjustmentFactor = windowDensity / scale;
                ((SnapshotActionPainter) mActionsPainter).setPaintDensity(densityAdjustmentFactor);
                if (mViewPort != null) {
                    ((SnapshotActionPainter) mActionsPainter).setSingleViewport(mViewPort);
                }
            }
            ((SnapshotActionPainter) mActionsPainter).setElements(mNodes);
        }
    }

    /**
     * 数据绘制器应用的操作事件的匹配器组件。
     * 
     * @param selectionItem
     *            匹配的代理组件。
     * @param inkViewMotionPoint
     *            绘制器的视图匹配事件。
     * @param inkCanvasMotionPoint
     *            绘制器的画布匹配事件。
     * @return Matrix 计算一个新的矩阵用于后续变更。
     */
    @Override
    protected Matrix measureActionMatrix(SelectionItem selectionItem, PointF inkViewMotionPoint, PointF inkCanvasMotionPoint) {
        int type = selectionItem.mPosition;
        Matrix matrix = null;
        // Unlike the multi-node shape, position 7 has no case here, so it and any other unlisted
        // position return null.
        switch (type) {
            case 4:
            case 9:
                // 移动后的矩阵位置。
                matrix = new Matrix();
                float x = inkCanvasMotionPoint.x - inkViewMotionPoint.x;
                float y = inkCanvasMotionPoint.y - inkViewMotionPoint.y;
                matrix.setTranslate(x, y);
                break;
            // Resize and rotation are computed against the node's renderer, not against a bound
            // rectangle.
            case 5:
                // 形状大小变更后的矩阵位置。
                matrix = getResizeTransform(getGraphicsNodeRenderer(),
                        selectionItem, inkViewMotionPoint, inkCanvasMotionPoint);
                break;
            case 6:
                // 形状旋转变更后的矩阵位置。
                matrix = getRotationTransform(getGraphicsNodeRenderer(),
                        inkViewMotionPoint, inkCanvasMotionPoint);
                break;
        }
        return matrix;
    }
    
    private GraphicsNodeRenderer mRenderer;

    /**
     * 返回内部数据渲染绘制组件。
     */
    GraphicsNodeRenderer getGraphicsNodeRenderer() {
        // The renderer is looked up again for mNodes[0] on every call and stored in mRenderer; at
        // least one node must be selected.
        mRenderer = mUI.getInkView().getInkEditor().getInkRenderer()
                .getGraphicsNodeRenderer(mNodes[0]);
        return mRenderer;
    }

    /**
     * 返回最小包围盒区域。
     */
    RectF getPrimitiveBounds() {
        // This bound is the one both the frame painter and the snapshot painter are initialised
        // with.
        return getGraphicsNodeRenderer().measure(true, true);
    }

    /**
     * 返回图形缩放与旋转全局矩阵。
     */
    Matrix getGlobalTransform() {
        // The matrix for mNodes[0] is passed as the node transform to both DefaultActionPainter
        // and the action painter.
        return mUI.getInkView().getInkEditor().getInkRenderer().getSelection().getNodeGlobalTransform(mNodes[0], false);

    }

    /**
     * 如果选择的是可绘制声音批注。
     */
    boolean isHideSouthWest() {
        // The whole node array is checked, while the rest of this class only uses mNodes[0].
        return mUI.getInkView().isSelectedAudioNode(mNodes);
    }

    /**
     * 设置形状数据描述信息。
     * 
     * @param viewPort
     *            Rect
     */
    @Override
    public void setViewPort(Rect viewPort) {
        mViewPort.set(viewPort);
    }

}
