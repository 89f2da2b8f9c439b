/*
 * Provides the selection handles, the drag matrices and an outline-or-bitmap preview for a
 * selection of several graphics nodes. getSelectionItems builds the handles around
 * getSelectedBound with no node transform, and measureActionMatrix turns a drag between two points
 * into a Matrix chosen by the handle's position. Once the node count reaches mShowBitNum, the
 * ShapeActionPainter is put in show-type true and a LoadBitmapTask prepares its bitmap from the
 * merged outline off the UI thread. Below that count the painter receives the outline path
 * directly. mOutlinePath and mTmpRectF are scratch objects reused across calls.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.ui.DLShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class DLMultipleShape extends DLAbstractShape {

    /**
     * 创建一个图形。
     * 
     * @param ui
     *            定义形状触发器共享的数据结构。
     */
    public DLMultipleShape(DLShapeUI ui) {
        super(ui);
    }

    /**
     * Scratch target rectangle reused by getResizeTransform; its contents only last until the next
     * resize step.
     */
    private RectF mTmpRectF = new RectF();

    /**
     * 返回代理及其描述信息的列表。
     */
    @Override
    public HashSet<SelectionItem> getSelectionItems() {

        RectF rectF = getSelectedBound();

        // The painter is initialised with the selected bound and no node transform, since this
        // shape passes none for the group.
        Matrix matrix = null;
        DefaultActionPainter defaultActionPainter = new DefaultActionPainter();
        defaultActionPainter.init(rectF, matrix);
        defaultActionPainter.setViewTransform(mViewTransform);
        defaultActionPainter.setColor(lineColor);
        defaultActionPainter.setWidth(strokeWidth * painterDensity);

        HashSet<SelectionItem> selectionItems = new HashSet<SelectionItem>();
        HashMap<Integer, Drawable> drawables = mItemDrawableController.getSelectionItemDrawables();
        // Four handles at positions 7, 5, 6 and 4 share one painter, so all are placed relative to
        // the same bound; the HashSet gives them no order.
        DrawableSelectionItem deleteDrawableSelectionItem = createDrawableSelectionItem(7,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem resizeDrawableSelectionItem = createDrawableSelectionItem(5,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem rotateDrawableSelectionItem = createDrawableSelectionItem(6,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem copyDrawableSelectionItem = createDrawableSelectionItem(4,
                defaultActionPainter, drawables, true);
        selectionItems.add(deleteDrawableSelectionItem);
        selectionItems.add(resizeDrawableSelectionItem);
        selectionItems.add(rotateDrawableSelectionItem);
        selectionItems.add(copyDrawableSelectionItem);

        // The bound item is built on the same painter as the handles and is always returned
        // together with all four of them.
        BoundSelectionItem boundSelectionItem = new BoundSelectionItem(defaultActionPainter);
        selectionItems.add(boundSelectionItem);

        return selectionItems;
    }

    /**
     * 操作绘制器组件中的功能值进行初始化构建。
     */
    @Override
    public void initActionPainter() {
        mActionsPainter.init(selectRectF, null);
        if (mActionsPainter instanceof ShapeActionPainter) {
            // At or above mShowBitNum nodes the painter gets the viewport and show-type true, the
            // mode that resetShapeBitmap and setShapeBitmap fill in the background. Below it, the
            // merged outline is handed over as the shape. For example, with mShowBitNum 5, four
            // nodes take the outline branch and five take the other.
            if (mNodes.length >= mShowBitNum) {
                setShapeViewPort();
                ((ShapeActionPainter) mActionsPainter).setShowType(true);
            } else {
                Path path = getOutline();
                ((ShapeActionPainter) mActionsPainter).setShowType(false);
                ((ShapeActionPainter) mActionsPainter).setShape(path);
            }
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
        switch (type) {
            case 4:
            case 9:
                // 移动后的矩阵位置。
                matrix = new Matrix();
                // The matrix is the plain drag delta: moving from (100, 40) to (130, 25) gives a
                // translation of (30, -15).
                float x = inkCanvasMotionPoint.x - inkViewMotionPoint.x;
                float y = inkCanvasMotionPoint.y - inkViewMotionPoint.y;
                matrix.setTranslate(x, y);
                break;
            case 5:
                // 形状大小变更后的矩阵位置。
                RectF rectF = getSelectedBound();
                // The bound is measured again on each step, so the resize scales from the current
                // group bound.
                matrix = getResizeTransform(rectF, selectionItem, inkViewMotionPoint, inkCanvasMotionPoint);
                break;
            case 6:
                // 形状旋转变更后的矩阵位置。
                rectF = getSelectedBound();
                matrix = getRotationTransform(rectF, inkViewMotionPoint, inkCanvasMotionPoint);
                break;
            // Position 7 gets an identity matrix, so applying it leaves the nodes unchanged; any
            // position not listed here returns null.
            case 7:
                matrix = new Matrix();
                matrix.setScale(1f, 1f);
                break;
        }
        return matrix;
    }

    private Matrix getResizeTransform(RectF nodeRectF, SelectionItem selectionItem, PointF inkViewMotionPoint, PointF inkCanvasMotionPoint) {
        // Only right and bottom follow the drag, so left and top stay fixed as the anchor.
        // Example: bound (0, 0, 100, 50) dragged from (100, 50) to (120, 60) becomes (0, 0, 120,
        // 60), a scale of 1.2 on both axes.
        RectF rectF = mTmpRectF;
        rectF.set(nodeRectF);
        rectF.right = rectF.right + inkCanvasMotionPoint.x - inkViewMotionPoint.x;
        rectF.bottom = rectF.bottom + inkCanvasMotionPoint.y - inkViewMotionPoint.y;
        // The 5-unit floor keeps the target non-empty, so a drag past the anchor never maps onto a
        // zero or mirrored size.
        if (rectF.right <= rectF.left) {
            rectF.right = rectF.left + 5;
        }
        if (rectF.bottom <= rectF.top) {
            rectF.bottom = rectF.top + 5;
        }
        Matrix transform = new Matrix();
        // FILL scales x and y independently, so the aspect ratio follows the drag and is not kept.
        transform.setRectToRect(nodeRectF, rectF, Matrix.ScaleToFit.FILL);
        return transform;
    }

    private Path mOutlinePath = new Path();

    // 将所有选中节点的轮廓合并为一条路径。
    private Path getOutline() {

        // rewind empties the shared path but keeps its storage; every caller gets this same
        // instance, so a later call overwrites what an earlier caller holds.
        mOutlinePath.rewind();

        DLInkView inkview = mUI.getInkView();
        // Without an ink view the result is an empty path; nodes whose outline is null are
        // skipped.
        if (inkview != null) {
            InkRenderer inkRenderer = inkview.getInkEditor().getInkRenderer();
            for (GraphicsNode node : mNodes) {
                android.graphics.Path arr = inkRenderer.getOutline(node);
                if (arr != null) {
                    mOutlinePath.addPath(arr);
                }
            }
        }
        return mOutlinePath;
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

    /**
     * 设置图形在绘制器中的视图端口。
     */
    public void setShapeViewPort() {
        // The cast only runs at or above the threshold, the same condition every caller here
        // checks.
        if (mNodes.length >= mShowBitNum) {
            ((ShapeActionPainter) mActionsPainter).setShowView(mViewPort);
        }
    }

    /**
     * 清理形状缓冲位图数据。
     */
    @Override
    public void clearShapeBitmap() {
        // cancel(true) interrupts the background work, and a cancelled AsyncTask does not run
        // onPostExecute, so a stale load never hands its bitmap to the painter being recycled.
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel(true);
        }
        if (mActionsPainter != null) {
            ((ShapeActionPainter) mActionsPainter).setShapeRecycle();
        }
    }

    /**
     * 重置构建形状图形数据。
     */
    @Override
    public void resetShapeBitmap() {
        // With null nodes nothing is rebuilt; with fewer than mShowBitNum nodes the painter is
        // also left untouched.
        if (mNodes == null) {
            return;
        }
        if (mNodes.length >= mShowBitNum) {
            setShapeViewPort();
            if (mActionsPainter != null) {
                ((ShapeActionPainter) mActionsPainter).setShowType(true);
            }
            setShapeBitmap();
        }
    }

    private LoadBitmapTask mLoadBitmapTask;

    /**
     * 设置形状背景使用的描述信息。
     */
    public void setShapeBitmap() {
        if (mNodes.length >= mShowBitNum) {
            // Any running load is cancelled first so only the newest task can finish; a new task
            // is built each time because an AsyncTask instance can execute only once.
            if (mLoadBitmapTask != null) {
                mLoadBitmapTask.cancel(true);
                mLoadBitmapTask = null;
            }
            mLoadBitmapTask = new LoadBitmapTask();
            mLoadBitmapTask.execute();
        }
    }

    public class LoadBitmapTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread: the outline is merged here and the painter prepares its
            // bitmap from it.
            Path mShapePath = getOutline();
            ((ShapeActionPainter) mActionsPainter).prepareShapeBitmap(mShapePath);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the painter is told to take up the prepared
            // bitmap only there.
            super.onPostExecute(result);
            ((ShapeActionPainter) mActionsPainter).setShapeBitmap(null, true);
        }

    }
}
