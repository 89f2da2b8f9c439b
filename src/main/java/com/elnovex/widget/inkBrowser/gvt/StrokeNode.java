/*
 * A shape node for a pen stroke. It keeps an id, a style value and the raw Strokes data, and
 * derives its outline Path from that data when no shape is set yet. Strokes are always filled, so
 * setStyle is refused. They paint with a shared fill Paint unless an Xfermode was set, which gives
 * the node its own Paint copy. Moving shifts the raw data and the outline together.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Xfermode;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

public class StrokeNode extends ShapeNode {
    
    /** 未定义的笔迹ID */
    public final static int UNDEFINE_ID = -1;
    
    public final static int PEN_TIP_FOUNTAIN = 0x00;
    public final static int PEN_TIP_BALLPOINT = 0x01;
    
    
    /** 默认的画笔 */
    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    static {        
        // Strokes are drawn as filled outlines, not as stroked paths.
        sharedPaint.setStyle(Paint.Style.FILL);        
    }
    
     /** 笔迹Id */
    private int nodeId = UNDEFINE_ID;
    
    private int strokeStyle;
    
    private Paint xferPaint;
    
    /** 笔迹Raw数据 */
    private Strokes strokeData;

    public StrokeNode() {
    }
    
    public StrokeNode(Path shape) {
        super(shape);
    }

    public int getId() {
        return nodeId;
    }
    
    public void setId(int id) {
        // An event fires only when the id actually changes.
        if (nodeId != id) {
        	nodeId = id;
            fireAttrChangedEvent(304);
        }
    }
    
    public void setStrokeStyle (int strokeStyle) {
        this.strokeStyle = strokeStyle;
    }
    
    public int getStrokeStyle() {
        return strokeStyle;
    }
    
    public void setStrokeData(Strokes s) {
    	fireGraphicsNodeChangeStarted(48);
    	
    	strokeData = s;
    	
    	// 尚无形状时由笔迹数据生成轮廓
    	if (mPath == null && strokeData != null) {
    		StrokesFactory sf = StrokesFactory.getInstance();
    		// The factory instance is shared, so its width is set to this node's width right
    		// before the outline is requested.
    		sf.setWidth(mStrokeWidth);
			setShape(sf.getOutline(s));
		}
    	
    	fireAttrChangedEvent(48);
        fireGraphicsNodeChangeCompleted();
    }

    public Strokes getStrokeData() {
        return strokeData;
    }

    @Override
    public void move(float dx, float dy) {
    	fireGraphicsNodeChangeStarted(48);
    	if (strokeData != null) {
    		// The raw data and the outline move by the same amount so they stay aligned;
    		// super.move sends its own nested change events.
    		strokeData.offset(dx, dy);
		}
    	super.move(dx, dy);
    	fireGraphicsNodeChangeCompleted();
    }
    
    @Override
     public void setStyle(Paint.Style style) {
         // 笔迹不能被Fill或者Stroke等Style
        throw new UnsupportedOperationException("Can't set paint style for a StrokeNode");        
    }
        
    @Override
    public Paint.Style getStyle() { 
        return Paint.Style.FILL;
    }

    @Override
    public int getNodeType() {
        return 0;
    }
    
    @Override
    protected  void primitivePaint(Canvas g2d) {
        if (xferPaint != null) {
            // The color is refreshed on each paint because setStrokeColor does not touch
            // xferPaint.
            xferPaint.setColor(mStrokeColor);
            g2d.drawPath(mPath, xferPaint);
        } else {            
            synchronized(sharedPaint) {
                sharedPaint.setColor(mStrokeColor);
                g2d.drawPath(mPath, sharedPaint);            
            }
        }
    }
    
    @Override
    public void setXfermode(Xfermode xfermode) {
        Paint sp = xferPaint;
        // The first call copies the shared paint with its anti-alias flag and fill style; later
        // calls reuse that copy.
        if (sp == null) {
             sp = new Paint(sharedPaint); // 赋值其它Style参数，避免每次设定
        }
        sp.setXfermode(xfermode);
        sp.setColor(mStrokeColor);
        this.xferPaint = sp;
        super.setXfermode(xfermode);
    }
    
    public void viewPaint(Canvas g) {
        primitivePaint(g);
    }
    
    @Override
    public GraphicsNode getNode(PointF point) {
        return null;
    }
}
