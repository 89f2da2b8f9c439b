package com.dorratra.androidfwk.widgets.tabbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that reports toggles together with an index tag and can place a top drawable at a
 * chosen or intrinsic size.
 */
public class DLRadioButtonBase extends RadioButton {

	public interface OnToggleListener {
		public abstract void toggle(boolean value, int pTag);
	}

	/** The on toggle listener. */
	private OnToggleListener onToggleListener;

	/**
	 * .
	 *
	 * @return the on toggle listener
	 */
	public OnToggleListener getOnToggleListener() {
		return onToggleListener;
	}

	/**
	 * Sets the on toggle listener.
	 *
	 * @param onToggleListener
	 *            the new on toggle listener
	 */
	public void setOnToggleListener(OnToggleListener onToggleListener) {
		this.onToggleListener = onToggleListener;
	}

	/** The index tag. */
	private int indexTag;

	/**
	 * .
	 *
	 * @return the index tag
	 */
	public int getIndexTag() {
		return indexTag;
	}

	/**
	 * Sets the index tag.
	 *
	 * @param indexTag
	 *            the new index tag
	 */
	public void setIndexTag(int indexTag) {
		this.indexTag = indexTag;
	}

	/**
	 * @param context
	 *            **.
	 * @param attrs
	 * @param defStyle
	 */
	public DLRadioButtonBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 *            **.
	 * @param attrs
	 */
	public DLRadioButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 *            **.
	 */
	public DLRadioButtonBase(Context context) {
		super(context);
	}

	@Override
	public void toggle() {

		// The listener runs after super.toggle, so isChecked already holds the new state.
		super.toggle();
		if (getOnToggleListener() != null) {
			getOnToggleListener().toggle(isChecked(), getIndexTag());
		}
	}

	/**
	 * 
	 * @Description 用来初始化DRAWABLETOP的大小和形态
	 *
	 * @param pDrawableTop
	 *            the drawable top
	 * @param selectorResid
	 *            the selector resid
	 * @param pStateListDrawable
	 *            the state list drawable
	 * @param pWidth
	 *            the width
	 * @param pHeight
	 *            the height
	 */
	public void initializeDrawablesCustom(Drawable pDrawableTop,
			int selectorResid, StateListDrawable pStateListDrawable,
			int pWidth, int pHeight) {
		// Exceptions are printed and swallowed, including the NullPointerException for a null
		// drawable, so the background step is skipped too.
		try {
			setDrawableTopBySize(pDrawableTop, pWidth, pHeight);

			// selector, 赋予背景
			if (pStateListDrawable == null) {
				// RadioButton设置背景res
				setBackgroundResource(selectorResid);
			} else {
				// setBackground exists only from API 16, so older devices use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT > 16) {
					setBackground(pStateListDrawable);
				} else {
					setBackgroundDrawable(pStateListDrawable);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description 用来初始化DRAWABLETOP的大小和形态
	 *
	 * @param pDrawableTop
	 *            the drawable top
	 * @param selectorResid
	 *            the selector resid
	 * @param pStateListDrawable
	 *            the state list drawable
	 */
	public void initializeDrawableWrap(final Drawable pDrawableTop,
			int selectorResid, StateListDrawable pStateListDrawable) {
		try {
			// A null drawable makes setDrawableTopWrap throw; the catch then skips the background
			// as well.
			setDrawableTopWrap(pDrawableTop);
			// selector, 赋予背景
			if (pStateListDrawable == null) {
				// RadioButton设置背景res
				setBackgroundResource(selectorResid);
			} else {
				if (Build.VERSION.SDK_INT > 16) {
					setBackground(pStateListDrawable);
				} else {
					setBackgroundDrawable(pStateListDrawable);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Description 按传入的宽高设置顶部图片
	 *
	 * @param pDrawableTop
	 *            the new drawable top by size
	 *
	 * @param pWidth
	 *            the p width
	 *
	 * @param pHeight
	 *            the p height
	 *
	 * @throws Exception
	 *             the exception
	 */
	public void setDrawableTopBySize(Drawable pDrawableTop, int pWidth,
			int pHeight) throws Exception {
		// 手动设置顶部图片的宽高
		if (pDrawableTop != null) {
			// Bounds start at 1, so the drawn size is pWidth - 1 by pHeight - 1. Example: 48 gives
			// 47 px.
			pDrawableTop.setBounds(1, 1, pWidth, pHeight);
			// 设置
			setCompoundDrawables(null, pDrawableTop, null, null);
		} else {
			throw new NullPointerException("drawable is null");

		}
	}

	/**
	 * 
	 * @Description 按drawable的固有大小设置顶部图片
	 *
	 * @param pDrawableTop
	 *            the new drawable top wrap
	 */
	public void setDrawableTopWrap(Drawable pDrawableTop) {
		// Intrinsic size is -1 for drawables without one, such as colour drawables, which gives
		// empty bounds.
		pDrawableTop.setBounds(0, 0, pDrawableTop.getIntrinsicWidth(),
				pDrawableTop.getIntrinsicHeight());
		setCompoundDrawables(null, pDrawableTop, null, null);
	}
}
