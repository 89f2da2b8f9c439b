/*
 * Reads a binary XML document through a native pull parser. The parser's 64-bit handle is created
 * in the constructor and freed when the object is finalized. Callers pass the encoded bytes to
 * setInput, then call next to step through events; getEventType, getName and getValue each ask the
 * native parser about its current event. getValue turns the native value-type code into the
 * matching Value wrapper, copying scalars and arrays and wrapping native path and stroke objects.
 */
package com.elnovex.eink.util.binxml.hand;

import android.graphics.Path;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.DoubleArrayValue;
import com.elnovex.dom.DoubleValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.LongArrayValue;
import com.elnovex.dom.LongValue;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.ShortArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.epen.PathHelper;
import com.elnovex.epen.Strokes;

/**
 * The parser handle and native pointers are carried as long here, matching the 64-bit native
 * signatures.
 */
final class H8XmlParser64 implements BinXmlParser {

	private static native long native_newParser();
	private static native void native_delParser(long nativeParser);

	private static native void   native_reset(long nativeParser);
	private static native void   native_setInput(long nativeParser, byte[] input);

	private static native int    native_next(long nativeParser);
	private static native int    native_getEventType(long nativeParser);
	private static native int    native_getName(long nativeParser);

	private static native int    native_getValueType(long nativeParser);
	private static native long   native_getPathValue_internal(long nativeParser);

	private static native int 			native_getIntValue(long nativeParser);
	private static native long 			native_getLongValue(long nativeParser);
	private static native float 		native_getFloatValue(long nativeParser);
	private static native double 		native_getDoubleValue(long nativeParser);
	/**
	 * Unlike the other getters this returns nothing: it fills a Strokes object the caller already
	 * created, found through its native pointer.
	 */
	private static native void			native_getStrokeValue(long nativeParser, long strokes);

	private static native byte[]		native_getByteArrayValue(long nativeParser);
	private static native char[]		native_getCharArrayValue(long nativeParser);
	private static native short[]		native_getShortArrayValue(long nativeParser);
	private static native int[]		native_getIntArrayValue(long nativeParser);
	private static native long[]		native_getLongArrayValue(long nativeParser);
	private static native float[]		native_getFloatArrayValue(long nativeParser);
	private static native double[]	native_getDoubleArrayValue(long nativeParser);

	private final long nativeParser;

	public H8XmlParser64() {
		nativeParser = native_newParser();
	}

	@Override
	protected void finalize() throws Throwable {
		native_delParser(nativeParser);
		super.finalize();
	}

	@Override
	public int getEventType() {
		return native_getEventType(nativeParser);
	}

	@Override
	public int getName() {
		return native_getName(nativeParser);
	}

	@Override
	public Value getValue() {
		switch (native_getValueType(nativeParser)) {
			case 6:
				return new ByteArrayValue(native_getByteArrayValue(nativeParser));
			case 7:
				return new CharArrayValue(native_getCharArrayValue(nativeParser));
			case 8:
				return new ShortArrayValue(native_getShortArrayValue(nativeParser));
			case 9:
				return new IntArrayValue(native_getIntArrayValue(nativeParser));
			case 10:
				return new LongArrayValue(native_getLongArrayValue(nativeParser));
			case 11:
				return new FloatArrayValue(native_getFloatArrayValue(nativeParser));
			case 12:
				return new DoubleArrayValue(native_getDoubleArrayValue(nativeParser));
			case 13:
                // The returned native path handle is wrapped into a Path.
                long pathHandle = native_getPathValue_internal(nativeParser);
				Path path = PathHelper.newPath(pathHandle);
				return new PathValue(path);
			case 5:
                // The Strokes object must exist before the native call, because the native side
                // fills it through mNativeStrokes.
                final Strokes strokes = new Strokes();
                native_getStrokeValue(nativeParser, strokes.mNativeStrokes);
				return new StrokesValue(strokes);
			case 1:
				// attribute name 640 carries a native path handle instead of an int
				if(getName() == 640) {
					// Here the handle itself is wrapped into a Path, as for type 13.
					long nativePath = native_getPathValue_internal(nativeParser);
					return new PathValue(PathHelper.newPath(nativePath));
				}
				return new IntValue(native_getIntValue(nativeParser));
			case 2:
				return new LongValue(native_getLongValue(nativeParser));
			case 3:
				return new FloatValue(native_getFloatValue(nativeParser));
			case 4:
				return new DoubleValue(native_getDoubleValue(nativeParser));
		}
		// Any type code not listed above ends here, so callers must handle a null value.
		return null;
	}

	@Override
	public synchronized int next() {
		return native_next(nativeParser);
	}

	@Override
	public void reset() {
		native_reset(nativeParser);
	}

	@Override
	public void setInput(byte[] input) {
		native_setInput(nativeParser, input);
	}
}
