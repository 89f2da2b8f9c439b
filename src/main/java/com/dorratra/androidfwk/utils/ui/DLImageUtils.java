/*
 * Converts between Drawable and Bitmap. Drawables are rendered onto a new ARGB_8888 bitmap unless
 * they already wrap one, and bitmaps are wrapped with the Application's resources.
 */
package com.dorratra.androidfwk.utils.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorratra.androidfwk.DLApplication;

/**
 * Bitmap与Drawable的转换
 */
public class DLImageUtils {

	/**
	 * 把drawable画到一张同尺寸的位图上（没有固有尺寸时为1x1）
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// No new bitmap is drawn; the drawable's own bitmap is returned.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, which becomes 1 here, so a color drawable
		// yields a 1x1 bitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// setBounds changes the caller's drawable, which keeps these bounds after the call.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Using the Application's resources gives the drawable the display density for scaling.
		return new BitmapDrawable(DLApplication.getApplication().getResources(), bitmap);
	}
}
