package com.elnovex.enote.draft.content;

/**
 * Callbacks around file I/O; each receives the layout being loaded or saved, so the
 * after-callbacks see its final state.
 */
public interface EnoteLayoutListener {

	/**
	 * 保存之前
	 * @param paragraphs
	 */
	void onBeforeSave(EnoteLayout paragraphs);
	/**
	 * 保存之后
	 * @param paragraphs
	 */
	void onAfterSave(EnoteLayout paragraphs);
	/**
	 * 载入之前
	 * @param paragraphs
	 */
	void onBeforeLoad(EnoteLayout paragraphs);
	/**
	 * 载入之后
	 * @param paragraphs
	 */
	void onAfterLoad(EnoteLayout paragraphs);
}
