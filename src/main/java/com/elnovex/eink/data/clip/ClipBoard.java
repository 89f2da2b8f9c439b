/*
 * Keeps one clip of graphics nodes in a fixed file on external storage and reads it back. set
 * clones the nodes under a canvas node of a new editable root, stores the selection bounds on the
 * canvas as a LayoutRectF, and serializes the root with HandInkBuilder. Each get rebuilds a root
 * from the file, then recovers the nodes and bounds through extractNodes and moves the result so
 * that the saved top-left corner lands on the requested point. Read methods close the stream in
 * finally and return null on any exception; set lets errors propagate.
 */
package com.elnovex.eink.data.clip;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ClipBoard {
    public static final String MIME_TYPE = "vnd.android.item/eben_clip";

    /**
     * Every method in this class reads or writes this single path, so there is only one clip at a
     * time.
     */
    public static final String CLIP_FILENAME = Environment.getExternalStorageDirectory().getPath() + "/ink.clip";

    private static RootGraphicsNode buildClipRoot(GraphicsNode[] nodes, Rect rect) {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();

        // canvas node
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();

        // The canvas is the root's child, and the cloned nodes go under the canvas; extractNodes
        // expects exactly this shape.
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));
        // RectF(Rect) turns the int bounds into floats; extractNodes later casts them back to
        // ints.
        canvas.setAttribute(new LayoutRectF(new RectF(rect)));

        GraphicsNode[] newNodes = new GraphicsNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            // Clones are stored rather than the caller's nodes.
            newNodes[i] = nodes[i].clone();
        }
        GraphicsNodeFactory.addChildren(canvas, ArraysUtil.toList(newNodes));

        return root;
    }

    public static GraphicsNode[] get(Uri uri, float x, float y) {
        ZipInkInputStream reader = null;
        try {
            reader = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
            builder.buildInkData(reader, root);

            Rect rect = new Rect();
            // extractNodes fills rect as a side effect while returning the nodes.
            GraphicsNode[] nodes = extractNodes(root, rect);

            // An empty rect, meaning no LayoutRectF or zero area, leaves the nodes where they were
            // saved.
            if (!rect.isEmpty()) {
                Matrix m = new Matrix();
                // Example: saved bounds with left 10 and top 20 pasted at (100, 50) give a delta
                // of (90, 30).
                float deltaX = x - rect.left;
                float deltaY = y - rect.top;

                m.setTranslate(deltaX, deltaY);
                Transform transform = new Transform(m);
                int size = nodes.length;
                for (int i = 0; i < size; i++) {
                    GraphicsNode node = nodes[i];
                    Transform tmpTransform = node.getAttribute(Transform.class);
                    if (tmpTransform != null) {
                        // postTranslate applies the shift after the node's existing mapping, so
                        // the saved transform is kept.
                        tmpTransform.getValue().postTranslate(deltaX, deltaY);
                    } else {
                        // All nodes without a transform receive this same Transform instance.
                        node.setAttribute(transform);
                    }
                }
            }
            return nodes;
        } catch (Exception e) {
            // Any failure, including a missing clip file, ends here, and the caller gets null.
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads the clip the same way as get but returns only the saved bounds, or null when they are
     * empty or the read fails.
     */
    public static Rect getClipboardRect(Uri uri) {
        ZipInkInputStream reader = null;
        try {
            reader = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
            builder.buildInkData(reader, root);

            Rect rect = new Rect();
            extractNodes(root, rect);
            if (!rect.isEmpty()) {
                return rect;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Unlike the read methods, failures reach the caller as IOException, while the writer is still
     * closed. The returned Uri is parsed from the plain file path.
     */
    public static Uri set(GraphicsNode[] nodes, Rect rect) throws IOException {
        RootGraphicsNode root = buildClipRoot(nodes, rect);
        ZipInkOutputStream writer = null;
        try {
            writer = new ZipInkOutputStream(new File(CLIP_FILENAME), "eclip");
            new HandInkBuilder().serialize(root, writer);
            return Uri.parse(CLIP_FILENAME);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private static GraphicsNode[] extractNodes(RootGraphicsNode root, Rect outRect) {
        List<GraphicsNode> list = new ArrayList<GraphicsNode>();
        // Relies on the focus node of the rebuilt root being the canvas written by set; if it is
        // not, the cast throws and the calling get returns null.
        CanvasGraphicsNode canvas = (CanvasGraphicsNode) root.getFocusNode();
        LayoutRectF rectAttr = canvas.getAttribute(LayoutRectF.class);
        if (rectAttr != null) {
            RectF rectF = rectAttr.getValue();
            // The casts truncate toward zero, so a left of 10.7 becomes 10.
            outRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right,
                    (int) rectF.bottom);
        }

        // Only the canvas's direct children are returned; nested nodes stay inside their parents.
        ListIterator<? extends GraphicsNode> it = root.getFocusNode().listIterator();
        while (it.hasNext()) {
            GraphicsNode node = it.next();
            list.add(node);
        }
        return list.toArray(new GraphicsNode[0]);
    }

    /**
     * Unlike the other get, this leaves the nodes alone and writes the paste offset into the
     * caller's matrix. setTranslate replaces the matrix's earlier contents, and m is left
     * unchanged when the rect is empty.
     */
    public static StrokesRenderer[] get(Uri uri, Matrix m, float x, float y) {
        ZipInkInputStream reader = null;
        try {
            reader = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
            builder.buildInkData(reader, root);

            Rect rect = new Rect();
            GraphicsNode[] nodes = extractNodes(root, rect);

            if (!rect.isEmpty()) {
                m.setTranslate(x - rect.left, y - rect.top);
            }

            return get(nodes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Only StrokesNode items produce renderers; all other nodes are skipped. One factory serves
     * the whole loop, and its color and width are set only when the node carries those attributes.
     */
    public static StrokesRenderer[] get(GraphicsNode[] nodes) {
        List<StrokesRenderer> list = new ArrayList<StrokesRenderer>();
        StrokesFactory strokesFactory = new StrokesFactory();

        for (GraphicsNode nodeElem : nodes) {
            if (nodeElem instanceof StrokesNode) {
                StrokesNode node = (StrokesNode) nodeElem;
                ForegroundColor color = node.getAttribute(ForegroundColor.class);
                if (color != null) {
                    strokesFactory.setColor(color.getValue());
                }

                StrokeWidth strokeWidth = node.getAttribute(StrokeWidth.class);
                if (strokeWidth != null) {
                    strokesFactory.setWidth(strokeWidth.getValue());
                }

                Transform transform = node.getAttribute(Transform.class);
                if (transform != null) {
                    // The node's own transform is applied to the stroke data before the renderer
                    // is created from it.
                    node.getStrokeData().transform(transform.getValue());
                }

                list.add(strokesFactory.getRenderer(node.getStrokeData()));
            }
        }
        return list.toArray(new StrokesRenderer[0]);
    }
}
