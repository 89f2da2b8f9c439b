/*
 * Maps a SpannedTextNode to and from a DOM element. The element holds line starts, per-line
 * left-bottom points and a text area as attributes, plus three children for serialized spans,
 * plain text and per-character candidate strings. Reading runs createGraphicsNode, then
 * readElement, then buildSpannedText. Writing runs from buildElement or a 65536 mutation through
 * writeElement into saveLayout. Both directions reuse the single StoreData field and reset it
 * first, so calls on one bridge instance must not overlap.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;
import android.text.Layout;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.bridge.span.SpanParser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;

public class SpannedTextBridge extends AbstractGraphicsNodeBridge {

	private final SpanParser spanParser = new SpanParser();
	/**
	 * One scratch buffer serves both directions, and its contents hold only until the next
	 * readElement or saveLayout call.
	 */
	private final StoreData storeData = new StoreData();

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new SpannedTextNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		SpannedTextNode node = (SpannedTextNode) super.createGraphicsNode(ctx, e);
		if (node != null) {
			StoreData data = storeData;
			readElement(e, data);
			node.setSpanText(buildSpannedText(data));
		}
		return node;
	}

	private SpannedText buildSpannedText(final StoreData data) {
		SpannedText spanText = SpannedText.Factory.newInstance(data.text);
		// Candidate.
		byte[] textLengths = data.candiateTextLengths;
		String candString = data.candiateText;

		// candiateText holds every candidate joined end to end, and candiateTextLengths gives one
		// length per character, with 0 meaning none. begin and end advance through the joined
		// string only on non-zero entries. For lengths {2,0,3} and "abcde", character 0 gets "ab",
		// character 1 gets nothing and character 2 gets "cde".
		int begin = 0, end = 0;
		if (textLengths != null) {
			for (int i = 0; i < textLengths.length; ++i) {
				if (textLengths[i] != 0) {
					begin = end;
					end = begin + textLengths[i];
					char[] dest = candString.substring(begin, end).toCharArray();
					spanText.setSpan(new Span.CandidateSpan(dest), i, i + 1, 33);
				}
			}
		}

		if (data.lineLeftBottoms != null) {
			// The start point pairs the first line's left x, stored at index 0, with the top of
			// the stored area.
			spanText.setStartLeftTop((int) data.lineLeftBottoms[0], (int) data.area.top);
		}

		if (data.spans != null && data.spans.length > 0) {
			SpanParser.Deserializer dr = spanParser.getDeserializer();
			dr.load(data.spans);
			while (dr.hasNext()) {
				spanText.setSpan(dr.next(), dr.getStart(), dr.getEnd(), 33);
			}
		}

		return spanText;
	}

	private void readElement(Element e, StoreData data) {
		// Resetting first makes attributes absent from this element leave nulls or empty text, not
		// values from a previously read element.
		data.reset();

		Value v = null;
		v = e.getAttribute(736);
		if (v != null) {
			data.lineStart = v.getIntArray();
		}

		v = e.getAttribute(752);
		if (v != null) {
			data.lineLeftBottoms = v.getFloatArray();
		}

		v = e.getAttribute(112);
		if (v != null) {
			// convertRectF returns its shared RectF, so the values are copied into data.area
			// rather than the reference being kept.
			data.area.set(SVGUtilities.convertRectF(v));
		}

		int sz = e.size();
		// Children are matched by name code, and any other child is ignored. If two children share
		// a code, the later one wins.
		for (int i = 0; i < sz; ++i) {
			Element child = e.get(i);
			if (child.getName() == 2256) {
				v = child.getAttribute(768);
				if (v != null) {
					data.spans = v.getByteArray();
				}
			} else if (child.getName() == 2368) {
				v = child.getAttribute(576);
				if (v != null) {
					data.text = SVGUtilities.convertString(v);
				}
			} else if (child.getName() == 2160) {
				v = child.getAttribute(592);
				if (v != null) {
					data.candiateText = SVGUtilities.convertString(v);
				}
				v = child.getAttribute(1120);
				if (v != null) {
					data.candiateTextLengths = v.getByteArray();
				}
			}
		}
	}

	private void saveLayout(Layout layout, StoreData data) {
		data.reset();
		// The layout's text must be a SpannedText, since candidates and span lists are read
		// through that type.
		SpannedText text = (SpannedText) layout.getText();
		data.text = text.toString();
		final int textCount = text.length();

		StringBuilder sb = new StringBuilder();
		char[] candCache = null;

		// Each character gets one length byte, in the layout buildSpannedText reads. A character
		// without a candidate gets 0 and adds nothing to the joined string.
		byte[] textLengths = new byte[textCount];
		if (textCount > 0) {
			for (int i = 0; i < textCount; ++i) {
				candCache = text.getCandidate(i);
				if (candCache != null) {
					sb.append(candCache);
					textLengths[i] = (byte) candCache.length;
				} else {
					textLengths[i] = 0;
				}
			}
		}

		data.candiateText = sb.toString();
		data.candiateTextLengths = textLengths;

		int lineCount = layout.getLineCount();
		int[] lineStart = new int[lineCount];
		int start = 0;
		float left = 0f;
		float bottom = 0f;

		int pos = 0;
		// Left and bottom are interleaved per line, so line i sits at 2i and 2i+1. Two lines give
		// {left0, bottom0, left1, bottom1}.
		float[] lbs = new float[lineCount * 2];

		for (int i = 0; i < lineCount; ++i) {
			start = layout.getLineStart(i);
			lineStart[i] = start;
			left = layout.getPrimaryHorizontal(start);
			bottom = layout.getLineBottom(i);
			pos = i * 2;
			lbs[pos] = left;
			lbs[pos + 1] = bottom;
		}
		data.lineStart = lineStart;
		data.lineLeftBottoms = lbs;

		// data.area was emptied by reset and is handed to setTextBound here. writeElement stores
		// whatever it then holds as attribute 112.
		SpannedTextNode.setTextBound(layout, data.area);
		SpanParser.Serializer sr = spanParser.getSerializer();
		data.spans = null;
		Object[] spans = text.getAllSpans();
		int[] starts = text.getAllSpansStarts();
		int[] ends = text.getAllSpansEnds();
		if (spans != null) {
			for (int i = 0; i < spans.length; ++i) {
				// Empty or reversed ranges, and span types the parser does not support, are left
				// out of the serialized bytes.
				if (starts[i] < ends[i]) {
					if (spanParser.isSupportedSpan(spans[i])) {
						sr.addSpan(spans[i], starts[i], ends[i]);
					}
				}
			}
		}
		data.spans = sr.serialize();
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);

		SpannedTextNode sn = (SpannedTextNode) node;
		writeElement(sn, e);
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		if (!super.onMutation(me)) {
			// Only attribute code 65536 is handled here. It is reported as handled even when no
			// element is bound to the node.
			if (me.getAttrName() == 65536) {
				SpannedTextNode sn = (SpannedTextNode) me.getTargetNode();
				Element e = mBridgeContext.getElement(sn);
				if (e != null) {
					writeElement(sn, e);
				}
				return true;
			}
		}
		return false;
	}

	private void writeElement(SpannedTextNode sn, Element e) {
		StoreData data = storeData;
		saveLayout(sn.getSavingLayout(), data);
		e.setAttribute(736, SVGUtilities.convertIntArray(data.lineStart));
		e.setAttribute(752, SVGUtilities.convertFloatArray(data.lineLeftBottoms));
		e.setAttribute(112, SVGUtilities.convertRectF(data.area));

		Element spanElement = null;
		Element textElement = null;
		Element candElement = null;

		if (e.size() > 0) {
			Element ce = null;
			int sz = e.size();
			// Existing children are found by name code so that rewriting updates them in place.
			// Any of the three that is missing is created and appended, so all three exist
			// afterwards.
			for (int i = 0; i < sz; ++i) {
				ce = e.get(i);
				switch (ce.getName()) {
				case 2160:
					candElement = ce;
					break;
				case 2256:
					spanElement = ce;
					break;
				case 2368:
					textElement = ce;
					break;
				}
			}
		}

		if (spanElement == null) {
			spanElement = mBridgeContext.getDocument().createElement(2256);
			e.add(spanElement);
		}
		if (textElement == null) {
			textElement = mBridgeContext.getDocument().createElement(2368);
			e.add(textElement);
		}
		if (candElement == null) {
			candElement = mBridgeContext.getDocument().createElement(2160);
			e.add(candElement);
		}
		if (data.spans != null) {
			spanElement.setAttribute(768, SVGUtilities.convertByteArray(data.spans));
		}
		if (data.text != null) {
			textElement.setAttribute(576, SVGUtilities.convertString(data.text));
			mBridgeContext.getDocument().addText(data.text.toCharArray());
		}

		// saveLayout always sets candiateText from a StringBuilder, so on this path both candidate
		// attributes are written, even when the joined text is empty.
		if (data.candiateText != null) {
			candElement.setAttribute(592, SVGUtilities.convertString(data.candiateText));
			candElement.setAttribute(1120, SVGUtilities.convertByteArray(data.candiateTextLengths));
		}
	}

	@Override
	public int getLocalName() {
		return 2240;
	}

	@Override
	public int getNodeType() {
		return 8;
	}

	/**
	 * Holds one element's text layout data on its way between the DOM and the node. After reset,
	 * text is empty, area is empty, and candiateText and every array are null.
	 */
	public static class StoreData implements Cloneable {

		static final String nullPlaceholder = null;
		static final int zeroDefault = 0;

		public RectF area;
		public int[] lineStart;
		public float[] lineLeftBottoms;
		public String candiateText;
		public String text;
		public byte[] candiateTextLengths;
		public byte[] spans;

		public StoreData() {
			area = new RectF();
			text = "";
			spans = null;
		}

		@Override
		public StoreData clone() {
			StoreData data = new StoreData();
			data.copy(this);
			return data;
		}

		public void reset() {
			area.setEmpty();
			lineStart = null;
			lineLeftBottoms = null;
			candiateText = nullPlaceholder;
			text = "";
			candiateTextLengths = null;
			spans = null;
		}

		/**
		 * Arrays and strings are copied into new instances. When a source array is null, this
		 * instance keeps its own array. clone starts from a new StoreData whose arrays are null,
		 * so those fields match the source.
		 */
		public void copy(StoreData data) {
			if (this != data) {
				area.set(data.area);
				if (data.lineStart != null) {
					lineStart = new int[data.lineStart.length];
					try {
						System.arraycopy(data.lineStart, 0, lineStart, 0, lineStart.length);
					} catch (NoSuchMethodError e) {
						System.arraycopy(data.lineStart, 0, lineStart, 0, lineStart.length);
					}
				}
				if (data.lineLeftBottoms != null) {
					lineLeftBottoms = new float[data.lineLeftBottoms.length];
					try {
						System.arraycopy(data.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
					} catch (NoSuchMethodError e) {
						System.arraycopy(data.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
					}
				}
				candiateText = data.candiateText != null ? new String(data.candiateText) : nullPlaceholder;
				text = data.text != null ? new String(data.text) : nullPlaceholder;
				if (data.candiateTextLengths != null) {
					candiateTextLengths = new byte[data.candiateTextLengths.length];
					try {
						System.arraycopy(data.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
					} catch (NoSuchMethodError e) {
						System.arraycopy(data.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
					}
				}

				spans = data.spans != null ? data.spans.clone() : null;
			}
		}
	}
}
