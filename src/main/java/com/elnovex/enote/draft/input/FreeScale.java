/*
 * Fits recognized free-hand strokes to a fixed text line. For each character of a candidate, it
 * picks a scale ratio from the height of that character's strokes and a vertical offset from the
 * character class, then hands both to EnoteUtil.transform. Commas, periods and similar marks are
 * placed low, quote and underscore marks high, and other characters by the mean y of their points.
 * The stroke arrays are changed in place and also returned.
 */
package com.elnovex.enote.draft.input;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.Log;

import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.ArrayList;
import java.util.List;

public class FreeScale {

    private static final String TAG = "FreeScale";
    private int mLineHeight;
    private int mTopLine;
    private int mLineCenter;
    private int mDyDownChar;
    private int mDyUpChar;
    
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private static final char[] DOWNCHAR = new char[]{',', '.', '、', '，', '。'};
    private static final char[] UPCHAR = new char[]{'_', '‘', '’', '“', '”', '"'};
    /**
     * Example with integer division: buttonTop 30 and lineHeight 75 give mLineCenter 30 + 37 = 67,
     * mDyDownChar 30 + 45 = 75, and mDyUpChar 30 + 15 = 45.
     */
    public FreeScale(int buttonTop, int lineHeight) {
        mLineHeight = lineHeight;
        mTopLine = buttonTop;
        mLineCenter = mTopLine + mLineHeight /2;
        mDyDownChar = mTopLine + mLineHeight * 3 /5;
        mDyUpChar = mTopLine + mLineHeight /5;
    }
    
    /**
     * The second check overrides the first. With lineHeight 75 and density 2: h = 100 first gives
     * 0.75, then 100 < 150 turns it into 0.5; h = 200 keeps 0.375; h = 50 gives 0.5.
     */
    private float getFreeScale(RectF rect) {
        float scaleRatio = 1.0f;
        float h = rect.bottom - rect.top;
        if(h > mLineHeight) {
            scaleRatio = mLineHeight / h;
        }
        if( h < mLineHeight * density) {
            scaleRatio = 1.0f / density;
        }
        return scaleRatio;
    }
    
    /**
     * Low and high marks use fixed offsets. Other characters use the line center minus the scaled
     * distance from the box top to the mean y of their points.
     */
    private float getScaleTop(Strokes stroke,
            float scaleRatio, RectF rect, char c) {
        float dy = mLineCenter;
        if(isDownChar(c)) {
            dy = mDyDownChar;
        }else if(isUpChar(c)){
            dy = mDyUpChar;
        }else {
            float baseLine = getStrokesCenter(stroke);
            baseLine -= rect.top;
            dy = mLineCenter - baseLine * scaleRatio;
        }
        return dy;
    }

    private boolean isDownChar(char letter) {
        for(char c : DOWNCHAR) {
            if(c == letter) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isUpChar(char letter) {
        for(char c : UPCHAR) {
            if(c == letter) {
                return true;
            }
        }
        return false;
    }
    
    private int getBaseLine() {
        return mTopLine + mLineHeight;
    }


    /**
     * Points are stored as x, y pairs, so the odd indices hold the y values; points 0, 10, 5, 20
     * give (10 + 20) / 2 = 15. Returns -1 when there are no points.
     */
    private static float getStrokesCenter(Strokes stroke) {
    	List<Float> yData = new ArrayList<Float>();
    	if (stroke != null) {
    		for(Stroke s : stroke.getStrokeData()) {
    			float[] temp = s.getPoints();
    			for(int i = 0; i < temp.length / 2; i++) {
    				yData.add(temp[i * 2 +1]);
    			}
    		}
    	}
    	if(yData.size() > 0) {
    		float sum = 0;
    		for(Float value : yData) {
    			sum = sum + value;
    		}
    		return sum / yData.size();
    	}
    	return -1;
    }
    
    /**
     * Same averaging as getStrokesCenter, but public.
     */
    public static float getStrokesBaseLine(Strokes stroke) {
    	List<Float> yData = new ArrayList<Float>();
    	if (stroke != null) {
    		for(Stroke s : stroke.getStrokeData()) {
    			float[] temp = s.getPoints();
    			for(int i = 0; i < temp.length / 2; i++) {
    				yData.add(temp[i * 2 +1]);
    			}
    		}
    	}
    	if(yData.size() > 0) {
    		float sum = 0;
    		for(Float value : yData) {
    			sum = sum + value;
    		}
    		return sum / yData.size();
    	}
    	return -1;
    }
    
    /**
     * Pairs candidates and stroke arrays by index up to the shorter length; extra entries in
     * either are left untouched.
     */
    public Strokes[][] computeFreeStroke(List<String> candidateStrList,
            Strokes[][] candidateStrokes) {
        int size = Math.min(candidateStrList.size(), candidateStrokes.length);
        for(int k = 0; k < size; k++) {
            computeFreeStroke(candidateStrList.get(k), candidateStrokes[k]);
        }
        return candidateStrokes;
    }
    /*
     * 从候选词来对自由输入的笔迹进行修饰
     */
    public Strokes[] computeFreeStroke(String candidate, Strokes[] candidateStrokes) {
        // Returns null for a null candidate or stroke array. Characters pair with stroke entries
        // by index up to the shorter length.
        if(candidate == null) return null;
        if(candidateStrokes == null) return null;
        char[] letters = candidate.toCharArray();
        float minScaleRatio = 1.0f;
        final int size = Math.min(letters.length, candidateStrokes.length);
        for(int i = 0; i < size; i++) {
            Strokes stroke = candidateStrokes[i];
            // A null entry is logged and skipped and does not affect the running minimum.
            if(stroke == null) {
                Log.e(TAG, "[computeFreeStroke] stroke is null. i = " + i);
                continue;
            }
            RectF rect = stroke.getBoundingBox();
            float scaleRatio = getFreeScale(rect);
            // minScaleRatio is a running minimum that starts at 1, so no character is enlarged and
            // none is scaled larger than an earlier one: ratios 0.8, 1.0 and 0.5 are applied as
            // 0.8, 0.8 and 0.5. The vertical offset is computed with this running minimum too.
            minScaleRatio = minScaleRatio < scaleRatio ? minScaleRatio : scaleRatio;
            candidateStrokes[i] = EnoteUtil.transform(candidateStrokes[i], minScaleRatio,
                    getScaleTop(stroke, minScaleRatio, rect, letters[i]));
        }
        return candidateStrokes;
    }
}
