/*
 * Tracks the editor's caret as an EnotePosition made of a paragraph index, an offset, a stroke or
 * text focus flag and an end-of-line flag. It turns that position into a vertical line segment
 * from the paragraph's Layout. Callers first move the caret with one of the updateCursorPosition
 * overloads, which rebuild mPath and the bottom point. After that, draw paints the path and
 * postCursorChange reports the bottom point to a listener. Empty paragraphs have no glyph to
 * measure, so their x comes from alignment and indent spans, and their height comes from the
 * default cursor height.
 */
package com.elnovex.enote.draft.enote;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.Editable;
import android.text.Layout;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

public class EditCursor {
    private static final int DRAW_PADDING_TOP = 10;
    private static final int DRAW_PADDING_BOTTOM = 7;
    /**
     * Static, so every EditCursor instance shares and overwrites this one point;
     * getCursorBottomPoint returns the live object, not a copy.
     */
    private static Point mCursorBottomPoint = new Point();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;
    private int cursorColor = 0xFF6A9FD0;
    private EnotePosition mPosition;
    private CursorChangeListener mCursorChangeListener = null;
    private EnoteEditor mEditor;
    /**
     * Set by updateCursorPosition: the measured line height for a non-empty paragraph, otherwise
     * mDefaultCursorHeight.
     */
    private int mCursorHeight;
    private int mDefaultCursorHeight;
    private boolean showCursor = true;
    
    public void setColor(int color) {
    	mPaint.setColor(color);
    }
    
    public void setWidth(int width) {
    	mPaint.setStrokeWidth(width);
    }
    
    public EditCursor(EnoteEditor editor) {
        mEditor = editor;
        mPath = new Path();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(cursorColor);
        mPaint.setStrokeWidth(2.0f);
        mPosition = new EnotePosition();
    }

    public void setFocusStroke(boolean isFocusStroke) {
        if (mPosition == null) {
            return;
        }
        mPosition.setFocusStroke(isFocusStroke);
    }
    
    public Point getCursorBottomPoint() {
        return mCursorBottomPoint;
    }
    
    public int getCursorHeight() {
        return mCursorHeight;
    }
    
    public int getDefaultCursorHeight() {
        return mDefaultCursorHeight;
    }

    public void setDefaultCursorHeight(int defaultCursorHeight) {
        this.mDefaultCursorHeight = defaultCursorHeight;
    }
    
    public void showCursor(boolean showCursor){
        this.showCursor = showCursor;
    }
    
    public boolean canShowCursor() {
    	return this.showCursor;
    }

    /**
     * Draws the path as it was last built by updateCursorPosition; nothing is drawn if the focus
     * index no longer resolves to a paragraph.
     */
    public void draw(Canvas canvas) {
        Paragraph para = mEditor.getParagraph(mPosition.getIndex());
        if (para == null) {
            return;
        }
        if (showCursor == true) {
            canvas.drawPath(mPath, mPaint);
        }
    }
    
    /**
     * Reports nothing while the caret is hidden or no listener is set.
     */
    public void postCursorChange() {
        if (mCursorChangeListener != null && showCursor == true) {
            mCursorChangeListener.onCursorChange(mCursorBottomPoint.x, mCursorBottomPoint.y);
        }
    }

    /**
     * The end-of-line flag is cleared only when the position really changes. The path is rebuilt
     * either way, so a layout change under an unchanged position still moves the caret; the return
     * value tells only whether the position moved.
     */
    public boolean updateCursorPosition(int index, int offset) {
        boolean isChanged = mPosition.equals(index, offset) == false;
        if (isChanged) {
            mPosition.setIndex(index);
            mPosition.setOffset(offset);
            mPosition.isEndlineOffset=false;
        }
        
        updateCursorPosition();
            
        return isChanged;
    }

    /**
     * Copies the whole position, flags included, when it differs, and then always rebuilds the
     * path.
     */
    public boolean updateCursorPosition(EnotePosition position){
        boolean isChanged = mPosition.equals(position) == false;
        if (isChanged) {
            mPosition.set(position);
        }

        updateCursorPosition();

        return isChanged;
    }
    
    /**
     * Rebuilds mCursorBottomPoint, mCursorHeight and mPath from the current position; it returns
     * early and keeps the old values if the paragraph or layout is missing.
     */
    public void updateCursorPosition() {
        Paragraph focusParagraph = null;
        try {
            focusParagraph = mEditor.getParagraph(mPosition.getIndex());
        }catch (Exception e) {
        }
        if (focusParagraph == null) {
            return ;
        }
        Layout[] layouts = focusParagraph.getLayout();
        Layout layout = layouts[0];
        float paraOffsetY = focusParagraph.getOffset();

        // text focus on a non-empty paragraph: use the text layout below the stroke layout
        if(!mPosition.isFocusStroke && layouts.length > 1 && focusParagraph.length() > 0){
            layout = layouts[1];
            paraOffsetY += layouts[0].getHeight();
        }
        if (layout == null) {
            return;
        }
        int line = layout.getLineForOffset(mPosition.getOffset());

        // For an offset at a soft line wrap, getLineForOffset returns the next line. The
        // end-of-line flag steps back one line so the caret stays at the end of the earlier line.
        if(line>0&&mPosition.isEndlineOffset){
            line=line-1;
        }
        
        if(focusParagraph.length() > 0) {
            mCursorHeight = layout.getLineBottom(line) - layout.getLineTop(line);
        } else {
            mCursorHeight = mDefaultCursorHeight;
        }
        
        // The line bottom is the y that the caret's bottom uses.
        float lineBottom = layout.getLineBottom(line);
        if(layout.getText().length() == 0) {
            mCursorBottomPoint.x = getEmptyParaXPoint(focusParagraph);
            
        }else{
            //假如光标在行尽位置的话，要手动加上行尽的宽度
            if(mPosition.isEndlineOffset){
                int nStart = layout.getLineStart(line);
                mCursorBottomPoint.x = (int) (layout.getLineWidth(line) + layout.getPrimaryHorizontal(nStart));
            }else{         	
                mCursorBottomPoint.x = (int) layout.getPrimaryHorizontal(mPosition.getOffset());
            }
        }
        if (line == 0) {
            mCursorBottomPoint.y = (int) (mCursorHeight + paraOffsetY);  
        } else {
            mCursorBottomPoint.y = (int) (lineBottom + paraOffsetY);
        }
        
        mPath.rewind();
        mPath.moveTo(mCursorBottomPoint.x, mCursorBottomPoint.y - DRAW_PADDING_BOTTOM);
        mPath.lineTo(mCursorBottomPoint.x, mCursorBottomPoint.y - mCursorHeight + DRAW_PADDING_TOP);
        mPath.close();
    }

    public Paragraph getFocusParagraph(){
    	return mEditor.getParagraph(mPosition.getIndex());
    }
    
    public int getFocusParagraphOffset(){
        return mPosition.getOffset();
    }
    
    public boolean getIsFocusStroke(){
        return mPosition.isFocusStroke;
    }
    
    public interface CursorChangeListener {
        void onCursorChange(int x, int y);
    }
    
    public void setOnCursroChangeListener(CursorChangeListener listener){
        mCursorChangeListener = listener;
    }
    
    /**
     * Returns 0 for paragraphs that are not ParagraphNode. Otherwise it reads the stroke or text
     * editable to match the focus, uses the last alignment span (left if there is none) and the
     * leading margin of the last indent span.
     */
    private int getEmptyParaXPoint(Paragraph focusParagraph) {
        int x = 0;
        if (focusParagraph instanceof ParagraphNode) {
            Editable editable;
            if (mPosition.isFocusStroke) {
                editable = ((ParagraphNode)focusParagraph).getStrokeEditable();
            } else {
                editable = ((ParagraphNode)focusParagraph).getTextEditable();
            }
            SpanCollection.AbsParaAlignSpan[] alignSpans = (SpanCollection.AbsParaAlignSpan[])editable.getSpans(0, editable.length(), SpanCollection.AbsParaAlignSpan.class);
            Layout.Alignment alignment = null;
            if (alignSpans.length == 0) {
                alignment = Layout.Alignment.ALIGN_LEFT;
            } else {
                alignment = alignSpans[alignSpans.length-1].getAlignment();
            }
            
            SpanCollection.AbsParaIndentSpan[] indentSpans = (SpanCollection.AbsParaIndentSpan[])editable.getSpans(0, editable.length(), SpanCollection.AbsParaIndentSpan.class);
            int margin = 0;
            if (indentSpans.length != 0) {
                final int lastIndex = indentSpans.length-1;
                margin = indentSpans[lastIndex].getLeadingMargin(true);
            }
            
            switch (alignment) {
                case ALIGN_NORMAL:
                case ALIGN_LEFT:
                    x = margin;
                    break;
                // Example: width 1000 with 50 padding on each side and margin 40 gives (900 + 40)
                // / 2 = 470.
                case ALIGN_CENTER:
                    x = (mEditor.getWidth() - mEditor.getPaddingLeft() - mEditor.getPaddingRight() + margin)/2;
                    break;
                case ALIGN_RIGHT:
                    x = (mEditor.getWidth() - mEditor.getPaddingLeft() - mEditor.getPaddingRight());
                    break;
                default:
                    x = 0;
            }
        }
        return x;
    }
}
