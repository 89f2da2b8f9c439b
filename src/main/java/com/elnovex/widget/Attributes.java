/*
 * Typed key-value store backed by a Hashtable, with one optional listener told about each write.
 * Each getter returns the caller's default when the key is absent. Otherwise it casts the stored
 * object to the requested type, so a value stored under another type throws ClassCastException.
 * putValue notifies the listener before writing.
 */
package com.elnovex.widget;

import java.util.Hashtable;

public final class Attributes {
	public static final String KEY_STROKE_COLOR = "KEY_STROKE_COLOR";
	public static final String KEY_STROKE_WIDTH = "KEY_STROKE_WIDTH";
	public static final String KEY_TEXTBLOCK_SCROLL = "KEY_TEXTBLOCK_SCROLL";

	public static interface AttributesChangeListener {
		public void onChange(String key, Object oldValue, Object newValue);
	}

	/**
	 * Hashtable cannot hold null keys or values, so get returning null always means the key is
	 * absent.
	 */
	private Hashtable<String, Object> values;

	private AttributesChangeListener listener;

	public Attributes() {
		values = new Hashtable<String, Object>();
	}

	public byte getByte(String key, byte def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		// The stored object must be a Byte. putValue(key, 5) autoboxes to Integer, and this cast
		// then throws.
		return ((Byte) value).byteValue();
	}

	public byte[] getByteArray(String key, byte[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		// Returns the stored array itself, so changes made by the caller are seen by later
		// readers.
		return (byte[]) value;
	}

	public double getDouble(String key, double def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return ((Double) value).doubleValue();
	}

	public double[] getDoubleArray(String key, double[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (double[]) value;
	}

	public float getFloat(String key, float def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return ((Float) value).floatValue();
	}

	public float[] getFloatArray(String key, float[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (float[]) value;
	}

	public int getInt(String key, int def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return ((Integer) value).intValue();
	}

	public int[] getIntArray(String key, int[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (int[]) value;
	}

	public long getLong(String key, long def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return ((Long) value).longValue();
	}

	public long[] getLongArray(String key, long[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (long[]) value;
	}

	public short getShort(String key, short def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return ((Short) value).shortValue();
	}

	public short[] getShortArray(String key, short[] def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (short[]) value;
	}

	public String getString(String key, String def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return (String) value;
	}

	/**
	 * No cast is made, so any stored type is returned as it is.
	 */
	public Object getValue(String key, Object def) {
		Object value = values.get(key);
		if (value == null) {
			return def;
		}
		return value;
	}

	public void putValue(String key, Object value) {
		// oldValue is null on the first write to a key.
		Object oldValue = values.get(key);
		if (listener != null) {
			// The callback runs before the put, so while it runs getValue still returns the old
			// value. A null key or value makes the put throw only after the listener has been
			// told.
			listener.onChange(key, oldValue, value);
		}
		values.put(key, value);
	}

	/**
	 * Holds a single listener: each call replaces the previous one, and null stops notifications.
	 */
	public void setAttributesChangeListener(AttributesChangeListener listener) {
		this.listener = listener;
	}
}
