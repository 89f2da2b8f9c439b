/*
 * Attribute holding an Integer style code for a text block, equal by that code; it reports no
 * paint change from updateDrawState and no need for layout.
 */
package com.elnovex.eink.style;

public class TextBlockStyle implements MetricAffectingAttribute{
	private Integer value;
	
	public TextBlockStyle(Integer value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextBlockStyle){
			TextBlockStyle tbs=(TextBlockStyle) object;
			// Boxed comparison through equals, so two separately boxed 200s still match.
			if(this.getValue().equals(tbs.getValue()))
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
