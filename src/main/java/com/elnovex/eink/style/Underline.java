/*
 * Stateless underline attribute: every instance equals every other, and applying it always turns
 * on underlining in the paint and reports a change, without relayout.
 */
package com.elnovex.eink.style;

public class Underline implements MetricAffectingAttribute {

	@Override
	public boolean equals(Object object){
		if(object!=null && object instanceof Underline)
			return true;
		return false;

	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	@Override
	public boolean updateDrawState(InkPaint paint) {
		paint.setUnderlineText(true);
		return true;
	}
	@Override
	public boolean isNeedLayout() {
		return false;
	}
	
}
