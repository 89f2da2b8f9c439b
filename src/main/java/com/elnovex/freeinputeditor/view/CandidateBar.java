/*
 * Shows a horizontally scrolling row of text candidates and turns taps on them into calls on a
 * CandidateListener. setCandidateData stores a list, redraws the row through showCandidates and
 * may pre-insert one candidate (the auto-sent one), remembering its index and length. A later tap
 * removes that pre-inserted text before passing on the tapped one. After a tap, if a
 * PinyinComponent is set and prediction is on, the row is refilled with predictions for the tapped
 * text. setCandidateListener must be called before any tap or auto-send, because the listener is
 * used without a null check.
 */
package com.elnovex.freeinputeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.FreeInputEditTextBlock;
import com.elnovex.freeinputeditor.R;
import com.elnovex.freeinputeditor.utils.PinyinComponent;
import com.elnovex.utils.latest.Log;

import java.util.ArrayList;
import java.util.List;

public class CandidateBar extends RelativeLayout {

	public interface CandidateListener {
		void selectCandidate(String candidate, boolean afterPoint);

		void updateCandidate(int drop, String candicate);

		void deleteCandidate(int deleteNum);

	}

	private CandidateListener listener;
	private LayoutInflater inflater;
	/**
	 * Becomes null when setCandidateData receives a null list, so readers check for null or rely
	 * on lastIndex being -1.
	 */
	private List<String> candidates;
	PinyinComponent pinyinService;
	private boolean predictEnabled = true;
	private boolean updateOnSelect = false;

	private LinearLayout textContainer;
	/**
	 * Set on a tap when nothing was auto-sent and no prediction row is showing; while true,
	 * setCandidateData neither auto-sends nor redraws unless mPredictSendItem is also set.
	 */
	public boolean mRecognizedSendItem = false;
	private HorizontalScrollView scrollView;
	/**
	 * Set once the row has been refilled with predictions after a tap.
	 */
	public boolean mPredictSendItem = false;
	final String tag = "candidatebar";

	private FreeInputEditText freeInputEditor;

	private FreeInputEditTextBlock freeInputEditorBlock;

	// index of the automatically sent candidate, -1 when none
	private int autoSendIndex;
	/**
	 * Character count of the auto-sent candidate, handed to the listener so that text can be taken
	 * back out.
	 */
	private int autoSendLength = 0;
	private ImageButton cancelButton;

	/**
	 * Taps on views that are not Buttons are ignored.
	 */
	private final OnClickListener candidateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				Button view = (Button) v;

				if (-1 == autoSendIndex && !mPredictSendItem) {
					mRecognizedSendItem = true;
				}
				String candidate = view.getText().toString();
				// Example: "ni" was auto-sent (length 2) and "你" is tapped; updateCandidate(2,
				// "你") runs only when updateOnSelect is set, then deleteCandidate(2) runs, the
				// record is cleared, and selectCandidate("你", true) follows.
				if (-1 != autoSendIndex) {
					if (updateOnSelect) {
						listener.updateCandidate(autoSendLength, candidate);
					}

					autoSendIndex = -1;
					listener.deleteCandidate(autoSendLength);
					autoSendLength = 0;
				}

				listener.selectCandidate(candidate, true);

				// Predictions are shown with selected -1, so none of them is auto-sent. With no
				// service, prediction off or a null result, the row is emptied, which also asks
				// the attached editors to hide the candidate window.
				if (pinyinService != null && predictEnabled) {
					pinyinService.resetPinyinService();
					List<String> predictCand = pinyinService
							.getCandidatesFromPredict(candidate);
					if (predictCand != null) {
						mPredictSendItem = true;
						setCandidateData(predictCand, false, -1);
					} else {
						setCandidateData(null, false);
					}
				} else {
					setCandidateData(null, false);
				}
			}
		}
	};
	/**
	 * -1 means there are no candidates and makes showCandidates draw one empty item; otherwise it
	 * ends as the index of the last drawn candidate.
	 */
	private int lastIndex = 0;
	/**
	 * Scrolls by 90% of the visible width so part of the previous page stays in view; a 1000 px
	 * bar moves 900 px.
	 */
	private final OnClickListener scrollLeftListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int width = scrollView.getWidth();
			scrollView.smoothScrollBy((int) (-width * 0.9f), 0);
		}
	};
	private final OnClickListener scrollRightListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int width = scrollView.getWidth();
			scrollView.smoothScrollBy((int) (width * 0.9f), 0);
		}
	};

	public CandidateBar(Context context) {
		super(context);
		candidates = new ArrayList<String>();
		initializeContext(context);
	}

	public CandidateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		candidates = new ArrayList<String>();
		autoSendIndex = -1;
		autoSendLength = 0;
		initializeContext(context);
	}

	/**
	 * is called by the Constructors.
	 * 
	 * @param context
	 */
	public void initializeContext(Context context) {
		// Wires the inflated layout's buttons to their listeners and starts with an empty row, so
		// it must run before any method that touches textContainer or scrollView.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.candidate_bar, null, false);
		this.addView(view);
		ImageButton b = (ImageButton) view.findViewById(R.id.candbar_btnleft);
		if (b != null) {
			b.setOnClickListener(scrollLeftListener);
		}
		b = (ImageButton) view.findViewById(R.id.candbar_btnright);
		if (b != null) {
			b.setOnClickListener(scrollRightListener);
		}
		cancelButton = (ImageButton) view.findViewById(R.id.candbar_btncancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(cancelListener);
		}
		cancelButton.setVisibility(View.INVISIBLE);
		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.candbar_scroll);

		textContainer = (LinearLayout) view.findViewById(R.id.candbar_text);
		cleanCandidate();
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initializeContext attaches it. It hides the window through the block editor, so
	 * setFreeInputEditor(FreeInputEditTextBlock) must have been called first.
	 */
	private final OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			freeInputEditorBlock.hideCandidateWindow();
		}
	};

	/**
	 * Hiding uses GONE, which frees the button's layout space, unlike the INVISIBLE state set at
	 * start; showing also applies right and bottom padding from a dimension resource.
	 */
	public void setCancelButtonVisible(final boolean visiable) {
		if (visiable) {
			int padding = (int) getContext().getResources().getDimension(
					R.dimen.candidate_cancel_padding);
			cancelButton.setImageResource(R.drawable.candidate_bar_btn_cancel);
			 cancelButton.setPadding(0, 0, padding, padding);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	public void setPinyinService(PinyinComponent service) {
		pinyinService = service;
	}

	public void setFreeInputEditor(FreeInputEditText freeinput) {
		freeInputEditor = freeinput;
	}

	/**
	 * The overload is chosen by argument type; both editors can be set, and each is told to hide
	 * the candidate window when an empty or null list arrives.
	 */
	public void setFreeInputEditor(FreeInputEditTextBlock freeinputblock) {
		freeInputEditorBlock = freeinputblock;
	}

	public int getCandidateCount() {
		return candidates != null ? candidates.size() : 0;
	}

	public int getmAutoSendItem() {
		return autoSendIndex;
	}

	public void setmAutoSendItem(int mAutoSendItem) {
		this.autoSendIndex = mAutoSendItem;
	}

	/**
	 * removes all candidates text views
	 */
	public void cleanCandidate() {
		if (candidates != null && candidates.size() > 0) {
			candidates.clear();
		}
		lastIndex = -1;
		showCandidates(lastIndex, false);
	}

	/**
	 * Rebuilds the row from scratch on every call and tests the field lastIndex, not startIndex,
	 * for the empty case. For three candidates the container gets item, split line, item, split
	 * line, item (five children) and lastIndex ends at 2.
	 */
	private void showCandidates(int startIndex, boolean clear) {

		Log.i("tjc", "showCandidateDataView");

		if (textContainer.getChildCount() > 0) {
			textContainer.removeAllViews();
		}
		TextView tempView;
		if (lastIndex == -1) {
			textContainer.addView(createCandidateView(null));
			return;
		}

		final int suggestionsSize = candidates.size();
		for (int i = startIndex; i < suggestionsSize; i++) {
			String candidate = candidates.get(i);
			if (i == suggestionsSize - 1)
				lastIndex = i;
			if (i > startIndex) {
				textContainer.addView(getImageView());
			}
			tempView = createCandidateView(candidate);
			textContainer.addView(tempView);

		}
	}

	private TextView createCandidateView(String text) {
		// Inflated against textContainer to get its layout params but not attached; the caller
		// adds it.
		TextView tempView = (TextView) inflater.inflate(
				R.layout.candidate_item, textContainer, false);
		tempView.setText(text);
		tempView.setOnClickListener(candidateClickListener);
		return tempView;
	}

	private ImageView getImageView() {
		ImageView view = (ImageView) inflater.inflate(
				R.layout.candidate_split_line, textContainer, false);
		return view;
	}

	public void setCandidateData(List<String> lstCandidate,
			boolean afterPoint, final int selected, boolean predict, boolean updateOnSelect) {
		android.util.Log.i(tag, "setCandidateData: ");
		this.predictEnabled = predict;
		this.updateOnSelect = updateOnSelect;
		// Every new list drops the previous auto-send record, even when it is a prediction list.
		autoSendIndex = -1; // reset autoSendItem
		autoSendLength = 0; // reset length
		candidates = lstCandidate;
		if (freeInputEditor != null && (null == lstCandidate || lstCandidate.size() <= 0)) {
			freeInputEditor.hideCandidateWindow();
		}
		if (freeInputEditorBlock != null && (null == lstCandidate || lstCandidate.size() <= 0)) {
			freeInputEditorBlock.hideCandidateWindow();
		}
		if (candidates != null && candidates.size() >= 1) {
			lastIndex = 0;
		} else {
			lastIndex = -1;
		}
		// Example: list ["a", "bc"], selected 1, afterPoint true: both are shown,
		// selectCandidate("bc", false) is called, and autoSendIndex 1 with autoSendLength 2 is
		// kept for the next tap.
		if (!mRecognizedSendItem) {
			showCandidates(lastIndex, false);
			if (lastIndex != -1 && selected >= 0 && selected < lstCandidate.size()) {
				String candidate = candidates.get(selected);
				if (candidate != null) {
					if (afterPoint) {
						listener.selectCandidate(candidate, false);
					}
					autoSendIndex = selected;
					autoSendLength = candidate.length();
				}
			}
		} else {
			if (mPredictSendItem) {
				showCandidates(lastIndex, false);
			}
		}
	}

	/**
	 * Defaults updateOnSelect to false.
	 */
	public void setCandidateData(List<String> lstCandidate,
			boolean afterPoint, int selected, boolean predict) {
		setCandidateData(lstCandidate, afterPoint, selected, predict, false);
	}

	/**
	 * Defaults prediction to on.
	 */
	public void setCandidateData(List<String> lstCandidate,
			boolean afterPoint, int selected) {
		setCandidateData(lstCandidate, afterPoint, selected, true);
	}

	/**
	 * Auto-sends index 0 when the list is non-empty.
	 */
	public void setCandidateData(List<String> lstCandidate,
			boolean afterPoint, boolean predict) {
		setCandidateData(lstCandidate, afterPoint, 0, predict);
	}
	
	/**
	 * Auto-sends index 0 and keeps prediction on.
	 */
	public void setCandidateData(List<String> lstCandidate, boolean afterPoint){
		setCandidateData(lstCandidate, afterPoint, 0, true);
	}
	
	public void setCandidateListener(CandidateListener listener) {
		this.listener = listener;
	}
}
