/*
 * Writes a document through one native serializer held by a long handle on 64-bit runtimes.
 * startDocument, startTag, endTag and endDocument go straight to native code and getBuffer returns
 * the bytes it produces, with no call order checked in Java. attribute chooses the native overload
 * from the Value's type code, the same codes 1 to 12 that H5XmlParser64.getValue reads back, and
 * strokes handles pass as long without narrowing.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.Strokes;

final class H5XmlSerializer64 implements BinXmlSerializer
{
	/**
	 * Created by native_newSerializer in the constructor and freed only by finalize.
	 */
	private final long nativeSerializerHandle;

	public H5XmlSerializer64() {
		nativeSerializerHandle = native_newSerializer();
	}

	/**
	 * Only this method is synchronized; a Value whose type code is outside 1 to 13 raises
	 * IllegalArgumentException.
	 */
	public synchronized void attribute(int name, Value value) {
		// Each case's getter fixes which native_attribute overload Java binds; for example, code
		// 11 calls getFloatArray and reaches the float[] overload.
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
			// Throws ClassCastException if the type-5 Value's object is not Strokes; its long
			// native handle goes to native code unchanged.
			final Strokes s = (Strokes)value.getObject();
			native_attribute_Strokes(nativeSerializerHandle, name, s.mNativeStrokes);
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
	 * Frees the native serializer when the collector finalizes this object, then chains to the
	 * superclass.
	 */
	protected void finalize() throws Throwable {
		native_delSerializer(nativeSerializerHandle);
		super.finalize();
	}

	/**
	 * Nothing is buffered in Java; the byte array comes from native code on each call.
	 */
	public byte[] getBuffer() {
		return native_getBuffer(nativeSerializerHandle);
	}

	/**
	 * Acts on the native serializer only; no Java field changes.
	 */
	public void reset() {
		native_reset(nativeSerializerHandle);
	}

	public void startDocument() {
		native_startDocument(nativeSerializerHandle);
	}

	public void startTag(int name) {
		native_startTag(nativeSerializerHandle, name);
	}

	private static native void native_attribute(long serializer, int name, byte[] value);

	private static native void native_attribute(long serializer, int name, char[] value);

	private static native void native_attribute(long serializer, int name, double value);

	private static native void native_attribute(long serializer, int name, double[] value);

	private static native void native_attribute(long serializer, int name, float value);

	private static native void native_attribute(long serializer, int name, float[] value);

	private static native void native_attribute(long serializer, int name, int value);

	private static native void native_attribute(long serializer, int name, int[] value);

	private static native void native_attribute(long serializer, int name, long value);

	private static native void native_attribute(long serializer, int name, long[] value);

	private static native void native_attribute(long serializer, int name, short[] value);

	private static native void native_attribute_Path(long serializer, int name, long path);
	
	private static native void native_attribute_Strokes(long serializer, int name, long strokes);

	private static native void native_attribute(long serializer, int name, Value value);

	private static native void native_delSerializer(long serializer);

	private static native void native_endDocument(long serializer);
	
	private static native char[] native_getText(long s);

	private static native void native_endTag(long serializer, int name);

	private static native byte[] native_getBuffer(long serializer);

	/**
	 * Returns the long handle stored by the constructor.
	 */
	private static native long native_newSerializer();

	private static native void native_reset(long serializer);

	private static native void native_startDocument(long serializer);

	private static native void native_startTag(long serializer, int name);

	private static native int[] native_getImageIndex(long handle);

	private static native int[] native_getMediaIndex(long handle);

	private static native byte[] native_getMediaBuffer(long handle);

	private static native byte[] native_getLatencyBuffer(long handle);

}
