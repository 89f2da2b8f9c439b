/*
 * An edit text that passes handwriting candidate updates to an optional listener, adding the
 * current cursor position; its other overrides only call the superclass. A caller sets the
 * listener through the setter, and each updateCandidate call then yields one selectAnalyzerText
 * call with the ink position, cursor and text.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnovex.freeinputeditor.FreeInputEditText;

public class NoteFreeInputEditText extends FreeInputEditText {

	/**
	 * Null until the setter is called; while null, candidate updates are dropped.
	 */
	private OnSelectAnalyzerTextCandidateListener onSelectAnalyzerTextCandidateListener;

	public NoteFreeInputEditText(Context context, AttributeSet attrs,
                                 int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteFreeInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteFreeInputEditText(Context context) {
		super(context);
	}

	public void setOnSelectAnalyzerTextCandidateListener(
			OnSelectAnalyzerTextCandidateListener onSelectAnalyzerTextCandidateListener) {
		this.onSelectAnalyzerTextCandidateListener = onSelectAnalyzerTextCandidateListener;
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public void onScrollChanged(int horiz, int vert) {
		super.onScrollChanged(horiz, vert);
	}

	/**
	 * 更新文本候选
	 * 
	 * @param pos
	 *            手迹移动的位置
	 * @param text
	 *            手迹移动的文本
	 * 
	 * */
	@Override
	public void updateCandidate(int pos, String text) {
		if (null != onSelectAnalyzerTextCandidateListener) {
			// The cursor position is read at the moment of the update, not when the listener was
			// set.
			onSelectAnalyzerTextCandidateListener.selectAnalyzerText(pos, getCursorPositon(), text);
		}
	}

	@Override
	public void selectCandidate(String text, boolean isPinyin) {
		super.selectCandidate(text, isPinyin);
	}
	
	@Override
	public void deleteCandidate(int index) {
		super.deleteCandidate(index);
	}

	/**
	 * Implemented by the caller to receive the text and positions.
	 */
	public interface OnSelectAnalyzerTextCandidateListener {

		/**
		 * 选择某个文本候选进行使用
		 * 
		 * @param pos
		 *            手迹移动的位置
		 * @param cursort
		 *            自由输入编辑框时光标的位置
		 * @param text
		 *            手迹移动的文本
		 * 
		 * */
		public void selectAnalyzerText(int pos, int cursort, String text);
	}
}
