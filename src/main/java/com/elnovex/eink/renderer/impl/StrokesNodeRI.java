/*
 * Renders a pen-stroke node, either through a stroke renderer built from its stroke data or by
 * drawing its stored outline path. The outline is built lazily behind FLAG_OUTLINE_DIRTY, and
 * getBounds, guarded by FLAG_BOUNDS_DIRTY, computes the outline's bounds and pads them. getOutline
 * is the only place strokesRenderer is first set, so drawContent takes the stroke-renderer path
 * only after the outline has been computed once; until then it draws the node's own outline if one
 * exists.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

/**
 * Renderer implementation for stroke node.
 *
 */
public class StrokesNodeRI extends GraphicsNodeRI {

    /**
     * Width in unscaled units used when the node has no StrokeWidth attribute.
     */
    private static final float DEFAULT_STROKE_WIDTH = 1.0f;
    /**
     * Padding per side for non-empty bounds: a 20x4 stroke outline yields 24x8 bounds.
     */
    private static final float BOUNDS_INSET = 2.0f;
    private StrokesRenderer strokesRenderer;
    private Path cachedOutline;
    private RectF bounds;
    
    StrokesNodeRI() {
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
     * Each draw rebuilds the stroke renderer from the current width times the paint's screen
     * density and the paint's color, so width or color changes take effect without clearing the
     * outline flag.
     */
    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {            
        StrokesNode strokesNode = getData();
        if(strokesNode == null) return;
        
        Strokes strokes = strokesNode.getStrokeData();
        if(strokesRenderer != null && strokes != null){
            //detect strokes size change
            float strokesWidth = getStrokeWidth();
            StrokesFactory factory = StrokesFactory.getInstance();
            factory.setWidth(strokesWidth * paint.getScreenDensity());
            factory.setColor(paint.getColor());

            strokesRenderer = factory.getRenderer(strokes);
            strokesRenderer.draw(canvas, paint);
        } else {
            if(strokesNode.getOutline() != null){
                canvas.drawPath(strokesNode.getOutline(), paint);
            }
        }
    }
    
    @Override
    public RectF getBounds() {
        // bounds need recomputing
        if((flags & FLAG_BOUNDS_DIRTY) != 0){
            // A null outline returns early with the flag still set, so the bounds are retried on the
            // next call.
            RectF bounds = null;
            Path outline = getOutline();
            if(outline == null) return null;
                
            bounds = new RectF();
            if(outline != null)
                outline.computeBounds(bounds, true);
            
            //strokes node bound add a tiny area
            if(!bounds.isEmpty()){
                // A negative inset enlarges the rectangle outward.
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
            // Without data the method returns null and leaves FLAG_OUTLINE_DIRTY set.
            StrokesNode strokesNode = getData();
            if(strokesNode == null){
                return null;
            }
            Strokes strokes = strokesNode.getStrokeData();
            if(strokes != null){
                StrokesFactory factory = StrokesFactory.getInstance();
                // The outline is sized with the static SCREEN_DENSITY, while drawContent scales by
                // the density of the paint it is given.
                factory.setWidth(getStrokeWidth() * InkPaint.SCREEN_DENSITY);

                strokesRenderer = factory.getRenderer(strokes);
                cachedOutline = strokesRenderer.getOutline();
            } else {
                cachedOutline = strokesNode.getOutline();
            }
            flags &= ~FLAG_OUTLINE_DIRTY;
        }
        return cachedOutline;
    }
    
    /**
     * Incoming values are ignored for stroke nodes.
     */
    @Override
    public void setValue(Integer value) {
        return;
    }
    
    @Override
    public void setData(GraphicsNode data) {
        super.setData(data);
    }
    
    StrokesNodeRI(GraphicsNode data) {
        super(data);
    }
    
    @Override
    public StrokesNode getData() {
        return (StrokesNode) super.getData();
    }
    
}
