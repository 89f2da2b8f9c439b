package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;

public class ShapeToolkit {
    
    /**
     * Shared static results: the values are overwritten by the next call, so these methods are not
     * reentrant across threads.
     */
    static final PointF angleSincosResult = new PointF();
    static final float[] mapBuffer = new float[2];
    
    /**
     * Returns the first shape module supporting the node, or null.
     */
    public static AbstractShape getShapeModule(InkContext inkContext, GraphicsNode g)
    {
        if (g != null){
            for (AbstractShape shapeModule : inkContext.getShapeModules()) {
                if (shapeModule.isElementTypeSupported(g)){
                    return shapeModule;
                }
            }
        }
        return null; // unsupported type of shape.
    }
    
    /**
     * Get sin/cos value of angle specialized by points reference to center
     * @param center
     * @param v1
     * @param v2
     * @return x = sin value , y = cos value
     */
    public static PointF getAngleSincos(PointF center, PointF v1, PointF v2){
        final float x = center.x;
        final float y = center.y;
        
        final float x1 = v1.x;
        final float y1 = v1.y;
        final float x2 = v2.x;
        final float y2 = v2.y;
        final float v1x = x1 - x;
        final float v1y = y1 - y;
        final float v2x = x2 - x;
        final float v2y = y2 - y;

        // Product of the two vector lengths. If either vector has zero length this is zero and
        // both results become NaN.
        final float d_mul = (float)Math.sqrt((v1x*v1x + v1y*v1y)*(v2x*v2x + v2y*v2y));    
        // The cross product gives the sine and the dot product gives the cosine. For v1 = (1,0)
        // and v2 = (0,1), the result is sin 1 and cos 0.
        angleSincosResult.x = (v1x * v2y - v1y * v2x) / d_mul;
        angleSincosResult.y = (v1x * v2x + v1y * v2y) / d_mul;
        return angleSincosResult;
    }
    
    public static UndoRedoAction getUndoRedoAction(String mark, Runnable execute,
            Runnable undo, HashSet<GraphicsNode> nodes) {
        // The execute runnable doubles as the redo action.
        return new UndoRedoAction(mark, execute, undo, execute, nodes);
    }
    
    public static UndoRedoAction getUndoRedoAction(String mark, Runnable execute,
            Runnable undo, Runnable redo, HashSet<GraphicsNode> nodes) {
        return new UndoRedoAction(mark, execute, undo, redo, nodes);
    }
    
    /**
     * In order to prevent to creat many PointF instance, only one this instance
     */
    public static void mapPoint(float srcX, float srcY, Matrix m, PointF dest) {
        final float[] buffer = mapBuffer;
        buffer[0] = srcX;
        buffer[1] = srcY;
        // Mapping in place lets dest be passed as the source point too.
        m.mapPoints(buffer);
        dest.set(buffer[0], buffer[1]);
    }
    
    /**
     * get GraphicsNode bounds in screen
     * @param canvas
     * @param node
     */
    public static RectF getNodeBounds(InkCanvas canvas, GraphicsNode node) {
        RectF bounds = new RectF(getNodeBounds(node));
        canvas.mViewMatrix.mapRect(bounds);
        return bounds;
    }
    
    /**
     * Get GraphicsNode bounds in canvas.
     * @param node
     */
    public static RectF getNodeBounds(GraphicsNode node) {
        return node.getGlobalBounds();
    }
    
    /**
     * get GraphicsNode geometry bounds in screen, or null when there are none
     * @param canvas
     * @param node
     */
    public static RectF getNodeGeometryBounds(InkCanvas canvas, GraphicsNode node) {
        // Geometry bounds are fetched twice. A copy is mapped, so the node's own rectangle is left
        // unchanged.
        if (getNodeGeometryBounds(node) == null) {
            return null;
        }
        RectF bounds = new RectF(getNodeGeometryBounds(node));
        canvas.mViewMatrix.mapRect(bounds);
        return bounds;
    }
    
    public static RectF getNodeGeometryBounds(GraphicsNode node) {
        if (node != null) {
            return node.getGlobalGeometryBounds();
        }
        return null;
    }
    
    public static Path getNodeOutline(GraphicsNode node) {
        Path path = null;
        if (node != null) {
            path = node.getGlobalOutline();
        }
        return path;
    }
}
