/*
 * Renders each grid cell from a DLMenuPopGridViewItemData. The cell count comes from the data's
 * stored count, and getView inflates or reuses a cell, applies the icon and background drawables,
 * sizes them from the data, and styles or hides the title. Touches on the background image become
 * OnEventPopGrid focus and click callbacks. refreshData swaps the data object and asks the grid to
 * redraw.
 */
package com.dorratra.androidfwk.widgets.menu.pop.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.R;

/**
 * 适用于GridView
 * 
 */
public class DLMenuPopGridViewAdapter extends BaseAdapter {

	// 上下文
	Context mContext;
	// 加载器
	LayoutInflater mLayoutInflater;
	// 列表内部元素
	DLMenuPopGridViewItemData mMenuItemData;

	// 单击的临时索引
	private int mClickTempIndex = -1;
	private Drawable mClickCommonSelected = null;
	
	/**
	 * Stays null until setOnEventPopGrid is called; every touch handler checks for null before
	 * calling it.
	 */
	private OnEventPopGrid mOnEventPopGrid = null;
	// ------------------------------------------------------------------------------------

	public DLMenuPopGridViewAdapter(Context pContext,
			DLMenuPopGridViewItemData pMenuItemData) {
		super();
		this.mContext = pContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		mMenuItemData = pMenuItemData;
	}

	/**
	 * 刷新数据
	 * 
	 * @param pMenuItemData
	 */
	public void refreshData(DLMenuPopGridViewItemData pMenuItemData) {
		mMenuItemData = pMenuItemData;
		// Makes the GridView call getCount and getView again with the new data.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Uses the count passed to the data, not the list sizes; positions past a shorter list
		// still render, with null drawables and empty titles.
		return mMenuItemData.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than any item data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views of a cell so a reused cell needs no new findViewById lookups.
	 */
	public class ViewHolder {
		public LinearLayout ll_Icons;
		public ImageView iv_BG;
		public ImageView iv_Icon;
		public TextView tv_Detail;

		public ViewHolder(View convertView) {
			ll_Icons = (LinearLayout) convertView
					.findViewById(R.id.menu_pop_grid_view_ll_icons);
			iv_BG = (ImageView) convertView
					.findViewById(R.id.menu_pop_grid_view_iv_bg);
			iv_Icon = (ImageView) convertView
					.findViewById(R.id.menu_pop_grid_view_im_icon);
			tv_Detail = (TextView) convertView
					.findViewById(R.id.menu_pop_grid_view_tv_title);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.menu_pop_grid_view_item_, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Read from the tag even on the inflate path; the fallback below covers a reused view that
		// has no holder tag.
		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder(convertView);
		}

		Drawable mT = mMenuItemData.getDrawableIconNormal(position);
		// A null drawable clears the previous background, so a recycled cell does not keep
		// another item's icon.
		if (mT == null) {
			holder.iv_Icon.setBackgroundResource(0);
		}
		// operationForSetupBackground ignores a null drawable, which is why the null case is
		// cleared just above.
		operationForSetupBackground(holder.iv_Icon, mT);
		ViewGroup.LayoutParams lp_icon = holder.iv_Icon.getLayoutParams();
		// Layout params take pixels, so the data's defaults give a 40 by 40 pixel icon inside a 60
		// by 60 pixel cell.
		lp_icon.height = mMenuItemData.getHeightIcon();
		lp_icon.width = mMenuItemData.getWidthIcon();
		holder.iv_Icon.setLayoutParams(lp_icon);
		
		mT = mMenuItemData.getDrawableBGNormal(position);
		operationForSetupBackground(holder.iv_BG, mT);
		ViewGroup.LayoutParams lp_item = holder.ll_Icons.getLayoutParams();
		lp_item.height = mMenuItemData.getHeightItem();
		lp_item.width = mMenuItemData.getWidthItem();
		holder.ll_Icons.setLayoutParams(lp_item);
		
		String title = mMenuItemData.getTitle(position);
		// The float overload of setTextSize reads the value in scaled pixels.
		holder.tv_Detail.setTextSize(mMenuItemData.getDetailTextSize());
		try {
			// With no title colors set, the data returns -1, which as an ARGB int is opaque white;
			// black is used only if this call throws.
			holder.tv_Detail.setTextColor(mMenuItemData.getTitleColorNormal(position));
		} catch (Exception e) {
			e.printStackTrace();
			holder.tv_Detail.setTextColor(Color.parseColor("#000000"));
		}
		// Both a null and an empty title hide the text view; only a non-empty title is shown and
		// set.
		if (title != null) {
			if (title.equals("")) {
				holder.tv_Detail.setVisibility(View.GONE);
			} else {
				holder.tv_Detail.setVisibility(View.VISIBLE);
				holder.tv_Detail.setText(title);
			}
		} else {
			holder.tv_Detail.setVisibility(View.GONE);
		}

		final View viewMain = convertView;
		// A new listener is set on every getView call, replacing the one on a reused cell, so it
		// always reports the current position.
		holder.iv_BG.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN reports focus true; UP reports a click and then focus false; CANCEL reports
				// only focus false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getOnEventPopGrid() != null) {
						getOnEventPopGrid()
								.OnItemFocus(true, viewMain, position);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (getOnEventPopGrid() != null) {
						getOnEventPopGrid().OnItemClick(viewMain, position);
						getOnEventPopGrid().OnItemFocus(false, viewMain,
								position);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (getOnEventPopGrid() != null) {
						getOnEventPopGrid().OnItemFocus(false, viewMain,
								position);
					}
				}
				// Returning false leaves the event to the view's own touch handling.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * 设置背景
	 * 
	 * @param pView
	 * @param pDrawable
	 */
	public void operationForSetupBackground(View pView, Drawable pDrawable) {
		// A null drawable leaves the view's background unchanged, and any exception while setting
		// it is swallowed.
		try {
			if (pDrawable != null) {
				// SDK versions above 16 use setBackground; older versions fall back to
				// setBackgroundDrawable.
				if (Integer.valueOf(Build.VERSION.SDK_INT) > 16) {
					pView.setBackground(pDrawable);
				} else {
					pView.setBackgroundDrawable(pDrawable);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置选择的单击元素
	 * 
	 * @param pIndex
	 */
	public void setSeclectedIndex(int pIndex) {
		mClickTempIndex = pIndex;
	}

	public void setSelectedCommonDrawable(Drawable d) {
		mClickCommonSelected = d;
	}

	/**
	 * 事件回调接口
	 */
	public interface OnEventPopGrid {
		/**
		 * 单击
		 * 
		 * @param mView
		 * @param position
		 */
		public void OnItemClick(View mView, int position);

		/**
		 * 焦点
		 * 
		 * @param isFocus
		 * @param mView
		 * @param position
		 */
		public void OnItemFocus(boolean isFocus, View mView, int position);
	}

	public OnEventPopGrid getOnEventPopGrid() {
		return mOnEventPopGrid;
	}

	public void setOnEventPopGrid(OnEventPopGrid onEventPopGrid) {
		this.mOnEventPopGrid = onEventPopGrid;
	}

}
