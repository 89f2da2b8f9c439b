/*
 * Holds the content of a grid menu: lists of icon and background drawables for the normal and
 * selected states, title and title color arrays, an explicit item count, and the icon, cell and
 * text sizes. The adapter reads it by position. Each per-position getter catches errors and
 * returns a fallback ("" for titles, -1 for colors, null for drawables), so a short list or a
 * missing array does not throw. The count is stored as given and never checked against the lists.
 */
package com.dorratra.androidfwk.widgets.menu.pop.grid;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DLMenuPopGridViewItemData {

	// 图片
	private ArrayList<Drawable> list_Icons_Normal = new ArrayList<Drawable>();
	/**
	 * These lists start empty and are replaced by reference in refreshData, so later changes the
	 * caller makes to a passed list show up here.
	 */
	private ArrayList<Drawable> list_Icons_Selected = new ArrayList<Drawable>();
	private ArrayList<Drawable> list_Icons_BG_Normal = new ArrayList<Drawable>();
	private ArrayList<Drawable> list_Icons_BG_Selected = new ArrayList<Drawable>();
	// 标题集合
	private String[] mTitleID;
	/** 标题颜色-普通 **/
	private int[] mTitleColorNormal;
	/** 标题颜色-焦点 **/
	private int[] mTitleColorFocus;
	// 集合内元素数
	private int mCount;

	/**
	 * Default sizes, read by the adapter as pixel layout sizes.
	 */
	private int heightIcon = 40;
	private int widthIcon = 40;
	private int heightItem = 60;
	private int widthItem = 60;
	/**
	 * Default title text size, applied to every cell's title.
	 */
	private float detailTextSize = 13F;
	
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public DLMenuPopGridViewItemData(ArrayList<Drawable> listIconsNormal,
			ArrayList<Drawable> listIconsSelected,
			ArrayList<Drawable> listIconsBGNormal,
			ArrayList<Drawable> listIconsBGSelected, String[] titles, int size) {
		super();
		// Delegates so the constructor and later refreshes store the data in the same way.
		refreshData(listIconsNormal, listIconsSelected, listIconsBGNormal,
				listIconsBGSelected, titles, size);
	}
	
	/**
	 * Constructor
	 */
	public DLMenuPopGridViewItemData(ArrayList<Drawable> listIconsNormal,
			String[] titles, int size) {
		super();
		// The selected and background lists keep their empty defaults, so their getters return
		// null at every position.
		refreshData(listIconsNormal, titles, size);
	}

	// --------------------------------------------------------------------------------------------------------------

	public void refreshData(ArrayList<Drawable> listIconsNormal,
			ArrayList<Drawable> listIconsSelected,
			ArrayList<Drawable> listIconsBGNormal,
			ArrayList<Drawable> listIconsBGSelected, String[] titles, int size) {
		list_Icons_Normal = listIconsNormal;
		list_Icons_Selected = listIconsSelected;
		list_Icons_BG_Normal = listIconsBGNormal;
		list_Icons_BG_Selected = listIconsBGSelected;
		mTitleID = titles;
		mCount = size;
	}

	/**
	 * Replaces only the normal icons, the titles and the count; previously set selected and
	 * background lists are kept.
	 */
	public void refreshData(ArrayList<Drawable> listIconsNormal, String[] titles,
			int size) {
		list_Icons_Normal = listIconsNormal;
		mTitleID = titles;
		mCount = size;
	}
	
	/**
	 * get Title
	 * 
	 * @param pPosition
	 * @return String
	 */
	public String getTitle(int pPosition) {
		// Example: with three titles, position 5 throws an index error that is caught, giving "";
		// a null array also gives "".
		try {
			if (mTitleID == null)
				return "";
			else
				return mTitleID[pPosition];
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * get title color normal
	 * 
	 * @param pPosition
	 * @return color
	 */
	public int getTitleColorNormal(int pPosition) {
		// -1 is the fallback for both a missing array and an out-of-range position; as a color it
		// is opaque white.
		try {
			if (mTitleColorNormal == null)
				return -1;
			else
				return mTitleColorNormal[pPosition];
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * get title color focus
	 * 
	 * @param pPosition
	 * @return color
	 */
	public int getTitleColorFocus(int pPosition) {
		try {
			if (mTitleColorFocus == null)
				return -1;
			else
				return mTitleColorFocus[pPosition];
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * set title color normal
	 */
	public void setTitleColorNormal(int[] pTitleColor) {
		mTitleColorNormal = pTitleColor;
	}

	/**
	 * set title color focus
	 */
	public void setTitleColorFocus(int[] pTitleColor) {
		mTitleColorFocus = pTitleColor;
	}

	/**
	 * get icon normal
	 */
	public Drawable getDrawableIconNormal(int pPosition) {
		try {
			// A null list or an out-of-range position is caught here and gives null.
			return list_Icons_Normal.get(pPosition);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * get icon selected
	 */
	public Drawable getDrawableIconSelected(int pPosition) {
		try {
			return list_Icons_Selected.get(pPosition);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * get bg normal
	 */
	public Drawable getDrawableBGNormal(int pPosition) {
		try {
			return list_Icons_BG_Normal.get(pPosition);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * get bg selected
	 */
	public Drawable getDrawableBGSelected(int pPosition) {
		try {
			return list_Icons_BG_Selected.get(pPosition);
		} catch (Exception e) {
			return null;
		}
	}

	public int getCount() {
		// This value drives the adapter's cell count even when it exceeds the list or array
		// lengths.
		return mCount;
	}

	public int getHeightIcon() {
		return heightIcon;
	}

	public void setHeightIcon(int heightIcon) {
		this.heightIcon = heightIcon;
	}

	public int getWidthIcon() {
		return widthIcon;
	}

	public void setWidthIcon(int widthIcon) {
		this.widthIcon = widthIcon;
	}

	public int getHeightItem() {
		return heightItem;
	}

	public void setHeightItem(int heightItem) {
		this.heightItem = heightItem;
	}

	public int getWidthItem() {
		return widthItem;
	}

	public void setWidthItem(int widthItem) {
		this.widthItem = widthItem;
	}

	public float getDetailTextSize() {
		return detailTextSize;
	}

	public void setDetailTextSize(float detailTextSize) {
		this.detailTextSize = detailTextSize;
	}
	
}
