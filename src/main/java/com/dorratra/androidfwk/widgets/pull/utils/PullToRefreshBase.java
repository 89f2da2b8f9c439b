/*
 * Runs the pull gesture for a vertical LinearLayout holding a header indicator, a wrapper around
 * the scrollable child and a footer indicator. Negative padding keeps the indicators out of view.
 * A drag that begins while the child sits at an edge is intercepted and turned by FRICTION into a
 * scroll of this layout. That scroll moves the state from RESET to PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH, and releasing in the last state calls the listener. onRefreshComplete
 * returns to RESET, and every return is animated by SmoothScrollRunnable.
 */
package com.dorratra.androidfwk.widgets.pull.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.widgets.pull.internal.LoadingLayout;

/**
 * 下拉（或上拉）刷新的容器：包住一个可滚动的View（getRefreshableView），
 * 在其到达顶部（底部）后继续拉动时露出提示区，拉过提示区高度松手即进入刷新状态并回调OnRefreshListener，
 * 调用onRefreshComplete后复位。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与内容移动距离之比 */
	static final float FRICTION = 2.0f;
	/**
	 * Length of every animated return; at 16 ms per frame that is about 13 frames.
	 */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/**
	 * 可刷新的方向
	 */
	public enum Mode {
		/**
		 * The int values match the ptrMode attribute read in init; BOTH is the bitwise union of
		 * the two pull directions.
		 */
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

		private final int mIntValue;

		Mode(int value) {
			mIntValue = value;
		}

		static Mode mapIntToValue(int modeInt) {
			for (Mode value : values()) {
				if (modeInt == value.mIntValue) {
					return value;
				}
			}
			// An unknown attribute value falls back to PULL_FROM_START instead of failing.
			return PULL_FROM_START;
		}

		boolean permitsPullToRefresh() {
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			// MANUAL_REFRESH_ONLY shows the footer but permits no drag, so only setRefreshing can
			// reveal it.
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	/**
	 * 当前状态
	 */
	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	/**
	 * 进入刷新状态时回调
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private int mTouchSlop;
	/**
	 * mInitialMotionY is the DOWN position and stays fixed for the gesture; mLastMotionX and
	 * mLastMotionY follow the latest move, and pullEvent measures the pull as the difference.
	 */
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Direction of the current or last pull. It is never BOTH: updateUIForMode and the start of a
	 * drag always set a single direction.
	 */
	private Mode mCurrentMode;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * The one running scroll animation, stopped before a new one starts.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	private final Interpolator mScrollAnimationInterpolator = new DecelerateInterpolator();

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			// ptrMode is read before the child is created, so updateUIForMode at the end sees the
			// final mode.
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
			}
			a.recycle();
		}

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Height 0 with weight 1 lets the wrapper fill the space left by the indicators until
		// onSizeChanged fixes its height.
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The indicators are created after the wrapper so updateUIForMode can put the header at
		// index 0, above it, and the footer at the end.
		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		updateUIForMode();
	}

	/**
	 * 创建被包住的可滚动View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 被包住的View是否已滚到顶部（可开始下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 被包住的View是否已滚到底部（可开始上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 包住可滚动View的容器（空数据View也放在其中）
	 */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		// Each call returns a new forwarder that sets the same label on both header and footer.
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 结束刷新并复位
	 */
	public final void onRefreshComplete() {
		// Does nothing unless refreshing, so calling it during a drag does not end the drag.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * 由代码进入刷新状态（显示提示区并回调）
	 */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		// Ignored while a refresh runs; otherwise enters MANUAL_REFRESHING, which calls the
		// listener just like a pulled refresh.
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	private void updateUIForMode() {
		// Each indicator is removed before it may be re-added, so repeated mode changes never add
		// it twice.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			super.addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		refreshLoadingViewsSize();
		// BOTH starts as PULL_FROM_START; onInterceptTouchEvent switches it for each drag.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	private int getMaximumPullScroll() {
		// Half the container height, rounded: 801 px gives 401. It is 0 before the first layout.
		return Math.round(getHeight() / FRICTION);
	}

	/**
	 * 提示区高度为最大拉动距离，并用负的内边距把它们藏在可见区域外
	 */
	private void refreshLoadingViewsSize() {
		// Each shown indicator is 1.2 times the maximum pull and is hidden by an equal negative
		// padding. For a height of 800 the maximum is 400, the indicators are 480 px and the
		// padding is -480, so even a full pull never exposes an indicator's far edge.
		int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
		int pTop = 0;
		int pBottom = 0;
		if (mMode.showHeaderLoadingLayout()) {
			setLoadingLayoutHeight(mHeaderLayout, maximumPullScroll);
			pTop = -maximumPullScroll;
		}
		if (mMode.showFooterLoadingLayout()) {
			setLoadingLayoutHeight(mFooterLayout, maximumPullScroll);
			pBottom = -maximumPullScroll;
		}
		setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
	}

	private static void setLoadingLayoutHeight(View layout, int height) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// Skipped when the view has no layout params yet or the height already matches, which
		// avoids needless layout passes.
		if (lp != null && lp.height != height) {
			lp.height = height;
			layout.requestLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		// 可滚动View的高度固定为本容器高度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		// Weight is cleared so the fixed height is used; otherwise LinearLayout would share space
		// with the indicators and shrink the list.
		if (lp.height != h) {
			lp.height = h;
			lp.weight = 0;
			mRefreshableViewWrapper.requestLayout();
		}
		// Posted so the changed heights are laid out in a fresh pass after the current one.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			// DISABLED and MANUAL_REFRESH_ONLY land here and are never ready.
			default:
				return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// UP or CANCEL always ends a drag here and leaves the event to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every later event is intercepted, so the child stops scrolling and
		// onTouchEvent gets the rest.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// While refreshing, every move is taken, so the list cannot scroll under the
				// indicator.
				if (isRefreshing()) {
					return true;
				}
				if (isReadyForPull()) {
					float y = event.getY(), x = event.getX();
					float diff = y - mLastMotionY;
					float oppositeDiff = x - mLastMotionX;
					float absDiff = Math.abs(diff);
					// A drag starts only past the touch slop and only when mostly vertical. With a
					// slop of 16, a move of 20 down and 5 across starts one; 20 down and 25 across
					// does not.
					if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
						// A positive diff means the finger moved down, a pull from the start. The
						// mode and edge are checked again because BOTH allows either direction.
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							// mInitialMotionY is left alone, so the slop distance already counts
							// toward the pull.
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
			default:
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		if (isRefreshing()) {
			return true;
		}
		// A DOWN that touches a screen edge is left to other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// Claiming DOWN when ready sends the later events of the gesture here even if no
				// child handled it.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Without a listener, release never refreshes and always resets.
					if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
						setState(State.REFRESHING, true);
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 按拉动距离移动内容并切换“下拉刷新/松开刷新”状态
	 */
	private void pullEvent() {
		int newScrollValue;
		int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// A pull from the end counts only upward movement and gives a positive scroll;
			// FRICTION makes the content move half as far as the finger.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			// A pull from the start counts only downward movement: initial 100 and last 400 give
			// min(-300, 0) / 2 = -150.
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0 && !isRefreshing()) {
			// The state steps between PULL_TO_REFRESH and RELEASE_TO_REFRESH by comparing against
			// the content height. With a height of 120, a scroll of -150 turns PULL_TO_REFRESH
			// into RELEASE_TO_REFRESH, and coming back to 120 or less returns it.
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	protected final void setHeaderScroll(int value) {
		int maximumPullScroll = getMaximumPullScroll();
		// Clamped to plus or minus the maximum pull: with a maximum of 400, -500 becomes -400. A
		// negative scroll reveals the header, a positive one the footer.
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		scrollTo(0, value);
	}

	private void setState(State state) {
		setState(state, true);
	}

	private void setState(State state, boolean doScroll) {
		// mState is set before any callback runs, so isRefreshing is already true inside
		// onRefresh.
		mState = state;
		switch (state) {
			case RESET:
				// RESET clears both indicators whatever the direction and animates back to 0.
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				(mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				(mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				onRefreshing(doScroll);
				break;
		}
	}

	private void onRefreshing(boolean doScroll) {
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.refreshing();
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.refreshing();
		}
		if (doScroll) {
			// Scrolls exactly the indicator's content height into view: positive for the footer,
			// negative for the header. MANUAL_REFRESH_ONLY uses the footer, the only indicator it
			// shows.
			if (mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY) {
				smoothScrollTo(mFooterLayout.getContentSize());
			} else {
				smoothScrollTo(-mHeaderLayout.getContentSize());
			}
		}
		if (mOnRefreshListener != null) {
			// The listener runs synchronously; calling onRefreshComplete from it resets at once.
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void smoothScrollTo(int scrollValue) {
		if (mCurrentSmoothScrollRunnable != null) {
			// The running animation is stopped first so two never fight over the scroll; none is
			// posted when already at the target.
			mCurrentSmoothScrollRunnable.stop();
		}
		int oldScrollValue = getScrollY();
		if (oldScrollValue != scrollValue) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, scrollValue);
			post(mCurrentSmoothScrollRunnable);
		}
	}

	/**
	 * 把内容在SMOOTH_SCROLL_DURATION_MS内滚到目标位置
	 */
	private final class SmoothScrollRunnable implements Runnable {
		private final int mScrollToY;
		private final int mScrollFromY;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;

		SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			// The start time is taken on the first frame, not at creation, so a delay before the
			// first post does not shorten the animation.
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			}
			long elapsed = System.currentTimeMillis() - mStartTime;
			float fraction = Math.min(1f, elapsed / (float) SMOOTH_SCROLL_DURATION_MS);
			// Example from -150 to 0 after 100 ms: fraction 0.5, and DecelerateInterpolator gives
			// 1 - 0.5 * 0.5 = 0.75. So currentY = -150 - round(-112.5) = -150 + 112 = -38.
			int currentY = mScrollFromY
					- Math.round((mScrollFromY - mScrollToY) * mScrollAnimationInterpolator.getInterpolation(fraction));
			setHeaderScroll(currentY);
			// At fraction 1 the interpolation is exactly 1, so currentY equals the target and the
			// 16 ms repost loop ends.
			if (mContinueRunning && currentY != mScrollToY) {
				postDelayed(this, 16);
			}
		}

		void stop() {
			mContinueRunning = false;
			// Clears the flag and any queued frame, so a frame already running does not post
			// another.
			removeCallbacks(this);
		}
	}
}
