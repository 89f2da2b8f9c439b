/*
 * Renders a shape node, either through a stroke renderer built from its stroke data or by drawing
 * its stored outline path. Outline and bounds are computed lazily and cached behind
 * FLAG_OUTLINE_DIRTY and FLAG_BOUNDS_DIRTY, and getBounds derives its result from getOutline.
 * strokesRenderer is first set by getOutline, so drawContent uses stroke rendering only after an
 * outline has been computed.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

public class ShapeNodeRI extends GraphicsNodeRI {

    private static final float DEFAULT_STROKE_WIDTH = 1.0f;
    /**
     * Outward margin added to each side of non-empty bounds: a 10x10 outline yields 14x14 bounds.
     */
    private static final float BOUNDS_INSET = 2.0f;
    private StrokesRenderer strokesRenderer;
    private Path cachedOutline;
    private RectF bounds;

    ShapeNodeRI() {
        super();
    }

    private float getStrokeWidth() {
        StrokeWidth strokeWidth = getAttribute(StrokeWidth.class);
        if(strokeWidth == null){
            return DEFAULT_STROKE_WIDTH;
        }
        return strokeWidth.getValue();
    }

    /**
     * Each draw rebuilds the stroke renderer with the current width scaled by the paint's density
     * and with the paint's color, replacing the one getOutline created.
     */
    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {
        ShapeNode shapeNode = getData();
        if(shapeNode == null) return;

        Strokes strokes = shapeNode.getStrokeData();
        if(strokesRenderer != null && strokes != null){
            //detect strokes size change
            float strokesWidth = getStrokeWidth();
            StrokesFactory factory = StrokesFactory.getInstance();
            factory.setWidth(strokesWidth * paint.getScreenDensity());
            factory.setColor(paint.getColor());

            strokesRenderer = factory.getRenderer(strokes);
            strokesRenderer.draw(canvas, paint);
        } else {
            if(shapeNode.getOutline() != null){
                canvas.drawPath(shapeNode.getOutline(), paint);
            }
        }
    }

    @Override
    public RectF getBounds() {
        // bounds need recomputing
        if((flags & FLAG_BOUNDS_DIRTY) != 0){
            // A null outline returns before the dirty flag is cleared, so the bounds are
            // recomputed on the next call.
            RectF bounds = null;
            Path outline = getOutline();
            if(outline == null) return null;
                
            bounds = new RectF();
            if(outline != null)
                outline.computeBounds(bounds, true);

            //strokes node bound add a tiny area
            if(!bounds.isEmpty()){
                // A negative inset grows the rectangle.
                bounds.inset(-BOUNDS_INSET,-BOUNDS_INSET);
            }
            this.bounds = bounds;
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return this.bounds;
    }

    @Override
    public Path getOutline() {
        // outline needs recomputing
        if((flags & FLAG_OUTLINE_DIRTY) != 0){
            // No data returns null with the flag still set, so the outline is retried later.
            ShapeNode shapeNode = getData();
            if(shapeNode == null){
                return null;
            }
            Strokes strokes = shapeNode.getStrokeData();
            if(strokes != null){
                StrokesFactory factory = StrokesFactory.getInstance();
                // The outline uses the static SCREEN_DENSITY and no color, whereas drawing uses
                // the paint's own density and color.
                factory.setWidth(getStrokeWidth() * InkPaint.SCREEN_DENSITY);

                strokesRenderer = factory.getRenderer(strokes);
                cachedOutline = strokesRenderer.getOutline();
            } else {
                cachedOutline = shapeNode.getOutline();
            }
            flags &= ~FLAG_OUTLINE_DIRTY;
        }
        return cachedOutline;
    }

    /**
     * Incoming values are ignored for shape nodes.
     */
    @Override
    public void setValue(Integer value) {
        return;
    }

    @Override
    public void setData(GraphicsNode data) {
        super.setData(data);
    }

    ShapeNodeRI(GraphicsNode data) {
        super(data);
    }

    @Override
    public ShapeNode getData() {
        return (ShapeNode) super.getData();
    }
    
}
