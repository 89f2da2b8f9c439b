package com.dorratra.androidfwk.widgets.tabbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 
 * @Description 主导航
 */
public class DLMainTabBase extends LinearLayout {
	// 绘图的大小
	public static enum TYPE_DRAWABLE_SIZE {
		/**
		 * WRAP_CONTENT uses the drawable's intrinsic size; CUSTOM uses the width and height stored
		 * on each tab.
		 */
		WRAP_CONTENT, CUSTOM
	};

	public static enum TYPE_SELECTOR {
		OTHERS, DRAWABLE_TOP_RES
	};

	/**
	 * main（主导航 或者其他）的属性 **.
	 */
	public static class MainTabInfo {
		/** The drawable top normal. */
		private Drawable drawableTopNormal = null;

		/** The drawable top selected. */
		private Drawable drawableTopSelected = null;

		/** The text color normal. */
		private String textColorNormal = "#FFFFFF";

		/** The text color selected. */
		private String textColorSelected = "#000000";

		/** The drawabletop_w. */
		private int drawabletop_w = -1;

		/** The drawabletop_h. */
		private int drawabletop_h = -1;

		/** The state list drawable. */
		private StateListDrawable stateListDrawable = null;

		/** The drawable for selected. */
		private Drawable drawableForSelected = null;

		/** The drawable for normal. */
		private Drawable drawableForNormal = null;

		/** The text size. */
		private int textSize = 15;

		/** The tab text. */
		private String tabText;

		/** The selector resid. */
		private int selectorResid;

		/**
		 * Instantiates a new main tab info. **.
		 *
		 * @param drawableTopNormal
		 *            the drawable top normal
		 * @param tabText
		 *            the tab text
		 * @param selectorResid
		 *            the selector resid
		 * @param textColorNormal
		 *            the text color normal
		 * @param textColorSelected
		 *            the text color selected
		 */
		public MainTabInfo(Drawable drawableTopNormal, String tabText,
				int selectorResid, String textColorNormal,
				String textColorSelected) {
			// This constructor sets a selector resource id and leaves stateListDrawable null.
			super();
			this.drawableTopNormal = drawableTopNormal;
			this.tabText = tabText;
			this.selectorResid = selectorResid;
			this.textColorNormal = textColorNormal;
			this.textColorSelected = textColorSelected;
		}

		/**
		 * Instantiates a new main tab info. **.
		 *
		 * @param drawableTopNormal
		 *            the drawable top normal
		 * @param tabText
		 *            the tab text
		 * @param stateListDrawable
		 *            the state list drawable
		 * @param textColorNormal
		 *            the text color normal
		 * @param textColorSelected
		 *            the text color selected
		 */
		public MainTabInfo(Drawable drawableTopNormal, String tabText,
				StateListDrawable stateListDrawable, String textColorNormal,
				String textColorSelected) {
			// This constructor sets a StateListDrawable, so selectorResid stays 0.
			super();
			this.drawableTopNormal = drawableTopNormal;
			this.tabText = tabText;
			this.textColorNormal = textColorNormal;
			this.textColorSelected = textColorSelected;
			this.stateListDrawable = stateListDrawable;
		}

		/**
		 * Instantiates a new main tab info. **.
		 *
		 * @param tabText
		 *            the tab text
		 * @param textColorNormal
		 *            the text color normal
		 * @param textColorSelected
		 *            the text color selected
		 * @param drawableTopSelected
		 *            the drawable top selected
		 * @param drawabletopNormal
		 *            the drawabletop normal
		 * @param textSize
		 *            the text size
		 */
		public MainTabInfo(String tabText, String textColorNormal,
				String textColorSelected, Drawable drawableTopSelected,
				Drawable drawabletopNormal, int textSize) {
			// This constructor takes separate normal and selected top drawables and sets no
			// selector or StateListDrawable.
			super();
			this.tabText = tabText;
			this.textColorNormal = textColorNormal;
			this.textColorSelected = textColorSelected;
			this.drawableTopSelected = drawableTopSelected;
			this.drawableTopNormal = drawabletopNormal;
			this.textSize = textSize;
		}

		/**
		 * .
		 *
		 * @return the drawable for selected
		 */
		public Drawable getDrawableForSelected() {
			return drawableForSelected;
		}

		/**
		 * Sets the drawable for selected.
		 *
		 * @param drawableForSelected
		 *            the new drawable for selected
		 */
		public void setDrawableForSelected(Drawable drawableForSelected) {
			this.drawableForSelected = drawableForSelected;
		}

		/**
		 * .
		 *
		 * @return the drawable for normal
		 */
		public Drawable getDrawableForNormal() {
			return drawableForNormal;
		}

		/**
		 * Sets the drawable for normal.
		 *
		 * @param drawableForNormal
		 *            the new drawable for normal
		 */
		public void setDrawableForNormal(Drawable drawableForNormal) {
			this.drawableForNormal = drawableForNormal;
		}

		/**
		 * .
		 *
		 * @return the state list drawable
		 */
		public StateListDrawable getStateListDrawable() {
			return stateListDrawable;
		}

		/**
		 * .
		 *
		 * @return the drawabletop_w
		 */
		public int getDrawabletop_w() {
			return drawabletop_w;
		}

		/**
		 * Sets the drawabletop_w.
		 *
		 * @param drawabletop_w
		 *            the new drawabletop_w
		 */
		public void setDrawabletop_w(int drawabletop_w) {
			this.drawabletop_w = drawabletop_w;
		}

		/**
		 * .
		 *
		 * @return the drawabletop_h
		 */
		public int getDrawabletop_h() {
			return drawabletop_h;
		}

		/**
		 * Sets the drawabletop_h.
		 *
		 * @param drawabletop_h
		 *            the new drawabletop_h
		 */
		public void setDrawabletop_h(int drawabletop_h) {
			this.drawabletop_h = drawabletop_h;
		}

		/**
		 * .
		 *
		 * @return the text size
		 */
		public int getTextSize() {
			return textSize;
		}

		/**
		 * Sets the text size.
		 *
		 * @param textSize
		 *            the new text size
		 */
		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		/**
		 * Sets the state list drawable.
		 *
		 * @param stateListDrawable
		 *            the new state list drawable
		 */
		public void setStateListDrawable(StateListDrawable stateListDrawable) {
			this.stateListDrawable = stateListDrawable;
		}

		/**
		 * .
		 *
		 * @return the drawable top normal
		 */
		public Drawable getDrawableTopNormal() {
			return drawableTopNormal;
		}

		/**
		 * Sets the drawable top normal.
		 *
		 * @param drawableTopNormal
		 *            the new drawable top normal
		 */
		public void setDrawableTopNormal(Drawable drawableTopNormal) {
			this.drawableTopNormal = drawableTopNormal;
		}

		/**
		 * .
		 *
		 * @return the drawable top selected
		 */
		public Drawable getDrawableTopSelected() {
			return drawableTopSelected;
		}

		/**
		 * Sets the drawable top selected.
		 *
		 * @param drawableTopSelected
		 *            the new drawable top selected
		 */
		public void setDrawableTopSelected(Drawable drawableTopSelected) {
			this.drawableTopSelected = drawableTopSelected;
		}

		/**
		 * .
		 *
		 * @return the tab text
		 */
		public String getTabText() {
			return tabText;
		}

		/**
		 * Sets the tab text.
		 *
		 * @param tabText
		 *            the new tab text
		 */
		public void setTabText(String tabText) {
			this.tabText = tabText;
		}

		/**
		 * .
		 *
		 * @return the selector resid
		 */
		public int getSelectorResid() {
			return selectorResid;
		}

		/**
		 * Sets the selector resid.
		 *
		 * @param selectorResid
		 *            the new selector resid
		 */
		public void setSelectorResid(int selectorResid) {
			this.selectorResid = selectorResid;
		}

		/**
		 * .
		 *
		 * @return the text color normal
		 */
		public String getTextColorNormal() {
			return textColorNormal;
		}

		/**
		 * Sets the text color normal.
		 *
		 * @param textColorNormal
		 *            the new text color normal
		 */
		public void setTextColorNormal(String textColorNormal) {
			this.textColorNormal = textColorNormal;
		}

		/**
		 * .
		 *
		 * @return the text color selected
		 */
		public String getTextColorSelected() {
			return textColorSelected;
		}

		/**
		 * Sets the text color selected.
		 *
		 * @param textColorSelected
		 *            the new text color selected
		 */
		public void setTextColorSelected(String textColorSelected) {
			this.textColorSelected = textColorSelected;
		}
	}

	/** The item info list. */
	private ArrayList<MainTabInfo> itemInfoList;

	/** The type selector. */
	protected TYPE_SELECTOR typeSelector = TYPE_SELECTOR.OTHERS;

	/** The type drawable size. */
	protected TYPE_DRAWABLE_SIZE typeDrawableSIZE = TYPE_DRAWABLE_SIZE.WRAP_CONTENT;

	/**
	 * @param context
	 *            **.
	 * @param attrs
	 * @param defStyle
	 */
	public DLMainTabBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 *            **.
	 * @param attrs
	 */
	public DLMainTabBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 *            **.
	 */
	public DLMainTabBase(Context context) {
		super(context);
	}

	/**
	 * .
	 *
	 * @return the item info list
	 */
	public ArrayList<MainTabInfo> getItemInfoList() {
		// Created lazily, so callers always get a non-null list. Adding to it does not rebuild the
		// tab views.
		if (itemInfoList == null) {
			itemInfoList = new ArrayList<MainTabInfo>();
		}
		return itemInfoList;
	}

	/**
	 * Sets the item info list.
	 *
	 * @param itemInfoList
	 *            the new item info list
	 */
	public void setItemInfoList(ArrayList<MainTabInfo> itemInfoList) {
		// Replacing the list removes every child view and rebuilds through initialViews. Passing
		// null leaves getItemInfoList to create an empty list later.
		this.itemInfoList = itemInfoList;
		// 清空子类View
		removeAllViews();
		// 初始化
		// 子类进行的操作
		initialViews();
	}

	/**
	 * .
	 *
	 * @return the type selector
	 */
	public TYPE_SELECTOR getTypeSelector() {
		return typeSelector;
	}

	/**
	 * Sets the type selector.
	 *
	 * @param typeSelector
	 *            the new type selector
	 */
	public void setTypeSelector(TYPE_SELECTOR typeSelector) {
		// Only stored; views are not rebuilt, so this should be set before setItemInfoList.
		this.typeSelector = typeSelector;
	}

	/**
	 * Initial views.
	 */
	protected void initialViews() {
		// 子类进行的操作
	}

	/**
	 * .
	 *
	 * @return the type drawable size
	 */
	public TYPE_DRAWABLE_SIZE getTypeDrawableSIZE() {
		return typeDrawableSIZE;
	}

	/**
	 * Sets the type drawable size.
	 *
	 * @param typeDrawableSIZE
	 *            the new type drawable size
	 */
	public void setTypeDrawableSIZE(TYPE_DRAWABLE_SIZE typeDrawableSIZE) {
		// Only stored; takes effect when views are next built by a subclass.
		this.typeDrawableSIZE = typeDrawableSIZE;
	}
}
