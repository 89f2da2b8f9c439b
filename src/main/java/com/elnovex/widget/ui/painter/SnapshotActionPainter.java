/*
 * Previews an action on copies of selected ink nodes by rendering them with a private ink editor
 * under the view matrix. setElements loads clones into a fresh editor and keeps a second clone of
 * each as a fixed record of its original attributes. setActionTransform rewrites each focus node's
 * transform, or a text block's layout rectangle, from that record combined with the action
 * transform, so repeated calls replace results rather than accumulate them. setSingleViewport and
 * setPaintDensity reach the renderer only through setElements, so they must be called first.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.widget.ui.shape.AbstractShape;
import com.elnovex.widget.ui.shape.SelectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SnapshotActionPainter extends ActionPainter {
    private InkEditor editor = new BasicInkEditor();

    private Editable editable = (Editable)editor.getInkData().getNodeSequence();

    private GraphicsNode[] originalNodes;

    private float paintDensity = 1f;
    private Rect viewport = new Rect();

    /**
     * Copies the root's focus nodes into an array in list order.
     */
    private static GraphicsNode[] collectFocusNodes(RootGraphicsNode root) {
        List<GraphicsNode> focusNodes = new ArrayList<GraphicsNode>();
        for (ListIterator<GraphicsNode> nodes = root.getFocusNode().listIterator(); nodes.hasNext();) {
            focusNodes.add(nodes.next());
        }
        return focusNodes.toArray(new GraphicsNode[] {});
    }

    /**
     * The renderer draws in document coordinates; concatenating viewMatrix places the result in
     * view space.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        editor.getInkRenderer().draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }
    @Override
    protected void buildPath(Matrix viewTransform) {

    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setActionTransform(SelectionItem actionItem, Matrix transform, boolean pre) {
        GraphicsNode[] nodes = collectFocusNodes(editor.getInkData());

        for (int i = 0; i < nodes.length; i++) {
            GraphicsNode inkNode = nodes[i];
            // Starts from the recorded original transform, or the identity when none is recorded,
            // rather than from the node's current transform.
            Transform tr = getOriginalAttribute(inkNode, Transform.class);
            Matrix matrix = new Matrix();
            if (null != tr) {
                matrix = new Matrix(tr.getValue());
            }

            if (null != transform) {
            	if(pre){
            		matrix.preConcat(transform);
            	}else{
            		matrix.postConcat(transform);
            	}
            }
            if (5 == actionItem.mPosition && inkNode instanceof TextBlockNode) {
                // text blocks are moved through their layout rect instead of a transform
                LayoutRectF lr = getOriginalAttribute(inkNode, LayoutRectF.class);
                lr = AbstractShape.mapLayoutRectF(transform, lr);
                ArrayNodeSequence nodeSequence = new ArrayNodeSequence(inkNode);
                editable.setAttribute(nodeSequence, lr);
            } else {
                ArrayNodeSequence nodeSequence = new ArrayNodeSequence(inkNode);
                editable.setAttribute(nodeSequence, new Transform(matrix));
            }

        }

        super.setActionTransform(actionItem, transform, pre);
    }

    public void setElements(GraphicsNode[] elements) {

        // Each call discards previously loaded nodes by replacing the editor.
        editor = new BasicInkEditor();
        editable = (Editable) editor.getInkData().getNodeSequence();
        originalNodes = new GraphicsNode[elements.length];

        editor.getInkRenderer().setViewPort(viewport);
        editor.getInkRenderer().setScreenDensity(paintDensity);

        for (int i = 0; i < elements.length; i++) {
            try {
                final GraphicsNode cloneNode = GraphicNodeUtil.clone(elements[i]);
                editable.append(new ArrayNodeSequence(cloneNode));
                // The second clone keeps the starting attributes that setActionTransform reads; an
                // element whose cloning throws is logged and skipped.
                originalNodes[i] = ((GraphicsNodeImpl) cloneNode).clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPaintDensity(float paintDensity){
        this.paintDensity = paintDensity;
    }
    public void setSingleViewport(Rect viewport) {
        if(viewport!=null){
            this.viewport.set(viewport);
        }
    }

    /**
     * Finds the recorded original with the same id by linear search and returns its attribute of
     * the given class, or null when nothing is recorded.
     */
    private <T> T getOriginalAttribute(GraphicsNode node, Class<T> attrClzz) {
        if (null == originalNodes) {
            return null;
        }
        for (int i = 0; i < originalNodes.length; i++) {
            if (originalNodes[i].getId() == node.getId()) {
                return originalNodes[i].getAttribute(attrClzz);
            }
        }
        return null;
    }
}
