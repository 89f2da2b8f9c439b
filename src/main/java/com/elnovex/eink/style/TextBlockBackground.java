/*
 * Attribute holding an Integer background value for a text block; it neither alters the paint nor
 * asks for relayout, so it only carries the value for code that reads getValue.
 */
package com.elnovex.eink.style;

public class TextBlockBackground implements MetricAffectingAttribute{
	private Integer value;
	
	public TextBlockBackground(Integer value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextBlockBackground){
			TextBlockBackground tba=(TextBlockBackground) object;
			// Compares the boxed values with equals, not ==.
			if(this.getValue().equals(tba.getValue()))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	public Integer getValue(){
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
