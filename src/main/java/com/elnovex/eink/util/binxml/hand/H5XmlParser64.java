/*
 * Drives one native parser through a long handle for 64-bit runtimes, with the same call flow as
 * the 32-bit parser: setInput gives it bytes, next advances and returns an event code, and the
 * getters read the current item. Handles for the parser, paths and strokes stay long end to end,
 * so none is narrowed. finalize frees the native parser, and its try/finally lets the superclass
 * finalizer run even when the native release throws.
 */
package com.elnovex.eink.util.binxml.hand;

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

final class H5XmlParser64 implements BinXmlParser
{
	/**
	 * Created in the constructor; finalize passes it to native_delParser, so the native
	 * parser is freed by this class.
	 */
	private final long nativeParserHandle;

	/**
	 * The handle is final and set here, so every method sees the parser created for this object.
	 */
	public H5XmlParser64() {
		nativeParserHandle = native_newParser();
	}

	/**
	 * Like the 32-bit parser, releases the native handle, then chains to the superclass.
	 */
	protected void finalize() throws Throwable {
		try {
			native_delParser(nativeParserHandle);
		} finally {
			super.finalize();
		}
	}

	public int getEventType() {
		return native_getEventType(nativeParserHandle);
	}

	public int getName() {
		return native_getName(nativeParserHandle);
	}

	/**
	 * Same type mapping as the 32-bit parser.
	 */
	public Value getValue() {
		Value result = null;
		// One native query picks the branch; for example, code 3 reads a float into FloatValue,
		// and an unknown code falls through to return null.
		switch (native_getValueType(nativeParserHandle)) {
			case 1:
				// an int value under name 640 is a native path handle
				if (getName() == 640) {
					// Read as a long path handle, not through native_getIntValue, so name 640
					// under code 1 yields a PathValue just as code 13 does.
					final long handle = native_getPathValue_internal(nativeParserHandle);
					result = new PathValue(PathHelper.newPath(handle));
				} else {
					result = new IntValue(native_getIntValue(nativeParserHandle));
				}
				break;
	
			case 2:
				result = new LongValue(native_getLongValue(nativeParserHandle));
				break;
	
			case 3:
				result = new FloatValue(native_getFloatValue(nativeParserHandle));
				break;
	
			case 4:
				result = new DoubleValue(native_getDoubleValue(nativeParserHandle));
				break;
	
			case 5: {
				// The new Strokes passes its native handle to native_getStrokeValue as a long with
				// no cast, and that same object is wrapped as the result.
				final Strokes strokes = new Strokes();
				native_getStrokeValue(nativeParserHandle, strokes.mNativeStrokes);
				result = new StrokesValue(strokes);
				break;
			}
			case 6:
				result = new ByteArrayValue(native_getByteArrayValue(nativeParserHandle));
				break;
	
			case 7:
				result = new CharArrayValue(native_getCharArrayValue(nativeParserHandle));
				break;
	
			case 8:
				result = new ShortArrayValue(native_getShortArrayValue(nativeParserHandle));
				break;
	
			case 9:
				result = new IntArrayValue(native_getIntArrayValue(nativeParserHandle));
				break;
	
			case 10:
				result = new LongArrayValue(native_getLongArrayValue(nativeParserHandle));
				break;
	
			case 11:
				result = new FloatArrayValue(native_getFloatArrayValue(nativeParserHandle));
				break;
	
			case 12:
				result = new DoubleArrayValue(
						native_getDoubleArrayValue(nativeParserHandle));
				break;

			case 13: {
				// The long path handle becomes a Java path through PathHelper.newPath.
				final long handle = native_getPathValue_internal(nativeParserHandle);
				result = new PathValue(PathHelper.newPath(handle));
				break;
			}
		}
		return result;
	}

	/**
	 * Synchronized on this object only; the getters, reset and setInput take no lock.
	 */
	public synchronized int next() {
		return native_next(nativeParserHandle);
	}

	public void reset() {
		native_reset(nativeParserHandle);
	}

	public void setInput(byte[] buffer) {
		native_setInput(nativeParserHandle, buffer);
	}

	private static native byte[] native_getByteArrayValue(long parser);

	private static native char[] native_getCharArrayValue(long parser);

	private static native double[] native_getDoubleArrayValue(long parser);

	private static native double native_getDoubleValue(long parser);

	private static native int native_getEventType(long parser);

	private static native float[] native_getFloatArrayValue(long parser);

	private static native float native_getFloatValue(long parser);

	private static native int[] native_getIntArrayValue(long parser);

	private static native int native_getIntValue(long parser);

	private static native long[] native_getLongArrayValue(long parser);

	private static native long native_getLongValue(long parser);

	private static native int native_getName(long parser);
	
	private static native void native_getStrokeValue(long parser, long nativeStrokes);

	private static native short[] native_getShortArrayValue(long parser);

	private static native int native_getValueType(long parser);
	
	/**
	 * Path handle as long, read by cases 1 and 13 of getValue.
	 */
	private static native long native_getPathValue_internal(long parser);
	
	/**
	 * Creates the native parser whose handle the constructor stores.
	 */
	private static native long native_newParser();
	
	private static native void native_delParser(long parser);

	private static native int native_next(long parser);

	private static native void native_reset(long parser);

	private static native void native_setInput(long parser, byte[] buffer);
}
