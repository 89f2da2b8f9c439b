/*
 * Attribute holding a float scroll value for a text block; updateDrawState leaves the paint
 * unchanged and isNeedLayout is false, so it changes neither paint nor layout state itself.
 */
package com.elnovex.eink.style;

public class TextBlockScroll implements MetricAffectingAttribute{
	private float value;
	
	public TextBlockScroll(float value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextBlockScroll){
			TextBlockScroll tbs=(TextBlockScroll) object;
			// Exact float comparison: 1.0f and 1.0001f count as different scroll values.
			if(this.getValue()==tbs.getValue())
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
		return false;
	}

	@Override
	public boolean updateDrawState(InkPaint paint) {
		return false;
	}
	
}
