/*
 * A drag shadow builder that hands both drawing and sizing to an optional callback. Without a
 * callback it falls back to the framework's drawing and a fixed-height size.
 */
package com.lornevan.enote.notepad.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class AudioDragShadowBuilder extends View.DragShadowBuilder{
   OnDrawShadowCallback		mCallback;
   
   public AudioDragShadowBuilder(OnDrawShadowCallback callback){
	   mCallback = callback;
   }
   
   @Override
   public void onDrawShadow(Canvas canvas) {     
       // save and restore keep any clip or transform applied by the callback from affecting the
       // canvas afterwards.
       canvas.save();
       if(mCallback != null){
    	   mCallback.onDrawShadow(canvas);
       }else{
    	   super.onDrawShadow(canvas);
       }
	   canvas.restore();
   }

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		if (mCallback != null) {
			mCallback.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
		} else {
			final View view = getView();
			if (view != null) {
				// Without a callback the shadow is as wide as the view and a fixed 98 pixels tall,
				// touched at its centre. For example, a 400-wide view gives a touch point of (200,
				// 49).
				shadowSize.set(view.getWidth(), 98);
				shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
			}
		}
	}
   
   public interface OnDragReceiver {
       void onStartDrag(View view);
   }
   
   public interface OnDrawShadowCallback {
	   void onDrawShadow(Canvas canvas);
	   void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint);
   }
}
