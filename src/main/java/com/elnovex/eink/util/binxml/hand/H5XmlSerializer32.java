/*
 * Writes a document through one native serializer held by an int handle on 32-bit runtimes.
 * startDocument, startTag, endTag and endDocument pass straight to native code, and getBuffer
 * returns the bytes it hands back; no ordering of these calls is checked in Java. attribute picks
 * the native overload from the Value's type code, using the same codes 1 to 12 that
 * H5XmlParser32.getValue maps back to Value types.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.Strokes;

public class H5XmlSerializer32 implements BinXmlSerializer
{
	/**
	 * Set in the constructor from native_newSerializer and released only in finalize.
	 */
	private final int nativeSerializerHandle;

	/**
	 * Synchronized on this object; the other methods take no lock.
	 */
	public synchronized void attribute(int name, Value value) {
		// Overload resolution uses each getter's return type, so a case's getter must match its
		// code; for example, code 8 calls getShortArray and reaches the short[] overload.
		switch (value.getType()) {
		case 1:
			native_attribute(nativeSerializerHandle, name, value.getInt());
			break;

		case 2:
			native_attribute(nativeSerializerHandle, name, value.getLong());
			break;

		case 3:
			native_attribute(nativeSerializerHandle, name, value.getFloat());
			break;

		case 4:
			native_attribute(nativeSerializerHandle, name, value.getDouble());
			break;

		case 5: {
			// A type-5 Value holding anything but Strokes throws ClassCastException here; the
			// native handle is narrowed to int for this binding.
			final Strokes s = (Strokes)value.getObject();
			native_attribute_Strokes(nativeSerializerHandle, name, (int)s.mNativeStrokes);
			break;
		}

		case 6:
			native_attribute(nativeSerializerHandle, name, value.getByteArray());
			break;

		case 7:
			native_attribute(nativeSerializerHandle, name, value.getCharArray());
			break;

		case 8:
			native_attribute(nativeSerializerHandle, name, value.getShortArray());
			break;

		case 9:
			native_attribute(nativeSerializerHandle, name, value.getIntArray());
			break;

		case 10:
			native_attribute(nativeSerializerHandle, name, value.getLongArray());
			break;

		case 11:
			native_attribute(nativeSerializerHandle, name, value.getFloatArray());
			break;

		case 12:
			native_attribute(nativeSerializerHandle, name, value.getDoubleArray());
			break;

		case 13:
			break;

		default:
			// Codes below 1 or above 13 are rejected.
			throw new IllegalArgumentException("invalid value");
		}
	}

	public void endDocument() {
		native_endDocument(nativeSerializerHandle);

	}

	public void endTag(int name) {
		native_endTag(nativeSerializerHandle, name);
	}
	
	/**
	 * The only call to native_delSerializer, made when the collector finalizes this object.
	 */
	protected void finalize() throws Throwable {
		native_delSerializer(nativeSerializerHandle);
		super.finalize();
	}

	/**
	 * No bytes are kept in Java; each call asks native code for the buffer again.
	 */
	public byte[] getBuffer() {
		return native_getBuffer(nativeSerializerHandle);
	}

	public void reset() {
		native_reset(nativeSerializerHandle);
	}

	public void startDocument() {
		native_startDocument(nativeSerializerHandle);
	}

	public void startTag(int name) {
		native_startTag(nativeSerializerHandle, name);
	}

	private static native void native_attribute(int serializer, int name, byte[] value);

	private static native void native_attribute(int serializer, int name, char[] value);

	private static native void native_attribute(int serializer, int name, double value);

	private static native void native_attribute(int serializer, int name, double[] value);

	private static native void native_attribute(int serializer, int name, float value);

	private static native void native_attribute(int serializer, int name, float[] value);

	private static native void native_attribute(int serializer, int name, int value);

	private static native void native_attribute(int serializer, int name, int[] value);

	private static native void native_attribute(int serializer, int name, long value);

	private static native void native_attribute(int serializer, int name, long[] value);

	private static native void native_attribute(int serializer, int name, short[] value);

	private static native void native_attribute_Path(int serializer, int name, int path);
	
	private static native void native_attribute_Strokes(int serializer, int name, int strokes);

	private static native void native_attribute(int serializer, int name, Value value);

	private static native void native_delSerializer(int serializer);

	private static native void native_endDocument(int serializer);
	
	private static native char[] native_getText(int s);

	private static native void native_endTag(int serializer, int name);

	private static native byte[] native_getBuffer(int serializer);

	private static native int native_newSerializer();

	private static native void native_reset(int serializer);

	private static native void native_startDocument(int serializer);

	private static native void native_startTag(int serializer, int name);

	private static native int[] native_getImageIndex(int handle);

	private static native int[] native_getMediaIndex(int handle);

	private static native byte[] native_getMediaBuffer(int handle);

	private static native byte[] native_getLatencyBuffer(int handle);


	/**
	 * Declared last, yet the final handle is assigned before any method can run.
	 */
	public H5XmlSerializer32() {
		nativeSerializerHandle = native_newSerializer();
	}
}
