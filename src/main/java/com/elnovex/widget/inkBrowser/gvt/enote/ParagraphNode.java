/*
 * Keeps one paragraph as two editables edited in step: a text one in mode 0 and a stroke one in
 * mode 1. Each editable is turned into a Layout through the parent ParagraphsNode. The node's mode
 * picks which layouts are painted, measured and handed out: 0 for text, 1 for strokes, and 2 for
 * strokes with the text drawn beneath them. setWords, addWords and deleteWord change both
 * editables; the last two then have updateBound recompute cached heights and bounds and invalidate
 * the node and its parent. Layouts are built only while the parent is a ParagraphsNode, and
 * setRelayout(true) defers that rebuild to the next paint or getLayout call.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.List;

public class ParagraphNode extends GraphicsNode implements Paragraph, Peditable.ContentListener {
	private static final String TAG = "ParagraphNode";

	/**
	 * DUAL_MODE and DUAL_LAYOUT_MODE both equal 2, so the same mode value selects the combined
	 * branch in painting, bounds and getEditable.
	 */
	private static final int DUAL_MODE = (1 << 1);
	private static final int DUAL_LAYOUT_MODE = 2;

	// 0: text only, 1: strokes only, 2: strokes above text
	private int mode = 1;
	/**
	 * Bounds in node space with origin at 0,0; only updateBound changes them.
	 */
	private RectF primitiveBounds = new RectF();
	private Peditable textEditable, strokeEditable;
	private Layout textLayout;
	private Layout strokeLayout;
	private float offset;
	/**
	 * Layout heights cached by updateBound; getHeight reads these rather than asking the layouts.
	 */
	private int textHeight, strokeHeight;
	/**
	 * When true, the next primitivePaint or getLayout rebuilds the layouts once through
	 * getTempRectF and clears the flag.
	 */
	private boolean needsRelayout = false;

	public void setRelayout(boolean isLayout) {
		needsRelayout = isLayout;
	}

	private void getTempRectF() {
		if (needsRelayout) {
			getTempRect();
			needsRelayout = false;
		}
	}

	/**
	 * The given editable becomes the text side, and the factory builds the stroke side from it. A
	 * null argument leaves the node unchanged.
	 */
	public void setEditable(Peditable editable) {
		if (editable == null)
			return;
		editable.setMode(0);

		Peditable strokeEdit = Peditable.Factory.newInstance(editable);
		strokeEdit.setMode(1);
		setEditable(editable, strokeEdit);
	}

	/**
	 * Word spans are stripped from the text editable before it is adopted. Layouts and bounds are
	 * then rebuilt, which only produces layouts if the parent is already a ParagraphsNode.
	 */
	public void setEditable(Peditable editable, Peditable strokeEdit) {
		if (editable != null) {
			WordSpan[] spans = editable.getSpans(0, editable.length(), WordSpan.class);
			for (WordSpan span : spans)
				editable.removeSpan(span);
		}
		textEditable = editable;
		strokeEditable = strokeEdit;
		getTempRect();
	}

	public Layout getStrokeLayout() {
		return strokeLayout;
	}

	public Layout getTextLayout() {
		return textLayout;
	}

	@Override
	public RectF getGeometryBounds() {
		return null;
	}

	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		mDirtyFlags |= 2;
	}

	/**
	 * Rebuilds the layouts first if a relayout was requested. In mode 2 the strokes are drawn at
	 * the top, and the canvas is shifted down by the stroke layout height before the text is
	 * drawn; save/restore undoes the shift. A mode outside 0..2 draws nothing.
	 */
	protected void primitivePaint(Canvas graphic) {
		getTempRectF();
		if (mode == 0) {
			textLayout.draw(graphic);
		} else if (mode == 1) {
			drawStrokes(graphic);
		} else if (mode == DUAL_MODE) {
			drawStrokes(graphic);
			graphic.save();
			graphic.translate(0, strokeLayout.getHeight());
			textLayout.draw(graphic);
			graphic.restore();
		}
	}



	@Override
	public RectF getPrimitiveBounds() {
		return primitiveBounds;
	}

	@Override
	public Path getOutline() {
		return null;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Returns 0 before both layouts exist. If either editable is empty, the parent's line height
	 * is used, so an empty paragraph still takes one line. Otherwise the cached heights are chosen
	 * by mode, e.g. text 40 and strokes 60 give 100 in mode 2.
	 */
	@Override
	public float getHeight() {
		if (textLayout == null || strokeLayout == null)
			return 0;
		if (textEditable.length() <= 0 || strokeEditable.length() <= 0) {
			return getParagraphsNode().getLineHeight();
		}
		if (mode == 0) {
			return textHeight;
		} else if (mode == 1) {
			return strokeHeight;
		} else if (mode == DUAL_MODE) {
			return textHeight + strokeHeight;
		} else {
			return 0;
		}
	}

	/**
	 * Each word contributes its penText, or a single '\0' when penText is null, so words "ab",
	 * null and "c" append "ab\0c" to both editables. Content is appended, not replaced, and
	 * layouts are not rebuilt here. A null or empty list only drops both layouts.
	 */
	@Override
	public void setWords(List<Word> words) {
		if (words == null || words.size() < 1) {
			textLayout = null;
			strokeLayout = null;
			return;
		}
		if (textEditable == null) {
			textEditable = new ParagraphEditable();
			textEditable.setMode(0);
		}
		if (strokeEditable == null) {
			strokeEditable = new ParagraphEditable();
			strokeEditable.setMode(1);
		}

		StringBuffer sb = new StringBuffer();
		for (Word w : words) {
			if (w.penText != null)
				sb.append(w.penText);
			else
				sb.append('\0');
		}
		textEditable.append(sb.toString());
		strokeEditable.append(sb.toString());
	}

	public void setStrokeWidth(float strokeWidth) {
		if (strokeEditable != null) {
			((ParagraphEditable) getStrokeEditable()).setStrokeWidth(strokeWidth);
		}
	}

	@Override
	public void updateWord(Word word, int index) {

	}

	private ParagraphsNode getParagraphsNode() {
		return (ParagraphsNode) getParent();
	}
	/**
	 * Lazily creates missing editables in their modes and asks the parent for one layout per
	 * editable. It registers this node as the text editable's content listener so onTextModified
	 * reaches the parent. Without a ParagraphsNode parent both layouts are cleared and the bounds
	 * keep their old value.
	 */
	void getTempRect() {
		CompositeGraphicsNode p = getParent();
		if (p != null && p instanceof ParagraphsNode) {
			if (textEditable == null) {
				textEditable = new ParagraphEditable();
				textEditable.setMode(0);
			}
			if (strokeEditable == null) {
				strokeEditable = new ParagraphEditable();
				strokeEditable.setMode(1);
			}

			ParagraphsNode pn = (ParagraphsNode) p;
			textLayout = pn.createLayout(textEditable);
			strokeLayout = pn.createLayout(strokeEditable);
			textEditable.setContentListener(this);

		} else {
			textLayout = null;
			strokeLayout = null;
			return;
		}

		updateBound();
	}

	/**
	 * Width always comes from the text layout. For a mode outside 0..2 the bounds keep their old
	 * value, yet the geometry cache is still invalidated.
	 */
	public void updateBound() {
		if (textLayout == null || strokeLayout == null)
			return;
		textHeight = textLayout.getHeight();
		strokeHeight = strokeLayout.getHeight();
		int w = textLayout.getWidth();
		int h = 0;
		if (mode == 0) {
			h = textHeight;
			primitiveBounds.set(0f, 0f, w, h);
		} else if (mode == 1) {
			h = strokeHeight;
			primitiveBounds.set(0f, 0f, w, h);
		} else if (mode == DUAL_MODE) {
			h = strokeHeight + textHeight;
			primitiveBounds.set(0f, 0f, w, h);
		}

		invalidateGeometryCache();
	}

	/**
	 * Mode 1 always counts as stroke focus and mode 0 never does. In mode 2 the point is in the
	 * stroke band while y + tolerance does not exceed offset plus the stroke layout height. With
	 * offset 100 and height 60, y 150 with tolerance 5 gives 155 <= 160, so true; y 158 gives 163,
	 * so false.
	 */
	public boolean isFocusStroke(float x, float y, float tolerance) {
		if (mode == 1) {
			return true;
		} else if (mode == DUAL_MODE) {
			float height = getOffset();
			int mtoolBarHeight = strokeLayout.getHeight();
			if (height + mtoolBarHeight < y + tolerance) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public int length() {
		return textEditable != null ? textEditable.length() : 0;
	}

	@Override
	public int deleteWord(int end) {
		return deleteWord(end, 1);
	}

	/**
	 * Removes the deleteCount characters just before end from both editables, e.g. end 5 and count
	 * 2 deletes [3,5). Spans and cache are then invalidated, bounds recomputed and the parent
	 * repainted. The count is returned as given, not as measured.
	 */
	@Override
	public int deleteWord(int end, int deleteCount) {
		if (textEditable == null || strokeEditable == null || deleteCount < 1)
			return 0;

		int start = end - deleteCount;
		textEditable.delete(start, end);
		strokeEditable.delete(start, end);

		invalidate();
		updateBound();
		CompositeGraphicsNode cgn = getParent();
		cgn.invalidate();
		return deleteCount;
	}

	/**
	 * Words are inserted at pos into both editables, the stroke one with the flag set. Bounds and
	 * repaint are refreshed only when both report a positive count, and the text side's count is
	 * returned.
	 */
	@Override
	public int addWords(List<Word> toAddWords, int pos) {
		if (textEditable == null) {
			textEditable = new ParagraphEditable();
			textEditable.setMode(0);
		}
		if (strokeEditable == null) {
			strokeEditable = new ParagraphEditable();
			strokeEditable.setMode(1);
		}

		int adds = textEditable.addWords(pos, toAddWords, false);
		int strokeAdds = strokeEditable.addWords(pos, toAddWords, true);
		if (adds > 0 && strokeAdds > 0) {
			updateBound();
			invalidate();

			CompositeGraphicsNode cgn = getParent();
			cgn.invalidate();
		}
		return adds;
	}

	@Override
	public float getOffset() {
		return offset;
	}

	@Override
	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * Mode 1 gives the stroke layout, mode 0 the text layout, and any other mode both, strokes
	 * first to match the paint order. Entries may be null if no layout was built.
	 */
	@Override
	public Layout[] getLayout() {
		getTempRectF();
		if (mode == 1)
			return new Layout[] { getStrokeLayout() };
		else if (mode == 0)
			return new Layout[] { getTextLayout() };
		else
			return new Layout[] { getStrokeLayout(), getTextLayout() };
	}

	/**
	 * Unlike getLayout and getPeditable, this yields both editables only for mode 2; a mode
	 * outside 0..2 returns null.
	 */
	@Override
	public Editable[] getEditable() {
		if (mode == 0)
			return new Editable[] { getTextEditable() };
		else if (mode == 1)
			return new Editable[] { getStrokeEditable() };
		else if (mode == DUAL_LAYOUT_MODE)
			return new Editable[] { getStrokeEditable(), getTextEditable() };
		return null;
	}

	@Override
	public int getNodeType() {
		return 100;
	}

	/**
	 * length() measures the text editable, which also covers the stroke editable because both are
	 * edited in step. Each word span is invalidated first. The paragraph's cached bitmap is then
	 * dropped from ParagraphsCache, so drawStrokes falls back to the layout until a new cache
	 * exists.
	 */
	public void invalidate() {
		if (strokeEditable != null) {
			WordSpan[] wordSpans = strokeEditable.getSpans(0, length(), WordSpan.class);
			for (WordSpan ws : wordSpans) {
				ws.invalidate();
			}
		}
		ParagraphsCache.removeCache(this);
		super.invalidate();
	}

	public Editable getTextEditable() {
		return textEditable;
	}

	public Editable getStrokeEditable() {
		return strokeEditable;
	}

	/**
	 * Any mode other than 0 or 1 returns the stroke side, then the text side.
	 */
	public Peditable[] getPeditable() {
		Peditable[] editables = null;
		if (mode == 0) {
			editables = new Peditable[] { getTextPeditable() };
		} else if (mode == 1) {
			editables = new Peditable[] { getStrokePeditable() };
		} else {
			editables = new Peditable[] { getStrokePeditable(), getTextPeditable() };
		}
		return editables;
	}

	public Peditable getTextPeditable() {
		return textEditable;
	}

	public Peditable getStrokePeditable() {
		return strokeEditable;
	}

	public void fireDataUpdate() {
		fireAttrChangedEvent(2112);
	}

	/**
	 * Forwards content changes on the text editable to the parent ParagraphsNode, if there is one,
	 * so the parent can record this paragraph as modified.
	 */
	@Override
	public void onTextModified() {
	    CompositeGraphicsNode p = getParent();
        if (p != null && p instanceof ParagraphsNode) {
            ((ParagraphsNode) p).markModified(this);
        }
	}


	/**
	 * Each span is routed by type: ISpan.ITextSpan instances go to the text editable and all
	 * others to the stroke editable, at the stored start, end and flag. Null spans are skipped,
	 * and nothing is applied if either editable is missing.
	 */
	public void setParagraphSpans(ParagraphSpans paragraphSpans) {
		if (paragraphSpans == null) {
			Log.w(TAG, "[setParagrphSpans] paragraphSpans is null");
			return;
		}
		Editable textEditable = getTextEditable();
		Editable strokeEditable = getStrokeEditable();
		if (textEditable == null || strokeEditable == null) {
			Log.e(TAG, "textEditable == null or strokeEditable == null");
			return;
		}

		for (SpanData spanData : paragraphSpans) {
			ISpan span = spanData.getSpan();
			if (span == null) {
				continue;
			}

			if (span instanceof ISpan.ITextSpan) {
				((ParagraphEditable) getTextEditable()).setSpan(false, span, spanData.getStart(),
						spanData.getEnd(), spanData.getFlag());
			} else {
				((ParagraphEditable) getStrokeEditable()).setSpan(false, span, spanData.getStart(),
						spanData.getEnd(), spanData.getFlag());
			}
		}
	}

	public ParagraphSpans getParagraphSpans() {
		return getParagraphSpans(0, length());
	}

	public ParagraphSpans getParagraphSpans(int start, int end) {
		return getParagraphSpans(start, end, ISpan.class);
	}

	/**
	 * Collects spans of the given type from the text editable first, then from the stroke
	 * editable, with the positions and flags each editable reports. Both editables must exist.
	 */
	public <T extends ISpan> ParagraphSpans getParagraphSpans(int start, int end, Class<T> type) {
		ParagraphSpans paragraphSpans = new ParagraphSpans();
		Editable textEditable = getTextEditable();
		Object[] textSpans = textEditable.getSpans(start, end, type);
		for (Object span : textSpans) {
			paragraphSpans.add((ISpan) span, textEditable.getSpanStart(span), textEditable
					.getSpanEnd(span), textEditable.getSpanFlags(span));
		}
		Editable strokeEditable = getStrokeEditable();
		Object[] strokeSpans = strokeEditable.getSpans(start, end, type);
		for (Object span : strokeSpans) {
			paragraphSpans.add((ISpan) span, strokeEditable.getSpanStart(span), strokeEditable
					.getSpanEnd(span), strokeEditable.getSpanFlags(span));
		}
		return paragraphSpans;
	}

	/**
	 * Renders the stroke layout into a new ARGB_8888 bitmap of the layout's size. Out-of-memory
	 * and any exception, including a missing layout, are rethrown as EnoteException.
	 */
	public Bitmap createDrawingCache() throws EnoteException {
		Bitmap slayoutbBitmap;
		try {
			slayoutbBitmap = Bitmap.createBitmap(strokeLayout.getWidth(), strokeLayout.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(slayoutbBitmap);
			strokeLayout.draw(canvas);
			return slayoutbBitmap;
		} catch (OutOfMemoryError oom) {
			throw new EnoteException(oom);
		} catch (Exception e) {
			throw new EnoteException(e);
		}
	}

	private Paint bitmapPaint = new Paint();

	/**
	 * Draws the cached stroke bitmap at the node origin when ParagraphsCache exists and holds one
	 * for this node; otherwise draws the stroke layout directly.
	 */
	private void drawStrokes(Canvas canvas) {
		ParagraphsCache pc = ParagraphsCache.getInstance();
		if (pc == null) {
			strokeLayout.draw(canvas);
			return;
		}
		Bitmap cache = pc.getCache(this);
		if (cache == null) {
			strokeLayout.draw(canvas);
			return;
		} else {
			canvas.drawBitmap(cache, 0, 0, bitmapPaint);
		}
	}
}
