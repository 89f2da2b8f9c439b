/*
 * Drives one native parser through an int handle for 32-bit runtimes; H8XmlParser calls
 * Libraries.loadHand8 before constructing it. The constructor creates the parser and finalize
 * frees it. Between those, setInput passes a byte buffer, next advances and returns an event code,
 * and getEventType, getName and getValue read the current item, with getValue asking native code
 * for a type code before reading the value itself.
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

final class H8XmlParser32 implements BinXmlParser
{
	/**
	 * Returned by native_newParser; every native call takes it and only finalize releases it.
	 */
	private final int nativeParserHandle;

	public H8XmlParser32() {
		nativeParserHandle = native_newParser();
	}

	/**
	 * Frees the native parser when the collector finalizes this object, then chains to the
	 * superclass.
	 */
	protected void finalize() throws Throwable {
		native_delParser(nativeParserHandle);
		super.finalize();
	}

	public int getEventType() {
		return native_getEventType(nativeParserHandle);
	}

	public int getName() {
		return native_getName(nativeParserHandle);
	}

	/**
	 * Maps native type codes 1 to 13 to Value wrappers; any other code returns null.
	 */
	public Value getValue() {
		Value result = null;
		// The type code alone picks the native getter; for example, code 7 reads a char array into
		// CharArrayValue.
		switch (native_getValueType(nativeParserHandle)) {
			case 1:
				// an int value under name 640 is a native path handle
				if (getName() == 640) {
					// Read through the path getter instead of native_getIntValue, so name 640
					// under code 1 gives the same PathValue as code 13.
					final int handle = 
						native_getPathValue_internal(nativeParserHandle);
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
				// The new Strokes' native handle is narrowed to int for this binding and passed to
				// native_getStrokeValue; the same object is then wrapped.
				final Strokes strokes = new Strokes();
				native_getStrokeValue(nativeParserHandle, (int)strokes.mNativeStrokes);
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
				// The int handle from native code becomes a Java path through PathHelper.newPath.
				final int handle = native_getPathValue_internal(nativeParserHandle);
				result = new PathValue(PathHelper.newPath(handle));
				break;
			}
		}
		return result;
	}

	/**
	 * Only this method takes this object's lock; the getters, reset and setInput do not.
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

	private static native byte[] native_getByteArrayValue(int parser);

	private static native char[] native_getCharArrayValue(int parser);

	private static native double[] native_getDoubleArrayValue(int parser);

	private static native double native_getDoubleValue(int parser);

	private static native int native_getEventType(int parser);

	private static native float[] native_getFloatArrayValue(int parser);

	private static native float native_getFloatValue(int parser);

	private static native int[] native_getIntArrayValue(int parser);

	private static native int native_getIntValue(int parser);

	private static native long[] native_getLongArrayValue(int parser);

	private static native long native_getLongValue(int parser);

	private static native int native_getName(int parser);

	private static native void native_getStrokeValue(int parser, int nativeStrokes);
	
	private static native short[] native_getShortArrayValue(int parser);

	private static native int native_getValueType(int parser);
	
	/**
	 * Path handle as int, read by cases 1 and 13 of getValue.
	 */
	private static native int native_getPathValue_internal(int parser);
	
	/**
	 * Creates the native parser whose handle the constructor stores.
	 */
	private static native int native_newParser();

	/**
	 * Called only from finalize.
	 */
	private static native void native_delParser(int parser);

	private static native int native_next(int parser);

	private static native void native_reset(int parser);

	private static native void native_setInput(int parser, byte[] buffer);
}
