/*
 * Converts between a DOM document of stroke elements and an editable graphics tree.
 * getRootGraphicsNode builds a root with a single canvas child and fills the canvas with one
 * StrokesNode per usable element found two levels below the document's first element.
 * getStrokes(RootGraphicsNode, RectF, RectF[]) goes the other way: it takes the root's first child
 * as that canvas, sorts its strokes into caller-given regions and writes one region element per
 * non-empty group. Both directions use the attribute keys 48, 640, 656, 256 and 512 for the same
 * properties, so they must change together.
 */
package com.elnovex.utils;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.Transform;
import com.elnovex.epen.Strokes;
import com.elnovex.util.ValueUtils;

import java.util.ArrayList;
import java.util.ListIterator;

public final class DataUtils {
    private DataUtils() { }

    public static final int UNKNOWN = 0;
    public static final int STROKES = 1;
    public static final int IMAGE   = 2;
    public static final int TEXT_BOX = 3;

    /**
     * The checks run in order; null or any other type gives UNKNOWN, since instanceof is false for
     * null.
     */
    public static int getDataType(Object obj) {
        if (obj instanceof StrokesNode)
            return STROKES;

        if (obj instanceof ImageNode)
            return IMAGE;

        if (obj instanceof TextBlockNode)
            return TEXT_BOX;

        return UNKNOWN;
    }

    public static RootGraphicsNode getRootGraphicsNode(Document document) {
        // The canvas becomes the root's only child before any strokes are attached, which is the
        // layout getStrokes relies on when it reads the root's first child.
        RootGraphicsNode rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvasNode = GraphicsNodeFactory.newCanvasGraphicsNode();
        ArrayList<GraphicsNode> childNodes = new ArrayList<GraphicsNode>();
        childNodes.add(canvasNode);
        GraphicsNodeFactory.addChildren(rootNode, childNodes);

        // A null or empty document yields a root with an empty canvas, and only element 0 of a
        // non-empty document is read.
        if (null != document && document.size() > 0) {
            Element documentElement = document.get(0);
            RectF bounds = new RectF();
            ArrayList<StrokesNode> strokesNodes = new ArrayList<StrokesNode>();
            int childCount = documentElement.size();
            for (int i = 0; i < childCount; ++ i) {
                Element element = documentElement.get(i);
                // Attribute 112 is read for every child with no null check and must hold at least
                // four floats; bounds is one RectF overwritten for each child.
                float[] r = element.getAttribute(112).getFloatArray();
                bounds.set(r[0], r[1], r[2], r[3]);

                collectStrokesNodes(strokesNodes, element, bounds);
            }
            // Strokes from every region go into one list and are added to the canvas in a single
            // call, so the region grouping is not kept in the graphics tree.
            if (strokesNodes.size() > 0)
                GraphicsNodeFactory.addChildren(canvasNode, strokesNodes);
        }
        return rootNode;
    }

    /**
     * Each child yields at most one StrokesNode: stroke data (48) is preferred, an outline (640)
     * is the fallback, and a child with neither is skipped. Width, color and transform are
     * optional.
     */
    private static void collectStrokesNodes(ArrayList<StrokesNode> strokesNodes, Element element, RectF bounds) {
        int childCount = element.size();
        for (int i = 0; i < childCount; ++ i) {
            Element child = element.get(i);
            StrokesNode strokesNode;
            Value strokesValue = child.getAttribute(48);
            if (strokesValue != null) {
                strokesNode = GraphicsNodeFactory.newStrokesNode();
                strokesNode.setStrokeData((Strokes) strokesValue.getObject());
            } else {
                Value pathValue = child.getAttribute(640);
                if (pathValue == null)
                    continue;
                strokesNode = GraphicsNodeFactory.newStrokesNode();
                strokesNode.setOutline((Path) pathValue.getObject());
            }

            Value strokeWidthValue = child.getAttribute(656);
            if (strokeWidthValue != null) {
                strokesNode.setAttribute(new StrokeWidth(strokeWidthValue.getFloat()));
            }

            Value colorValue = child.getAttribute(256);
            if (colorValue != null) {
                strokesNode.setAttribute(new ForegroundColor(colorValue.getInt()));
            }

            Value transformValue = child.getAttribute(512);
            if (transformValue != null) {
                strokesNode.setAttribute(new Transform(ValueUtils.toTransform(transformValue)));
            }
            strokesNodes.add(strokesNode);
        }
    }

    /**
     * A root with no children yields an empty document. Otherwise there is one 2048 element
     * holding bounds, then one 2064 element per region with strokes, then one 32 element per
     * stroke.
     */
    public static Document getStrokes(RootGraphicsNode rootNode, RectF bounds, RectF[] rectArray) {
        Document document = new Document();
        ListIterator<GraphicsNode> rootIterator = rootNode.listIterator();
        if (rootIterator.hasNext()) {
            Element documentElement = document.createElement(2048);
            documentElement.setAttribute(112, ValueUtils.toValue(bounds));
            document.add(documentElement);
            ArrayList<ArrayList<StrokesNode>> nodesList =
                    groupStrokesByRegion((CanvasGraphicsNode)rootIterator.next(), rectArray);

            // Grouping returns null when there are no regions or the canvas is empty, leaving only
            // the top element.
            int nodesCount = nodesList == null ? 0 : nodesList.size();
            for (int i = 0; i < nodesCount; ++ i) {
                ArrayList<StrokesNode> nodes = nodesList.get(i);
                int strokesCount = nodes.size();
                if (0 == strokesCount)
                    continue;
                Element element = document.createElement(2064);
                // Index i lines up with rectArray because groupStrokesByRegion builds one list per
                // rectangle in the same order.
                element.setAttribute(112, ValueUtils.toValue(rectArray[i]));
                documentElement.add(element);
                // Strokes that fall in no region are dropped. If regions overlap, a stroke can
                // meet the half-area test for several of them and is then written once under each.
                for (StrokesNode strokesNode : nodes) {
                    Element strokesElement = document.createElement(32);
                    // Stroke data, outline and the 624 byte payload are each written only when
                    // present, so one element can carry several of them.
                    if (null != strokesNode.getStrokeData()) {
                        StrokesValue strokesValue = new StrokesValue(strokesNode.getStrokeData());
                        strokesElement.setAttribute(48, strokesValue);
                    }

                    if (null != strokesNode.getOutline()) {
                        PathValue pathValue = new PathValue(strokesNode.getOutline());
                        strokesElement.setAttribute(640, pathValue);
                    }

                    if (null != strokesNode.getIsf()) {
                        ByteArrayValue isfData = new ByteArrayValue(strokesNode.getIsf());
                        strokesElement.setAttribute(624, isfData);
                    }

                    StrokeWidth strokeWidth = strokesNode.getAttribute(StrokeWidth.class);
                    if (null != strokeWidth) {
                        strokesElement.setAttribute(656, ValueUtils.toValue(strokeWidth.getValue()));
                    }

                    ForegroundColor foregroundColor = strokesNode.getAttribute(ForegroundColor.class);
                    if (null != foregroundColor) {
                        strokesElement.setAttribute(256, ValueUtils.toValue(foregroundColor.getValue()));
                    }

                    Transform transform = strokesNode.getAttribute(Transform.class);
                    if (null != transform) {
                        strokesElement.setAttribute(512, ValueUtils.toValue(transform.getValue()));
                    }

                    element.add(strokesElement);
                }
            }
        }
        return document;
    }

    /**
     * Returns lists parallel to rectArray, one per region, some possibly empty.
     */
    private static ArrayList<ArrayList<StrokesNode>> groupStrokesByRegion(CanvasGraphicsNode canvasNode, RectF[] rectArray) {
        ListIterator<GraphicsNode> iter = canvasNode.listIterator();
        if (rectArray == null || rectArray.length == 0 || !iter.hasNext())
            return null;
        
        int reginCount = rectArray.length;
        ArrayList<ArrayList<StrokesNode>> nodesList = new ArrayList<ArrayList<StrokesNode>>(reginCount);
        for (int i = 0; i < reginCount; ++ i) {
            nodesList.add(new ArrayList<StrokesNode>());
        }

        // separate strokes for each region
        final RectF bb = new RectF(); // bounds of strokes
        final RectF ib = new RectF(); // intersection of bb and region bounds
        while (iter.hasNext()) {
            GraphicsNode node = iter.next();
            if (node instanceof StrokesNode) {
                StrokesNode strokesNode = (StrokesNode)node;
                
                // getStrokeData is called without a null check. The local bounds are mapped
                // through the node's transform so the test runs in the same space as the region
                // rectangles.
                strokesNode.getStrokeData().getBounds(bb);
                Transform transform = strokesNode.getAttribute(Transform.class);
                if (transform != null)
                    transform.getValue().mapRect(bb);

                // Example: region (0,0,10,10) and stroke bounds (5,0,15,10) intersect in a 5×10
                // area; 50×2 = 100 is not greater than the stroke's area of 100, so a stroke
                // exactly half inside is excluded.
                for (int i = 0; i < reginCount; ++ i) {
                    if (intersects(rectArray[i], bb, ib))
                        nodesList.get(i).add(strokesNode);
                }
            }
        }
        return nodesList;
    }

    // true when more than half of b's area lies inside a; s receives the intersection
    private static boolean intersects(RectF a, RectF b, RectF s) {
        // If the rectangles do not overlap, s is left as it was and the result is false. A stroke
        // with zero width or height has zero area, and 0 > 0 fails, so it is never placed in any
        // region.
        if (!s.setIntersect(a, b))
            return false;
        else
            return s.width() * s.height() * 2 > b.width() * b.height();
    }

    /**
     * Returns null for null or any non-StrokesNode object.
     */
    public static Strokes getStrokes(Object obj) {
        if (obj instanceof StrokesNode) {
            return ((StrokesNode)obj).getStrokeData();
        }
        return null;
    }
}
