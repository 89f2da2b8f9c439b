/*
 * Paints an image file over the whole canvas as a layout node, or a white blank when the path is
 * empty or the file does not exist. Each draw decodes a new bitmap, stretches it to the canvas
 * size when either dimension differs, and then recycles it. The paint is created on the first draw
 * and reused after that. Nothing is drawn until a region is set, but the region's bounds play no
 * part in placement.
 */
package com.elnovex.enote.template.layout.node;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elnovex.enote.template.PageAttributes;

import java.io.File;

public class ImageNode extends LayoutNode {
	private Rect region;

	private String imagePath;

	private Paint paint;

	private static final int WINDOW_WIDTH = 768;
	private static final int WINDOW_HEIGHT = 976;

	@Override
	public void draw(Canvas c, PageAttributes pageAttributes) {
		if (region == null) {
			return;
		}
		// The blank bitmap takes the canvas size, so it always matches the canvas and is drawn
		// unscaled; a failed decode returns null and is skipped below.
		Bitmap bitmap = getBitmap(c.getWidth(), c.getHeight());

		if (bitmap == null) {
			return;
		}

		if (paint == null) {
			paint = new Paint();
			paint.setFilterBitmap(true);
		}
		// Scales when either dimension differs; if both match, the bitmap is drawn
		// unscaled at the origin.
		if (bitmap.getWidth() != c.getWidth()
				|| bitmap.getHeight() != c.getHeight()) {
			c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap
					.getHeight()), new RectF(0, 0, c.getWidth(), c.getHeight()),
					paint);
		} else {
			c.drawBitmap(bitmap, 0, 0, paint);
		}
		// The bitmap is recycled straight after drawing because every call decodes a fresh one.
		bitmap.recycle();

	}

	public Rect getRegion() {
		return region;
	}

	public void setRegion(Rect region) {
		this.region = region;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	private Bitmap getBitmap(int regionWidth, int regionHeight) {
		Resources.getSystem();
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
			bitmap = createBlankBitmap(regionWidth, regionHeight,
					Bitmap.Config.RGB_565);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// The first decode only fills the image's dimensions into options; the second, with
			// the flag cleared, returns the pixels as RGB_565.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	private Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas c = new Canvas(bitmap);
		c.drawColor(Color.WHITE);
		return bitmap;
	}
}
