/*
 * Drives an interactive transform of a group of ink graphics nodes. setElements stores the nodes,
 * picks a preview painter (a snapshot painter for one node, a blue outlined shape painter for
 * several) and caches the renderer's view matrix. During a drag, showAction shows the preview once
 * and hides the real nodes, constrains the drag point, converts view points to local node
 * coordinates and previews the matrix that the subclass's computeActionMatrix returns. On release,
 * validateAction hides the preview, recomputes the same matrix and wraps it in an undoable action
 * that writes Transform or LayoutRectF attributes, or deletes the nodes for handle 7. The shared
 * nodes array is reassigned from the sequences returned by visibility changes and by undo or redo.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.R;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.ItemDrawableController;
import com.elnovex.widget.ui.NodeBoundLimit;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.ActionPainter;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Handle positions used here: 4 right-top and 9 the whole bound move, 5 right-bottom scales, 6
 * left-bottom, 7 left-top deletes.
 */
public abstract class AbstractShape {
    /**
     * Static, so it is shared by every shape. When false, computeResizeMatrix skips measured
     * bounds and simply offsets the unrotated right-bottom corner by the drag delta.
     */
    protected static boolean useRotatedBounds = true;
    protected ShapeUI shapeUI;
    protected ActionPainter actionPainter;
    protected GraphicsNode[] nodes;
    protected float windowDensity;
    public static final String BOARDCADT_DELETE_NODE = "com.elnovex.note.memo.delete_node";

    /**
     * True from activateActionPainter until hideActionPainter; it keeps the painter from being
     * added twice and makes hiding a no-op when nothing is shown.
     */
    private boolean actionPainterShown = false;
    /**
     * Passed to fitTranslateChange: false on the first move event of a drag, true afterwards, and
     * reset when the preview is hidden.
     */
    private boolean fitTranslated = false;
    private NodeBoundLimit boundLimit;
    /**
     * Receives the handle's position when the preview is first activated for a drag.
     */
    private Point lastPoint = new Point();
    
    /**
     * Maps local node coordinates to view coordinates; it is refreshed from the renderer in
     * setElements, setViewMatrix and activateActionPainter, and toLocalPoint uses its inverse.
     */
    protected Matrix viewMatrix = new Matrix();
    protected ItemDrawableController drawableController;

    protected Rect clipRect = new Rect();

    protected float selectStrokeWidth = 2;
    protected int selectColor = Color.GRAY;
    protected int maxSize = 8000;
    /**
     * Holds the last union computed by measureNodesBounds.
     */
    protected RectF boundRectF = new RectF();
    
    public AbstractShape(ShapeUI shapeUI) {
        this.shapeUI = shapeUI;
        drawableController = new ItemDrawableController();
        boundLimit = new NodeBoundLimit(shapeUI);
    }
    
    public void clearShapeBitmap() {
    }

    public void resetShapeBitmap() {
    }

    /**
     * Only the matrix's scale entries (values[0] and values[4]) are used; translation and skew are
     * ignored and the left-top corner is kept. Example: scale 2 by 0.5 on (10,20,110,220) scales
     * 100x200 to 200x100, giving (10,20,210,120).
     */
    public static LayoutRectF mapLayoutRectF(Matrix matrix, LayoutRectF layoutRect) {
        RectF oldValue = layoutRect.getValue();
        
        RectF tmpRect = new RectF(oldValue);
        Matrix m1 = new Matrix();
        float[] values = new float[9];
        matrix.getValues(values);
        m1.setScale(values[0], values[4]);
        m1.mapRect(tmpRect);
        
        RectF newValue = new RectF(oldValue.left, oldValue.top, tmpRect.width() + oldValue.left, oldValue.top + tmpRect.height());
        return new LayoutRectF(newValue);
    }

    public void clear() {
        drawableController.clear();
    }
    
    private static float minOf4(float v1, float v2, float v3, float v4) {
    	return Math.min(Math.min(v1, v2), Math.min(v3, v4));
    }
    
    private static float maxOf4(float v1, float v2, float v3, float v4) {
    	return Math.max(Math.max(v1, v2), Math.max(v3, v4));
    }
    
    public void setViewPort(Rect viewPort) {
    }
    
    /**
     * Taking the min and max of all four painter corners gives an axis-aligned box even when the
     * painter is rotated.
     */
    public void getSelectRectF(RectF rectF) {
    	PointF pf = new PointF();
    	actionPainter.getLeftTopPoint(pf);
    	PointF pf1 = new PointF();
    	actionPainter.getRightTopPoint(pf1);
    	PointF pf2 = new PointF();
    	actionPainter.getLeftBottomPoint(pf2);
    	PointF pf3 = new PointF();
    	actionPainter.getRightBottomPoint(pf3);
    	rectF.left = minOf4(pf.x, pf2.x, pf1.x, pf3.x);
    	rectF.top = minOf4(pf.y, pf2.y, pf1.y, pf3.y);
    	rectF.right = maxOf4(pf.x, pf2.x, pf1.x, pf3.x);
    	rectF.bottom = maxOf4(pf.y, pf2.y, pf1.y, pf3.y);
    	
    	// The box is then reduced to a one-unit-high strip whose bottom sits on the box's top
    	// edge.
    	rectF.bottom = rectF.top;
    	rectF.top = rectF.bottom - 1;
    	
    	// Only for the snapshot painter is the strip mapped through viewMatrix into view
    	// coordinates.
    	if (actionPainter instanceof SnapshotActionPainter) {
    		if (null != viewMatrix) viewMatrix.mapRect(rectF);
    	}
    }
    
    /**
     * Returns null when there is no view. Because RectF.union adopts the other rect when this one
     * is empty, the union starts from the first measured bound rather than from the origin; if
     * every measurement is null the result stays empty.
     */
    public RectF getSelectedBoundForOut() {
        InkView view = shapeUI.getInkView();
        if(view == null) {
            return null;
        }
        InkRenderer inkRenderer = view.getInkEditor().getInkRenderer();
        RectF bound = new RectF();
        RectF tmpRect;
        for(GraphicsNode node : nodes) {
            tmpRect = inkRenderer.measure(node, true);
            if(tmpRect != null) {
                bound.union(tmpRect);
            }
        }
        if (null != viewMatrix) viewMatrix.mapRect(bound);
        return bound;
    }

    /**
     * Reverses activateActionPainter: removes the preview, makes the nodes visible again and
     * clears both drag flags.
     */
    public void hideActionPainter() {
        if (actionPainterShown) {
            shapeUI.getInkView().getInkCanvas().removeDrawable(actionPainter);
            setNodesVisible(nodes, true);
            actionPainterShown = false;
            fitTranslated = false;
        }
    }
    
    /**
     * Null or empty input is ignored and the previous nodes and painter are kept. The view
     * transform is copied into viewMatrix and handed to the new painter so the preview lines up
     * with the rendered nodes.
     */
    public void setElements(GraphicsNode[] nodes) {
        if (nodes == null || nodes.length == 0) {
            return;
        }
        
        this.nodes = nodes;
        boundLimit.setElements(nodes);
        
        if (nodes.length == 1) {
            actionPainter = new SnapshotActionPainter();
        } else {
            actionPainter = new ShapeActionPainter();
            ((ShapeActionPainter)actionPainter).setColor(Color.BLUE);
        }
        windowDensity = shapeUI.getInkView().getWindowdensity();
        // init select stroke width and select color
        selectStrokeWidth = shapeUI.getInkView().getContext().getResources().getDimension(R.dimen.select_width);
        selectColor = shapeUI.getInkView().getContext().getResources().getColor(R.color.select_color);
        
        InkRenderer renderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
        renderer.getViewTransform(viewMatrix);
        actionPainter.setViewTransform(viewMatrix);
    }
    
    public void setMinShowSize(float density) {
        boundLimit.setMinShowSize(density);
    }

    /**
     * Refreshes viewMatrix only; the painter keeps whatever transform it was last given.
     */
    public void setViewMatrix() {
        InkRenderer renderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
        renderer.getViewTransform(viewMatrix);
    }
    
    /**
     * Returns the selection items of this shape.
     */
    public abstract HashSet<SelectionItem> getSelectionItems();
    
    /**
     * Called for each move event of a drag. It only updates the preview and the handle position;
     * nothing is written to the nodes until validateAction.
     */
    public void showAction(SelectionItem item, PointF pointFrom, PointF pointTo) {
        activateActionPainter(item);

        // check scale change (right-bottom handle)
        if (item.mPosition  == 5) {
            // The scale handle's target is limited by boundLimit before it is converted to local
            // coordinates.
            pointTo = boundLimit.fitScaleChange(pointTo);
        }

        // check move change (right-top handle or the bound itself)
        int position = item.mPosition;
        if (position == 4
                || position ==  9) {
            // The flag becomes true after the first call, so later move events in the same drag
            // tell fitTranslateChange that a fit has already been applied.
            pointTo = boundLimit.fitTranslateChange(pointFrom, pointTo, fitTranslated);
            fitTranslated = true;
        } 

        // Touch points arrive in view coordinates; computeActionMatrix works in node space, so
        // both points go through the inverse view matrix.
        PointF lPointFrom = toLocalPoint(pointFrom);
        PointF lPointTo = toLocalPoint(pointTo);
        Matrix action = computeActionMatrix(item, lPointFrom, lPointTo);
        
        // apply action
        applyActionTransform(item, action, lPointFrom, lPointTo);
    }

    public void updateWindowBound() {
        if (boundLimit != null) {
            boundLimit.update(viewMatrix);
        }
    }

    /**
     * Hiding first restores node visibility before the edit is applied. It returns null when the
     * subclass yields no matrix, so no undo entry is produced.
     */
    public UndoRedo.Action validateAction(SelectionItem item, PointF pointFrom, PointF pointTo) {
        hideActionPainter();

        // left-top handle deletes the selection
        if (item.mPosition == 7) {
            return buildDeleteAction(nodes);
        }
        
        // check scale change (right-bottom handle)
        if (item.mPosition == 5) {
            pointTo = boundLimit.fitScaleChange(pointTo);
        }
        
        // check move change (right-top handle or the bound itself)
        int position = item.mPosition;
        if (position == 4
                || position ==  9) {
            // When a preview was shown, hideActionPainter has just reset fitTranslated, so this
            // constraint runs with the flag false, as for the first event of a drag.
            pointTo = boundLimit.fitTranslateChange(pointFrom, pointTo, fitTranslated);
        } 
        
        pointFrom = toLocalPoint(pointFrom);
        pointTo = toLocalPoint(pointTo);
        Matrix action = computeActionMatrix(item, pointFrom, pointTo);
        if (action != null) {
            return buildTransformAction(item, nodes, action);
        }
        
        return null;
    }
    
    /**
     * Same union as getSelectedBoundForOut, but left in local node coordinates and also cached in
     * boundRectF.
     */
    protected RectF measureNodesBounds() {
    	InkView view = shapeUI.getInkView();
        if (view == null) {
            return null;
        }
        InkRenderer inkRenderer = view.getInkEditor().getInkRenderer();
        RectF bound = new RectF();
        RectF tmpRect;
        for (GraphicsNode node : nodes) {
            tmpRect = inkRenderer.measure(node, true);
            if(tmpRect != null) {
            	bound.union(tmpRect);
            }
        }
        boundRectF.set(bound);
        return bound;
    }
    
    protected abstract void initActionPainter();
    protected abstract Matrix computeActionMatrix(SelectionItem item, PointF pointFrom,
            PointF pointTo);
    
    /**
     * Positions 4 to 7 take the matching painter corner; any other position leaves the point at
     * (0,0). With convertToViewPoint the corner is mapped from local into view coordinates.
     */
    protected DrawableSelectionItem createSelectionItem(int position, DefaultActionPainter painter, HashMap<Integer, Drawable> drawableMap,
    		boolean convertToViewPoint) {
        DrawableSelectionItem selectionItem = new DrawableSelectionItem(position, drawableMap.get(position));

        PointF point = new PointF();
        switch (position) {
        case 4:
            painter.getRightTopPoint(point);
            break;
        case 5:
            painter.getRightBottomPoint(point);
            break;
        case 6:
            painter.getLeftBottomPoint(point);
            break;
        case 7:
            painter.getLeftTopPoint(point);
            break;
        }
        
		if (convertToViewPoint)
			Helper.mapPoint(point.x, point.y, viewMatrix, point);

        selectionItem.setPoint(point.x, point.y);

        return selectionItem;
    }

    /**
     * If viewMatrix cannot be inverted, Matrix.invert leaves the new identity matrix unchanged, so
     * the point passes through as is.
     */
    private PointF toLocalPoint(PointF point) {
        PointF local = new PointF();
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        Helper.mapPoint(point.x, point.y, inverse, local);
        return local;
    }
    
    /**
     * Runs once per drag. The view transform is handed to the painter before initActionPainter so
     * subclass setup sees the current transform, and the real nodes are hidden after the painter
     * is added so only the preview is drawn.
     */
    private void activateActionPainter(SelectionItem item) {
        if (actionPainterShown || actionPainter == null) {
            return;
        }
        
        actionPainterShown = true;

        // Init View Matrix
        InkRenderer renderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
        renderer.getViewTransform(viewMatrix);
        actionPainter.setViewTransform(viewMatrix);
        
        initActionPainter();
        shapeUI.getInkView().getInkCanvas().addDrawable(2, actionPainter);
        
        setNodesVisible(nodes, false);
        
        item.getPoint(lastPoint);
    }
    
    /**
     * The scale handle keeps the aspect ratio. After the painter applies the matrix, the handle is
     * moved to the painter's new matching corner so it follows the preview; for other positions
     * the point stays (0,0).
     */
    private void applyActionTransform(SelectionItem item, Matrix action, PointF pointFrom, PointF pointTo) {
        boolean keepAspectRatio = false;
        if (item.mPosition == 5) {
            keepAspectRatio = true;
        }

        actionPainter.setActionTransform(item, action, keepAspectRatio);
        
        PointF point = new PointF();
        if (item != null) {
            switch (item.mPosition) {
            case 4:
                actionPainter.getRightTopPoint(point);
                break;
            case 5:
                actionPainter.getRightBottomPoint(point);
                break;
            case 6:
                actionPainter.getLeftBottomPoint(point);
                break;
            }
            setItemPoint(item, point);
        }
    }

    /**
     * Float coordinates are truncated toward zero; subclasses may override this.
     */
    protected void setItemPoint(SelectionItem item, PointF point) {
        item.setPoint((int) point.x, (int) point.y);
    }
    
    /**
     * Three arrays run parallel to nodes: undoAttributes holds each node's current Transform, or
     * an identity one when it has none; undoValues and redoAttributes hold what undo and redo
     * write.
     */
    private UndoRedo.Action buildTransformAction(SelectionItem item, GraphicsNode[] nodes,
            Matrix action) {
        // build undo attribute
        Transform[] undoAttributes = new Transform[nodes.length];
        final Object[] redoAttributes = new Object[nodes.length];
        final Object[] undoValues = new Object[nodes.length];

        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].getAttribute(Transform.class) != null) {
                undoAttributes[i] = nodes[i].getAttribute(Transform.class);
            } else {
                Matrix matrix = new Matrix();
                undoAttributes[i] = new Transform(matrix);
            }
        }

        boolean keepAspectRatio = false;
        // Only a single node dragged by the scale handle uses preConcat.
        if (this.nodes.length == 1 && item.mPosition == 5) {
            keepAspectRatio = true;
        }

        // build redo attribute
        for (int i = 0; i < nodes.length; i++) {
            Matrix resultMatrix = new Matrix();
            
            Transform undoAt = undoAttributes[i];
            if (undoAt != null) {
                resultMatrix.set(undoAt.getValue());
            }
            
            // preConcat applies the action in the node's own space before its existing transform;
            // postConcat applies it afterwards in the shared space. Example: with an existing
            // translate(100,0) and a scale of 2, point (10,0) becomes (120,0) with preConcat but
            // (220,0) with postConcat.
            if (keepAspectRatio) {
                resultMatrix.preConcat(action);
            } else {
                resultMatrix.postConcat(action);
            }
            // Text blocks resized by the scale handle get a new layout rect instead of a
            // transform, so text reflows rather than being stretched. Their undo value is the old
            // layout rect.
            if (item.mPosition == 5
                    && nodes[i] instanceof TextBlockNode) {
                // change layout rect
                undoValues[i] = nodes[i].getAttribute(LayoutRectF.class);
                // The new layout rect comes from mapLayoutRectF, so only the action's scale
                // factors reach text blocks.
                redoAttributes[i] = mapLayoutRectF(action, (LayoutRectF) undoValues[i]);
            } else {
                undoValues[i] = undoAttributes[i];
                redoAttributes[i] = new Transform(resultMatrix);
            }
        }
        
        return buildApplyAction(nodes, undoValues, redoAttributes);
    }
    
    /**
     * The editable sequence and the node sequence are captured when the action is built. Both redo
     * and undo write a full attribute array and replace this.nodes with the nodes the editable
     * returns.
     */
    private UndoRedo.Action buildApplyAction(GraphicsNode[] nodes, final Object[] undoAttributes, final Object[] redoAttributes) {    
        final Editable editable = (Editable) shapeUI.getInkView().getInkEditor().getInkData()
                .getNodeSequence();
        final NodeSequence ns = new ArrayNodeSequence(nodes);
        return new UndoRedo.Action() {
            @Override
            public void redo() {
                AbstractShape.this.nodes = applyAttributes(editable, ns, redoAttributes);
            }
            @Override
            public void undo() {
                AbstractShape.this.nodes = applyAttributes(editable, ns, undoAttributes);
            }
        };
    }
    
    /**
     * Returns null when the editable returns no nodes or an empty sequence.
     */
    private GraphicsNode[] applyAttributes(Editable editable, NodeSequence nodes, Object[] attributes) {
        NodeSequence resultNode = editable.setBatchAttributes(nodes, attributes);
        if (resultNode != null && resultNode.length() > 0) {
            return resultNode.toArray();
        } else {
            return null;
        }
    }

    /**
     * Redo deletes the captured sequence; undo appends the same sequence back.
     */
    private UndoRedo.Action buildDeleteAction(GraphicsNode[] nodes) {
        Log.i("AbstractShape", "~getDeleteAction:" + nodes.length);
        final Editable editable = (Editable) shapeUI.getInkView().getInkEditor().getInkData().getNodeSequence();
        final NodeSequence ns = new ArrayNodeSequence(nodes);

        return new UndoRedo.Action() {
            @Override
            public void redo() {
                editable.delete(ns);
            }
            @Override
            public void undo() {
                editable.append(ns);
            }
        };
    }
    
    /**
     * Visibility is passed as 1 or 0, and a null argument invalidates the renderer. Afterwards
     * this.nodes is rebuilt from the sequence; when the renderer is null, this.nodes is left
     * untouched.
     */
    private void setNodesVisible(GraphicsNode[] nodes, boolean visible) {
        NodeSequence resultNode = null;
        InkRenderer renderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
        if (renderer != null) {
            resultNode = new ArrayNodeSequence(nodes);
            renderer.setGraphicsNodeVisible(resultNode, visible ? 1 : 0);
            renderer.onInvalidate(null);
        }

        if (resultNode != null && resultNode.length() > 0) {
            this.nodes = new GraphicsNode[resultNode.length()];
            int length = resultNode.length();
            for (int i = 0; i < length; i++) {
                this.nodes[i] = resultNode.nodeAt(i);
            }
        }
    }

    protected Matrix computeRotationMatrix(GraphicsNodeRenderer renderer, PointF pointFrom,
            PointF pointTo) {
        // Returns null when the renderer cannot measure the node.
        RectF rect = renderer.measure(false, false);
        if (rect == null) {
            return null;
        }
        return computeRotationMatrix(rect, pointFrom, pointTo);
    }

    /**
     * Rotates about the rect's center. getAngleSincos supplies the sine in x and the cosine in y,
     * as setSinCos expects, for the turn from pointFrom to pointTo seen from the center.
     */
    protected Matrix computeRotationMatrix(RectF rect, PointF pointFrom, PointF pointTo) {
        PointF center = centerOf(rect);
        PointF angle = Helper.getAngleSincos(center, pointFrom, pointTo);
        Matrix matrix = new Matrix();
        matrix.setSinCos(angle.x, angle.y, center.x, center.y);
        return matrix;
    }

    private PointF centerOf(RectF rect) {
        PointF center = new PointF();
        center.x = (rect.left + rect.right) / 2;
        center.y = (rect.top + rect.bottom) / 2;

        return center;
    }

    protected Matrix computeTransformMatrix(GraphicsNodeRenderer renderer, SelectionItem item,
            PointF pointFrom, PointF pointTo) {
        // The node's existing Transform, if any, selects the resize branch in computeResizeMatrix.
        RectF rect = renderer.measure(true, true);
        Matrix m = null;
        Transform trans = renderer
                .getAttribute(Transform.class);
        if (trans != null) {
            m = trans.getValue();
        }
        return computeResizeMatrix(rect, m, pointFrom, pointTo);
    }
    
    /**
     * Limits used by clampPoint, in the local coordinates of the resize destination.
     */
    protected final float maxHeight=1900;
    protected final float maxWidth=1500;
    protected float lastX=0,lastY=0;
    protected boolean clampedY=false;
    protected boolean clampedX=false;
    
    /**
     * Clamping one axis freezes the other at its value from before the clamp. Example: from
     * (1600,800), lastY=800 and x becomes 1500. The next point (1700,900) keeps lastY at 800
     * because clampedX is set, so it also becomes (1500,800).
     */
    private void clampPoint(PointF p){
    	if(!clampedX) lastY=p.y;
    	if(!clampedY) lastX=p.x;
    	if(p.x>maxWidth){
    		clampedX=true;
    		p.x=maxWidth;
    		p.y=lastY;
    	}else{
    		clampedX=false;
    	}
    	if(p.y>maxHeight){
    		clampedY=true;
    		p.y=maxHeight;
    		p.x=lastX;
    	}else{
    		clampedY=false;
    	}
    	
    }
    
    /**
     * With rotated bounds and no skew (or no transform), the destination corner keeps the measured
     * aspect ratio and is clamped. With skew, all four corners are mapped through the transform
     * and the right-bottom corner is offset by the drag. Otherwise only the unrotated corner is
     * offset. The result scales about the rect's left-top.
     */
    private Matrix computeResizeMatrix(RectF rect, Matrix transform, PointF pointFrom,
            PointF pointTo) {
        PointF lt = new PointF(rect.left, rect.top);
        PointF rt = new PointF(rect.right, rect.top);
        PointF lb = new PointF(rect.left, rect.bottom);
        PointF rb = new PointF(rect.right, rect.bottom);

        float[] m = new float[9];
        if(transform!=null){
            transform.getValues(m);
        }
        
        PointF dest = new PointF();

        RectF tmpRect = new RectF();
        if (useRotatedBounds && ((transform != null && m[Matrix.MSKEW_X] == 0) || transform == null)) {
            tmpRect.set(measureNodesBounds());
            this.computeCornerPoint(pointFrom, pointTo, rb, dest, tmpRect, rect);
            clampPoint(dest);
        } else if (useRotatedBounds) {
            Helper.transform(transform, lt, lt);
            Helper.transform(transform, rt, rt);
            Helper.transform(transform, lb, lb);
            Helper.transform(transform, rb, rb);
            dest.x = rb.x + pointTo.x - pointFrom.x;
            dest.y = rb.y + pointTo.y - pointFrom.y;
        } else {
            dest.x = rb.x + pointTo.x - pointFrom.x;
            dest.y = rb.y + pointTo.y - pointFrom.y;
        }

        return computeArcMatrix(rect.left, rect.top, lt, lb, rb, rt, dest);
    }

    /**
     * @param pRef
     *            the original anchor point
     * @param p
     *            current drag point
     * @param pRB
     *            right bottom
     * @param pDest
     *            the destination point at right-bottom after resize
     * @param bRect
     *            the bound of the elements
     * @param oRect
     *            the rect of elements
     */
    private void computeCornerPoint(PointF pRef, PointF p, PointF pRB, PointF pDest, RectF bRect, RectF oRect) {
        // aspect1 is width/height and aspect2 is height/width of the measured bound; dh and dw are
        // the dragged height and width.
        float aspect1 = Math.abs(bRect.right - bRect.left)
                / Math.abs(bRect.bottom - bRect.top);
        float aspect2 = Math.abs(bRect.bottom - bRect.top)
                / Math.abs(bRect.right - bRect.left);
        
        float dh = Math.abs(bRect.bottom + p.y - pRef.y - bRect.top);
        float dw = Math.abs(bRect.right + p.x - pRef.x - bRect.left);
        // keep the aspect ratio, depending on where p lies relative to the bound's left-top corner
        if (p.x > bRect.left + 5 && p.y > bRect.top + 5) {
            // The dominant direction drives the resize. Example: for bound (0,0,200,100), pRef
            // (200,100) and p (260,110), dh*aspect1=220 is less than dw=260, so the width leads
            // and pDest = pRB + (60,30).
            if (dh * aspect1 < dw) {
                pDest.x = pRB.x + (p.x - pRef.x);
                pDest.y = pRB.y + aspect2 * (p.x - pRef.x);
            } else {
                pDest.x = pRB.x + aspect1 * (p.y - pRef.y);
                pDest.y = pRB.y + (p.y - pRef.y);
            }
        } else if (p.x < bRect.left + 5 && p.y > bRect.top + 5) {
            pDest.x = pRB.x + aspect1 * (p.y - pRef.y);
            pDest.y = pRB.y + (p.y - pRef.y);
        } else if (p.x > bRect.left + 5 && p.y < bRect.top + 5) {
            pDest.x = pRB.x + (p.x - pRef.x);
            pDest.y = pRB.y + aspect2 * (p.x - pRef.x);
        } else {
            // When p is left of and above the bound's corner, the destination is fixed 5 units in
            // from the left-top, at aspect-ratio height.
            pDest.x = 5 + bRect.left;
            pDest.y = 5 * aspect2 + bRect.top;
        }
        
    }

    private Matrix computeArcMatrix(float px, float py, PointF pLT, PointF pLB, PointF pRB,
            PointF pRT, PointF pDest) {
        // Lorgin is the top edge length and Rorgin the left edge length.
        float red;
        float ox = pRT.x - pLT.x;
        float oy = pRT.y - pLT.y;
        float Lorgin = (float) Math.sqrt(ox * ox + oy * oy);
        ox = pLB.x - pLT.x;
        oy = pLB.y - pLT.y;
        float Rorgin = (float) Math.sqrt(ox * ox + oy * oy);
        
        float dx = pDest.x - pLT.x;
        float dy = pDest.y - pLT.y;
        double s = Math.sqrt(dx * dx + dy * dy);
        // angles of the destination, the left edge and the top edge seen from the left-top corner
        double AlphaLast = angleBetween(pLT, pDest);
        double AlphaLeft = angleBetween(pLT, pLB);
        double AlphaRight = angleBetween(pLT, pRT);

        // When the drag direction falls outside the wedge between the left and top edges, it is
        // replaced by a value 0.01π inside one of them, chosen by comparing with the bisector of
        // the outside arc.
        if (AlphaLeft < AlphaRight) {
            if (AlphaLast >= AlphaRight || AlphaLast <= AlphaLeft) {
                if (((2 * Math.PI - (AlphaRight - AlphaLeft)) / 2 + AlphaRight) > (2 * Math.PI)) {
                    if (AlphaLast > ((2 * Math.PI - (AlphaRight - AlphaLeft)) / 2 + AlphaRight)
                            - (2 * Math.PI)) {
                        AlphaLast = AlphaLeft + 0.01 * Math.PI;
                    } else {
                        AlphaLast = AlphaRight - 0.01 * Math.PI;
                    }
                } else if (AlphaLast < ((2 * Math.PI - (AlphaRight - AlphaLeft)) / 2 + AlphaRight)
                        && AlphaLast > AlphaRight) {
                    AlphaLast = AlphaRight - 0.01 * Math.PI;
                } else {
                    AlphaLast = AlphaLeft + 0.01 * Math.PI;
                }
            }
        } else if (AlphaLeft > AlphaRight) {
            if (AlphaLast >= AlphaRight && AlphaLast <= AlphaLeft) {
                if (AlphaLast > ((AlphaLeft - AlphaRight) / 2 + AlphaRight)) {
                    AlphaLast = AlphaLeft + 0.01 * Math.PI;
                } else {
                    AlphaLast = AlphaRight - 0.01 * Math.PI;
                }
            }
        }
        // Resolving a Triangle Problem
        double cb = (AlphaLast - AlphaLeft);
        double ac = (AlphaRight - AlphaLast);
        double denominator = Math.sin(cb) * Math.cos(ac) + Math.sin(ac) * Math.cos(cb);

        float c = (float) (Math.sin(cb) * s / denominator);
        float b = (float) (s * Math.sin(ac) / denominator);

        red = c / Lorgin;

        float bed = b / Rorgin;
        Matrix matrix = new Matrix();
        matrix.setScale(red, bed, px, py);
        return matrix;
    }
    
    /**
     * Angle between the Object(LINE) Position and Top Rect LINE
     * @param objPt Describe Object(LINE) Position point
     * @param refPt Top Rect ref point
     */
    private double angleBetween (PointF objPt,PointF refPt) {
        // The angle is atan(dx/dy), measured from the +y direction toward +x and shifted into [0,
        // 2π). A zero dy yields an infinite ratio, which atan turns into ±π/2.
        double tmpValue = (double)((refPt.x-objPt.x)/(refPt.y-objPt.y));
        double ret = Math.atan(tmpValue);
        if(ret<0){
            if(refPt.y<objPt.y){
                ret = ret+Math.PI;
            }else{
                ret = ret+2*Math.PI;
            }
        }else{
            if(objPt.y>refPt.y){
                ret= ret+Math.PI;
            }
        }
        return ret;
    }
}
