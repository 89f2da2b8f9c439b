/*
 * Provides the selection handles, the drag matrices and an outline-or-bitmap preview for several
 * selected graphics nodes, measured through measureNodesBounds and limited to the clipRect
 * viewport. When useRotatedBounds is set, resizing keeps the selection's width-to-height ratio
 * through adjustResizeBounds and then caps the result with clampSize. The clampedX, clampedY,
 * lastX and lastY state carries from one drag step to the next. At or above maxSize nodes, a
 * LoadBitmapTask builds the painter's bitmap from the merged outline in the background; below it
 * the outline path goes to the painter directly.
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
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public class MultipleShape extends AbstractShape {

    public MultipleShape(ShapeUI ui) {
        super(ui);
    }

    private RectF tmpRectF = new RectF();

    @Override
    public void clearShapeBitmap() {
        // Cancelling first means a late onPostExecute cannot hand a bitmap to a painter that
        // setShapeRecycle has just released.
        if (loadBitmapTask != null) {
            loadBitmapTask.cancel(true);
        }
        if (actionPainter != null) {
            ((ShapeActionPainter) actionPainter).setShapeRecycle();
        }
    }

    @Override
    public HashSet<SelectionItem> getSelectionItems() {

        // The bound is measured again on each call, and the painter gets no node transform.
        RectF rectF = measureNodesBounds();

        Matrix matrix = null;
        DefaultActionPainter defaultActionPainter = new DefaultActionPainter();
        defaultActionPainter.init(rectF, matrix);
        defaultActionPainter.setViewTransform(viewMatrix);
        defaultActionPainter.setColor(selectColor);
        defaultActionPainter.setWidth(selectStrokeWidth * windowDensity);

        HashSet<SelectionItem> selectionItems = new HashSet<SelectionItem>();
        HashMap<Integer, Drawable> drawables = drawableController.getSelectionItemDrawables();
        // The four handles at positions 7, 5, 6 and 4 and the bound frame share one painter and
        // are always returned; nothing here hides them.
        DrawableSelectionItem deleteDrawableSelectionItem = createSelectionItem(7,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem resizeDrawableSelectionItem = createSelectionItem(5,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem rotateDrawableSelectionItem = createSelectionItem(6,
                defaultActionPainter, drawables, true);
        DrawableSelectionItem copyDrawableSelectionItem = createSelectionItem(4,
                defaultActionPainter, drawables, true);
        selectionItems.add(deleteDrawableSelectionItem);
        selectionItems.add(resizeDrawableSelectionItem);
        selectionItems.add(rotateDrawableSelectionItem);
        selectionItems.add(copyDrawableSelectionItem);

        BoundSelectionItem boundSelectionItem = new BoundSelectionItem(defaultActionPainter);
        selectionItems.add(boundSelectionItem);

        return selectionItems;
    }

    @Override
    public void initActionPainter() {
        actionPainter.init(boundRectF, null);
        if (actionPainter instanceof ShapeActionPainter) {
            // For example, with maxSize 5, four nodes get the outline as the shape, and five get
            // show-type true with the clipRect viewport, the mode setShapeBitmap prepares.
            if (nodes.length >= maxSize) {
                setShapeViewPort();
                ((ShapeActionPainter) actionPainter).setShowType(true);
            } else {
                Path path = getOutline();
                ((ShapeActionPainter) actionPainter).setShowType(false);
                ((ShapeActionPainter) actionPainter).setShape(path);
            }
        }
    }

    @Override
    public void resetShapeBitmap() {
        // Null nodes return early; below maxSize nothing changes, so the outline set by
        // initActionPainter stays in place.
        if (nodes == null) {
            return;
        }
        if (nodes.length >= maxSize) {
            setShapeViewPort();
            if (actionPainter != null) {
                ((ShapeActionPainter) actionPainter).setShowType(true);
            }
            setShapeBitmap();
        }
    }

    private LoadBitmapTask loadBitmapTask;

    public void setShapeBitmap() {
        if (nodes.length >= maxSize) {
            // Only one load runs at a time: the old task is cancelled before a new instance is
            // started, since an AsyncTask can execute only once.
            if (loadBitmapTask != null) {
                loadBitmapTask.cancel(true);
                loadBitmapTask = null;
            }
            loadBitmapTask = new LoadBitmapTask();
            loadBitmapTask.execute();
        }
    }

    public class LoadBitmapTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Worker thread: the merged outline is built and the painter prepares its bitmap from
            // it.
            Path shapePath = getOutline();
            ((ShapeActionPainter) actionPainter).prepareShapeBitmap(shapePath);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread and only for tasks that were not cancelled.
            super.onPostExecute(result);
            ((ShapeActionPainter) actionPainter).setShapeBitmap(null, true);
        }
    }

    public void setShapeViewPort() {
        // The cast is guarded by the same threshold that selects show-type true.
        if (nodes.length >= maxSize) {
            ((ShapeActionPainter) actionPainter).setShowView(clipRect);
        }
    }

    @Override
    public void setViewPort(Rect mViewPort) {
        clipRect.set(mViewPort);
    }

    @Override
    protected Matrix computeActionMatrix(SelectionItem selectionItem, PointF inkViewMotionPoint,
            PointF inkCanvasMotionPoint) {
        int type = selectionItem.mPosition;
        Matrix matrix = null;
        switch (type) {
            case 4:
            case 9:
                // Plain drag delta: from (50, 50) to (80, 90) the translation is (30, 40);
                // positions 4 and 9 both move the selection.
                matrix = new Matrix();
                float x = inkCanvasMotionPoint.x - inkViewMotionPoint.x;
                float y = inkCanvasMotionPoint.y - inkViewMotionPoint.y;
                matrix.setTranslate(x, y);
                break;
            case 5:
                RectF rectF = measureNodesBounds();
                matrix = getResizeTransform(rectF, selectionItem, inkViewMotionPoint,
                        inkCanvasMotionPoint);
                break;
            case 6:
                rectF = measureNodesBounds();
                matrix = computeRotationMatrix(rectF, inkViewMotionPoint, inkCanvasMotionPoint);
                break;
            // Identity matrix for position 7; positions not listed return null.
            case 7:
                matrix = new Matrix();
                matrix.setScale(1f, 1f);
                break;
        }
        return matrix;
    }

    private Matrix getResizeTransform(RectF nodeRectF, SelectionItem selectionItem,
            PointF inkViewMotionPoint, PointF inkCanvasMotionPoint) {
        RectF rectF = tmpRectF;
        rectF.set(nodeRectF);
        // With useRotatedBounds the drag keeps the aspect ratio and is then capped. Otherwise
        // right and bottom follow the raw drag independently, with left and top as the anchor.
        if (useRotatedBounds) {
            adjustResizeBounds(inkViewMotionPoint, inkCanvasMotionPoint, rectF);
            clampSize(rectF);
        } else {
            rectF.right = rectF.right + inkCanvasMotionPoint.x - inkViewMotionPoint.x;
            rectF.bottom = rectF.bottom + inkCanvasMotionPoint.y - inkViewMotionPoint.y;
        }

        // The 5-unit floor applies after either path, so setRectToRect always gets a non-empty
        // target; FILL then gives independent x and y scales from nodeRectF to rectF.
        if (rectF.right <= rectF.left) {
            rectF.right = rectF.left + 5;
        }
        if (rectF.bottom <= rectF.top) {
            rectF.bottom = rectF.top + 5;
        }
        Matrix transform = new Matrix();
        transform.setRectToRect(nodeRectF, rectF, Matrix.ScaleToFit.FILL);
        return transform;
    }

    // 将区域限制在最大宽高之内，超出时保留上一次未超出的另一边。
    private void clampSize(RectF rectF) {
        // lastY records bottom only while width is under its limit, and lastX records right only
        // while height is under its limit. Because these fields persist across calls, they hold
        // the last values from before a limit was hit.
        if (!clampedX) {
            lastY = rectF.bottom;
        }
        if (!clampedY) {
            lastX = rectF.right;
        }

        // Once right passes 1500 it is pinned there and bottom goes back to the remembered value,
        // so both edges stop growing together. Example: right 1520 and bottom 1100 with lastY 1080
        // become right 1500 and bottom 1080. The 1900 bottom limit works the same way with lastX.
        if (rectF.right > 1500f) {
            clampedX = true;
            rectF.right = 1500f;
            rectF.bottom = lastY;
        } else {
            clampedX = false;
        }
        if (rectF.bottom > 1900f) {
            clampedY = true;
            rectF.bottom = 1900f;
            rectF.right = lastX;
        } else {
            clampedY = false;
        }
    }

    private Path outlinePath = new Path();

    // 将所有选中节点的轮廓合并为一条路径。
    private Path getOutline() {
        // The shared path is emptied and refilled on each call; a null ink view yields an empty
        // path, and null outlines are skipped.
        outlinePath.rewind();
        InkView inkview = shapeUI.getInkView();
        if (inkview != null) {
            InkRenderer inkRenderer = inkview.getInkEditor().getInkRenderer();
            for (GraphicsNode node : nodes) {
                Path arr = inkRenderer.getOutline(node);
                if (arr != null) {
                    outlinePath.addPath(arr);
                }
            }
        }
        return outlinePath;
    }

    // 按选择区域的宽高比例调整区域的右下角。
    private void adjustResizeBounds(PointF mTouchPoint, PointF touchPoint, RectF rectF) {
        // 选择区域的高度与宽度比值
        float widthMulheight = Math.abs(rectF.right - rectF.left)
                / Math.abs(rectF.bottom - rectF.top);
        // widthMulheight is width over height and heightMulwidth its inverse; heightChange and
        // widthChange are the height and width the rectangle would have after an unconstrained
        // drag.
        float heightMulwidth = Math.abs(rectF.bottom - rectF.top)
                / Math.abs(rectF.right - rectF.left);
        // 高度变化
        float heightChange = Math.abs(rectF.bottom + touchPoint.y - mTouchPoint.y - rectF.top);
        // 宽度变化
        float widthChange = Math.abs(rectF.right + touchPoint.x - mTouchPoint.x - rectF.left);
        // In this first branch the larger proportional change decides. Example: rect (0, 0, 200,
        // 100) dragged from (200, 100) to (260, 110) gives widthChange 260 and heightChange 110.
        // Since 110 × 2 = 220 < 260, right becomes 260 and bottom becomes 100 + 0.5 × 60 = 130,
        // keeping the 2:1 ratio.
        if (touchPoint.x > rectF.left + 5 && touchPoint.y > rectF.top + 5) {
            if (heightChange * widthMulheight < widthChange) {
                rectF.right = rectF.right + (touchPoint.x - mTouchPoint.x);
                rectF.bottom = rectF.bottom + (heightMulwidth * (touchPoint.x - mTouchPoint.x));
            } else {
                rectF.right = rectF.right + widthMulheight * (touchPoint.y - mTouchPoint.y);
                rectF.bottom = rectF.bottom + (touchPoint.y - mTouchPoint.y);
            }
        } else if (touchPoint.x < rectF.left + 5 && touchPoint.y > rectF.top + 5) {
            // A touch left of left + 5 but below top + 5 lets the vertical drag alone set the
            // size; the next branch is the horizontal counterpart.
            rectF.right = rectF.right + widthMulheight * (touchPoint.y - mTouchPoint.y);
            rectF.bottom = rectF.bottom + (touchPoint.y - mTouchPoint.y);
        } else if (touchPoint.x > rectF.left + 5 && touchPoint.y < rectF.top + 5) {
            rectF.right = rectF.right + (touchPoint.x - mTouchPoint.x);
            rectF.bottom = rectF.bottom + (heightMulwidth * (touchPoint.x - mTouchPoint.x));
        } else {
            // Anywhere else, including a touch lying exactly on either 5-unit line, the rectangle
            // collapses to 5 wide and 5 × heightMulwidth tall, which still keeps the ratio.
            rectF.right = rectF.left + 5;
            rectF.bottom = rectF.top + heightMulwidth * 5;
        }
    }

}
