/*
 * Converts between the DOM's Value wrappers and Android or Java types in pairs: one direction
 * reads a Value and returns the plain type, and the other wraps a plain type in a new Value.
 * Readers accept a Value only when its getType() code matches the expected kind. Otherwise they
 * return the caller's default or null. The Matrix and RectF readers return one shared static
 * instance each, so a result stays valid only until the next call of the same reader.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;

import java.io.ByteArrayOutputStream;

public class SVGUtilities {

	/**
	 * Any non-zero int counts as true, so a stored 2 reads as true. A missing Value, or one with
	 * another type code, returns defaultValue.
	 */
	public static boolean convertBoolean(Value value, boolean defaultValue) {
		if (value != null && value.getType() == 1) {
			return value.getInt() != 0;
		}
		return defaultValue;
	}

	/**
	 * True is stored as 1 and false as 0. The Boolean is unboxed, so a null argument throws
	 * NullPointerException.
	 */
	public static Value convertBoolean(Boolean value) {
		return new IntValue(value.booleanValue() ? 1 : 0);
	}

	public static int convertInt(Value value, int defaultValue) {
		if (value != null && value.getType() == 1) {
			return value.getInt();
		}
		return defaultValue;
	}

	public static Value convertInt(int value) {
		return new IntValue(value);
	}

	public static float convertFloat(Value value, float defaultValue) {
		if (value != null && value.getType() == 3) {
			return value.getFloat();
		}
		return defaultValue;
	}

	public static Value convertFloat(float value) {
		return new FloatValue(value);
	}

	private static Matrix sharedMatrix;

	public static Matrix convertTransform(Value value) {

		if (value != null && value.getType() == 11) {
			Matrix trans = getSharedMatrix();
			// When a float array is present, the shared matrix is overwritten with the stored
			// values. A null array yields a fresh Matrix instead of the shared one.
			if (value.getFloatArray() != null) {
				trans.setValues(value.getFloatArray());
			} else {
				trans = new Matrix();
			}
			return trans;
		}
		return null;
	}

	public static Value convertTransform(Matrix matrix) {
		if (matrix == null) {
			return null;
		}

		float m[] = new float[9];
		matrix.getValues(m);
		return new FloatArrayValue(m);
	}

	private static RectF sharedRect;

	/**
	 * The returned RectF is the shared instance. SpannedTextBridge copies it with RectF.set before
	 * another conversion can overwrite it.
	 */
	public static RectF convertRectF(Value value) {
		if (value != null && value.getType() == 11) {
			RectF rect = getSharedRect();
			float[] rec = value.getFloatArray();
			// A null array, or one of any length other than four, falls back to the default area.
			if (rec != null && rec.length == 4) {
				rect.set(rec[0], rec[1], rec[2], rec[3]);
			} else {
				// Default area when no valid rectangle is stored.
				rect.set(0, 0, 800, 1024);
			}
			return rect;
		}
		return null;
	}

	public static Value convertRectF(RectF rect) {
		if (rect == null) {
			return null;
		}

		float[] v = new float[] { rect.left, rect.top, rect.right, rect.bottom };
		return new FloatArrayValue(v);
	}

	private static RectF getSharedRect() {
		if (sharedRect == null) {
			sharedRect = new RectF();
		}
		return sharedRect;
	}

	private static Matrix getSharedMatrix() {
		if (sharedMatrix == null) {
			sharedMatrix = new Matrix();
		}
		return sharedMatrix;
	}

	public static Paint.Style convertPaintStyle(Value value, Paint.Style def) {
		Paint.Style[] vals = Paint.Style.values();
		// A missing or non-int Value becomes vals.length, which fails the range check and keeps
		// def. With Android's three styles, a stored 1 gives STROKE, while a stored 5 or -1
		// returns def.
		int ordinal = SVGUtilities.convertInt(value, vals.length);
		if (ordinal < vals.length && ordinal >= 0) {
			def = vals[ordinal];
		}
		return def;
	}

	public static Bitmap convertBitmap(Value value) {
		if (value != null && value.getType() == 6
				&& value.getByteArray() != null) {
			byte[] bytes = value.getByteArray();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		return null;
	}

	public static Value convertBitmap(Bitmap bitmap) {
		if(bitmap == null)
			return null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Bitmaps with alpha are written as PNG, which keeps transparency and ignores the quality
		// of 80. Opaque bitmaps are written as lossy JPEG, so convertBitmap(Value) may not return
		// identical pixels.
		bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, outputStream);
		return new ByteArrayValue(outputStream.toByteArray());
	}

	public static String convertString(Value value) {
		if (value != null && value.getType() == 7) {
			final char[] charArray = value.getCharArray();
			// A string-typed Value with no chars reads as the empty string. A missing or
			// other-typed Value gives null, so callers can tell the two cases apart.
			if (charArray == null) {
				return "";
			} else {
				return new String(charArray);
			}
		}
		return null;
	}

	public static Value convertString(String value) {
		if(value == null)
			return null;
		return new CharArrayValue(value.toCharArray());
	}

	public static int[] convertIntArray(Value value) {
		if(value != null && value.getType() == 9) {
			return value.getIntArray();
		}
		return null;
	}

	public static Value convertIntArray(int[] value) {
		if(value == null)
			return null;
		return new IntArrayValue(value);
	}

	public static Value convertByteArray(byte[] value) {
		if(value == null)
			return null;
		return new ByteArrayValue(value);
	}

	public static byte[] convertByteArray(Value value) {
		if(value != null && value.getType() == 6) {
			return value.getByteArray();
		}
		return null;
	}

	public static Value convertFloatArray(float[] value) {
		if(value == null)
			return null;
		return new FloatArrayValue(value);
	}
}
