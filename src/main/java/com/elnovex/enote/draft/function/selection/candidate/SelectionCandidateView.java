/*
 * Offers replacement candidates for a short handwritten selection in an enote editor. refreshView
 * stores the selection and accepts it only if it lies in one paragraph and spans one to three
 * offsets. It shows the selected text with its strokes as the first candidate, disables the
 * buttons and starts a background thread. That thread lays the strokes out left to right and
 * submits them to a static RemoteRecognizer shared by all instances. RecognizeCallback turns the
 * results into candidates and enables the buttons, and a button click replaces the selected range
 * with the chosen text.
 */
package com.elnovex.enote.draft.function.selection.candidate;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnotePosition;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.util.CandidateUtils;
import com.elnovex.enote.draft.util.EnoteSelectionUtil;
import com.elnovex.enote.draft.util.RemoteRecognizer;
import com.elnovex.enote.draft.widget.AbsCandidateView;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SelectionCandidateView extends AbsCandidateView {
	
    private static final int MAX_ENABLE_WORD_COUNT = 3;
	
	/**
	 * Created lazily under the class lock; the recognition thread holds the same lock, so init,
	 * dispose and a recognition pass never interleave.
	 */
	private static RemoteRecognizer mRecognizer;
	
	public static synchronized void initRecognizer(Context context) {
		if (mRecognizer == null) {
			mRecognizer = new RemoteRecognizer(context);
		}
	}
	
	public static synchronized void disposeRecognizer() {
		if (mRecognizer != null) {
			mRecognizer.dispose();
			mRecognizer = null;
		}
	}
	
	/**
	 * Index 0 always holds the originally selected text; the callback replaces the list with the
	 * recognized candidates.
	 */
	private List<String> mCandidateArr;
	
	
	
	public SelectionCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRecognizer(context);
		setContentWidth(context.getResources().getDimensionPixelSize(R.dimen.selection_candidate_content_width));
		setShowHandWriting(true);
	}
	
	private EnoteSelection mSelection;
	
	public void refreshView(EnoteEditor editor,EnoteSelection selection) {
		setEditor(editor);
		mSelection = selection;
		
		// Must run after mSelection is assigned, because the check reads that field.
		if (isEnableCandidate() == false) {
			return;
		}

		Editable[] editable = mSelection.getSelectContent();
		if (editable.length == 0) {
			return;
		}
		mCandidateArr = new ArrayList<String>();
		// One row with one stroke per character; characters without handwriting get null.
		StrokeNode[][] strokeSpans = new StrokeNode[1][editable[0].length()];
		mCandidateArr.add(editable[0].toString());
		
		for (int i = 0; i < editable[0].length(); i++) {
			strokeSpans[0][i] = getStrokes(editable[0], i);
		}
		setCandidateData(mCandidateArr, strokeSpans, mSelection.getStartPosition(), mSelection.getEndPosition());
		// Buttons stay disabled until the recognizer delivers candidates.
		setButtonEnable(false);
		recognize(editable[0]);
	}
	
	public boolean isEnableCandidate() {
		
		if (mSelection == null) {
			return false;
		}
		EnotePosition startPos = mSelection.getStartPosition();
		EnotePosition endPos = mSelection.getEndPosition();
		
		//	选择不是同一个段落
		if (startPos.getIndex() != endPos.getIndex()) {
			return false;
		}
		
		// For example, start offset 2 and end offset 5 give 3, which is accepted; end offset 6
		// would give 4 and be rejected.
		int wordCount = endPos.getOffset() - startPos.getOffset();
		// 沒字
		if (wordCount == 0) {
			return false;
		} else if (wordCount > MAX_ENABLE_WORD_COUNT) {
			// 選擇太多
			return false;
		}
		
		return true;
	}
	
	public void clearRes() {
		if (mCandidateArr != null) {
			mCandidateArr.clear();
		}
		mSelection = null;
	}
	
	@Override
	protected void onCandidateButtonClick(EnotePosition sPos, EnotePosition ePos, Editable text) {
		List<Editable> editables = new ArrayList<Editable>();
		editables.add(text);
		mEditor.doReplace(sPos, ePos, editables.toArray(new Editable[0]));
		if (mEditor.getSelectionBar() != null) {
			mEditor.getSelectionBar().dismiss();
		}
	}
	
	private StrokeImpl getStrokes(Editable text, int index) {
		// 取笔迹
		WordSpan[] spans = text.getSpans(index, index + 1, WordSpan.class);
		StrokeImpl stroke = new StrokeImpl((Ink)null);
		//	非手写
		if (spans.length == 0) {
			return null;
		}
		// When several spans cover the character, the last one supplies the stroke data.
		stroke.setStrokeData(spans[spans.length - 1].getStrokeData());
		stroke.setStrokeWidth(mEditor.getStrokeWidth());
		return stroke;
	}
	
	private void recognize(Editable text) {
		RecognizeCallback callback = new RecognizeCallback();
		new Thread() {
			@Override
			public void run() {
				synchronized (SelectionCandidateView.class) {
				initRecognizer(mContext);
				mRecognizer.setEventListener(callback);
				int len = text.length();
				// The count includes non-handwritten characters; the callback subtracts the
				// placeholders to get the expected candidate length.
				callback.setWordCount(len);
				mRecognizer.clear();
				
				// 重新定位笔迹
				float offsetX = 0f;
				for (int i=0; i<len; ++i) {
					StrokeImpl stroke = getStrokes(text, i);
					if (stroke == null) {
						// Typed characters are recorded with their index so they can be inserted
						// back into each recognized candidate.
						callback.holdPlace(i, text.charAt(i));
						continue;
					}
					offsetX = formatStroke(offsetX, stroke);
					// 字间距
					offsetX += 30f;
					
					mRecognizer.addStroke(stroke.getPoints());
				}
				
				mRecognizer.submit();
				}
			}

			// Shifts every x coordinate (even indices) so the stroke's left bound lands at
			// offsetX, then returns the largest x; e.g. left bound 100, offsetX 0 gives dx -100,
			// so x 140 becomes 40.
			private float formatStroke(float offsetX, StrokeImpl stroke) {
				float bounds_x = stroke.getBounds().left;
				
				// Shift offset
				float dx = offsetX - bounds_x;
				float[] points = stroke.getPoints();
				float finish_x = 0f;
				for (int i=0; i<points.length; i+=2) {
					points[i] += dx;
					if (points[i] > finish_x) {
						finish_x = points[i];
					}
				}
				return finish_x;
			}
		}.start();
	}
	
	
	
	private class RecognizeCallback implements RemoteRecognizer.EventListener {

		private HashMap<Integer, String> mPlaceHolder = new HashMap<Integer, String>();
		
		public void holdPlace(int index, char c) {
			mPlaceHolder.put(index, String.valueOf(c));
		}
		
		private int mWordCount;
		
		public void setWordCount(int wordCount) {
			mWordCount = wordCount;
		}
		
		private void charCandidate(int recoId, String[][] words) {
			List<String> resArray = CandidateUtils.wordCompose(words[0], false);
			if (resArray.size() == 0) {
				// When every character is a placeholder, processing continues with no recognized
				// candidates, so only the original text ends up listed.
				if (mWordCount == mPlaceHolder.size()) {
					// 全部为占位符
				} else {
					// 都没有识别出候选，忽略
					return;
				}
			} else {
				// E.g. three characters with one placeholder keeps only candidates of length 2.
				int charlen = mWordCount - mPlaceHolder.size();
				for (int i=resArray.size()-1; i>=0; --i) {
					if (resArray.get(i).length() != charlen) {
						resArray.remove(i);
					}
				}
			}
			
			// Read once into a local; if clearRes has nulled the selection meanwhile, the results
			// are dropped.
			EnoteSelection selection = mSelection;
			if (selection == null) {
				return;
			}
			EnotePosition startPos = selection.getStartPosition();
			EnotePosition endPos = selection.getEndPosition();
			
			Iterator<Integer> keys = mPlaceHolder.keySet().iterator();
			List<Integer> keyorders = new LinkedList<Integer>();
			while (keys.hasNext()) {
				keyorders.add(keys.next());
			}
			// Ascending order keeps indices valid: candidate "ab" with X at 0 and Y at 2 becomes
			// "Xab", then "XaYb".
			Collections.sort(keyorders);
			
			List<String> placedArray = new ArrayList<String>(resArray.size());
			for (int i=0; i<resArray.size(); ++i) {
				StringBuilder sb = new StringBuilder(resArray.get(i));
				// 占位符数字小，靠前面插入，避免错位
				for (int j : keyorders) {
					sb.insert(j, mPlaceHolder.get(j));
				}
				placedArray.add(sb.toString());
			}
			
			//	如果是替换第一次选择
			if (mCandidateArr.size() > 0) {
				for (int i = 0; i < placedArray.size(); i++) {
					//	如果是重复候选字
					if (placedArray.get(i).equals(mCandidateArr.get(0))) {
						placedArray.remove(i);
						break;
					}
				}
				//	将第一次选择值放在第一位
				placedArray.add(0, mCandidateArr.get(0));
			}
			
			// Column count comes from the first candidate, which is the original text when one was
			// kept.
			StrokeNode[][] strokeSpans = new StrokeNode[placedArray.size()][placedArray.get(0).length()];
			//	排除多选时处理
			Editable[] editable = EnoteSelectionUtil.getEditableArr(mEditor, startPos, endPos);
			//	如果是单选，将备选字点数设置与原字点数一样
			if (editable.length == 1) {
				for (int i = 0; i < editable[0].length(); i++) {
					strokeSpans[0][i] = getStrokes(editable[0], i);
				}
				
				for (int i = 1; i < strokeSpans.length; i++) {
					int length = strokeSpans[0].length;
					for (int j = 0; j < length; j++) {
						strokeSpans[i][j] = strokeSpans[0][j];
					}
				}
				
			}
			// Enables the buttons only now that real candidates are shown.
			mCandidateArr = placedArray;
			
			setCandidateData(mCandidateArr, strokeSpans, startPos, endPos);
			setButtonEnable(true);
		}
		
		@Override
		public void onComplete(int recoId, RemoteRecognizer.Result result) {
			// Only the character candidates of the result are used.
			charCandidate(recoId, result.getCharCandidates());
		}
	}

}
