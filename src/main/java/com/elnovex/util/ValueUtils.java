/*
 * Converts between Android graphics objects or plain values and the typed Value wrappers, and each
 * reader accepts only its matching type tag. Every reader returns null or the caller's default
 * when the Value is null or of another type. Each toValue overload writes the layout its reader
 * expects: booleans as int 1 or 0, rectangles as four floats, matrices as nine floats, strings as
 * char arrays and bitmaps as PNG bytes.
 */
package com.elnovex.util;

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
import com.elnovex.epen.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 处理Value值的工具类
 */
public class ValueUtils {
    public static Bitmap byteConvertToBitmap(byte[] byteData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution; decodeStream gives null for bytes it
        // cannot decode.
        options.inSampleSize = 1;
        ByteArrayInputStream input = new ByteArrayInputStream(byteData);
        SoftReference< Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input,
                null, options));
        Bitmap bitmap = softRef.get();
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    public static Bitmap replaceDefaultBitmap(){
        // Without a context the resources cannot be reached, so no placeholder is made.
        if(PenUtils.mcontext==null)
            return null;
        return BitmapFactory.decodeResource(PenUtils.mcontext.getResources(), R.drawable.image_save_fail,
                null);
    }

    public static Bitmap toBitmap(Value value) {
        Bitmap bitmap = null;

        if (value == null) {
            return bitmap;
        }

        if (value.getType() == Value.TYPE_ARRAY_BYTE) {
            byte[] bytes = value.getByteArray();
            // A null or empty byte array gives null, while bytes that fail to decode fall back to
            // the placeholder image, which itself may be null.
            if (bytes != null && bytes.length != 0) {
                bitmap = byteConvertToBitmap(bytes);
                if (bitmap == null) {
                    bitmap = replaceDefaultBitmap();
                }
            }
        }
        return bitmap;
    }

    public static boolean toBoolean(Value value, boolean defaultValue) {
        boolean bValue = defaultValue;

        if (value == null) {
            return bValue;
        }

        if (value.getType() == Value.TYPE_INT) {
            // Any nonzero int counts as true, matching the 1 or 0 that toValue(Boolean) writes; a
            // Value of any other type yields the default.
            if (value.getInt() != 0) {
                bValue = true;
            } else {
                bValue = false;
            }
        }

        return bValue;
    }

    public static byte[] toBytes(Value value) {
        byte[] bytes = null;

        if (value == null) {
            return bytes;
        }

        if (value.getType() == Value.TYPE_ARRAY_BYTE) {
            bytes = value.getByteArray();
        }

        return bytes;
    }

    public static float toFloat(Value value, float defaultValue) {
        float floatValue = defaultValue;

        if (value == null) {
            return floatValue;
        }

        if (value.getType() == Value.TYPE_FLOAT) {
            floatValue = value.getFloat();
        }

        return floatValue;
    }

    public static int toInt(Value value, int defaultValue) {
        int intValue = defaultValue;

        if (value == null) {
            return intValue;
        }

        if (value.getType() == Value.TYPE_INT) {
            intValue = value.getInt();
        }

        return intValue;
    }

    public static int[] toIntArray(Value value) {
        int[] intArray = null;

        if (value == null) {
            return intArray;
        }

        if (value.getType() == Value.TYPE_ARRAY_INT) {
            intArray = value.getIntArray();
        }

        return intArray;
    }

    public static Paint.Style toPaintStyle(Value value, Paint.Style defaultValue) {
        Paint.Style style = defaultValue;
        Paint.Style[] styles = Paint.Style.values();

        // The array length serves as an out-of-range fallback, so a null or non-int Value fails
        // the range test and the default is kept. With Paint.Style's three constants FILL, STROKE
        // and FILL_AND_STROKE, a stored 1 gives STROKE and a stored 3 or -1 gives the default.
        int storedValue = toInt(value, styles.length);

        if (storedValue < styles.length && storedValue >= 0) {
            style = styles[storedValue];
        }

        return style;
    }

    public static RectF toRectF(Value value) {
        RectF r = null;

        if (value == null) {
            return r;
        }

        if (value.getType() == Value.TYPE_ARRAY_FLOAT) {
            r = new RectF();
            float[] ds = value.getFloatArray();
            // An array shorter than four floats still yields a non-null, all-zero RectF; the order
            // left, top, right, bottom matches toValue(RectF).
            if (ds != null && ds.length >= 4) {
                r.set(ds[0], ds[1], ds[2], ds[3]);
            }
        }

        return r;
    }

    public static String toString(Value value) {
        String string = null;

        if (value == null) {
            return string;
        }

        if (value.getType() == Value.TYPE_ARRAY_CHAR) {
            char[] charValues = value.getCharArray();
            // A char-array Value that holds no array reads as the empty string rather than null.
            if (charValues == null) {
                string = "";
            } else {
                string = new String(charValues);
            }
        }

        return string;
    }

    public static Matrix toTransform(Value value) {
        Matrix m = null;

        if (value == null) {
            return m;
        }

        if (value.getType() == Value.TYPE_ARRAY_FLOAT) {
            m = new Matrix();
            float[] ds = value.getFloatArray();
            // An array shorter than nine floats yields a new Matrix, which is the identity;
            // setValues reads the entries in the order getValues writes them in toValue(Matrix).
            if (ds != null && ds.length >= 9) {
                m.setValues(ds);
            }
        }

        return m;
    }
    
    public static Value toValue(Boolean bValue) {
        // A null Boolean throws NullPointerException when it is unboxed.
        return new IntValue(bValue ? 1 : 0);
    }

    public static Value toValue(int intValue) {
        Value value = new IntValue(intValue);

        return value;
    }

    public static Value toValue(float floatValue) {
        Value value = new FloatValue(floatValue);

        return value;
    }

    public static Value toValue(RectF r) {
        Value value = null;

        if (r == null) {
            return value;
        }

        float[] ds = new float[] { r.left, r.top, r.right, r.bottom };
        value = new FloatArrayValue(ds);

        return value;
    }

    public static Value toValue(Matrix m) {
        Value value = null;

        if (m == null) {
            return value;
        }

        float[] ds = new float[9];
        m.getValues(ds);
        value = new FloatArrayValue(ds);

        return value;
    }

    public static Value toValue(Bitmap bitmap) {
        Value value = null;

        // A recycled bitmap can no longer be compressed, so it is treated like null.
        if (bitmap == null || bitmap.isRecycled()) {
            return value;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument of 80; toBitmap reads these bytes back
        // through byteConvertToBitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return new ByteArrayValue(baos.toByteArray());
    }

    public static Value toValue(String stringValue) {
        Value value = null;

        if (stringValue == null) {
            return value;
        }

        value = new CharArrayValue(stringValue.toCharArray());

        return value;
    }

    public static Value toValue(int[] ds) {
        // The array overloads map null to null instead of wrapping it.
        return ds == null ? null : new IntArrayValue(ds);
    }

    public static Value toValue(byte[] data) {
        return data == null ? null : new ByteArrayValue(data);
    }

    public static Value toValue(float[] ds) {
        return ds == null ? null : new FloatArrayValue(ds);
    }

}
