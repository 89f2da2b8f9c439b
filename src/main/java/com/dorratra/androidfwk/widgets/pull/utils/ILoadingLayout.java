package com.dorratra.androidfwk.widgets.pull.utils;

/**
 * 下拉/上拉提示区的文字设置
 */
public interface ILoadingLayout {

	/**
	 * 最近刷新时间等附加文字（为空时隐藏）
	 */
	void setLastUpdatedLabel(CharSequence label);
}
