/*
 * Tracks a text selection in an EnoteEditor as two endpoints and draws it as a filled highlight
 * plus start and end handle bitmaps. The endpoints are kept in the order they were dragged, and
 * getStartPosition/getEndPosition sort them on every call through
 * EnoteSelectionUtil.comparePosition. A selection exists only while both endpoints are non-null,
 * and cancelSelection clears both. drawSelection draws the handles first and the highlight second.
 * The highlight's per-line rectangles come from EnoteSelectionUtil, are cached until the visible
 * part of the range changes, and are cut off above the editor's scroll position plus top padding.
 */
package com.elnovex.enote.draft.enote;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.util.EnoteSelectionUtil;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;

/**
 * 
 *拖动时，mStart与mEnd无首尾顺序之分，getStartPosition()取位置靠前者，getEndPosition()取位置靠后者,
 *moveStartTo()/moveEndTo()按拖动顺序更新
 */
public class EnoteSelection {
	private static final String TAG="EnoteSelection";
	//旧的绘制的起始位置与结束位置
	private EnotePosition mOldDrawStart=new EnotePosition(),mOldDrawEnd=new EnotePosition();
	
	//新的绘制的起始位置与结束位置
	private EnotePosition mNewDrawStart=new EnotePosition(),mNewDrawEnd=new EnotePosition();
	
	
	/**
	 * Cached highlight content for the visible range last stored in mOldDrawStart/mOldDrawEnd;
	 * drawBackground rebuilds it only when fillShowingSelectPos yields a different visible range.
	 */
	private EnoteSelectionUtil.SelectContent[] mSelectContent;
	
    private EnoteEditor mEditor;
    
    private Bitmap mStartSelecteFlag, mEndSelecteFlag;
    
    private Paint mPaint;
                               //first or last
    private EnotePosition mStart, mEnd;
    
    /**
     * Taken from the system display metrics, not the editor's own context; it scales the fixed
     * handle offsets and hit margins below.
     */
    private float density ;
    
    /**
     * Leaves mStart and mEnd null, so isSelecting() is false until both moveStartTo and moveEndTo
     * have been called.
     */
    public EnoteSelection(EnoteEditor editor) {
		super();
    	
        mEditor = editor;
       init();
    }
    
    /**
     * Starts a collapsed selection with both endpoints at the same offset in the given paragraph;
     * if the editor has no layout or paragraphs, both stay null and nothing is selected.
     */
    public EnoteSelection(Paragraph paragraph, int pos, EnoteEditor editor) {
    	mEditor = editor;
        EnoteLayout layout = mEditor.getEnoteLayout();
        if (layout != null) {
            Paragraphs ps = layout.getParagraphs();
            if (ps != null) {
                mStart = new EnotePosition(ps.getParagraphIndex(paragraph), pos); 
                mEnd = new EnotePosition(ps.getParagraphIndex(paragraph), pos);
            }
        }
        init();
    }
    
    /**
     * Must run after mEditor is assigned, because the highlight colour is read from the editor's
     * context.
     */
    private void init(){
    	density =Resources.getSystem().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setColor(mEditor.getContext().getResources().getColor(R.color.enote_writer_selection_color));
        mPaint.setStyle(Paint.Style.FILL);
    }
    
    
    /**
     * Returns 0 until setBitmap has supplied an end handle.
     */
    public int getEndFlagHeight()
    {
    	int height=0;
    	if(mEndSelecteFlag!=null)
    	{
    		height=mEndSelecteFlag.getHeight();
    	}
    	return height;
    }
    /**
     * set selection icons bitmap 
     * 
     * @param start
     * @param end
     */
    public void setBitmap(Bitmap start, Bitmap end) {
        mStartSelecteFlag = start; 
        mEndSelecteFlag = end;
    }

    public void setStart(EnotePosition ep) {
        moveStartTo(ep);
    }//setStart()


    public void setEnd(EnotePosition ep) {
        moveEndTo(ep);
    }//setEnd()


    /**
     * update data
     * 
     * @param Start
     * @return true if moved
     */
    public boolean moveStartTo(EnotePosition Start) {
        // The first move always counts as a change; the argument is copied, so the caller may
        // reuse its EnotePosition.
        if (mStart == null) {
            mStart = new EnotePosition();
            mStart.set(Start);
            return true;
        }//if

        boolean ret = !mStart.equals(Start);
        // In editor mode 2 the endpoint may not cross into another paragraph or switch between
        // stroke and text focus; such a move is rejected and reported as not moved.
        if (mEditor.getMode() == 2 && (Start.isFocusStroke != mStart.isFocusStroke || Start.getIndex() != mStart.getIndex())) {
            ret = false;
        }//if

        if (ret) {
            mStart.set(Start);
        }//if

        return ret;
    }//moveStartTo()


    /**
     * update data
     * 
     * @param End
     * @return true if moved
     */
    public boolean moveEndTo(EnotePosition End) {
        // Same rules as moveStartTo, applied to the other endpoint.
        if (mEnd == null) {
            mEnd = new EnotePosition();
            mEnd.set(End);
            return true;
        }//if

        boolean ret = !mEnd.equals(End);
        if (mEditor.getMode() == 2 && (End.isFocusStroke != mEnd.isFocusStroke || End.getIndex() != mEnd.getIndex())) {
            ret = false;
        }//if

        if (ret) {
            mEnd.set(End);
        }//if


        return ret;
    }//moveEndTo()


    /**
     * @return return the real position of mStart and mEnd
     */
    public EnotePosition getStartPosition() {
        // A positive comparison means mStart lies after mEnd, e.g. after dragging the start handle
        // past the end handle, so the two are swapped on return.
        if (EnoteSelectionUtil.comparePosition(mEditor, mStart, mEnd) > 0) {
            return mEnd;
        }//if
        return mStart;
    }//getStartPosition()


    public EnotePosition getEndPosition() {
        if (EnoteSelectionUtil.comparePosition(mEditor, mStart, mEnd) > 0) {
            return mStart;
        }//if
        return mEnd;
    }//getEndPosition()

    /**
     * return whether mStart is the real start
     * @return
     */
    public boolean isRealStartPosition() {
        // Compares references, so this is true exactly when the stored mStart object is the
        // earlier endpoint.
        return mStart == getStartPosition();
    }
    
    public boolean isRealEndPosition() {
        return mEnd == getEndPosition();
    }
    

    public Rect getStartRect() {
        Rect r = new Rect();
        EnotePosition ep = getStartPosition();
        if (ep == null) {
            return r;
        }//if

        Point p = EnoteUtil.getBottomPoint(mEditor.getParagraph(ep.getIndex()), ep, mEditor.getPaddingTop());
        
        // Touch area for the start handle: it spans from the handle width left of the caret to
        // 10*density right of it, and from 20*density above the line bottom down one handle
        // height; at density 2 that is 20 px right and 40 px above. Needs setBitmap to have been
        // called first.
        r.left = p.x + mEditor.getPaddingLeft() - mStartSelecteFlag.getWidth();
        //rect的右边增加10*density的间距
        r.right=(int)(p.x+10*density+mEditor.getPaddingLeft());
        r.bottom = p.y + mStartSelecteFlag.getHeight();
        r.top = (int)(p.y-20*density);
        return r;
    }//getStartRect()


    public Rect getEndRect() {
        Rect r = new Rect();
        EnotePosition ep = getEndPosition();
        if (ep == null) {
            return r;
        }//if

        Point p = EnoteUtil.getBottomPoint(mEditor.getParagraph(ep.getIndex()), ep, mEditor.getPaddingTop());
        
        // The end handle's area starts at the caret and extends one end-handle width to the right
        // and 25*density above the line bottom; its height below the line is taken from the start
        // bitmap.
        r.left = p.x + mEditor.getPaddingLeft();
        r.right=p.x + mEndSelecteFlag.getWidth() + mEditor.getPaddingLeft();
        r.bottom = p.y + mStartSelecteFlag.getHeight();
        r.top = (int)(p.y-25*density);
        return r;
    }//getEndRect()
    
    
    /**
     * Returns null when there is no selection; x is in layout coordinates without left padding,
     * while y already includes top padding.
     */
    public Point getStartPoint() {
        EnotePosition ep = getStartPosition();
        if (ep == null) {
            return null;
        }
        return EnoteUtil.getBottomPoint(mEditor.getParagraph(ep.getIndex()), ep, mEditor.getPaddingTop());
    }//getStartPoint()


    public Point getEndPoint() {
        EnotePosition ep = getEndPosition();
        if (ep == null) {
            return null;
        }//if
        return EnoteUtil.getBottomPoint(mEditor.getParagraph(ep.getIndex()), ep, mEditor.getPaddingTop());
    }//getEndPoint()


    /**
     * Same as getStartPoint but at the top of the line containing the earlier endpoint.
     */
    public Point getStartTopPoint() {
        EnotePosition ep = getStartPosition();
        if (ep == null) {
            return null;
        }//if
        
        return EnoteUtil.getTopPoint(mEditor.getParagraph(ep.getIndex()), ep, mEditor.getPaddingTop());
    }//getStartTopPoint()


    /**
     * just assign to null
     */
    public void cancelSelection() {
        mEnd = mStart = null;
    }//cancelSelection()


    /**
     * Both endpoints must be set; one alone, as after a single moveStartTo, does not count as a
     * selection.
     */
    public boolean isSelecting() {
        return mEnd != null && mStart != null;
    }//isSelecting()


    ///////////
    //drawing//
    ///////////

    public void drawSelection(Canvas g) {
    	drawSelectFlag(g);
    	drawSelectContent(g);
    }//drawSelection()

    public void drawSelectFlag(Canvas g){
        if (isSelecting()) {
            if(mStartSelecteFlag != null) {
                //绘制开始拖黑点
                Point start = getStartPoint();
                //当绘制开始index表示的拖动点，位于拖动框顶部或顶部之下时，才对其进行拖动图标的绘制
                if (start != null && start.y >= mEditor.getScrollY() +mEditor.getPaddingTop() ) {
                	//对绘制图标的左顶点进行微调，使用density稍微增加间距
                	    g.drawBitmap(mStartSelecteFlag, start.x + mEditor.getPaddingLeft() - mStartSelecteFlag.getWidth()+10*density, start.y, null);
                    
                }//if
            }//if
            
            if(mEndSelecteFlag != null) {
                //绘制结尾拖黑点
                Point end = getEndPoint();
                //当绘制结束index表示的拖动点，位于拖动框顶部或顶部之下时，才对其进行拖动图标的绘制
                if (end != null && end.y >= mEditor.getScrollY() +mEditor.getPaddingTop() ) {
                	//对绘制图标的左顶点进行微调，使用density稍微减小间距
                	    g.drawBitmap(mEndSelecteFlag, end.x + mEditor.getPaddingLeft()-10*density, end.y, null);
                    
                }//if
            }//if
        }//if
    }
    public void drawSelectContent(Canvas g) {
        if (isSelecting()) {
        	// Passes the endpoints in drag order; ordering is left to EnoteSelectionUtil.
        	drawBackground(g, mStart, mEnd);
        }//if
    }
    
    public Editable[] getSelectContent()
    {
    	// Also uses the endpoints in drag order, and returns whatever EnoteSelectionUtil builds
    	// for the whole range, not only its visible part.
    	return EnoteSelectionUtil.getEditableArr(this.mEditor, mStart, mEnd);
    
    }

    private void drawBackground(Canvas g, EnotePosition start, EnotePosition end) {
        if (start == null || end == null) {
            return;
        }//if
        
        
        // Fills mNewDrawStart/mNewDrawEnd with the part of the selection currently shown; if that
        // fails, a warning is logged and nothing is highlighted.
        if(!EnoteSelectionUtil.fillShowingSelectPos(mEditor, start, end, mNewDrawStart, mNewDrawEnd))
        {
        	Log.w(TAG,"[drawBackground] fillShowingSelectPos false");
        	return ;
        }
        
        //可见选择范围变化时才重新计算选择内容
        if(!mNewDrawStart.equals(mOldDrawStart)||!mNewDrawEnd.equals(mOldDrawEnd))
        {
        	// Rebuilding only on a change avoids recomputing the content on every frame; the new
        	// range becomes the cache key.
        	mSelectContent=EnoteSelectionUtil.getConent(mEditor, mNewDrawStart, mNewDrawEnd);
        	mOldDrawStart.set(mNewDrawStart);
        	mOldDrawEnd.set(mNewDrawEnd);
        }
        
        // Nothing is drawn if no content could be built for the visible range.
        if(mSelectContent==null)
        {
        	return;
        }

        
        // Each selected line becomes one filled rectangle painted with mPaint.
        for(EnoteSelectionUtil.SelectLine selectLine:EnoteSelectionUtil.getSelectLines(mEditor, mSelectContent))
        {
        	drawLine(g,selectLine.getStartX(),selectLine.getEndX(),
        			selectLine.getStartY(),selectLine.getEndY());
        }
    }//drawBackground()

    /**
     * @return clone
     */
    @Override
    public EnoteSelection clone() {
        // The copy gets its own paint through the constructor; the cached highlight content is not
        // copied and is rebuilt on its first draw.
        EnoteSelection sl = new EnoteSelection(mEditor);
        if (mStart == null || mEnd == null) {
            return sl;
        }//if

        // New EnotePosition objects are used so that later moves on either selection do not affect
        // the other; the handle bitmaps are shared.
        sl.mStart = new EnotePosition();
        sl.mEnd = new EnotePosition();
        sl.mStart.set(mStart);
        sl.mEnd.set(mEnd);
        sl.mStartSelecteFlag = this.mStartSelecteFlag;
        sl.mEndSelecteFlag = this.mEndSelecteFlag;
        return sl;
    }//clone()

    
    /**
     * Clips one highlight rectangle at the visible top: with scrollY 300 and top padding 20, the
     * limit is 320, so a line from y 310 to 340 is drawn from 320 to 340, and one ending at 315 is
     * skipped.
     */
    private void drawLine(Canvas g,float startX,float endX,float startY,float endY)
    {
    	//只绘制位于可见区域顶部之下的部分
    	float viewportTop =mEditor.getScrollY()+ mEditor.getPaddingTop();
        if(endY<viewportTop)
    	{
    		return;
    	}
        if(startY<viewportTop)
    	{
    		startY=viewportTop;
    	}
        
    	RectF highRect=new RectF(startX,startY,endX,endY);
        g.drawRect(highRect, mPaint);
    }

}//class EnoteSelection
