/*
 * Runs the shared drag-preview-and-commit cycle that concrete shape tools use to move, resize,
 * rotate and skew one graphics node. A show* call builds a blue outline preview in
 * mActionsPainter, hooks it onto canvas layer 2 and hides the node. Later show* calls update the
 * preview's position or matrix. The matching validate* call then unhooks the preview, shows the
 * node again and returns an UndoRedoAction built by applyTransform. Each operation reads only the
 * first node of the given set. mInActionMovie and mInTransform carry state between the show and
 * validate calls.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

public abstract class AbstractShape {
    /**
     * Smallest width or height that getResizeTransform(RectF, ...) allows after a drag;
     * MOVE_MIN_DISTANCE is the per-axis pixel threshold a translate drag must pass before it
     * counts as a move.
     */
    protected static final float SHAPE_MIN_SIZE = 5f;
    protected static final int MOVE_MIN_DISTANCE = 5;

    /**
     * Event-type codes passed as the type argument of notifyDrawingAction.
     */
    public static final int DRAWING_MOUSE_PRESSED = 0;
    public static final int DRAWING_MOUSE_RELEASED = 1;
    public static final int DRAWING_MOUSE_DRAGGED = 2;
    public static final int DRAWING_MOUSE_MOVED = 3;
    public static final int DRAWING_MOUSE_DOUBLE_CLICK = 4;
    public static final int DRAWING_END = 5;
    public static final int DRAWING_MOUSE_WITH_ALT = 6;

    protected InkContext mInkContext;
    protected InkCanvas mInkCanvas;
    protected String shapeModuleId = "";

    /**
     * Labels given to the undo/redo actions built below; each starts empty.
     */
    protected String mCreateUndoRedoLabel = "";
    protected String mTranslateUndoRedoLabel = "";
    protected String mResizeUndoRedoLabel = "";
    protected String mRotateUndoRedoLabel = "";
    protected String mSkewUndoRedoLabel = "";

    /**
     * Preview painter, created lazily by the init*Painter methods and reused across drags; it is
     * drawn only while registered on canvas layer 2.
     */
    protected ShapeCanvasPainter mActionsPainter;
    protected Path mOutlinePath;
    /**
     * mInActionMovie is true from the first show* call until validate* removes the preview;
     * mInTransform is set once a translate drag has passed MOVE_MIN_DISTANCE.
     */
    protected boolean mInActionMovie = false;
    protected boolean mInTransform = false;
    protected RectF mOutlineBounds = new RectF();
    /**
     * Scratch objects reused between calls, so values read from them are overwritten by the next
     * call that uses them.
     */
    protected PointF mTmpPointF = new PointF();
    protected RectF mTmpRectF = new RectF();
    
    public AbstractShape(InkContext ic) {
        mInkContext = ic;
        mInkCanvas = mInkContext.getInkCanvas();
    }


    public abstract boolean isElementTypeSupported(GraphicsNode node);

    /**
     * The base implementation offers no selection handles and returns null.
     */
    public HashSet<SelectionItem> getSelectionItems(
            HashSet<GraphicsNode> nodes, int selectionMode) {
        return null;
    }

    public String getId() {
        return shapeModuleId;
    }

    public abstract boolean notifyDrawingAction(MotionEvent e, int type);
    
    public abstract boolean notifyHoveringAction(MotionEvent e);

    public void notifyDrawingMode() {
        mInkContext.getSelectionManager().setSelectionMode(1, this);
    }
    
    public void resetEdit() {
    }
    
    public void resetDrawing() {
        mInkContext.getSelectionManager().setDrawingShape(mInkContext.mDefaultShapeModule);
    }

    public abstract void dispose();

    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }


    /**
     * In this base class it returns true only for a non-null item, so showTranslateAction, which
     * passes null, always hides the original node during the drag.
     */
    protected boolean isOriginalShapeVisible(SelectionItem item){
        if(item != null) return true;
        else return false;
    }
    
    /**
     * The first call sets up the preview and hides the node. Later calls move the preview, but
     * only after the pointer has left the dead zone around startPoint.
     */
    public void showTranslateAction(
            HashSet<GraphicsNode> nodes, PointF startPoint, PointF current) {

        if (!mInActionMovie) {
            initActionsPainter(nodes, false);
            mActionsPainter.setViewTransform(this.mInkCanvas.mViewMatrix);
            this.mInkCanvas.addLayerPaintListener(2,
                                                  this.mActionsPainter);
            mInActionMovie = true;

            if (!isOriginalShapeVisible(null)) {
                GraphicsNode node = nodes.iterator().next();
                this.mInkCanvas.getSvgBrowser().showShapeNode(node, false);
            }
        }

        // The dead zone applies only until the first real move: for example, a pointer at (3, 4)
        // from the start stays ignored, but once it reaches (6, 0) mInTransform latches and even
        // small moves back are followed.
        if (!mInTransform) {
            if ((Math.abs(current.x - startPoint.x) < MOVE_MIN_DISTANCE)
                    && (Math.abs(current.y - startPoint.y)
                            < MOVE_MIN_DISTANCE)) {
                return;
            }
        }

        mInTransform = true;
        // The preview's top-left is the outline's original top-left plus the drag delta.
        mActionsPainter.setPosition(mOutlineBounds.left + current.x
                                    - startPoint.x,
                                    mOutlineBounds.top + current.y
                                    - startPoint.y);
    }

    /**
     * Like the false branch of initActionsPainter, but it gets the outline through the overridable
     * getOutline rather than calling ShapeToolkit directly.
     */
    protected void initTranslatePainter(HashSet<GraphicsNode> nodes) {
        if (this.mActionsPainter == null) {
            this.mActionsPainter = new ShapeCanvasPainter();
        }

        GraphicsNode node = nodes.iterator().next();

        Path outline = getOutline(node);
        
        outline.computeBounds(mOutlineBounds, true);
        this.mActionsPainter.setShape(outline, mOutlineBounds);
        this.mActionsPainter.setPosition(mOutlineBounds.left,
                                         mOutlineBounds.top);
        
        this.mActionsPainter.setColor(Color.BLUE);
        this.mActionsPainter.setStrokeWidth(1f);
    }

    /**
     * needCheckTransform true hands the painter the node's own outline plus its transform; false
     * uses ShapeToolkit's outline and positions the painter at its bounds, which also refreshes
     * mOutlineBounds for showTranslateAction.
     */
    protected void initActionsPainter(HashSet<GraphicsNode> nodes, boolean needCheckTransform) {
        if (this.mActionsPainter == null) {
            this.mActionsPainter = new ShapeCanvasPainter();
        }
        
        GraphicsNode node = nodes.iterator().next();
        if(needCheckTransform){
            Path shapePath = node.getOutline();
            Matrix transform = node.getTransform();
            this.mActionsPainter.setShape(shapePath, transform);
        }else{
            Path outline = ShapeToolkit.getNodeOutline(node);
            
            outline.computeBounds(mOutlineBounds, true);
            this.mActionsPainter.setShape(outline, mOutlineBounds);
            this.mActionsPainter.setPosition(mOutlineBounds.left,
                                             mOutlineBounds.top);
        }
        
        this.mActionsPainter.setColor(Color.BLUE);
        this.mActionsPainter.setStrokeWidth(1f);
    }
    
    public Path getOutline(GraphicsNode node) {
        return ShapeToolkit.getNodeOutline(node);
    }

    /**
     * Returns null when the drag never passed the dead zone; otherwise it commits a translation by
     * endPoint - startPoint.
     */
    public UndoRedoAction validateTranslateAction(
            HashSet<GraphicsNode> nodes, PointF startPoint, PointF endPoint) {

        if (mInActionMovie) {
            mInActionMovie = false;
            mInkCanvas.removePaintListener(mActionsPainter);
            mActionsPainter.setShape(null);
            
            GraphicsNode node = nodes.iterator().next();
            this.mInkCanvas.getSvgBrowser().showShapeNode(node, true);
        }

        if (mInTransform) {
            mInTransform = false;

            // offset refers to the same object as endPoint, so the caller's endPoint is shifted in
            // place to hold the delta.
            PointF offset = endPoint;
            offset.offset(-startPoint.x, -startPoint.y);
            return translate(nodes, offset);
        }
        return null;
    }

    /**
     * item must be non-null because its mPosition chooses the operation. A position with no
     * matching case passes a null matrix to the painter.
     */
    public void showAction(int actionType, HashSet<GraphicsNode> nodes,
            SelectionItem item, PointF startPoint, PointF current) {
        GraphicsNode node = nodes.iterator().next();

        if (!mInActionMovie) {
            initActionsPainter(nodes, true);
            mActionsPainter.setViewTransform(this.mInkCanvas.mViewMatrix);
            this.mInkCanvas.addLayerPaintListener(2,
                                                  this.mActionsPainter);
            mInActionMovie = true;

            if (!isOriginalShapeVisible(item)) {
                this.mInkCanvas.getSvgBrowser().showShapeNode(node, false);
            }
        }

        Matrix transform = null;

        // 4: move, 5: resize, 6: rotate
        switch (item.mPosition) {
        case 4:
            transform = new Matrix();
            transform.setTranslate(current.x - startPoint.x,
                                   current.y - startPoint.y);
            break;

        // Resize sets the painter's matrix with the extra true argument and returns before the
        // shared setTransform call below.
        case 5:
            transform = getResizeTransform(node, item, startPoint, current);
            mActionsPainter.setTransform(transform, true);
            return;

        case 6:
            transform = getRotationTransform(node, startPoint, current);
            break;

        default:
            break;
        }

        mActionsPainter.setTransform(transform);
    }
    
    /**
     * Rebuilds the final matrix from endPoint in the same way showAction builds the preview and
     * returns the committed action, or null for an unhandled position.
     */
    public UndoRedoAction validateAction(int actionType,
            HashSet<GraphicsNode> nodes, SelectionItem item, PointF startPoint, PointF endPoint) {

        if (mInActionMovie) {
            mInActionMovie = false;
            mInkCanvas.removePaintListener(mActionsPainter);
            mActionsPainter.setShape(null);
            
            GraphicsNode n = nodes.iterator().next();
            this.mInkCanvas.getSvgBrowser().showShapeNode(n, true);
        }

        UndoRedoAction undoRedoAction = null;
        GraphicsNode node = nodes.iterator().next();
        Matrix matrix;
        // 4: move, 5: resize, 6: rotate
        switch (item.mPosition) {
        case 4:
            matrix = new Matrix();
            matrix.setTranslate(endPoint.x-startPoint.x, endPoint.y-startPoint.y);
            undoRedoAction = transform(nodes, matrix, mTranslateUndoRedoLabel);
            break;

        // Resize is pre-concatenated because its pivot (primitive left/top) is in the node's local
        // coordinates; move and rotate are post-concatenated, so they apply after the node's
        // existing transform.
        case 5:
            matrix = getResizeTransform(node, item, startPoint, endPoint);
            undoRedoAction = transform(nodes, matrix, mResizeUndoRedoLabel, true);
            break;

        case 6:
            matrix = getRotationTransform(node, startPoint, endPoint);
            undoRedoAction = transform(nodes, matrix, mRotateUndoRedoLabel);
            break;

        default:
            break;
        }
        
        return undoRedoAction;
    }
    
    public UndoRedoAction translate(HashSet<GraphicsNode> nodes, PointF offset) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(offset.x, offset.y);
        return transform(nodes, matrix, mTranslateUndoRedoLabel);
    }

    public UndoRedoAction transform(HashSet<GraphicsNode> nodes, Matrix matrix,
            String undoRedoLabel) {
        return applyTransform(nodes.iterator().next(), matrix, undoRedoLabel, false);
    }

    public UndoRedoAction transform(HashSet<GraphicsNode> nodes, Matrix matrix,
            String undoRedoLabel, boolean preConcat) {
        GraphicsNode node = nodes.iterator().next();
        return applyTransform(node, matrix, undoRedoLabel, preConcat);
    }

    public UndoRedoAction applyTransform(final GraphicsNode node,
            Matrix matrix, final String undoRedoLabel) {
        return applyTransform(node, matrix, undoRedoLabel, false);
    }

    /**
     * Snapshots the current transform as the undo state and composes the redo state once; both
     * runnables set a precomputed matrix, so undo and redo can be repeated without drift.
     */
    public UndoRedoAction applyTransform(final GraphicsNode node,
            Matrix matrix, final String undoRedoLabel, boolean preConcat) {
        // Copies are needed because the node's matrix is later replaced by setTransform and must
        // not be aliased by the saved states.
        final Matrix undoTransform = new Matrix(node.getTransform());
        final Matrix redoTransform = new Matrix(undoTransform);
        if (preConcat) {
            redoTransform.preConcat(matrix);
        } else {
            redoTransform.postConcat(matrix);
        }

        // update type 2: transform node
        Runnable executeRunnable =
                new Runnable() {
                    public void run() {
                        node.setTransform(redoTransform);
                        mInkCanvas.getInk().updateShapeNode(
                                node, 2);
                    }
                };

        Runnable undoRunnable = new Runnable() {
            public void run() {
                node.setTransform(undoTransform);
                mInkCanvas.getInk().updateShapeNode(
                        node, 2);
            }
        };

        HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>();
        nodes.add(node);

        return ShapeToolkit.getUndoRedoAction(
                undoRedoLabel, executeRunnable, undoRunnable, nodes);
    }

    /**
     * Stretches only the right and bottom edges by the drag delta; for bounds (0,0,100,50) and a
     * drag of (-150, 10), right becomes -50, is clamped to 5, and the FILL mapping scales x by
     * 0.05 and y by 1.2.
     */
    protected Matrix getResizeTransform(RectF primitiveBounds,
                                        SelectionItem selectedItem, PointF startPoint, PointF current) {
        RectF bounds = mTmpRectF;
        bounds.set(primitiveBounds);
        bounds.right += current.x - startPoint.x;
        bounds.bottom += current.y - startPoint.y;
        if (bounds.right <= bounds.left) {
            bounds.right = bounds.left + SHAPE_MIN_SIZE;
        }
        if (bounds.bottom <= bounds.top) {
            bounds.bottom = bounds.top + SHAPE_MIN_SIZE;
        }
        Matrix m = new Matrix();
        m.setRectToRect(primitiveBounds, bounds, Matrix.ScaleToFit.FILL);
        return m;
    }
    
    /**
     * Uses the node's untransformed primitive bounds together with its transform, so the corner
     * math runs where the node is actually shown.
     */
    protected Matrix getResizeTransform(GraphicsNode node,
                                        SelectionItem selectedItem, PointF startPoint, PointF current) {
        RectF primitiveBounds = node.getPrimitiveBounds();
        Matrix transform = node.getTransform();
        return getBoundsResizeTransform(primitiveBounds, transform, startPoint, current);
    }

    /**
     * get the resize transform for the primitive bounds mapped by the given
     * transform, when the right bottom corner is dragged from startPoint to current.
     * 
     * @param primitiveBounds primitive bounds.
     * @param transform node transform, may be null.
     * @param startPoint start point of the drag.
     * @param current current point of the drag.
     * @return resize transform.
     */
    private Matrix getBoundsResizeTransform(RectF primitiveBounds, Matrix transform, 
            PointF startPoint, PointF current){
        // The four corners are mapped through the node transform, so with rotation or skew they
        // form a parallelogram rather than an axis-aligned box.
        PointF lt = new PointF(primitiveBounds.left, primitiveBounds.top);
        PointF rt = new PointF(primitiveBounds.right, primitiveBounds.top);
        PointF lb = new PointF(primitiveBounds.left, primitiveBounds.bottom);
        PointF rb = new PointF(primitiveBounds.right, primitiveBounds.bottom);
        
        if(transform != null){
            Helper.transform(transform, lt, lt);
            Helper.transform(transform, rt, rt);
            Helper.transform(transform, lb, lb);
            Helper.transform(transform, rb, rb);
        }
        
        // New bottom-right corner is the mapped corner moved by the drag delta.
        PointF nrb = new PointF();
        nrb.x = rb.x + current.x - startPoint.x;
        nrb.y = rb.y + current.y - startPoint.y;
        
        // The pivot is the untransformed left/top, matching the pre-concatenation used when the
        // resize is committed.
        return getSkewedResizeMatrix(primitiveBounds.left, primitiveBounds.top, lt, lb, rb, rt, nrb);
        
    }
    
    /**
     * get the scale matrix, pivoted at left and top, that moves the
     * right bottom corner to the new right bottom point.
     * 
     * @param left left
     * @param top top
     * @param lt left top point.
     * @param lb left bottom point.
     * @param rb right bottom point.
     * @param rt right top point.
     * @param nrb new right bottom point.
     * @return scale matrix.
     */
    private Matrix getSkewedResizeMatrix(float left, float top, PointF lt, PointF lb, PointF rb, PointF rt, PointF nrb){
        // Current edge lengths from the top-left along the top edge and along the left edge.
        float ltRt = (float)Math.sqrt((lt.x-rt.x)*(lt.x-rt.x) + (lt.y-rt.y)*(lt.y-rt.y));
        float ltLb = (float)Math.sqrt((lt.x-lb.x)*(lt.x-lb.x) + (lt.y-lb.y)*(lt.y-lb.y));
        
        // Distance from the top-left corner to the dragged corner; it is split into components
        // along the two edge directions below.
        double ltNrb = Math.sqrt((nrb.x-lt.x)*(nrb.x-lt.x) + (nrb.y-lt.y)*(nrb.y-lt.y));
        
        double scaledAngle = getAngleBetween(lt, nrb);
        final double lb2PI = 2*Math.PI;
        final double epsilon = Math.PI/100;
        
        double angleLb = getAngleBetween(lt, lb);
        double angleRt = getAngleBetween(lt, rt);
        // keep the new corner strictly between the two edges
        if(angleLb < angleRt){
            // The new corner must lie strictly inside the angle between the left and top edges.
            // Otherwise it is snapped epsilon (PI/100) inside the nearer edge, which keeps both
            // sine terms positive and so avoids zero or flipped scales.
            if(scaledAngle >= angleRt || scaledAngle <= angleLb){
                double rangeChopped = angleRt-angleLb;
                double rangeRemain  = lb2PI-rangeChopped;
                double halfRange = rangeRemain/2;
                double upTo = angleRt + halfRange;
                // upTo is the midpoint of the excluded arc, possibly past 2*PI; angles between
                // angleRt and upTo, with wraparound, are nearer the top edge and snap to angleRt -
                // epsilon.
                if(upTo>lb2PI? (scaledAngle>=angleRt || !(scaledAngle>upTo-lb2PI)) : (scaledAngle<upTo && scaledAngle>angleRt)){
                    scaledAngle = angleRt-epsilon;
                }else{
                    scaledAngle = angleLb + epsilon;
                }
            }
        }else if(angleRt < angleLb){
            // Here the allowed sector wraps through 0, so [angleRt, angleLb] is excluded and the
            // corner snaps to whichever end is closer to its midpoint.
            if(scaledAngle >= angleRt && scaledAngle <= angleLb){
                if(scaledAngle > angleRt + (angleLb - angleRt)/2){
                    scaledAngle = angleLb + epsilon;
                }else{
                    scaledAngle = angleRt - epsilon;
                }
            }
        }
        //Trigonometric formula
        double angleLbNrb = scaledAngle - angleLb;
        double angleNrbRt = angleRt - scaledAngle;
        // total equals sin(angleRt - angleLb), the sine of the angle between the two edges.
        double total = Math.sin(angleLbNrb)*Math.cos(angleNrbRt) + Math.sin(angleNrbRt)*Math.cos(angleLbNrb);
        
        // The law of sines splits lt->nrb into parallelogram sides: for an unrotated 100x50 box
        // with lt at (0,0) and nrb at (200,100), angleLb = 0, angleRt = PI/2, scaledAngle ~ 1.107,
        // so needScaleX ~ 0.894*223.6 = 200 and needScaleY ~ 0.447*223.6 = 100.
        float needScaleX = (float)(Math.sin(angleLbNrb)*ltNrb/total);
        float needScaleY = (float)(Math.sin(angleNrbRt)*ltNrb/total);
        Matrix retval = new Matrix();
        // Dividing by the old edge lengths turns side lengths into factors, giving 200/100 = 2 and
        // 100/50 = 2 in the example above.
        retval.setScale(needScaleX/ltRt, needScaleY/ltLb, left, top);
        return retval;
    }
    /**
     * get the angle of the direction from cp to p, in the range of [0, PI*2].
     * @param cp center.
     * @param p point.
     * @return angle.
     */
    private double getAngleBetween(PointF cp, PointF p){
        // Angle is measured from +y toward +x: straight down is 0, right is PI/2 (dx/0 gives
        // infinity), up is PI and left is 3*PI/2. Coincident points give 0/0, which is NaN.
        double angle = Math.atan((p.x-cp.x)/(p.y-cp.y));
        if(angle < 0){
            if(p.y < cp.y){
                angle += Math.PI;
            }else{
                angle += Math.PI*2;
            }
        }else{
            if(cp.y > p.y){
                angle += Math.PI;
            }
        }
        return angle;
    }

    protected Matrix getRotationTransform(GraphicsNode node,
                                          PointF startPoint, PointF current) {
        return getRotationTransform(ShapeToolkit.getNodeGeometryBounds(node), startPoint, current);
    }
    
    /**
     * Rotates about the bounds' center by the angle that ShapeToolkit computes from the start and
     * current pointer positions around it.
     */
    protected Matrix getRotationTransform(RectF bounds,
            PointF startPoint, PointF current) {

        PointF center = getRotationSkewCenterPoint(bounds);
        PointF sincos = ShapeToolkit.getAngleSincos(center, startPoint, current);
        Matrix matrix = new Matrix();
        matrix.setSinCos(sincos.x, sincos.y, center.x, center.y);
        return matrix;
    }
    
    protected Matrix getSkewTransform(InkCanvas inkCanvas, GraphicsNode node,
            PointF startPoint, PointF current, SelectionItem skewingItem) {
        return getSkewTransform(inkCanvas, ShapeToolkit.getNodeGeometryBounds(node), startPoint, current, skewingItem);
    }

    /**
     * Returns the skewing matrix around the center of the bounds.
     * Items at position 0 and 2 skew along x, the others along y.
     */
    protected Matrix getSkewTransform(InkCanvas inkCanvas, RectF bounds,
            PointF startPoint,
            PointF current, SelectionItem skewingItem) {
        float skewX, skewY;

        // Skew factor is the pointer delta over the perpendicular size: with h = 50 and a 25-pixel
        // horizontal drag on an x-skew handle, skewX = 0.5. Empty width or height leaves the
        // identity skew.
        float w = bounds.width();
        float h = bounds.height();

        skewX = skewY = 0;
        boolean skewByX = false;
        if ((skewingItem.mPosition == 0)||
            (skewingItem.mPosition == 2)) {
            skewByX = true;
        } else {
            skewByX = false;
        }

        if (w > 0 && h > 0) {
            if (skewByX) {
                skewX = (current.x - startPoint.x)/h;
            } else {
                skewY = (current.y - startPoint.y)/w;
            }
        }

        PointF center = getRotationSkewCenterPoint(bounds);
        
        Matrix matrix = new Matrix();
        matrix.setSkew(skewX, skewY, center.x, center.y);
        return matrix;
    }

    public PointF getRotationSkewCenterPoint(GraphicsNode node) {
        return getRotationSkewCenterPoint(ShapeToolkit.getNodeGeometryBounds(node));
    }
    

    /**
     * Returns the shared mTmpPointF, so a caller that keeps the result sees it change on the next
     * call.
     */
    public PointF getRotationSkewCenterPoint(RectF bounds) {
        PointF center = mTmpPointF;
        center.x = (bounds.left + bounds.right)/2;
        center.y = (bounds.top + bounds.bottom)/2;
        return center;
    }

    protected boolean isSquareMode(){
        return false;
    }
    
    /**
     * Wraps the node's insertion in a single-action undo list labelled mCreateUndoRedoLabel,
     * registered with the canvas's undo/redo manager; a null node records nothing.
     */
    protected GraphicsNode insertShapeElement(GraphicsNode node) {
        if (node == null) {
            return null;
        }

        final GraphicsNode addNode = node;
        // update type 1: add, 3: remove
        Runnable executeRunnable =
                new Runnable() {
                    public void run() {
                        mInkCanvas.getSelection().clearSelection();
                        mInkCanvas.getInk().updateShapeNode(addNode, 1);
                    }
                };

        Runnable undoRunnable = new Runnable() {
            public void run() {
                mInkCanvas.getInk().updateShapeNode(addNode, 3);
            }
        };

        HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>();
        nodes.add(addNode);
        UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(
                mCreateUndoRedoLabel, executeRunnable, undoRunnable, nodes);

        // Each creation gets its own action list, so it undoes as one step.
        UndoRedoActionList actionList =
                new UndoRedoActionList(mCreateUndoRedoLabel, false);
        actionList.add(undoRedoAction);
        this.mInkCanvas.getUndoRedo().addActionList(actionList, false);

        return node;
    }
    
    /**
     * 获取当前图形元素的层级数。
     *
     * @return 层级数，默认为2。
     */
    public int getLevelCount(){
        return 2;
    }
}
