/*
 * An ImageView subclass whose constructors and onDraw only pass through to ImageView. Its one
 * change is that setImageBitmap catches and prints any exception instead of letting it reach the
 * caller.
 */
package com.lornevan.enote.notepad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerImageView extends ImageView {
	
	public CustomerImageView(Context context) {
		super(context);
	}
	public CustomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomerImageView(Context context,AttributeSet attrs,int defStyle){
	    super(context,attrs,defStyle);
    }
	
	public CustomerImageView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Any exception from the parent call is printed and dropped, so callers get no signal that
	 * setting the bitmap failed.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		try {
			super.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
