/*
 * Builds one pull indicator, either the top header or, with fromEnd, the bottom footer, which
 * flips the arrow and uses the from_bottom labels. PullToRefreshBase drives it with four calls.
 * pullToRefresh and releaseToRefresh swap the label and arrow direction during a drag, refreshing
 * swaps the arrow for a spinner, and reset restores the idle look.
 */
package com.dorratra.androidfwk.widgets.pull.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.widgets.pull.utils.ILoadingLayout;

/**
 * 下拉（列表顶部）或上拉（列表底部）时显示的提示区：箭头、进度圈、提示文字与附加文字
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final View mInnerLayout;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final boolean mFromEnd;

	private final CharSequence mPullLabel;
	private final CharSequence mRefreshingLabel;
	private final CharSequence mReleaseLabel;

	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		mFromEnd = fromEnd;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mInnerLayout = findViewById(R.id.fl_inner);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		// The outer view is made taller than its content, so the inner part is pinned to the edge
		// that touches the list: the bottom of the header, the top of the footer. That edge is
		// what a drag exposes first.
		lp.gravity = fromEnd ? Gravity.TOP : Gravity.BOTTOM;
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage.setImageResource(R.drawable.default_ptr_flip);
		if (fromEnd) {
			mHeaderImage.setRotation(180f);
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		// reset runs last so a new indicator starts in the idle look with the spinner gone.
		reset();
	}

	/**
	 * 提示区内容的高度（拉动超过它即可松手刷新）
	 */
	public int getContentSize() {
		// This is the inner content's height, not the whole view's, and it is 0 before the first
		// layout. PullToRefreshBase compares the drag distance against it.
		return mInnerLayout.getHeight();
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		// The header arrow sits at 0 degrees while pulling and flips to 180 when release would
		// refresh; the footer uses the opposite angles because its pull goes the other way.
		mHeaderImage.setRotation(mFromEnd ? 180f : 0f);
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(mFromEnd ? 0f : 180f);
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public final void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(mFromEnd ? 180f : 0f);
		mHeaderProgress.setVisibility(View.GONE);
		// The sub text stays hidden while empty, so it shows only after setLastUpdatedLabel has
		// given it text.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
