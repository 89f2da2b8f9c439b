/*
 * Builds a confirm dialog with a message, a positive button and an optional negative button. Their
 * texts and text colors come from fields filled by chained setters. onCreate inflates the layout,
 * looks up the views, applies the fields through refreshView and then wires the buttons. show()
 * runs refreshView again, so values set while the dialog was hidden reach the views. Button clicks
 * go to the OnClickBottomListener, if one is set, and never close the dialog, so the listener
 * decides when to dismiss.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;

public class CircularDialog extends Dialog {

	private TextView titleTv;
	private TextView messageTv;
	private ImageView imageIv;

	/**
	 * Read only by refreshView; null or empty falls back to a built-in default text, so setting
	 * the message to "" shows the default rather than a blank line.
	 */
	private String message;
	private String title;
	private String positive, negative;

	/**
	 * When true, refreshView hides the negative button and the divider beside it, leaving only the
	 * positive button.
	 */
	private boolean isSingle = false;

	private Button positiveBn, negativeBn;
	private int imageResId = -1;

	public OnClickBottomListener onClickBottomListener;
	/**
	 * Each holds the decimal form of a color resource id, not a color literal; null or empty
	 * selects that button's default color resource.
	 */
	private String positiveBnColor;
	private String negativeBnColor;
	private View columnLineView;

	private LinearLayout mRootView;
	private int height;
	private int width;

	public CircularDialog(Context context) {
		super(context, R.style.circularDialog);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.circular_dialog);
		// Touches outside the window are ignored, so the dialog goes away only through a dismiss
		// from code or the back key.
		setCanceledOnTouchOutside(false);
		// initView has to run first, because refreshView and initEvent both dereference the views
		// it looks up.
		initView();
		refreshView();
		initEvent();
	}

	private void initView() {
		negativeBn = (Button) findViewById(R.id.negative);
		positiveBn = (Button) findViewById(R.id.positive);
		messageTv = (TextView) findViewById(R.id.message);
		columnLineView = (View) findViewById(R.id.column_line);
		mRootView = (LinearLayout) findViewById(R.id.dialog_root);

	}

	/**
	 * Both handlers only forward the click; neither dismisses, and with no listener set a click
	 * does nothing.
	 */
	private void initEvent() {
		positiveBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onPositiveClick();
				}
			}
		});
		negativeBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onNegativeClick();
				}
			}
		});
	}

	/**
	 * Copies every field onto the views. It is called from onCreate and after each show, so the
	 * views must already have been looked up.
	 */
	private void refreshView() {

		if (!TextUtils.isEmpty(message)) {
			messageTv.setText(message);
		} else {
			messageTv.setText("确定提交？");
		}

		if (!TextUtils.isEmpty(positive)) {
			positiveBn.setText(positive);
		} else {
			positiveBn.setText("确定");
		}

		if (!TextUtils.isEmpty(negative)) {
			negativeBn.setText(negative);
		} else {
			negativeBn.setText("取消");
		}
		if (!TextUtils.isEmpty(positiveBnColor)) {
			// The string is parsed with Integer.valueOf and used as a resource id, so a value such
			// as "#FF0000" throws NumberFormatException, and a number that names no color resource
			// fails in getColor.
			positiveBn.setTextColor(getContext().getResources().getColor(
					Integer.valueOf(positiveBnColor)));
		} else {
			positiveBn.setTextColor(getContext().getResources().getColor(
					R.color.pbtn_text_color));
		}

		if (!TextUtils.isEmpty(negativeBnColor)) {
			negativeBn.setTextColor(getContext().getResources().getColor(
					Integer.valueOf(negativeBnColor)));
		} else {
			negativeBn.setTextColor(getContext().getResources().getColor(
					R.color.nbtn_text_color));
		}

		// Visibility is set in both branches because the same instance can be shown again after
		// setSingle changes.
		if (isSingle) {
			columnLineView.setVisibility(View.GONE);
			negativeBn.setVisibility(View.GONE);
		} else {
			negativeBn.setVisibility(View.VISIBLE);
			columnLineView.setVisibility(View.VISIBLE);

		}

		// The cast needs the root's parent to give it FrameLayout params; the size is then fixed
		// at 816 by 412 pixels on every refresh.
		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) mRootView
				.getLayoutParams();
		rootParams.width = 816;
		rootParams.height = 412;
	}

	/**
	 * Refreshes the view after showing so that values set before show() are applied.
	 */

	@Override
	public void show() {
		// The first call to super.show() creates the dialog and so runs onCreate, which has
		// already refreshed; later shows skip onCreate, so this call is what applies setter
		// changes made in between.
		super.show();
		refreshView();
	}

	/**
	 * Returns this so setters can be chained, for example new
	 * CircularDialog(ctx).setMessage(m).setSingle(true).show().
	 */
	public CircularDialog setOnClickBottomListener(
			OnClickBottomListener onClickBottomListener) {
		this.onClickBottomListener = onClickBottomListener;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public CircularDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public CircularDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getPositive() {
		return positive;
	}

	public CircularDialog setPositive(String positive) {
		this.positive = positive;
		return this;
	}

	public String getNegtive() {
		return negative;
	}

	public CircularDialog setNegtive(String negative) {
		this.negative = negative;
		return this;
	}

	public int getImageResId() {
		return imageResId;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public CircularDialog setSingle(boolean isSingle) {
		this.isSingle = isSingle;
		return this;
	}

	public CircularDialog setImageResId(int imageResId) {
		this.imageResId = imageResId;
		return this;
	}

	/**
	 * Callback for the two buttons; onNegativeClick can fire only while the negative button is
	 * visible, that is when isSingle is false.
	 */
	public interface OnClickBottomListener {
		/**
		 * positive button clicked
		 */
		public void onPositiveClick();

		/**
		 * negative button clicked
		 */
		public void onNegativeClick();
	}

	/**
	 * Unlike the other setters these two return nothing, so they cannot sit in a chain.
	 */
	public void setNegativeBnColor(String color) {
		this.negativeBnColor = color;
	}

	public void setPositiveBnColor(String color) {
		this.positiveBnColor = color;
	}

	public String getNegativeBnColor() {
		return this.negativeBnColor;
	}

	public String getPositiveBnColor() {
		return this.positiveBnColor;
	}

	public void setWidth(int width) {
		this.width = width;

	}

	public void setHeigth(int height) {
		this.height = height;
	}
}
