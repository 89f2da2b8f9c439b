/*
 * Attribute holding an Integer background value for words; it leaves the paint as is and needs no
 * relayout, so it only carries the value to code that reads getValue.
 */
package com.elnovex.eink.style;

public class WordBackground implements MetricAffectingAttribute{
	private Integer value;
	
	public WordBackground(Integer value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof WordBackground){
			WordBackground wb=(WordBackground) object;
			if(this.getValue().equals(wb.getValue()))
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
