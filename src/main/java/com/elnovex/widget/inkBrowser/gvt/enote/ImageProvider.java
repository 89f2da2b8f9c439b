/*
 * Supplies Drawables for image spans whose images are stored under "ink/image/" in the file read
 * through EoxmlReader. setFilePath records the file and lists its image names, and loadImage must
 * follow it or it returns a placeholder. loadImage first checks a per-instance soft-reference
 * drawable cache, then a static bitmap cache filled by addBitmap. On a miss it returns a
 * placeholder and starts a thread that decodes the entry, caches the result, and on the main
 * thread swaps the span for a clone at the same range.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.Log;

import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ImageProvider {
	
	private static final String TAG 		= "ImageProvider";
	
	private String filePath;
	/**
	 * Holds entry names with the "ink/image/" prefix removed, for example "a.png" for
	 * "ink/image/a.png".
	 */
	private ArrayList<String> fileImgNames = new ArrayList<String>();
	/**
	 * This map is written by loader threads and read by callers, and the soft references let
	 * memory pressure drop decoded drawables.
	 */
	private Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * The static bitmap cache is shared by every ImageProvider instance.
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	private static ImageProvider instance;
	/**
	 * Static monitor, so only one loader thread at a time reads the file, across all instances.
	 */
	private static final Integer lock = Integer.valueOf(1);
	
	public ImageProvider() {
		Log.d(TAG, "initialing.");
		// Each newly built instance replaces the one getInstance returns.
		instance = this;
	}
	
	public static ImageProvider getInstance() {
		if(instance==null) {
			instance = new ImageProvider();
		}
		return instance;
	}
	
	/**
	 * the ink file path
	 */
	public void setFilePath(String path) {
		if(path==null) {
			Log.e(TAG, "[setFilePath] the file Path is null.");
			return;
		}
		
		this.filePath = path;
		
		// The list is cleared so names from an earlier file do not linger. If reading fails
		// partway, the list keeps only the names read so far.
		this.fileImgNames.clear();
		EoxmlReader eoxml = null;
		try {
			eoxml = EoxmlFactory.getReader(path);
			Enumeration<? extends ZipEntry> entries = eoxml.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if(name.startsWith("ink/image/")) {
					name = name.replaceFirst("ink/image/", "");
					this.fileImgNames.add(name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(eoxml!=null) {
				try {
					eoxml.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public ArrayList<String> getFileImgList() {
		if(fileImgNames==null) {
			fileImgNames = new ArrayList<String>();
		}
		
		return fileImgNames;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void addBitmap(String name, Bitmap bitmap) {
		// Names found in the current file are ignored, so bitmapCache only gains images not stored
		// in the file. A repeated name replaces the earlier bitmap.
		if(fileImgNames.contains(name)) {
			return;
		}
		
		if(bitmap==null) {
			Log.e(TAG, "[addBitmap] bitmap name " + name + " is null!");
			return;
		}
		
		bitmapCache.put(name, bitmap);
	}
	
	public Bitmap getBitmapFromMemory(String name) {
		Bitmap bitmap = null;
		if( (bitmap=bitmapCache.get(name)) != null) {
			return bitmap;
		}
		// Falls back to a cached drawable. It returns null if the soft reference was cleared or
		// the drawable is not a BitmapDrawable.
		if(drawableCache.get(name) != null) {
			Drawable drawable = drawableCache.get(name).get();
			if(drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable)drawable).getBitmap();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * load the origin img drawable
	 */
	public Drawable loadImage(SpanCollection.AbsImageSpan imgSpan) {
		if(filePath==null || filePath.trim().equals("")) {
			Log.e(TAG, "[loadImage] mFilePath is null");
			return new LoadingDrawable();
		}
		
		if(imgSpan==null) {
			Log.e(TAG, "[loadImage] imgSpan is null");
			return new LoadingDrawable();
		}
		
		if(imgSpan.getName()==null) {
			Log.e(TAG, "[loadImage] imgSpan.getName() is null");
			return new LoadingDrawable();
		}
		
		Drawable drawable = null;
		SoftReference<Drawable> ref = drawableCache.get(imgSpan.getName());
		if(ref!=null) {
			drawable = ref.get();
		}
		
		if(drawable==null) {
			Bitmap bitmap = bitmapCache.get(imgSpan.getName());
			if(bitmap!=null) {
				// A drawable built from an added bitmap is not stored in drawableCache, so it is
				// rebuilt on each call.
				drawable = createDrawable(bitmap, imgSpan.getWidth(), imgSpan.getHeight());;
			}
		}
		
		// Every miss starts its own thread. Concurrent misses for one name serialize on lock, and
		// later threads find the result already cached.
		if(drawable==null) {
			// load the bitmap in the background
			new ImgGetThread(imgSpan).start();		
			drawable = new LoadingDrawable();
		}
		
		return drawable;
	}
	
	private class ImgGetThread extends Thread {
		
		private SpanCollection.AbsImageSpan imgSpan;
		
		public ImgGetThread(SpanCollection.AbsImageSpan imgSpan) {
			this.imgSpan = imgSpan;
		}
		
		@Override
		public void run() {
			synchronized(lock) {
				Drawable drawable = null;
				
				String picName = imgSpan.getName();
				// Checks the cache again inside the lock, because an earlier thread may have
				// loaded the same name.
				SoftReference<Drawable> ref = drawableCache.get(picName);
				
				if(ref!=null) {
					drawable = ref.get();
				}

				
				if(drawable==null) {
					EoxmlReader eoxml = null;
					try {
						eoxml  = EoxmlFactory.getReader(filePath);
						byte[] byteData = eoxml.read("ink/image/" + picName);
						Bitmap bitmap = null;
						if(byteData != null) {
							bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
						}
						
						if(bitmap!=null) {
							drawable = createDrawable(bitmap, imgSpan.getWidth(), imgSpan.getHeight());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(eoxml!=null) {
							try {
								eoxml.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				if(drawable!=null) {
					drawableCache.put(picName, new SoftReference<Drawable>(drawable));
					
					// The span is swapped on the main thread, which owns the text and its layout.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							int pos1 = imgSpan.getEditable().getSpanStart(imgSpan);
							int pos2 = imgSpan.getEditable().getSpanEnd(imgSpan);
							
							// Either position is -1 when the span was removed from the text before
							// loading finished.
							if(pos1==-1 || pos2==-1) {
								Log.e(TAG, "[ImgGetThread] the originSpan is not here");
								return;
							}

							try {
								// Re-adding a span at the same range notifies the text's watchers.
								// A later loadImage for this name then hits drawableCache instead
								// of returning the placeholder.
								imgSpan.getEditable().removeSpan(imgSpan);
								imgSpan.getEditable().setSpan(imgSpan.cloneSpan(), pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch(IndexOutOfBoundsException expt) {
								expt.printStackTrace();
							}
						}
					});
				} else {
					// A failed load is only logged, and the placeholder stays in the text.
					IllegalStateException ise = new IllegalStateException("ImgGetThread getBitmap in [" + filePath + "] is null");
					ise.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * bitmapCache is static, so this also drops bitmaps added through every other instance.
	 */
	public void freeCache() {
		Log.d(TAG, "[freeCache]");
		drawableCache.clear();
		bitmapCache.clear();
	}
	
	/**
	 * Bounds come from the span size, so the bitmap is scaled to the span's width and height.
	 */
	private Drawable createDrawable(Bitmap bitmap, int width, int height) {
		Drawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, width, height);
		
		return drawable;
	}
	
	/**
	 * Placeholder with fixed 40 by 40 bounds that draws a bordered "?". Its alpha and color-filter
	 * settings are ignored.
	 */
	private class LoadingDrawable extends Drawable {
		
		private Paint textPaint;
		private Paint borderPaint;
		
		public LoadingDrawable() {
			this.textPaint = new Paint();
			this.textPaint.setColor(0xffff0000);
			this.textPaint.setTextSize(28);
			this.textPaint.setStrokeWidth(4);
			
			this.borderPaint = new Paint();
			this.borderPaint.setColor(0xffcccccc);
			this.borderPaint.setStrokeWidth(3);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			
			this.setBounds(0, 0, 40, 40);
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.drawRect(5, -5, 35, 25, this.borderPaint);
			canvas.drawText(" ? ", 6, 22, this.textPaint);
		}
		
		@Override
		public void setAlpha(int alpha) {
			
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
		@Override
		public int getOpacity() {
			// Zero matches PixelFormat.UNKNOWN.
			return 0;
		}
	}
	
}
