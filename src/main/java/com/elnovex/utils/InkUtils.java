/*
 * Reads stroke data out of an ink node tree and renders that tree to a Bitmap. The three
 * extraction methods walk the root's node sequence in order and take from each StrokesNode its
 * point array, its Strokes data or its Transform attribute. The export overloads share the static
 * exportMatrix and exportDrawScale. setBitmapTransform sets them, the next export applies them to
 * its renderer, and a successful export then calls setDefaultSetting, so later exports start again
 * from the identity matrix and scale 2.0.
 */
package com.elnovex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.Transform;
import com.elnovex.epen.Strokes;

import java.util.ArrayList;
import java.util.List;

public class InkUtils {

    /**
     * Shared by every export call; it is changed in place with set() and never reassigned.
     */
    private static Matrix exportMatrix = new Matrix();

    /**
     * Passed to setExportDrawTransform; 2.0 is the value restored after each successful export.
     */
    private static float exportDrawScale = 2.0f;

    public static List<float[]> allStrokesPoints(RootGraphicsNode rootGraphicsNode) {
        List<float[]> ret = new ArrayList<float[]>();
        // A null root yields null rather than an empty list, and a root without strokes yields an
        // empty list.
        if (rootGraphicsNode == null) {
            return null;
        }
        try {
            NodeSequence nodeSequence = rootGraphicsNode.getNodeSequence();
            if (nodeSequence != null && nodeSequence.length() > 0) {
                int len = nodeSequence.length();
                for (int i = 0; i < len; i++) {
                    GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        StrokesNode stroke = (StrokesNode) node;
                        ret.add(stroke.getStrokeData().getPoints());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Bitmap exportBitmap(int width, int height, RootGraphicsNode root) {
        // Each call builds its own editor. A null root is replaced by a new editable root, so the
        // renderer always has data to work on.
        InkEditor inedit = new BasicInkEditor();
        RootGraphicsNode inkData = root;
        if (inkData == null) {
            inkData = GraphicsNodeFactory.newEditableRootGraphicsNode();
        }
        inedit.setInkData(inkData);
        InkRenderer render = inedit.getInkRenderer();
        // The extent is the focus node's canvas size truncated to int. The cast throws
        // ClassCastException if the focus node is not a CanvasGraphicsNode.
        int w = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasWidth();
        int h = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasHeight();

        Rect ink_extent = new Rect(0, 0, w, h);
        Bitmap bm = null;
        if (exportMatrix != null) {
            render.setExportTransform(exportMatrix);
            render.setExportDrawTransform(exportDrawScale);
        }
        try {
            // -1 in either dimension lets the renderer size the bitmap from the extent alone;
            // otherwise the bitmap is width by height.
            if (width == -1 || height == -1)
                bm = render.exportBitmap(ink_extent);
            else
                bm = render.exportBitmap(ink_extent, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Returning here skips setDefaultSetting, so a transform set through
            // setBitmapTransform stays in effect for the next export.
            return null;
        }
        // Resets the shared transform so that it applies to this one export only.
        setDefaultSetting();
        return bm;
    }

    public static List<Strokes> getStrokes(RootGraphicsNode rootGraphicsNode) {
        List<Strokes> ret = new ArrayList<Strokes>();
        // Same null, empty and exception handling as allStrokesPoints, but the whole Strokes
        // objects are kept instead of only their points.
        if (rootGraphicsNode == null) {
            return null;
        }
        try {
            NodeSequence nodeSequence = rootGraphicsNode.getNodeSequence();
            if (nodeSequence != null && nodeSequence.length() > 0) {
                int len = nodeSequence.length();
                for (int i = 0; i < len; i++) {
                    GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        StrokesNode stroke = (StrokesNode) node;
                        ret.add(stroke.getStrokeData());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static List<Transform> getTransforms(RootGraphicsNode rootGraphicsNode) {
        List<Transform> ret = new ArrayList<Transform>();
        // Same walk as getStrokes; the list gets one entry per StrokesNode, holding whatever
        // getAttribute returns for Transform.
        if (rootGraphicsNode == null) {
            return null;
        }
        try {
            NodeSequence nodeSequence = rootGraphicsNode.getNodeSequence();
            if (nodeSequence != null && nodeSequence.length() > 0) {
                int len = nodeSequence.length();
                for (int i = 0; i < len; i++) {
                    GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        StrokesNode stroke = (StrokesNode) node;
                        ret.add(stroke.getAttribute(Transform.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes effect only for exports started after this call. Matrix.set copies the values, so
     * later changes to the argument do not reach exportMatrix.
     */
    public static void setBitmapTransform(Matrix matrix, float scale) {
        exportMatrix.set(matrix);
        exportDrawScale = scale;
    }

    /**
     * 设置为默认exportMatrix和exportDrawScale
     */
    public static void setDefaultSetting() {
        // Matrix.set(null) resets the matrix to identity.
        exportMatrix.set(null);
        exportDrawScale = 2.0f;
    }

    public static Bitmap exportBitmap(int width, int height, RootGraphicsNode root, String mimeType,
            String option) {
        InkEditor inedit = new BasicInkEditor();
        RootGraphicsNode inkData = root;
        if (inkData == null) {
            inkData = GraphicsNodeFactory.newEditableRootGraphicsNode();
        }
        inedit.setInkData(inkData);
        InkRenderer render = inedit.getInkRenderer();
        int w = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasWidth();
        int h = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasHeight();

        Rect ink_extent = new Rect(0, 0, w, h);
        Bitmap bm = null;
        if (exportMatrix != null) {
            render.setExportTransform(exportMatrix);
            render.setExportDrawTransform(exportDrawScale);
        }
        try {
            // mimeType and option reach the renderer only on this -1 path; a sized export ignores
            // them.
            if (width == -1 || height == -1)
                bm = render.exportBitmap(ink_extent, mimeType, option);
            else
                bm = render.exportBitmap(ink_extent, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        setDefaultSetting();
        return bm;
    }

    public static Bitmap exportBitmap(int destWidth, int destHeight, int width, int height,
            RootGraphicsNode root) {
        InkEditor inedit = new BasicInkEditor();
        RootGraphicsNode inkData = root;
        if (inkData == null) {
            inkData = GraphicsNodeFactory.newEditableRootGraphicsNode();
        }
        inedit.setInkData(inkData);
        InkRenderer render = inedit.getInkRenderer();
        int w = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasWidth();
        int h = (int) ((CanvasGraphicsNode) inkData.getFocusNode()).getCanvasHeight();
        // A zero canvas width falls back to the requested width.
        if (w == 0) {
            w = width;
        }
        // The extent is a band that starts at destHeight and is height tall: destHeight 100,
        // height 50 and w 800 give Rect(0, 100, 800, 150).
        Rect ink_extent = new Rect(0, destHeight, w, destHeight + height);
        Bitmap bm = null;
        if (exportMatrix != null) {
            render.setExportTransform(exportMatrix);
            render.setExportDrawTransform(exportDrawScale);
        }
        try {
            if (width == -1 || height == -1)
                bm = render.exportBitmap(ink_extent);
            else
                bm = render.exportBitmap(ink_extent, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        setDefaultSetting();
        return bm;
    }

}
