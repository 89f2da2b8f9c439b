/*
 * Wraps one handwritten stroke that covers the text range start to end and renders it as a bitmap
 * for export. The constructor builds the stroke outline, measures its bounds and allocates a
 * bitmap sized in pixels from the scaled bounds and the screen density. getStrokeBitmap then draws
 * the outline into that bitmap, scaled toward a 70-unit line and shifted down so that short
 * strokes sit centred within the line.
 */
package com.elnovex.enote.draft.function.export;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

public class StrokeData extends WordData{
	
	Strokes strokeData;
	int start;
	int end;
	TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	float density = Resources.getSystem().getDisplayMetrics().density;
	float mTopBaseline = 14;
	float mBottomBaseline = 114;
	float mLineHeight = 70;
	Path mPath;
	RectF mBound;
	Bitmap bitmap;
	CharSequence mText;
	
	public StrokeData(Strokes data, int start, int end, CharSequence text, float strokeWidth) {
		strokeData = data;
		this.start = start;
		this.end = end;
		mText = text;
		
		StrokesFactory factory = new StrokesFactory();
		factory.setWidth(strokeWidth);
		mPath = factory.getOutline(strokeData);
		mBound = new RectF();
		
		mPath.computeBounds(mBound, true);
		// The bitmap size comes from the scaled size times density. A bound width of 100 gives
		// 100*0.7+8 = 78, or 156 pixels at density 2.
		bitmap = Bitmap.createBitmap((int)(getStrokeWidth() * density), (int)(getStrokeHeight() * density), Bitmap.Config.ARGB_8888);
		Log.d("Bitmap", "Bitmap =" + bitmap);
	}
	
	@Override
	public int getLength() {
		return end - start;
	}
	
	public Strokes getStroke() {
		return strokeData;
	}

	@Override
	public int getStart() {
		return start;
	}

	@Override
	public int getEnd() {
		return end;
	}

	private RectF getBundle() {
		return mBound;
	}

	private float getScale() {
		// With the default fields this is 70/(114-14) = 0.7.
		float scale = mLineHeight / (mBottomBaseline - mTopBaseline);
		// Never scale up.
		scale = scale > 1.0f ? 1.0f : scale;
		return scale;
	}

	private int getStrokeWidth() {
		// The 8 units of padding keep the outline edges from being clipped.
		return (int)(getBundle().width() * getScale() + 8.0f);
	}

	private int getStrokeHeight() {
        int strokeHeight = (int)(getBundle().height() * getScale() + 8.0f);
        // Heights under the line height are raised to it, so every bitmap is at least one line
        // tall.
        return strokeHeight < mLineHeight ? (int)mLineHeight : strokeHeight;
	}

	private int getTopShift() {
        int strokeHeight = (int)(getBundle().height() * getScale() + 8.0f);
	    int shift = 0;
	    if (strokeHeight < mLineHeight) {
	        // Centres a short stroke: a bound height of 40 gives 36, so the shift is (70-36)/2 =
	        // 17. It drops to 8 when isUpChar matches the text and rises to 34 when isDownChar
	        // matches.
	        shift = ((int)mLineHeight - strokeHeight) / 2;
	        if (EnoteUtil.isUpChar(mText.toString())) {
	            shift = shift / 2;
	        } else if (EnoteUtil.isDownChar(mText.toString())) {
	            shift = shift * 2;
	        }
	    }
	    return shift;
	}
	
	public Bitmap getStrokeBitmap() {
		RectF rect = getBundle();
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(getScale() * density, getScale() * density);
		// The translate comes after the scale, so it works in unscaled outline units and moves the
		// bound's top-left to the origin.
		canvas.translate(-rect.left, -rect.top + getTopShift());
		canvas.drawPath(mPath, mTextPaint);
		return bitmap;
	}

}
