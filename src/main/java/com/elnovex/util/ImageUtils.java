/*
 * Static bitmap helpers that launch an image picker, decode the picked content or a file path,
 * composite, scale and encode bitmaps. getImage reads the Uri carried by the result Intent of the
 * picker that requestImage starts. The factor-based scale computes pixel sizes and hands them to
 * the size-based scale. toBytes goes through save, so PNG encoding happens in one place. Decode
 * and compress failures are printed and come back as a null bitmap or a false result rather than
 * an exception.
 */
package com.elnovex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.elnovex.eink.util.EmptyArray;
import com.elnovex.utils.latest.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public final class ImageUtils {
	/**
	 * Edge length in pixels of the crop requested from the picker; it is used for both outputX and
	 * outputY, so together with the 1:1 aspect it asks for a square.
	 */
	private static final int CROP_OUTPUT_SIZE = 300;
	/**
	 * Quality hint handed to compress; PNG, the default format here, is lossless and ignores it.
	 */
	private static final int COMPRESS_QUALITY = 100;

	private ImageUtils() {
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		// A freshly created bitmap starts fully cleared, so filling it with white gives an opaque
		// white page instead of a transparent one.
		new Canvas(bitmap).drawColor(Color.WHITE);
		return bitmap;
	}

	public static Bitmap getImage(Context context, Intent data) {
		Uri selectedImage = data.getData();
		ContentResolver resolver = context.getContentResolver();
		Bitmap bitmap = null;
		try {
			// decodeStream yields null for data it cannot decode, and a Uri that cannot be opened
			// also ends as null through the catch below.
			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap merge(Bitmap background, Bitmap merge) {
		if (merge != null && !merge.isRecycled() && background != null && !background.isRecycled()) {
			// Drawing happens on a mutable ARGB_8888 copy, so neither input bitmap is changed; the
			// overlay is drawn unscaled at the origin, and any part outside the background's
			// bounds is clipped.
			Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(merge, 0, 0, null);
			return bitmap;
		}
		return null;
	}

	public static void requestImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// These extras ask the picker to crop a 1:1 region to 300x300 and to return the bitmap
		// inside the result Intent.
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_OUTPUT_SIZE);
		intent.putExtra("outputY", CROP_OUTPUT_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean save(Bitmap bitmap, OutputStream stream) {
		return save(bitmap, stream, Bitmap.CompressFormat.PNG);
	}

	public static boolean save(Bitmap bitmap, OutputStream stream, Bitmap.CompressFormat format) {
		if (bitmap != null && stream != null) {
			try {
				bitmap.compress(format, COMPRESS_QUALITY, stream);
				// True means only that compress did not throw; the boolean compress returns is not
				// consulted.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static Bitmap scale(Bitmap image, float sx, float sy) {
		if (image == null || image.isRecycled()) {
			return null;
		}
		// The cast truncates toward zero: a 200x100 bitmap with sx 0.5 and sy 1.5 becomes 100x150,
		// and 201 * 0.5 = 100.5 becomes 100.
		int dstWidth = (int) (image.getWidth() * sx);
		int dstHeight = (int) (image.getHeight() * sy);
		return scale(image, dstWidth, dstHeight);
	}

	public static Bitmap createBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and has no alpha channel, halving memory compared with
		// ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap scale(Bitmap image, int dstWidth, int dstHeight) {
		return Bitmap.createScaledBitmap(image, dstWidth, dstHeight, true);
	}

	public static byte[] toBytes(Bitmap icon) {
		ByteArrayOutputStream os = null;
		try {
			// The buffer is presized to the raw 4-bytes-per-pixel size, e.g. 100x50 gives 20000
			// bytes, so a compressed PNG normally fits without the stream growing.
			os = new ByteArrayOutputStream(icon.getWidth() * icon.getHeight() * 4);
			if (save(icon, os, Bitmap.CompressFormat.PNG)) {
				return os.toByteArray();
			} else {
				// Callers get EmptyArray.BYTE instead of null when encoding fails.
				return EmptyArray.BYTE;
			}
		} finally {
			IOUtils.closeQuietly(os);
		}

	}
}
