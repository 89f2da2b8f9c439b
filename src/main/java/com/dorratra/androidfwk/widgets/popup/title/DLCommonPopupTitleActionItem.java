/*
 * Immutable menu entry; textColor goes straight to TextView.setTextColor, so it must be a color
 * value, not a resource id.
 */
package com.dorratra.androidfwk.widgets.popup.title;

/**
 * 标题弹出菜单的一项：文字及其颜色
 */
public class DLCommonPopupTitleActionItem {

	private final CharSequence title;
	private final int textColor;

	public DLCommonPopupTitleActionItem(CharSequence title, int textColor) {
		this.title = title;
		this.textColor = textColor;
	}

	public CharSequence getTitle() {
		return title;
	}

	public int getTextColor() {
		return textColor;
	}
}
