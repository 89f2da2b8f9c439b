/*
 * Swaps one content child for an inflated progress view showing a message, and back again.
 * showProgress inflates progress_layout once and appends it, then hides the child at index 0;
 * hideProgress hides the progress view, reshows that child and calls the listener. Both post their
 * work, so it runs later on the UI thread in call order, and showingProgress changes only when the
 * posted task runs.
 */
package com.dorratra.androidfwk.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.exception.DLException;

/**
 * 只能放一个子view
 */
public class ProgressLinearLayout extends LinearLayout {

	private View mLayout;
	TextView TextView1;
	OnHideProgressListener mOnHideProgressListener;
	boolean showingProgress;

	public ProgressLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressLinearLayout(Context context) {
		super(context);
	}

	public void hideProgress() {
		post(new Runnable() {

			@Override
			public void run() {
				if (mLayout != null) {
					ViewParent parent = mLayout.getParent();
					if (parent == ProgressLinearLayout.this) {
						mLayout.setVisibility(View.GONE);
						// More than one child means the content child exists besides the progress
						// view.
						if (getChildCount() > 1) {
							getChildAt(0).setVisibility(View.VISIBLE);
						}
					}
				}
				if (mOnHideProgressListener != null) {
					mOnHideProgressListener.onHideProgess();
				}
				showingProgress = false;
			}
		});
	}

	public void showProgress() {
		showProgress("");
	}

	public void showProgress(final String msg) {
		post(new Runnable() {

			@Override
			public void run() {
				if (mLayout == null) {
					if (getChildCount() > 1) {
						// Checked only before the first inflation, since afterwards the progress
						// view itself is a child.
						throw new DLException(getClass() + " can host only one direct child");
					}
					mLayout = LayoutInflater.from(getContext()).inflate(R.layout.progress_layout, null);
					// -1 is MATCH_PARENT for both sides; appended last, the progress view leaves
					// the content at index 0.
					addView(mLayout, -1, -1);
				}
				TextView1 = (TextView) mLayout.findViewById(R.id.TextView1);
				TextView1.setText(msg);
				getChildAt(0).setVisibility(View.GONE);
				mLayout.setVisibility(View.VISIBLE);
				showingProgress = true;
			}
		});
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		com.dorratra.androidfwk.System.out.print(getChildCount());
	}

	public void setOnHideProgressListener(OnHideProgressListener l) {
		mOnHideProgressListener = l;
	}

	public boolean isShowingProgress() {
		return showingProgress;
	}

	public void setShowingProgress(boolean showingProgress) {
		this.showingProgress = showingProgress;
	}

	public static interface OnHideProgressListener {
		public void onHideProgess();
	}
}
