/*
 * Draws an arrow bitmap along the bottom edge of the view, centred horizontally on a position that
 * callers move with updateArrowPostion. The bitmap is decoded when the view is attached to a
 * window and recycled when it is detached, and nothing is drawn while it is absent.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.elnovex.enote.draft.R;

import java.io.InputStream;

public class ArrowCursor extends View {

    private Bitmap mArrowBitmap;
    
    private float mArrowPosition = 50; 
    
    public ArrowCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowCursor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mArrowBitmap == null) {
            return;
        }
        int w = mArrowBitmap.getWidth();
        int h = mArrowBitmap.getHeight();
        // Centres the bitmap on the position and clamps the left and top edges at zero; for
        // example, a 20 px wide arrow at position 50 starts at 40, and at position 5 it starts at
        // 0.
        float left = (float) (mArrowPosition - w / 2d);
        left = left < 0 ? 0 : left;
        float top = (this.getHeight() - h);
        top = top < 0 ? 0 : top;
        canvas.drawBitmap(mArrowBitmap, left, top, null);
    }

    @Override
    protected void onAttachedToWindow() {
        mArrowBitmap = getBitmapFromResource(R.drawable.default_arrow_cursor, mContext);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mArrowBitmap != null) {
            mArrowBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    public void updateArrowPostion(int position) {
        // Skips the redraw when the position has not changed.
        if (mArrowPosition == position) {
            return;
        }
        mArrowPosition = position;
        invalidate();
    }

    private Bitmap getBitmapFromResource(int resId, Context context){
        if(resId < 0){
            return null;
        }
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is);
    }
}
