/*
 * Turns a leftward, mostly horizontal swipe on a list row into a small popup holding one delete
 * button, placed near the row's right edge. Touch handling carries state from press to release:
 * the down handler records the start point and the row under it, and the move handler marks a
 * swipe once horizontal travel passes the touch slop while vertical travel stays within it. The up
 * handler then shows the popup if the finger ended left of where it started. Tapping the button
 * dismisses the popup and reports the recorded position to the registered callback.
 */
package com.dorratra.androidfwk.widgets.swipe.listview.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorratra.androidfwk.R;

/**
 * 
 * @Description 左滑删除pop项目
 * @note <pre>
 *    左滑时只显示删除按钮的pop
 * </pre>
 */
public class DLSwipeListViewDeletePopup extends ListView {

	/**
	 * A value of -1 means the default gap of 10 pixels (2 * 5) from the row's right edge is used.
	 */
	private int popupLeftXOff = -1;

	public int getPopupLeftXOff() {
		return popupLeftXOff;
	}

	/**
	 * 
	 * @Description 按钮距item右侧的偏移；为-1时使用默认偏移
	 * 
	 * @param popupLeftXOff
	 */
	public void setPopupLeftXOff(int popupLeftXOff) {
		this.popupLeftXOff = popupLeftXOff;
	}

	// Cached ViewConfiguration and system-wide constant values
	private int mSlop;

	private float mDownX;
	private float mDownY;

	// Transient properties
	private int mDownPosition;
	private View mDownView;
	/**
	 * Set during a move and cleared on release; the up handler only shows the popup while this is
	 * true.
	 */
	private boolean mSwiping;

	private VelocityTracker mVelocityTracker;
	private Context mContext;
	private LayoutInflater inflater;
	private int mViewWidth;
	private PopupWindow popupWindow;
	private int mViewHeight;

	/**
	 * constructor **.
	 * 
	 * @param context
	 */
	public DLSwipeListViewDeletePopup(Context context) {
		super(context);
		initViewDatas(context);
	}

	/**
	 * constructor **.
	 * 
	 * @param context
	 * @param attrs
	 */
	public DLSwipeListViewDeletePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewDatas(context);
	}

	/**
	 * constructor **.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public DLSwipeListViewDeletePopup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViewDatas(context);
	}

	/**
	 * @Description 初始化viewhelper**.
	 * @param context
	 */
	private void initViewDatas(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		ViewConfiguration vc = ViewConfiguration.get(context);

		mSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		// Down and up events still reach ListView's own handling after the helpers run, while a
		// move returns whatever the move handler decides.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			handleActionDown(motionEvent);
		}
			break;
		case MotionEvent.ACTION_UP: {
			handleActionUp(motionEvent);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			return handleActionMove(motionEvent);
		}
		}
		return super.onTouchEvent(motionEvent);

	}

	/**
	 * @Description 处理按下事件**.
	 * @param motionEvent
	 *            事件
	 */
	private void handleActionDown(MotionEvent motionEvent) {
		mDownX = motionEvent.getX();
		mDownY = motionEvent.getY();

		// Converts the touch point to an adapter position, and the child lookup below subtracts
		// the first visible position because getChildAt only indexes rows on screen.
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);

		// An early return clears mDownView so that no row from the previous press is swiped.
		if (mDownPosition == ListView.INVALID_POSITION) {
			// ListView没有操作的item
			mDownView = null;
			return;
		}

		// 获取操作的item
		mDownView = getChildAt(mDownPosition - getFirstVisiblePosition());
		if (mDownView != null) {
			mViewWidth = mDownView.getWidth();
			mViewHeight = mDownView.getHeight();
		}

		// 注册动作处理
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(motionEvent);
	}

	/**
	 * @Description 抬起事件**.
	 * @param motionEvent
	 *            事件
	 */
	private void handleActionUp(MotionEvent motionEvent) {

		if (mVelocityTracker == null || mDownView == null || !mSwiping) {
			// 没有操作的项目或者追踪没有注册
			return;
		}
		// The finger must end left of the start point, and horizontal travel must exceed vertical
		// travel; for example, dx = -80 and dy = 20 shows the popup.
		if (motionEvent.getX() < mDownX) {

			if (Math.abs(motionEvent.getX() - mDownX) > Math.abs(motionEvent
					.getY() - mDownY)) {
				// 移动的方向偏左且以水平为主
				showDeletePopup();
			}
		}
		mSwiping = false;

	}

	private void showDeletePopup() {
		View popupView = inflater.inflate(
				R.layout.common_swipe_listview_delete_popupwindow, null);
		Button deleteBtn = (Button) popupView
				.findViewById(R.id.popupwindow_btn);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read when the button is clicked, so it is the one recorded by
				// the latest press.
				popupWindow.dismiss();
				if (onDeleteCallback != null) {
					onDeleteCallback.onDelete(DLSwipeListViewDeletePopup.this,
							mDownPosition);
				}
			}
		});

		// Measuring with UNSPECIFIED gives the popup's natural size, which the offsets below need
		// before it is shown.
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int popupHeight = popupView.getMeasuredHeight();
		int popupWidth = popupView.getMeasuredWidth();
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow
				.setAnimationStyle(R.style.DLSwipeListViewDeleteButtonAnimationPreview);

		// 显示结果
		if (getPopupLeftXOff() != -1) {
			// showAsDropDown anchors at the row's bottom-left, so the negative y offset lifts the
			// popup to centre it; a row of 120 and popup of 60 give -(120 - 30) = -90, putting its
			// top 30 below the row's top.
			popupWindow.showAsDropDown(mDownView, mViewWidth - popupWidth
					- getPopupLeftXOff(), -(mViewHeight-(mViewHeight - popupHeight) / 2));
		} else {
			// For example, a row width of 720 and a popup width of 160 give an x offset of 720 -
			// 160 - 10 = 550.
			popupWindow.showAsDropDown(mDownView, mViewWidth - popupWidth - 2
					* 5, -(mViewHeight-(mViewHeight - popupHeight) / 2));
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	/**
	 * @Description 移动事件**.
	 * @param motionEvent
	 *            事件
	 * @return 返回
	 */
	private boolean handleActionMove(MotionEvent motionEvent) {
		if (mVelocityTracker == null || mDownView == null) {
			// 没有操作的项目或者追踪没有注册
			return super.onTouchEvent(motionEvent);
		}
		float deltaX = motionEvent.getX() - mDownX;
		float deltaY = motionEvent.getY() - mDownY;
		// The swipe starts only if horizontal travel passes the slop while vertical travel stays
		// inside it, so vertical scrolling is left alone.
		if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) {
			// 移动动作dector滑动开始
			mSwiping = true;
			MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
			// 取消点击事件

			if (Build.VERSION.SDK_INT > 8) {
				// The pointer index is kept in the cancel action on versions where getActionIndex
				// is available.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			} else {
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			}
			// The cancel event goes through the switch to ListView's handler, which drops the
			// row's pending press or click.
			onTouchEvent(cancelEvent);
		}
		// Once swiping, moves are consumed and not passed on, so the list does not scroll during
		// the gesture.
		if (mSwiping) {
			return true;
		}
		return super.onTouchEvent(motionEvent);
	}

	private OnDeleteCallback onDeleteCallback;

	public interface OnDeleteCallback {
		public abstract void onDelete(AdapterView<?> listView,
				int currentItemIndex);
	}

	/**
	 * Holds a single callback; setting another replaces it, and with null the delete button only
	 * dismisses the popup.
	 */
	public void setOnItemDeleteCallback(
			OnDeleteCallback pPopupShowCallback) {
		this.onDeleteCallback = pPopupShowCallback;
	}

}
