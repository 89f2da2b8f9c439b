/*
 * Shows handwriting recognition candidates for the text just written before the editor cursor, and
 * swaps the chosen candidate in. setCandidateData works out the range covered by the first
 * candidate, ending at the cursor, and hands it to the base view. When that text is longer than 13
 * characters it instead dismisses a free-input view's candidate popup. A candidate click undoes
 * the last edit and inserts the chosen words at the range start.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.text.Editable;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnotePosition;
import com.elnovex.enote.draft.widget.AbsCandidateView;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

public class InputCandidateView extends AbsCandidateView {
	
	private HandInputView mHandInputView = null;
	
	public InputCandidateView(Context context,EnoteEditor editor) {
		super(context);
		setEditor(editor);
		setContentWidth(context.getResources().getDimensionPixelSize(R.dimen.input_candidate_content_width));
	}
	
	/**
	 * The first candidate stands for the text already in the paragraph, and its length sets how
	 * far back from the cursor the range begins. A missing editor or null or empty candidates
	 * leave the view unchanged.
	 */
	public void setCandidateData(HandInputView handInputView,List<String> candidates,Strokes[][] component,boolean isExist){
		mHandInputView = handInputView;
		if(mEditor != null && candidates!=null && candidates.size()!=0){
			super.setButtonEnable(isExist);
			String existStr = candidates.get(0);
			int index = mEditor.getParagraphIndex(mEditor.getEditorCursor().getFocusParagraph());
			// 获取结束位置
			int offsetInPara = mEditor.getEditorCursor().getFocusParagraphOffset();
			// 获取开始位置
			int existStrLength = existStr.length();
			offsetInPara = offsetInPara - existStrLength;
			// Clamped at zero: with the cursor at offset 2 and a 5-character first candidate, the
			// range starts at 0 rather than -3.
			offsetInPara = offsetInPara>=0 ? offsetInPara:0;
			
			EnotePosition begin = new EnotePosition(index, offsetInPara);
			EnotePosition end = new EnotePosition(index,mEditor.getEditorCursor().getFocusParagraphOffset());
			
			
			// 第13个字符之后，窗口不显示
			if(existStrLength <= 13){
				super.setCandidateData(candidates,component, begin, end);
			}else{
				if(mHandInputView!=null && mHandInputView instanceof FreeInputView){
					FreeInputView freeInputView = (FreeInputView) mHandInputView;
					freeInputView.getCandidateWindow().dismiss();
				}
			}
		}
	}


	@Override
	protected void onCandidateButtonClick(EnotePosition begin, EnotePosition end, Editable words) {
		// 撤销原输入，再在开始位置插入所选候选字
		mEditor.undo();
		// begin is passed as both ends, so nothing is replaced here; the earlier text is removed
		// by the undo call above.
		mEditor.doReplace(begin, begin, new Editable[] { words });
		
		// 关闭候选窗口
		if(mHandInputView!=null && mHandInputView instanceof FreeInputView){
			FreeInputView freeInputView = (FreeInputView) mHandInputView;
			freeInputView.getCandidateWindow().dismiss();
		}
		
		this.clearCandidateData();
	}
	
}
