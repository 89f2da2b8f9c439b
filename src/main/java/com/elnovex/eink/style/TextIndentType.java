/*
 * Paragraph style choosing which indent applies, by one of the four INDENT_ codes; equality
 * compares the code, and any change requires relayout.
 */
package com.elnovex.eink.style;

public class TextIndentType implements ParagraphStyle{
	private int type;
	public static final int INDENT_FIRSTLINE=1;
	public static final int INDENT_HANGING=2;
	public static final int INDENT_LEFT=3;
	public static final int INDENT_RIGHT=4;
	
	/**
	 * Any int is stored unchecked; nothing rejects values outside 1 to 4.
	 */
	public TextIndentType(int type) {
		this.type=type;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextIndentType){
			TextIndentType tit=(TextIndentType) object;
			if(this.getType()==tit.getType())
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	public int getType(){
		return type;
	}
	
	@Override
	public boolean isNeedLayout() {
		return true;
	}
}
