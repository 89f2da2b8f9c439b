/*
 * Provides a popup window that shows a grid menu. Construction inflates a layout holding a
 * GridView, binds the grid to an adapter built from the item data, and sets the content view and
 * the outside-touch and focus flags. One constructor wraps the content size and the other applies
 * the given height and width. refreshData and setOnOnEventPopGrid forward to the adapter.
 * showRight and showRightOffsetY place the popup from the anchor's on-screen position.
 */
package com.dorratra.androidfwk.widgets.menu.pop.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dorratra.androidfwk.R;

public class DLMenuPopGrid extends PopupWindow {

	private View mMenuView;
	private GridView mMenuGrid;
	private DLMenuPopGridViewAdapter mPopGridViewAdapter;
	private DLMenuPopGridViewItemData mPopGridViewItemData;

	/**
	 * Reused by both show methods on every call; mLocation receives the anchor's screen x and y
	 * from getLocationOnScreen.
	 */
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];

	/**
	 * Gravity value 0 passed to showAtLocation, so the x and y given there are used as plain
	 * screen offsets.
	 */
	private int popupGravityNone = 0;

	private Context mContext;

	/**
	 * Set only by the sizing constructor; with the other constructor both stay 0 and are not read.
	 */
	private int mWidth;
	private int mHeight;

	public DLMenuPopGrid(Context context,
			DLMenuPopGridViewItemData pMenuItemData) {
		super();
		mContext = context;
		mPopGridViewItemData = pMenuItemData;
		// The item data must be stored before this call, because initialLayouts builds the adapter
		// from mPopGridViewItemData.
		initViews();
	}

	public DLMenuPopGrid(Context context,
			DLMenuPopGridViewItemData pMenuItemData, int height, int width) {
		super();
		mContext = context;
		mPopGridViewItemData = pMenuItemData;
		mWidth = width;
		mHeight = height;
		initViews(mHeight, mWidth);
	}

	private void initViews() {
		initialLayouts();
		// WRAP_CONTENT lets the inflated grid decide the popup size.
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void initViews(int height, int width) {
		initialLayouts();
		this.setHeight(height);
		this.setWidth(width);
	}

	/**
	 * 描述： 初始化可用的控件
	 */
	private void initialLayouts() {
		// 获取mMenuView
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's size comes from setWidth and setHeight rather
		// than the root's layout parameters.
		mMenuView = inflater.inflate(R.layout.menu_pop_grid_view, null);
		mMenuGrid = (GridView) mMenuView.findViewById(R.id.menu_pop_gv_main);
		mMenuGrid.setFocusable(false);

		// 配置适配器
		mPopGridViewAdapter = new DLMenuPopGridViewAdapter(mContext,
				mPopGridViewItemData);
		mMenuGrid.setAdapter(mPopGridViewAdapter);
		
		// 设置按钮监听
		mMenuGrid.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false consumes no key, so every key event goes on to the grid's
				// default handling.
				return false;
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体外部可点击
		this.setOutsideTouchable(true);
		// Focusable lets the popup window receive key input while it is shown.
		this.setFocusable(true);
	}

	/**
	 * 适配器
	 * 
	 * @return DLMenuPopGridViewAdapter
	 */
	public DLMenuPopGridViewAdapter getGridViewAdapter() {
		return mPopGridViewAdapter;
	}

	/**
	 * GridView
	 * 
	 * @return GridView
	 */
	public GridView getContentGridView() {
		return mMenuGrid;
	}

	/**
	 * Despite its name, this only dismisses the popup when it is showing; it never shows it.
	 */
	private void showOrRefresh() {
		if (this.isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * The adapter gets the new data first and redraws through notifyDataSetChanged; the local
	 * field is then kept in step.
	 */
	public void refreshData(DLMenuPopGridViewItemData pMenuItemData) {
		mPopGridViewAdapter.refreshData(pMenuItemData);
		mPopGridViewItemData = pMenuItemData;
	}

	/**
	 * 在anchor元素的右边显示
	 * 
	 * @param anchor
	 */
	public void showRight(View anchor) {
		// Example: an anchor at (100, 200) that is 50 wide and 40 high gives right 150 and bottom
		// 200 + 40 * 3 = 320, so the popup opens at (150, 320).
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0]
				+ anchor.getWidth(), mLocation[1]
				+ (anchor.getHeight() * 3));
		this.showAtLocation(anchor, popupGravityNone, mRect.right, mRect.bottom);
	}

	/**
	 * 在anchor元素的右边显示
	 * 
	 * @param anchor
	 * @param offsetY
	 */
	public void showRightOffsetY(View anchor, int offsetY) {
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0]
				+ anchor.getWidth(), mLocation[1] + anchor.getHeight());
		// The x position is the anchor's right edge, but offsetY is used as an absolute y, not as
		// an offset from the anchor; the rect's bottom is not used here.
		this.showAtLocation(anchor, popupGravityNone, mRect.right, offsetY);
	}

	/**
	 * setOnOnEventPopGrid
	 * 
	 * @param onEventPopGrid
	 */
	public void setOnOnEventPopGrid(DLMenuPopGridViewAdapter.OnEventPopGrid onEventPopGrid) {
		// The adapter always exists after construction, so this can be called at any time before
		// or after showing.
		this.mPopGridViewAdapter.setOnEventPopGrid(onEventPopGrid);
	}

}
