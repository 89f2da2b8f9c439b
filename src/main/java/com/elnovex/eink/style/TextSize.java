/*
 * Text-size attribute that writes its size into an InkPaint only when Helper.equals, given
 * TOLERANCE, reports the paint's current size as different, and always asks for relayout since
 * size changes text metrics.
 */
package com.elnovex.eink.style;

import com.elnovex.eink.util.Helper;

public class TextSize implements MetricAffectingAttribute{
	private final float value;
	private static final float TOLERANCE = 1.0f;

	public TextSize(float value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextSize){
			TextSize ts=(TextSize) object;
			// Unlike updateDrawState, equality is exact and ignores TOLERANCE: 12.0f and 12.5f are
			// different sizes.
			if(this.getValue()==ts.getValue())
				return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		return super.hashCode();
	}
	public float getValue(){
		return value;
	}
	
	@Override
	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public boolean updateDrawState(InkPaint paint) {
		if (!Helper.equals(paint.getTextSize(), this.value, TOLERANCE)) {
			paint.setTextSize(value);
        	return true;
        }
		return false;
	}
}
