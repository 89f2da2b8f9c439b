/*
 * Converts text spans to and from a flat byte array, using SpanSerializer objects registered under
 * both an int name and an exact class. Serializer appends one record per span: the int name,
 * start, end, then whatever that SpanSerializer writes. Deserializer reads the records back in
 * order and looks each name up again. Both inner classes use the parent's two lookup tables, so a
 * span round-trips only if its serializer is registered in this parser.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SpanParser {
	private Hashtable<Integer, SpanSerializer> serializersByName = new Hashtable<Integer, SpanSerializer>();
	private Hashtable<Class, SpanSerializer> serializersByClass = new Hashtable<Class, SpanSerializer>();
	private Deserializer deserializer = new Deserializer();
	private Serializer serializer = new Serializer();
	
	
	
	
	public SpanParser() {
		registerDefaultSerializers();
	}
	
	private void registerDefaultSerializers() {
		registerSerializer(new ForegroundColorSpanSerializer());
	}
	
	public Serializer getSerializer() {
		return serializer;
	}
	
	public Deserializer getDeserializer() {
		return deserializer;
	}
	
	public boolean isSupportedSpan(Object span) {
		SpanSerializer serializer = findByObject(span);
		return serializer != null;
	}
	
	/**
	 * A later serializer with the same name or class replaces the earlier one in that table.
	 */
	private void registerSerializer(SpanSerializer serializer) {
		serializersByName.put(serializer.getSpanName(), serializer);
		serializersByClass.put(serializer.getSpanClass(), serializer);
	}
	
	SpanSerializer findByName(int name) {
		return serializersByName.get(name);
	}
	
	/**
	 * Matches only the exact runtime class, so a subclass of a registered span class finds
	 * nothing.
	 */
	SpanSerializer findByObject(Object obj) {
		return serializersByClass.get(obj.getClass());
	}
	
	
	public class Serializer {
		private ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
		private DataOutputStream out = new DataOutputStream(buffer);
		public void clear() {
			buffer.reset();
		}
		public void addSpan(Object span, int start, int end) {
			SpanSerializer serial = findByObject(span);
			if(serial == null) {
				throw new RuntimeException("unsupport save span class :" + span.getClass().getName());
			}
			try {
				out.writeInt(serial.getSpanName());
				out.writeInt(start);
				out.writeInt(end);
				serial.writeObject(span, out);
			} catch (IOException e) {
				throw new RuntimeException("add span error");
			}
		}
		/**
		 * Returns every record added since the last clear or serialize, then empties the buffer so
		 * the next batch starts fresh.
		 */
		public byte[] serialize() {
			byte[] buf = buffer.toByteArray();
			buffer.reset();
			return buf;
		}
	}
	
	public class Deserializer {
		private DataInputStream dataIn;
		private int start;
		private int end;
		private Object span;
		private ByteArrayInputStream byteIn;
		public void clear() {
			start = 0;
			end = -1;
			span = null;
			dataIn = null;
		}
		public void load(byte[] array) {
			clear();
			byteIn = new ByteArrayInputStream(array);
			dataIn = new DataInputStream(byteIn);
		}
		/**
		 * True while unread bytes remain; load must be called first.
		 */
		public boolean hasNext() {
			return byteIn.available() > 0;
		}
		/**
		 * Returns the span and keeps start and end for getStart and getEnd. An unknown name
		 * throws, while a read failure such as truncated data yields null.
		 */
		public Object next() {
			try {
				int name = dataIn.readInt();
				SpanSerializer serial = findByName(name);
				if(serial == null) {
					throw new RuntimeException("unsupport span name = " + name);
				}
				start = dataIn.readInt();
				end = dataIn.readInt();
				span = serial.readObject(dataIn);
			} catch (IOException e) {
				span = null;
			}
			return span;
		}
		public Object getSpan() {
			return span;
		}
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
	}

}
