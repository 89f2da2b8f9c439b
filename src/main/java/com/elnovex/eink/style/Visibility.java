/*
 * Character style that records whether a block is visible, using VISIBILITY_VISIBLE or
 * VISIBILITY_INVISIBLE; it never changes the paint, but every instance reports that layout is
 * needed.
 */
package com.elnovex.eink.style;

/**
 * 块的显示/消失
 *
 */
public class Visibility implements CharacterStyle, UpdateAppearance{
	
	private final int value;
	
	/**
	 * The int is stored as given; nothing limits it to 0 or 1.
	 */
	public Visibility(int value) {
		this.value = value;
	}
	
	public boolean equals(Object object){
		if(object != null && object instanceof Visibility){
			Visibility v = (Visibility) object;
			if(this.getValue()==v.getValue()) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	
	public int getValue(){
		return this.value;
	}

	@Override
	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public boolean updateDrawState(InkPaint paint) {
		return false;
	}

	/**
	 * 可见
	 */
	public static final int VISIBILITY_VISIBLE = 1;

	/**
	 * 不可见
	 */
	public static final int VISIBILITY_INVISIBLE = 0;
}
