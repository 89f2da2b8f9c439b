/*
 * Font-name attribute that, when applied to an InkPaint, records the name and switches the paint's
 * typeface to the file of that name in the shared font folder; it also marks text for relayout.
 */
package com.elnovex.eink.style;

public class TextFont implements MetricAffectingAttribute{
	private String value;
	
	public TextFont(String value) {
		this.value=value;
	}
	public boolean equals(Object object){
		if(object!=null && object instanceof TextFont){
			TextFont tf=(TextFont) object;
			if(this.getValue().equals(tf.getValue()))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	public String getValue(){
		return value;
	}
	
	@Override
	public boolean updateDrawState(InkPaint paint) {
		// Returns true only when it changed the paint. getTypeface returns null when the file is
		// missing or fails to load, and that null is handed to setTypeface.
		if(paint.mFontName!=value){
			paint.mFontName = value;
			paint.setTypeface(TypefaceUtils.getTypeface(value));
			return true;
		}
		return false;
	}
	@Override
	public boolean isNeedLayout(){
		return true;
	}
}
