/*
 * Writes a binary XML document through a native serializer in a 64-bit process, holding the native
 * handle and every native pointer as a long. Events go in as startDocument, startTag, attribute,
 * endTag and endDocument; getBuffer returns the encoded bytes, and reset is passed to the native
 * side. attribute sends each Value to the native overload for its type code, the same codes
 * H8XmlParser64.getValue decodes. The native library is loaded by H8XmlSerializer's static block,
 * not here.
 */
package com.elnovex.eink.util.binxml.hand;

import android.graphics.Path;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.PathHelper;
import com.elnovex.epen.Strokes;

final class H8XmlSerializer64 implements BinXmlSerializer {

	private static native long native_newSerializer();
	private static native void native_delSerializer(long nativeSerializer);
	private static native void native_reset(long nativeSerializer);

	private static native void	   native_startDocument(long nativeSerializer);
	private static native void	   native_endDocument(long nativeSerializer);

	private static native void     native_startTag(long nativeSerializer, int name);
	private static native void     native_endTag(long nativeSerializer, int name);

	private static native void		native_attribute(long nativeSerializer, int name, Value value);
	private static native void		native_attribute(long nativeSerializer, int name, int value);
	private static native void		native_attribute(long nativeSerializer, int name, long value);
	private static native void		native_attribute(long nativeSerializer, int name, float value);
	private static native void		native_attribute(long nativeSerializer, int name, double value);
	private static native void		native_attribute_Strokes(long nativeSerializer, int name, long nativeStrokes);
	private static native void		native_attribute_Path(long nativeSerializer, int name, long nativePath);

	private static native void		native_attribute(long nativeSerializer, int name, byte[] value);
	private static native void		native_attribute(long nativeSerializer, int name, char[] value);
	private static native void		native_attribute(long nativeSerializer, int name, short[] value);
	private static native void		native_attribute(long nativeSerializer, int name, int[] value);
	private static native void		native_attribute(long nativeSerializer, int name, long[] value);
	private static native void		native_attribute(long nativeSerializer, int name, float[] value);
	private static native void		native_attribute(long nativeSerializer, int name, double[] value);

	private static native byte[]	native_getBuffer(long nativeSerializer);

	private static native char[]	native_getText(long nativeSerializer);
	private static native byte[]	native_getMediaBuffer(long nativeSerializer);
	private static native byte[]	native_getLatencyBuffer(long nativeSerializer);
	private static native int[]		native_getMediaIndex(long nativeSerializer);
	private static native int[]		native_getImageIndex(long nativeSerializer);
	/**
	 * Reused by every path attribute: set replaces its contents on each call before its native
	 * pointer is handed over.
	 */
	private final PathHelper.PathData pathData = PathHelper.newPathData();
	private final long nativeSerializer;

	public H8XmlSerializer64() {
		nativeSerializer = native_newSerializer();
	}

	@Override
	synchronized public void attribute(int name, Value value) {
		// Type codes: 1 int, 2 long, 3 float, 4 double, 5 strokes, 6 to 12 arrays from byte[] to
		// double[], 13 path. For instance, a type 2 value goes through the long overload via
		// getLong.
		switch (value.getType()) {
			case 3:
				native_attribute(nativeSerializer, name, value.getFloat());
				break;
			case 4:
				native_attribute(nativeSerializer, name, value.getDouble());
				break;
			case 1:
				native_attribute(nativeSerializer, name, value.getInt());
				break;
			case 2:
				native_attribute(nativeSerializer, name, value.getLong());
				break;
			case 5:
				final Strokes strokes = (Strokes)value.getObject();
				// The native strokes pointer is passed as a full long, with no narrowing.
				native_attribute_Strokes(nativeSerializer, name, strokes.mNativeStrokes);
				break;
			case 13:
				// The Path is loaded into the shared pathData, and the native serializer reads it
				// through pathData's pointer.
				pathData.set((Path)value.getObject());
				native_attribute_Path(nativeSerializer, name, pathData.nativePtr());
				break;
			case 6:
				native_attribute(nativeSerializer, name, value.getByteArray());
				break;
			case 7:
				native_attribute(nativeSerializer, name, value.getCharArray());
				break;
			case 8:
				native_attribute(nativeSerializer, name, value.getShortArray());
				break;
			case 9:
				native_attribute(nativeSerializer, name, value.getIntArray());
				break;
			case 10:
				native_attribute(nativeSerializer, name, value.getLongArray());
				break;
			case 11:
				native_attribute(nativeSerializer, name, value.getFloatArray());
				break;
			case 12:
				native_attribute(nativeSerializer, name, value.getDoubleArray());
				break;
			default:
				// Unlisted type codes throw before any native call, so nothing is written for that
				// attribute.
				throw new IllegalArgumentException("invalid value");
		}
	}

	@Override
	public void endDocument() {
		native_endDocument(nativeSerializer);
	}

	@Override
	public void endTag(int name) {
		native_endTag(nativeSerializer, name);
	}

	@Override
	protected void finalize() throws Throwable {
		// The native serializer is freed only when the garbage collector finalizes this wrapper.
		native_delSerializer(nativeSerializer);
		super.finalize();
	}

	@Override
	public byte[] getBuffer() {
		return native_getBuffer(nativeSerializer);
	}

	@Override
	public void reset() {
		native_reset(nativeSerializer);
	}

	@Override
	public void startDocument() {
		native_startDocument(nativeSerializer);
	}

	@Override
	public void startTag(int name) {
		native_startTag(nativeSerializer, name);
	}
}
