/*
 * Converts between shape elements and ShapeNode graphics nodes in both directions.
 * createGraphicsNode copies the stroke width, stroke color and paint style attributes onto a new
 * ShapeNode. buildElement writes them back only where they differ from width 1, black and the
 * default paint style. onMutation copies a single changed attribute from a node to the element
 * bound to it in the context.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Color;
import android.graphics.Paint;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;

/**
 * 
 * A bridge for the SVG shape element.
 *
 */
public class SVGShapeElementBridge extends AbstractGraphicsNodeBridge {

	/**
	 * createGraphicsNode casts the base result to ShapeNode, which holds as long as this method
	 * returns one.
	 */
	protected GraphicsNode instantiateGraphicsNode() {
		return new ShapeNode();
	}

	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		ShapeNode shapeNode = (ShapeNode) super.createGraphicsNode(ctx, e);
		if (shapeNode != null) {
			buildShape(ctx, e, shapeNode);
		}
		return shapeNode;
	}

	/**
	 * An attribute the element lacks leaves the node's own value untouched.
	 */
	protected void buildShape(BridgeContext ctx,
							  Element e,
							  ShapeNode shapeNode) {
		// 656: stroke width attribute
		Value attr = e.getAttribute(656);
		if (attr != null) {
			shapeNode.setStrokeWidth(SVGUtilities.convertFloat(attr, 1.0f));
		}
		// 256: stroke color attribute
		attr = e.getAttribute(256);
		if (attr != null) {
			shapeNode.setStrokeColor(SVGUtilities.convertInt(attr, Color.BLACK));
		}
		// 672: paint style attribute
		attr = e.getAttribute(672);
		if (attr != null){
			shapeNode.setStyle(SVGUtilities.convertPaintStyle(attr, ShapeNode.DEFAULT_PAINT_STYLE));
		}
	}

	/**
	 * Returns a new bridge on each call; BridgeContext.getBridge hands these out in the dynamic
	 * state.
	 */
	public Bridge getInstance() {
		return new SVGShapeElementBridge();
	}
	
	public int getNodeType(){
		return 1;
	}

	public int getLocalName() { 
		return 2384; 
	}
	
    /**
     * Returns false without further work when the base class handles the event. Otherwise, for
     * event type 2 on one of the three shape attributes, reads the value from the node, writes it
     * to the bound element and returns true. Any other event or attribute returns false.
     */
    public boolean onMutation(MutationEvent e) {
        if (super.onMutation(e)) {
            return false;
        }

        //
        // Update tree as a result of a mutation event
        //
        switch (e.getEventType()) {
            case 2: {
                ShapeNode node = (ShapeNode) e.getTargetNode();
                Element elem = mBridgeContext.getElement(node);
                switch (e.getAttrName()) {
                    case 672: {
	                    // The paint style is stored as its enum ordinal: FILL is 0, STROKE is 1
	                    // and FILL_AND_STROKE is 2.
	                    elem.setAttribute(672,
	                                      SVGUtilities.convertInt(node.getStyle().ordinal()));
                        return true;
                    }
                    
                    case 256: {
	                    elem.setAttribute(256,
	                                      SVGUtilities.convertInt(node.getStrokeColor()));
                        return true;
                    }
                    
                    case 656: {
	                    elem.setAttribute(656,
	                                      SVGUtilities.convertFloat(node.getStrokeWidth()));
                        return true;
                    }
                }
            }
        }

        return false;
	}

	/**
	 * Default values are left out, so a node with width 1, black color and the default style gets
	 * none of the three attributes from this method.
	 */
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		
		ShapeNode shapeNode = (ShapeNode) node;

        float strokeWidth = shapeNode.getStrokeWidth();
        // This is an exact float comparison: 1.0 is left out, while 1.0001 is written.
        if (strokeWidth != 1) {
        	e.setAttribute(656,
        				   SVGUtilities.convertFloat(strokeWidth));
        }

        int strokeColor = shapeNode.getStrokeColor();
        if (strokeColor != Color.BLACK) {
        	e.setAttribute(256,
                           SVGUtilities.convertInt(strokeColor));
        }
        
        final Paint.Style style = shapeNode.getStyle();
        final int styleValue = style.ordinal();
        if (style != ShapeNode.DEFAULT_PAINT_STYLE){
        	e.setAttribute(672,
        				   SVGUtilities.convertInt(styleValue));
        }
	}
}
