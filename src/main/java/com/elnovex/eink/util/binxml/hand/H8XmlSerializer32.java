/*
 * Writes a binary XML document through a native serializer in a 32-bit process, holding the native
 * handle as an int. Callers emit startDocument, startTag, attribute and endTag events, finish with
 * endDocument, and read the encoded bytes from getBuffer; reset is passed to the native side.
 * attribute maps each Value type code to a typed native overload, using the same codes
 * H8XmlParser64.getValue reads back. This class loads no native library itself; H8XmlSerializer's
 * static block does so before creating it.
 */
package com.elnovex.eink.util.binxml.hand;

import android.graphics.Path;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.PathHelper;
import com.elnovex.epen.Strokes;

final class H8XmlSerializer32 implements BinXmlSerializer {

	private static native int      native_newSerializer();
	private static native void     native_delSerializer(int nativeSerializer);
	private static native void     native_reset(int nativeSerializer);

	private static native void	   native_startDocument(int nativeSerializer);
	private static native void	   native_endDocument(int nativeSerializer);

	private static native void     native_startTag(int nativeSerializer, int name);
	private static native void     native_endTag(int nativeSerializer, int name);

	private static native void		native_attribute(int nativeSerializer, int name, Value value);
	private static native void		native_attribute(int nativeSerializer, int name, int value);
	private static native void		native_attribute(int nativeSerializer, int name, long value);
	private static native void		native_attribute(int nativeSerializer, int name, float value);
	private static native void		native_attribute(int nativeSerializer, int name, double value);
	private static native void		native_attribute_Strokes(int nativeSerializer, int name, int nativeStrokes);
    private static native void		native_attribute_Path(int nativeSerializer, int name, int nativePath);

	private static native void		native_attribute(int nativeSerializer, int name, byte[] value);
	private static native void		native_attribute(int nativeSerializer, int name, char[] value);
	private static native void		native_attribute(int nativeSerializer, int name, short[] value);
	private static native void		native_attribute(int nativeSerializer, int name, int[] value);
	private static native void		native_attribute(int nativeSerializer, int name, long[] value);
	private static native void		native_attribute(int nativeSerializer, int name, float[] value);
	private static native void		native_attribute(int nativeSerializer, int name, double[] value);

	private static native byte[]	native_getBuffer(int nativeSerializer);

	private static native char[]	native_getText(int nativeSerializer);
	private static native byte[]	native_getMediaBuffer(int nativeSerializer);
	private static native byte[]	native_getLatencyBuffer(int nativeSerializer);
	private static native int[]		native_getMediaIndex(int nativeSerializer);
	private static native int[]		native_getImageIndex(int nativeSerializer);
	/**
	 * One PathData is shared by every path attribute; each call overwrites it with set before
	 * passing its native pointer on.
	 */
	private final PathHelper.PathData pathData = PathHelper.newPathData();
	private final int nativeSerializer;

	public H8XmlSerializer32() {
		nativeSerializer = native_newSerializer();
	}

	@Override
	synchronized public void attribute(int name, Value value) {
		// Codes 1 to 4 are int, long, float and double, 5 is strokes, 6 to 12 are arrays and 13 is
		// a path. For example, a type 11 value is sent as its float[] through the float[]
		// overload.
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
				// The long native pointer is narrowed to int to match this class's int-based
				// native signature.
				native_attribute_Strokes(nativeSerializer, name, (int)strokes.mNativeStrokes);
				break;
            case 13:
    			// The Path is first loaded into pathData, and the native side receives pathData's
    			// pointer rather than the Path object.
    			pathData.set((Path)value.getObject());
			    native_attribute_Path(nativeSerializer, name, (int)pathData.nativePtr());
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
				// Any other type code is rejected before any native call is made for this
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
		// The native serializer lives until the garbage collector finalizes this object, and it is
		// deleted before super.finalize runs.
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
