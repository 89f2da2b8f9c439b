/*
 * Wraps a native buffer of stroke points, pressures and event times, reached through the handle
 * mNativeStrokes. Each call goes to Strokes64 or Strokes32 according to Library.is64bits(), with
 * the handle cast to int on the 32-bit path. The static initializer loads the native library
 * before any of those calls can run. Mutating calls bump modCount, reads return arrays produced by
 * native code, finalize releases the buffer, and writeToParcel stores the three arrays.
 */
package com.elnovex.epen;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.elnovex.utils.latest.Library;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class Strokes implements Parcelable {
   private static final String TAG = "Strokes";
	static {
		// Runs at class initialization, so the library is loaded before any constructor reaches
		// strokes_init or strokes_sub.
		Libraries.loadStrokes();
	}

	/**
	 * The creator builds a Strokes with the default reserve and passes the parcel to
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<Strokes> CREATOR = new Parcelable.Creator<Strokes>() {
		@Override
		public Strokes createFromParcel(Parcel in) {
			Strokes buffer = new Strokes();
			buffer.readFromParcel(in);
			return buffer;
		}

		@Override
		public Strokes[] newArray(int size) {
			return new Strokes[size];
		}
	};
	/**
	 * Reserve passed to strokes_init by the no-argument constructor.
	 */
	private static final float DEFAULT_RESERVE = 0.25f;
	/**
	 * Stored as a long on both architectures, so every 32-bit call site casts it to int.
	 */
	public final long mNativeStrokes;
	public Strokes() {
		this(DEFAULT_RESERVE);
	}
	public Strokes(float reserve) {
		if (Library.is64bits()) {
			mNativeStrokes = Strokes64.strokes_init(reserve);
		} else {
			mNativeStrokes = Strokes32.strokes_init(reserve);
		}
	}
	/**
	 * Copies every point through the private range constructor. For example, a 5-point source
	 * becomes strokes_sub(src, 0, 5).
	 */
	public Strokes(Strokes src) {
		this(src, 0, src.getPointCount());
	}
	
	/**
	 * Appends length points of st starting at startPointIndex. Java does no range check before the
	 * native call.
	 */
	public void merge(Strokes st, int startPointIndex, int length) {
		if (Library.is64bits()) {
			Strokes64.strokes_merge(mNativeStrokes, st.mNativeStrokes, startPointIndex, length);
		} else {
			Strokes32.strokes_merge((int)mNativeStrokes, (int)st.mNativeStrokes, startPointIndex, length);
		}
		modCount ++;
	}

	/**
	 * Frees the native buffer through the architecture's finalizer. The finally block makes sure
	 * super.finalize runs even if the native call throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (Library.is64bits()) {
				Strokes64.strokes_finalizer(mNativeStrokes);
			} else {
				Strokes32.strokes_finalizer((int)mNativeStrokes);
			}
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Full-range merge, the same as merge(st, 0, st.getPointCount()). The count is read before the
	 * native call.
	 */
	public void merge(Strokes st) {
		if (Library.is64bits()) {
			Strokes64.strokes_merge(mNativeStrokes, st.mNativeStrokes, 0, st.getPointCount());
		} else {
			Strokes32.strokes_merge((int)mNativeStrokes, (int)st.mNativeStrokes, 0, st.getPointCount());
		}
		modCount ++;
	}
	
	public void offset(float dx, float dy, Strokes st) {
		if (Library.is64bits()) {
			Strokes64.strokes_offset(mNativeStrokes, dx, dy, st.mNativeStrokes);
		} else {
			Strokes32.strokes_offset((int)mNativeStrokes, dx, dy, (int)st.mNativeStrokes);
		}
		modCount ++;
	}

	/**
	 * Counter bumped by merge, offset, transform, reset, rewind and set. incReserve and the read
	 * methods leave it unchanged.
	 */
	int modCount = 0;
	public void offset(float dx, float dy) {
		if (Library.is64bits()) {
			Strokes64.strokes_offset(mNativeStrokes, dx, dy);
		} else {
			Strokes32.strokes_offset((int)mNativeStrokes, dx, dy);
		}
		modCount ++;
	}

	private static long getNativeInstance(Matrix matrix)  {
		try {
			// Depends on Matrix declaring a field named native_instance. Field.getLong also widens
			// int-typed fields, so one call serves both architectures.
			Field nativeInstance = matrix.getClass().getDeclaredField("native_instance");
			nativeInstance.setAccessible(true);
			if (Library.is64bits()) {
				return nativeInstance.getLong(matrix);
			} else {
				return nativeInstance.getLong(matrix);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException();
	}

	public void transform(Matrix matrix ) {
		if (Library.is64bits()) {
			Strokes64.strokes_transform(mNativeStrokes, getNativeInstance(matrix) );
		} else {
			// Narrows both the strokes handle and the matrix pointer to int for the 32-bit
			// natives.
			Strokes32.strokes_transform((int)mNativeStrokes, (int)getNativeInstance(matrix) );
		}
		modCount ++;
	}

	/**
	 * Like transform(Matrix), but it also passes st's handle to the native call.
	 */
	public void transform(Matrix src, Strokes st) {
		if (Library.is64bits()) {
			Strokes64.strokes_transform(mNativeStrokes, getNativeInstance(src), st.mNativeStrokes);
		} else {
			Strokes32.strokes_transform((int)mNativeStrokes, (int)getNativeInstance(src), (int)st.mNativeStrokes);
		}
		modCount ++;
	}
	
	/**
	 * Shared by the copy constructor and subStrokes. It takes len points of st starting at start
	 * into a new native buffer.
	 */
	private Strokes(Strokes st, int start, int len) {
		if (Library.is64bits()) {
			mNativeStrokes = Strokes64.strokes_sub(st.mNativeStrokes, start, len);
		} else {
			mNativeStrokes = Strokes32.strokes_sub((int)st.mNativeStrokes, start, len);
		}
	}

	public boolean isEmpty() {
		if (Library.is64bits()) {
			return Strokes64.strokes_isEmpty(mNativeStrokes);
		} else {
			return Strokes32.strokes_isEmpty((int)mNativeStrokes);
		}
	}
	
	public void reset() {
		if (Library.is64bits()) {
			Strokes64.strokes_reset(mNativeStrokes);
		} else {
			Strokes32.strokes_reset((int)mNativeStrokes);
		}
		modCount ++;
	}
	
	public void rewind() {
		if (Library.is64bits()) {
			Strokes64.strokes_rewind(mNativeStrokes);
		} else {
			Strokes32.strokes_rewind((int)mNativeStrokes);
		}
		modCount ++;
	}
	
	public void set(Strokes st) {
		if (Library.is64bits()) {
			Strokes64.strokes_set(mNativeStrokes, st.mNativeStrokes);
		} else {
			Strokes32.strokes_set((int)mNativeStrokes, (int)st.mNativeStrokes);
		}
		modCount ++;
	}
	
	public float[] getPoints() {
		if (Library.is64bits()) {
			return Strokes64.strokes_getPoints(mNativeStrokes);
		} else {
			return Strokes32.strokes_getPoints((int)mNativeStrokes);
		}
	}
	
	public float[] getPressures() {
		if (Library.is64bits()) {
			return Strokes64.strokes_getPressures(mNativeStrokes);
		} else {
			return Strokes32.strokes_getPressures((int)mNativeStrokes);
		}
	}
	
	public long[] getEventTimes() {
		if (Library.is64bits()) {
			return Strokes64.strokes_getEventTimes(mNativeStrokes);
		} else {
			return Strokes32.strokes_getEventTimes((int)mNativeStrokes);
		}
	}
	
	public int getPointCount() {
		if (Library.is64bits()) {
			return Strokes64.strokes_getPointCount(mNativeStrokes);
		} else {
			return Strokes32.strokes_getPointCount((int)mNativeStrokes);
		}
	}
	
	/**
	 * Unlike the mutators above, this call leaves modCount as it is.
	 */
	public void incReserve(int n) {
		if (Library.is64bits()) {
			Strokes64.strokes_incReserve(mNativeStrokes, n);
		} else {
			Strokes32.strokes_incReserve((int)mNativeStrokes, n);
		}
	}
	
	/**
	 * Logs the count once, then fetches the points, pressures and times separately for each line.
	 */
	public void debug() {
		int count = getPointCount();
		Log.v(TAG, "points["+count+"] " + Arrays.toString(getPoints()));
		Log.v(TAG, "pressures["+count+"] " + Arrays.toString(getPressures()));
		Log.v(TAG, "times["+count+"] " + Arrays.toString(getEventTimes()));
	}


	/**
	 * Adopts an existing native handle without calling strokes_init. finalize still releases it.
	 */
	protected Strokes(long nativeStrokes) {
		mNativeStrokes = nativeStrokes;
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		final float[] points = getPoints();
		// The count is half the point array length because points are stored as x,y pairs, so 6
		// floats gives count 3 and a null array gives 0.
		return buff.append("Strokes--count["+(points == null ? 0 : (points.length / 2)) +"], pts=").append(Arrays.toString(getPoints())).append(", pressures=")
				   .append(Arrays.toString(getPressures())).append(", times=")
				   .append(Arrays.toString(getEventTimes()))
				   .toString();
	}

	/**
	 * Writes the bounds into the caller's RectF rather than allocating a new one.
	 */
	public void getBounds(RectF r) {
		if (Library.is64bits()) {
			Strokes64.strokes_getBounds(mNativeStrokes, r);
		} else {
			Strokes32.strokes_getBounds((int)mNativeStrokes, r);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes points, pressures, then times. A reader must take the arrays back in this order.
		dest.writeFloatArray(getPoints());
		dest.writeFloatArray(getPressures());
		dest.writeLongArray(getEventTimes());
	}

	public void readFromParcel(Parcel in) {
	}

	/**
	 * Returns a new Strokes built from the len points starting at start, through the private range
	 * constructor.
	 */
	public Strokes subStrokes(int start, int len) {
		return new Strokes(this, start, len);
	}
}
