/*
 * Keeps an ordered list of paragraph nodes as children of a composite graphics node and implements
 * the Paragraphs editing interface over them. updateViewRange walks the children once. It assigns
 * each child its cumulative vertical offset, finds the range that meets the viewport at
 * scrollOffset, and hands that range to ParagraphsCache. primitivePaint draws only the stored
 * range, shifting each paragraph by its offset minus scrollOffset, then draws a grid over it.
 * Split, merge, replace, delete and insert rebuild paragraphs from parallel text and stroke
 * editables and drop affected cached bitmaps. Every add or remove sets the modified flag. Painting
 * uses the range from the last updateViewRange, so that call must follow scrolling or height
 * changes.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.ParagraphPosition;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;

public class ParagraphsNode extends CompositeGraphicsNode implements Paragraphs{
	private static final String TAG = "ParagraphsNode";

    ParagraphsAttributes attributes; 
	private GridPainter gridPainter;
	
    private float scrollOffset;
    private RectF bounds;
    private boolean modified = false;

	private boolean drawGridLine = true;
    
    /**
     * ParagraphsCache builds no bitmaps in mode 0, and primitivePaint always draws the grid in any
     * other mode. setMode pushes the value to every paragraph, and replace gives it to new ones.
     */
    private int mode = 1;
	private int viewStartIndex = 0;
	/**
	 * Before the first updateViewRange, start 0 with end -1 gives primitivePaint an empty loop and
	 * no grid. A start of -1 later means nothing is visible.
	 */
	private int viewEndIndex = -1;
    
	{
		attributes = new ParagraphsAttributes();
		this.gridPainter = new GridPainter();
		bounds = new RectF();
	}
	
	TextPaint getTextPaint(){
		return attributes == null ? null : attributes.getTextPaint();
	}

	@Override
    public int getMode() {
        return mode;
    }
	

	/**
	 * Sums only the text editables; stroke content is not counted.
	 */
	public int getTextLength() {
		int length = 0;
		ParagraphNode p;
		for (int i = 0; i < count; i++) {
			p = (ParagraphNode)children[i];
			length += p.getTextEditable().length();
		}
		return length;
	}
	
	@Override
	public float getLineHeight() {
		return attributes.getLineHeight();
	}
	Layout createLayout(Peditable editable) {
		return attributes.createLayout(editable, true, editable.getMode());
	}

	
	@Override
    public void setParagraphsAttributes(ParagraphsAttributes attributes) {
		// The caller's object is kept, not copied: later changes to it (the stroke width that
		// set() does not copy) reach the layouts made here.
		this.attributes = attributes;
		if(this.attributes != null) {
		    // Bounds are the layout box at the origin, independent of the children and of
		    // scrolling.
		    bounds.set(0,0, attributes.getLayoutWidth(), attributes.getLayoutHeight());
		}
		updateBound();
    }
	
    @Override
    public void updateBound() {
    	invalidateGeometryCache();
    }
    
    /**
     * Each paragraph takes the mode, then recomputes its bounds and is invalidated.
     */
    @Override
    public void setMode(int mode) {
    	this.mode = mode;
        for(int i=0; i< count; i++) {
        	ParagraphNode p = (ParagraphNode)children[i];
        	p.setMode(mode);
        	p.updateBound();
        	p.invalidate();
        }
	}
 
    
    @Override
    public RectF getPrimitiveBounds() {
        return bounds;
    }

	/**
	 * A paragraph is visible when its bottom reaches scrollOffset and its top is no lower than
	 * scrollOffset plus the layout height. Example: heights 100, 100, 100, scrollOffset 150,
	 * height 100. Paragraph 0 ends at 100, below 150, so it is skipped. Paragraph 1 (100..200)
	 * starts the range, and paragraph 2's top 200 is at most 250, so the range is 1..2. Offsets
	 * are set on every paragraph, including off-screen ones, because painting reads them.
	 */
	@Override
	public void updateViewRange() {
		int height = attributes.getLayoutHeight();
		int startIndex = -1;
		int endIndex = -1;
		
		int count = count();
		ParagraphNode p;
		float offset = 0;
		float paragraphHeight;
		for (int i = 0; i < count; i++) {
			p = (ParagraphNode)children[i];
			paragraphHeight = p.getHeight();
			p.setOffset(offset);
			if (startIndex == -1 
					&& offset+paragraphHeight >= scrollOffset) 
				endIndex = startIndex = i;
			
			if (startIndex != -1 && offset <= scrollOffset+height)
				endIndex = i;
			
			offset += paragraphHeight;
		}

		this.viewStartIndex = startIndex;
		this.viewEndIndex = endIndex;

		// The range is passed on even when it is -1..-1. The cache acts on it only if scrollOffset
		// differs from its last call.
		ParagraphsCache.loadCache(scrollOffset, startIndex, endIndex);
	}
	
	@Override
	public boolean add(Object object) {
		boolean result = super.add(object);
		// markModified does not use its argument, so a typed null is passed.
		markModified((ParagraphNode)null);
		return result;
	}
	
	public void add(int location, Object object) {
		super.add(location, object);
		markModified((ParagraphNode)null);
	}
	
	@Override
	public Object remove(int location) {
		Object result = super.remove(location);
		markModified((ParagraphNode)null);
		return result;
	}

	/**
	 * Draws only the range stored by updateViewRange. It returns early, leaving a partial frame,
	 * when HaltingThread reports a halt.
	 */
	@Override
	public void primitivePaint(Canvas canvas) {
		final float height = getLineHeight();
		final int startIndex = viewStartIndex;
		final int endIndex = viewEndIndex;
		final int width = attributes.getLayoutWidth();
		final int bodyHeight = attributes.getLayoutHeight();
		
		// With nothing visible, only the grid is drawn, over the full body height from the top.
		if (startIndex == -1) {
			if (drawGridLine || mode != 0)
				gridPainter.draw(canvas, null, bodyHeight, height, width);
			return;
		}
		
	    // A slot stays null where a child is null; gridPainter receives this array as is.
	    Paragraph[] showingParagraphs = new Paragraph[endIndex-startIndex+1];
		for (int i = startIndex; i <= endIndex; i++) {
			if (HaltingThread.hasBeenHalted()) {
				return;
			}
			GraphicsNode node = children[i];
			if (node!=null) {
				ParagraphNode p = (ParagraphNode)node;
				showingParagraphs[i-startIndex] = p;
				canvas.save();
				canvas.translate(0, p.getOffset() - scrollOffset);
				p.paint(canvas);
				canvas.restore();
			}
		}
		

		if ((drawGridLine || mode != 0) && showingParagraphs.length > 0) {
			// The grid is anchored to the top of the first visible paragraph, which can sit above
			// the view. Adding the absolute offset to the height keeps the grid reaching the
			// bottom of the view.
			float offsetY = showingParagraphs[0].getOffset() - scrollOffset;
			canvas.save();
			canvas.translate(0, offsetY);
			gridPainter.draw(canvas, showingParagraphs, 
					bodyHeight+Math.abs(offsetY), height, width);
			canvas.restore();
		}

	}

	@Override
	public Paragraph getParagraph(int location) {
		return (Paragraph)get(location);
	}

	@Override
	public void invalidate() {
		super.invalidate(getPrimitiveBounds());
	}

	/**
	 * After a halt it returns the partial sum reached so far.
	 */
	@Override
	public float getHeight() {
		float height = 0;
		for(int i=0; i< count; i++) {
			if (HaltingThread.hasBeenHalted()) {
				return height;
			}
			GraphicsNode node = children[i];
			if(node!= null){
				height += ((ParagraphNode)node).getHeight();
			}
		}
		return height;
	}
	@Override
	public void insertParagraph(int location, Paragraph paragraph) {
		add(location, paragraph);
		((ParagraphNode)paragraph).getTempRect();
	}



	/**
	 * Splits a paragraph at character loc. The tail of both its text and its stroke editable moves
	 * into a new paragraph inserted right after it, and the original is truncated. Example: length
	 * 10, loc 4 keeps 0..3 and moves 4..9. loc equal to the length makes an empty new paragraph;
	 * loc beyond it returns false.
	 */
	@Override
	public boolean divideParagraph(int location, int loc) {
		final ParagraphNode orgi = (ParagraphNode)getParagraph(location);
		if (orgi == null || loc > orgi.length()) {
			return false;
		} 
		
		final int length = orgi.length();
		final CharSequence textNew =
				orgi.getTextEditable().subSequence(loc, length);
		final CharSequence strNew =
				orgi.getStrokeEditable().subSequence(loc, length);
		
		// When subSequence does not yield a Peditable, null goes to setEditable for that part.
		Peditable textNewEditable = textNew instanceof Peditable ? (Peditable)textNew : null;
		Peditable strokeNewEditable = strNew instanceof Peditable ? (Peditable)strNew : null;
		final ParagraphNode paragraphNew = new ParagraphNode();
		paragraphNew.setEditable(textNewEditable, strokeNewEditable);
		paragraphNew.setMode(orgi.getMode());
		// The original's bitmap is dropped before truncation, since its content is about to
		// change.
		ParagraphsCache.removeCache(orgi);
		
		orgi.getTextEditable().delete(loc, length);
		orgi.getStrokeEditable().delete(loc, length);

		insertParagraph(location + 1, paragraphNew);

		invalidate();
		return true;
	}
	
	/**
	 * Returns the paragraph whose span strictly contains y + deltaY, measured from the first
	 * paragraph's top. Points above it give the first paragraph. Points below all paragraphs, or
	 * exactly on a boundary, fall through to the last non-null paragraph.
	 */
	@Override
	public Paragraph getFocusParagraph(float x, float y, float deltaY) {
		if (count == 0)
			return null;
		
		float absoluteY = y + deltaY;// 转为相对第一个段落
		
		if(absoluteY < 0){
			return (ParagraphNode)children[0];
		}
		
		float offset = 0;
		ParagraphNode p = null;
		for(int i=0; i< count; i++) {
			if (HaltingThread.hasBeenHalted()) {
				return null;
			}
			GraphicsNode node = children[i];
			if(node != null){
				p = (ParagraphNode)node;
				if(absoluteY > offset && absoluteY < (offset + p.getHeight())){
					return p;
				}
				offset += p.getHeight();
			}
		}
		return p;
	}


	/**
	 * 调整宽度后所有段落需要重新排版
	 * 本函数不会导致重排。
	 */
	public void relayout() {
		final int count = count();
		for(int i=0; i<count; i++) {
			if (HaltingThread.hasBeenHalted()) {
				return;
			}
			GraphicsNode node = children[i];
			if(node!= null){
				((ParagraphNode)node).setRelayout(true);
			}
		}
	}
	
	/**
	 * 增加一个段落
	 */
	@Override
	public void addParagraph(Paragraph paragraph) {
		add(paragraph);
		((ParagraphNode)paragraph).getTempRect();
	}
	
	/**
	 * 把某个段落与另一个段落合并，p2的内容加到p1后，然后删除p2
	 */
	@Override
	public boolean combineParagraph(Paragraph p1, Paragraph p2) {
		// A null p2 means nothing to merge and succeeds; a null p1 fails. p1's editables must be
		// non-null, because only p2's are checked.
		if (p2 == null)
			return true;
		if (p1 == null)
			return false;

		ParagraphNode orgiP1 = (ParagraphNode) p1;
		ParagraphNode orgiP2 = (ParagraphNode) p2;
		Editable textEditable = orgiP2.getTextEditable();
		if (textEditable != null)
			orgiP1.getTextEditable().append(textEditable);
		Editable strokeEditable = orgiP2.getStrokeEditable();
		if (strokeEditable != null)
			orgiP1.getStrokeEditable().append(strokeEditable);
		remove(p2);

		if (p1 instanceof ParagraphNode) {
			((ParagraphNode) p1).updateBound();
		}
		// p1's bitmap is dropped because its content grew.
		ParagraphsCache.removeCache(orgiP1);
		invalidate();
		
		return true;
	}
	@Override
	public void setScrollOffset(float scrollOffset) {
		this.scrollOffset = scrollOffset;
	}
	public float getScrollOffset() {
		return this.scrollOffset;
	}
	
	/**
	 * 两个Paragraph之间，剪切掉一部分，同时插入内容数组
	 * 第一个段落保留前部分
	 * 最后一个段落保留后面部分
	 * 如果是单个同时插入内容，无需调用本函数。
	 * @param p1 第一个Paragraph
	 * @param pos1 p1保留的位置
	 * @param p2 最后一个Paragraph
	 * @param pos2 p2保留的位置
	 * @param strokeList 插入的笔迹内容
	 * @return paragraph and offset
	 */
	@Override
	public ParagraphPosition replace(Paragraph p1, int pos1, Paragraph p2, int pos2, Editable[] strokeList){
		// p1 must not come after p2, and both must be children, or a RuntimeException is thrown.
		// Every paragraph from p1 through p2 is removed. New paragraphs are then built from p1's
		// head [0, pos1), the inserted contents, and p2's tail from pos2. The result holds the
		// last new paragraph and the offset where p2's kept tail begins in it.
		int index1 = getParagraphIndex(p1);
		if (index1 == -1)
			throw new RuntimeException("can't find paragraph p1");
		int index2 = getParagraphIndex(p2);
		if (index2 == -1)
			throw new RuntimeException("can't find paragraph p2");
		
		// Removing at index1 repeatedly works because each removal shifts the next paragraph into
		// that slot, index2 - index1 + 1 times in all.
		for (int i = index1; i <= index2; i++) {
			remove(index1);
		}
		
		// endS holds p1, whose head is kept, and startS holds p2, whose tail is kept.
		ParagraphNode endS = (ParagraphNode)p1;
		ParagraphNode startS = (ParagraphNode)p2;
		int lastLen = startS.getStrokeEditable().length();
		Editable lastStroke = null;
		// If pos2 is past p2's end, no tail is kept and an empty ParagraphEditable stands in.
		if (pos2 > lastLen) {
			lastStroke = new ParagraphEditable();
		} else {
			lastStroke = (Editable)startS.getStrokeEditable().subSequence(pos2, lastLen);
		}
		ArrayList<Editable> strokeEditableList = new ArrayList<Editable>();
		// Only the stroke pass's position is returned; the text pass gets the same contents.
		int position = appendEditables((Editable)endS.getStrokeEditable().subSequence(0, pos1), lastStroke, strokeList, strokeEditableList);
		
		int lastLenText = startS.getTextEditable().length();
		Editable lastText = null;
		if (pos2 > lastLenText) {
			lastText = new ParagraphEditable();
		} else {
			lastText = (Editable)startS.getTextEditable().subSequence(pos2, lastLenText);
		}
		ArrayList<Editable> textEditableList = new ArrayList<Editable>();
		appendEditables((Editable)endS.getTextEditable().subSequence(0, pos1), lastText, strokeList, textEditableList);
	
		// The inserted contents went into both lists. Text spans are stripped from the stroke
		// copies and stroke spans from the text copies, so each side keeps only its own kind.
		removeSpans(strokeEditableList, ISpan.ITextSpan.class);
		removeSpans(textEditableList, ISpan.IStrokeSpan.class);
		
		// On a count mismatch the text side is dropped, and the new paragraphs get stroke
		// editables only.
		if (strokeEditableList.size() != textEditableList.size()) {
			Log.e(TAG, "replace strokeEditableList.size " + strokeEditableList.size()
					+ " != textEditableList.size " + textEditableList.size());
			textEditableList = null;
		}
		ParagraphNode retP = null;
		ParagraphNode paragraph = null;
		// The list is walked back to front and each paragraph is inserted at index1, so the final
		// order matches the lists. retP is the first one built, which ends up last and holds p2's
		// tail.
		for (int i = strokeEditableList.size() - 1; i >= 0; i--) {
			paragraph = new ParagraphNode();
			add(index1, paragraph);
			if (textEditableList != null) {
				paragraph.setEditable((Peditable)textEditableList.get(i), (Peditable)strokeEditableList.get(i));
			}else{
				paragraph.setEditable((Peditable)strokeEditableList.get(i));
			}
			paragraph.setMode(mode);
			paragraph.updateBound();
			if (retP == null) {
				retP = paragraph;
			}
		}

		updateViewRange();
		invalidate();
		return new ParagraphPosition(retP, position);
	}
	
	/**
	 * 两个Paragraph之间，剪切掉一部分
	 * 第一个段落保留前部分
	 * 最后一个段落保留后面部分
	 * @param p1 第一个Paragraph
	 * @param pos1 p1保留的位置
	 * @param p2 最后一个Paragraph
	 * @param pos2 p2保留的位置
	 * @return paragraph and offset 
	 */
	@Override
	public ParagraphPosition delete(Paragraph p1, int pos1, Paragraph p2, int pos2){
		return replace(p1, pos1, p2, pos2, null);
	}

	/**
	 * 插入内容列表
	 * 保留p前边一部分
	 * 如果是单个同时插入内容，无需调用本函数。
	 * @param paragraph
	 * @param pos
	 * @param strokeList
	 */
	@Override
	public ParagraphPosition insert(Paragraph paragraph, int pos, Editable[] strokeList){
		return replace(paragraph, pos, paragraph, pos, strokeList);
	}
	
	/**
	 * 获取一个段落的位置
	 * @param paragraph
	 * @return paragraph position in the paragraphs
	 */
	@Override
	public int getParagraphIndex(Paragraph paragraph){
		return super.indexOf(paragraph);
	}
	
	/**
	 * 获取段落个数
	 */
	@Override
	public int count() {
		return count;
	}
	
	@Override
	public boolean isModified() {
		return modified;
	}
	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	public void fireDOMChange() {
		fireAttrChangedEvent(928);
	}
	void markModified(ParagraphNode paragraph) {
		this.modified = true;
	}

    @Override
	public int getNodeType() {
		return 101;
	}

	@Override
	public int getViewStartIndex() {
		return viewStartIndex;
	}

	@Override
	public int getViewEndIndex() {
		return viewEndIndex;
	}
	
    /**
     * Joins head, contents and tail into the editables for the new paragraphs. The first content
     * joins the head, the last content takes the tail, and middle contents each stand alone in
     * editables made from startP's [0,0) range. It returns the length before the tail in the final
     * editable. Example: head "ab", contents ["x","yz"], tail "c" gives "abx" and "yzc", position
     * 2. With no contents it gives "abc", position 2.
     */
    private int appendEditables(Editable startP, Editable endP, Editable[] content, ArrayList<Editable> updateEditableList) {
		int position = -1;
		Editable startE, endE;
		if (content == null || content.length <= 0) {
			position = startP.length();
			endE = startP.append(endP);
			updateEditableList.add(endE);
		} else if (content.length == 1) {
			startE = startP.append(content[0]);
			position = startE.length();
			endE = startE.append(endP);
			updateEditableList.add(endE);
		} else if (content.length == 2) {
			startE = startP.append(content[0]);
			Editable centerE = Peditable.Factory.newInstance(startP, 0, 0);
			centerE = centerE.append(content[1]);
			position = centerE.length();
			endE = centerE.append(endP);
			updateEditableList.add(startE);
			updateEditableList.add(endE);
		} else {
			startE = startP.append(content[0]);
			updateEditableList.add(startE);
			Editable centerE;
			for (int i = 1; i < content.length - 1; i++) {
				centerE = Peditable.Factory.newInstance(startP, 0, 0);
				centerE = centerE.append(content[i]);
				updateEditableList.add(centerE);
			}
			centerE = Peditable.Factory.newInstance(startP, 0, 0);
			centerE = centerE.append(content[content.length - 1]);
			position = centerE.length();
			endE = centerE.append(endP);
			updateEditableList.add(endE);
		}
		return position;
	}
    
    private <T> void removeSpans(ArrayList<Editable> editableList, Class<T> clazz) {
    	if(editableList == null){
    		return;
    	}
		for (Editable edit : editableList) {
			Object[] spans = edit.getSpans(0, edit.length(),
					clazz);
			for (Object span : spans) {
				edit.removeSpan(span);
			}
		}
	}

	@Override
	public void removeParagraph(int location) {
		// Out-of-range indices are ignored instead of throwing.
		if (location < 0 || location >= count()) {
			return;
		}
		remove(location);
	}

	/**
	 * The flag only matters in mode 0; in any other mode primitivePaint draws the grid regardless.
	 */
	@Override
	public void drawGridLineInTextMode(boolean drawGridLine) {
		this.drawGridLine = drawGridLine;
	}

}
