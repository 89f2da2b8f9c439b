/*
 * Produces page thumbnails: createThumb asks BackgroundDataAccess to render and store a thumbnail
 * for a page file, while getThumb returns a bitmap for a page number. getThumb first checks the
 * shared ImageCache, keyed by the thumbnail file's path, then loads the stored thumbnail and
 * composes it onto the app background through mergeBitmap. When no stored thumbnail can be loaded,
 * the loading_data drawable is composed instead and nothing is cached, so a later call reads the
 * disk again.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.cache.ImageCache;
import com.lornevan.enote.notepad.logic.cache.ImageCacheWrapper;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;

public class ThumbManager {

	public static void createThumb(PageInfo pageInfo) {
		Log.d("test", "createThumb");
		try {
			File pFile = new File(pageInfo.getPagePath());
			// The window size and density are pushed into BackgroundDataAccess before every
			// render, so the values in DeviceInfo at call time are the ones used.
			BackgroundDataAccess.setDeviceInfo(DeviceInfo.windowWidth, DeviceInfo.windowHeight, DeviceInfo.screenDensity);
			BackgroundDataAccess.createThumbFor(pFile, true, false, pageInfo.getRootNode());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static Bitmap getThumb(Context context, int pager) {
		
		File tFolder = PathDef.getRelatedThumbFile(BookFilesManager.findFile(pager));
		ImageCache mImageCache = ImageCacheWrapper.get();
		if (tFolder != null) {
			Bitmap bitmap = mImageCache.getBitmapFromMemCache(tFolder.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		Bitmap bitmap = null;
		Bitmap oldThumb = realLoad(context, pager);
		if (oldThumb == null) {
			try {
				bitmap = ThumbManager.mergeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_data));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			bitmap = ThumbManager.mergeBitmap(oldThumb);
			mImageCache.addBitmapToCache(tFolder.getPath(), bitmap);
		}
		
		return bitmap;
	}
	
	public static Bitmap mergeBitmap(Bitmap oldThumb) {
		if (oldThumb == null) {
			return null;
		}
		
		Bitmap bitmap = null;
		Canvas canvas = null;
		try {
			// Copying gives a mutable ARGB_8888 bitmap to draw on, leaving the shared background
			// bitmap itself unchanged.
			bitmap = GDef.getBackground().copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				oldThumb.recycle();
				return null;
			}
			canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Both branches draw at the top-left without scaling. A thumbnail taller than the
			// background is cropped to the background's size: an 800x1500 thumbnail on an 800x1200
			// background loses its bottom 300 rows.
			if (oldThumb.getHeight() > bitmap.getHeight()) {
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(oldThumb, src, src, paint);
			} else {
				Rect dst = new Rect(0, 0, oldThumb.getWidth(), oldThumb.getHeight());
				canvas.drawBitmap(oldThumb, null, dst, paint);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			bitmap = null;
		}
		// oldThumb is recycled on every path past the null check, including failures, so callers
		// must not use the bitmap they passed in after this returns.
		oldThumb.recycle();
		return bitmap;
	}
	
	private static Bitmap realLoad(Context context, int pager) {
		File tFolder = BookFilesManager.findFile(pager);
		if (!tFolder.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BackgroundDataAccess.loadFullThumbFor(tFolder);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bitmap;
	}

}
