/*
 * Paragraph style holding a float indent amount; changing it requires relayout, and two indents
 * are equal only for exactly the same float.
 */
package com.elnovex.eink.style;

public class TextIndent implements ParagraphStyle{
	private float value;
	
	public TextIndent(float value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextIndent){
			TextIndent ti=(TextIndent) object;
			if(this.getValue()==ti.getValue())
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
	
}
