/*
 * Contract for an object that draws ink content onto a Canvas. It reacts to switch, renderer and
 * node-invalidation events through the interfaces it extends, and reports areas to repaint through
 * Callback.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

public interface Cache extends  InkObject.GVTSwitchListener, 
										 RendererImpl.Listener, GraphicsNodeInvalidateHandler {
	public void setData(InkObject data);
	public void setViewport(Rect viewport);
	public void setRenderer(RendererImpl rendererImpl);
	public void setCallback(Callback callback);
	public void dispose();
	public void draw(Canvas canvas);
	
	
	public Bitmap exportBitmap(Rect rect);
	
	public void setCanvasSize(int w, int h);
	
	/**
	 * Installed with setCallback; receives areas that need repainting.
	 */
	public interface Callback {
		public void invalidate(RectF rect);
	}
	
}
