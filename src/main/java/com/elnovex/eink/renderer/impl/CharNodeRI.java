/*
 * Renders one character run of a text block. It measures its text with its paint, sits at an
 * offset given through layout, and draws an optional background colour, then a keyword highlight,
 * then the text. setData marks the run for remeasuring, and prepareDraw performs that measuring.
 * layout stores the offset and marks the transform dirty, so getTransform rebuilds it on next use.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.WordBackground;

public class CharNodeRI extends GraphicsNodeRI implements Layoutable {
    private float layoutX;

    private float layoutY;

    private float desiredWidth = -1, desiredHeight = -1;

    private Integer value = null;

    private Matrix layoutMatrix;

    private RectF bounds;

    private boolean measureDirty;

    CharNodeRI(GraphicsNode node) {
        super(node);
    }

    @Override
     protected void replaceData(GraphicsNode newNode) {
        super.replaceData(newNode);
        // A changed character can change its width, so an enclosing layout renderer is told to
        // redo its layout.
        CompositeGraphicsNodeRenderer parent = getParent();
        if (parent instanceof LayoutGraphicNodeRenderer) {
            ((LayoutGraphicNodeRenderer) parent).invalidateLayout();
        }
    }

    @Override
    protected Matrix getTransform() {
        if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
            Matrix base = super.getTransform();
            Matrix mat;
            if (base != null) {
                mat = new Matrix(base);
            } else {
                mat = new Matrix();
            }
            // Post-translation applies the layout offset after the inherited transform.
            mat.postTranslate(layoutX, layoutY);
            layoutMatrix = mat;
            flags &= ~FLAG_TRANSFORM_DIRTY;
        }
        return layoutMatrix;
    }

    @Override
    public RectF getBounds() {
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            RectF rect = new RectF();
            // Until measure runs, the desired size is -1, which gives a rect of 0, 0, -1, -1.
            rect.set(0, 0, desiredWidth, desiredHeight);
            this.bounds = rect;
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return this.bounds;
    }

    /**
     * returns the height (in points) this view would like to be.
     * 
     * @see #measure()
     * @return the desired height
     */
    public float getDesiredHeight() {
        return desiredHeight;
    }

    /**
     * returns the width (in points) this view would like to be.
     * 
     * @see #measure()
     * @return the desired width
     */
    public float getDesiredWidth() {
        return desiredWidth;
    }

     protected Integer clearPaintDirty() {
        WordBackground background = getAttribute(WordBackground.class);
        if (background == null) {
            return null;
        }
        return background.getValue();
    }

    public void layout(float x, float y) {
    	layoutX = x;
        layoutY = y;
        markTransformDirty();
    }

    public void measure() {
        InkPaint paint = getPaint();
        // For text block data the desired size is left unchanged.
        if(getData() instanceof TextBlockNodeImpl){
        	return;
        }
        String text = ((CharNode)getData()).getText();
        if (text != null) {
            desiredWidth = paint.measureText(text);
            desiredHeight = paint.getTextHeight();
        } else {
            desiredWidth = 0;
            desiredHeight = 0;
        }
    }

    public void prepareDraw() {
        if (measureDirty) {
            measure();
            measureDirty = false;
        }
    }

    @Override
    public void setData(GraphicsNode data) {
        super.setData(data);
        measureDirty = true;
    }

    @Override
    public void setValue(Integer value) {
        this.value = value;
    }
    
    /**
     * This counter is static, so one keyword scan is shared by every CharNodeRI. Each drawn run
     * with non-empty text advances it by one character of InkRenderImpl.mNoteText.
     */
    public static int mKeyPosition = 0;
    
    public static int mcurrentPosition = 0;
    
    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {
        Integer _value = clearPaintDirty();

        // A WordBackground attribute wins over the value set through setValue. With neither one
        // present, no background is drawn.
        if (_value == null) {
            _value = value;
        }
        if (_value != null) {
            RectF bg = getBounds();
            Paint _backGroundPaint = new Paint();
            _backGroundPaint.setColor(_value);
            canvas.drawRect(bg, _backGroundPaint);
        }
        
        String text =((CharNode)getData()).getText();
        if (text == null||text.isEmpty()) {
            return;
        }

        float v = paint.getTextHeight();
        float spacingBottom = paint.getTextSpacingBottom();
        // This is the baseline offset from the top. A text height of 20 with a bottom spacing of
        // 0.2 puts the baseline 16 below the top.
        float ypos = v * (1 - spacingBottom);
        int keyPosition = -1;
        if(InkRenderImpl.mKeyword != null && InkRenderImpl.mNoteText != null){
            keyPosition = InkRenderImpl.mNoteText.indexOf(InkRenderImpl.mKeyword, mKeyPosition);
            // Worked example with note text abcab and keyword ab: runs 0 and 1 match at index 0
            // and are filled yellow. Run 1 ends the match, so the search resumes at 2 and finds
            // index 3. Runs 3 and 4 are then filled yellow.
            if(keyPosition >= 0 && mcurrentPosition >= keyPosition && mcurrentPosition < keyPosition + InkRenderImpl.mKeyword.length()){
                Paint _Paint = new Paint();
                _Paint.setColor(0xffffff00);
                canvas.drawRect(getBounds(), _Paint);
            }
            if(mcurrentPosition == keyPosition + InkRenderImpl.mKeyword.length() -1){
                mKeyPosition = mcurrentPosition + 1;
            }
            mcurrentPosition += 1;
            
            // After the last character of the note text, both counters reset and both statics are
            // cleared, which stops any further highlighting.
            if(mcurrentPosition == InkRenderImpl.mNoteText.length()){
                mcurrentPosition = 0;
                mKeyPosition = 0;
                InkRenderImpl.mNoteText = null;
                InkRenderImpl.mKeyword = null;
            }
        }
        // The text is drawn at the cached bounds field, so its top-left follows the rect built by
        // getBounds.
        canvas.drawText(text, bounds.left, bounds.top + ypos, paint);
    }
}
