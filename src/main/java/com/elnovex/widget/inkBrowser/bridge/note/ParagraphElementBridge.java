/*
 * Turns a paragraph element into a paragraph node and back again. createGraphicsNode reads the
 * text and the word children into two editables over the same text: a text one, and a stroke one
 * that carries the word spans. It also reads the optional style spans. writeElement does the
 * reverse and replaces every word child with one per word span of the stroke editable. It runs
 * when the element is first built and again whenever the node reports its data-update change, so
 * the element keeps up with the node's content.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import android.text.Editable;
import android.text.Spanned;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge;
import com.elnovex.widget.inkBrowser.bridge.Bridge;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.SVGUtilities;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphSpans;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

/**
 * Bridges a paragraph of a draft (tag 2112) to its paragraph node. The element keeps the text
 * (576) and the style spans (768, as {@link ParagraphSpans} bytes); each handwritten word is a
 * child element (tag 32) with its strokes (48) and its range in the text (304 start, 320 end).
 * The node's data-update event (2112) writes all of it again.
 */
public class ParagraphElementBridge extends AbstractGraphicsNodeBridge {
	private static final int ATTR_TEXT = 576;
	private static final int ATTR_SPANS = 768;
	private static final int TAG_WORD = 32;
	private static final int ATTR_STROKES = 48;
	private static final int ATTR_WORD_START = 304;
	private static final int ATTR_WORD_END = 320;
	private static final int EVENT_DATA_UPDATE = 2112;

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new ParagraphNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		// A null from the base bridge means no node is made, and nothing else is read.
		ParagraphNode node = (ParagraphNode) super.createGraphicsNode(ctx, e);
		if (node == null) {
			return null;
		}
		String text = SVGUtilities.convertString(e.getAttribute(ATTR_TEXT));
		// A paragraph with no text attribute starts empty, so the length is 0 and every word child
		// fails the range check below.
		if (text == null) {
			text = "";
		}
		Peditable textEditable = Peditable.Factory.newInstance(text);
		textEditable.setMode(0);
		// Both editables start from the same text, but only the stroke one (mode 1) gets the word
		// spans.
		Peditable strokeEditable = Peditable.Factory.newInstance(text);
		strokeEditable.setMode(1);
		int length = text.length();
		for (int i = 0; i < e.size(); ++i) {
			Element word = e.get(i);
			if (word.getName() != TAG_WORD) {
				continue;
			}
			Value v = word.getAttribute(ATTR_STROKES);
			// A missing start or end reads as -1 and fails the check below.
			int start = SVGUtilities.convertInt(word.getAttribute(ATTR_WORD_START), -1);
			int end = SVGUtilities.convertInt(word.getAttribute(ATTR_WORD_END), -1);
			// A word is kept only when it has strokes and a non-empty range inside the text. For
			// "hello world" (length 11), 6..11 is kept, while 6..12, 5..5 or a missing start are
			// skipped without error.
			if (v == null || !(v.getObject() instanceof Strokes)
					|| start < 0 || end <= start || end > length) {
				continue;
			}
			// EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of a word out of that
			// word's span.
			strokeEditable.setSpan(new WordSpan((Strokes) v.getObject()), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		node.setEditable(textEditable, strokeEditable);
		// Style spans are set after the editables, and only when the element stores them.
		byte[] spans = SVGUtilities.convertByteArray(e.getAttribute(ATTR_SPANS));
		if (spans != null) {
			node.setParagraphSpans(new ParagraphSpans(spans));
		}
		return node;
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		writeElement((ParagraphNode) node, e);
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		// The base bridge gets the event first; only what it leaves unhandled is checked here.
		if (super.onMutation(me)) {
			return true;
		}
		// A data-update change rewrites the whole element. When no element is mapped to the node,
		// the event stays unhandled and false is returned.
		if (me.getEventType() == MutationEvent.MODIFICATION && me.getAttrName() == EVENT_DATA_UPDATE) {
			ParagraphNode node = (ParagraphNode) me.getTargetNode();
			Element e = mBridgeContext.getElement(node);
			if (e != null) {
				writeElement(node, e);
				return true;
			}
		}
		return false;
	}

	private void writeElement(ParagraphNode node, Element e) {
		Editable text = node.getTextEditable();
		// A node with no text editable yet is written as empty text.
		String content = text == null ? "" : text.toString();
		e.setAttribute(ATTR_TEXT, SVGUtilities.convertString(content));
		mBridgeContext.getDocument().addText(content.toCharArray());

		// a paragraph added before its editables are set (a delete's or insert's replace) has no spans yet
		ParagraphSpans spans = text == null ? null : node.getParagraphSpans();
		if (spans != null) {
			e.setAttribute(ATTR_SPANS, SVGUtilities.convertByteArray(spans.toBytes()));
		}

		// the words are written again from the stroke side
		for (int i = e.size() - 1; i >= 0; --i) {
			// Old word children are removed back to front so the indexes still to be visited stay
			// valid. With children word, other, word, index 2 goes and then index 0, and other
			// stays.
			Element child = e.get(i);
			if (child.getName() == TAG_WORD) {
				e.remove(child);
			}
		}
		Editable strokes = node.getStrokeEditable();
		// Without a stroke editable, the element ends with no word children at all, since they
		// were removed above.
		if (strokes == null) {
			return;
		}
		WordSpan[] words = strokes.getSpans(0, strokes.length(), WordSpan.class);
		for (WordSpan word : words) {
			Strokes data = word.getStrokeData();
			int start = strokes.getSpanStart(word);
			int end = strokes.getSpanEnd(word);
			// Spans with no strokes, or with an empty or detached range (getSpanStart gives -1),
			// are not written.
			if (data == null || start < 0 || end <= start) {
				continue;
			}
			Element we = mBridgeContext.getDocument().createElement(TAG_WORD);
			we.setAttribute(ATTR_STROKES, new StrokesValue(data));
			we.setAttribute(ATTR_WORD_START, SVGUtilities.convertInt(start));
			we.setAttribute(ATTR_WORD_END, SVGUtilities.convertInt(end));
			e.add(we);
		}
	}

	public Bridge getInstance() {
		return new ParagraphElementBridge();
	}

	public int getLocalName() {
		return 2112;
	}

	public int getNodeType() {
		return GraphicsNode.TYPE_ENOTE_PARAGRAPH;
	}
}
