/*
 * Shows a one-item paste popup floating over the caret of a target text view. show does nothing if
 * the popup is already open or text is selected; otherwise it measures the container and lets
 * updatePosition place it centred over the caret, with its bottom on the top of the caret's line.
 * Tapping paste sends the platform paste menu item to the view and closes the popup. The showing
 * flag follows the open state, which makes repeated show or dismiss calls harmless.
 */
package com.elnovex.freeinputeditor.textblockcomponent;

import android.content.Context;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.freeinputeditor.R;
import com.elnovex.widget.InkBrowser;

public class TextBlockSideKeyActionPopup implements View.OnClickListener {

	private final PopupWindow popupWindow;
	private final ViewGroup container;
	private final TextView pasteItem;
	private final Context context;
	private boolean showing;
	private final TextView targetView = null;

	public TextBlockSideKeyActionPopup(InkBrowser contentView) {
		context = contentView.getContext();
		popupWindow = new PopupWindow();
		// The sub-panel window type places the popup in the anchor view's window.
		popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The same wrap-content params are used for both the container and the paste item.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout horizontalContainer = new LinearLayout(context);
		horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
		container = horizontalContainer;
		container.setLayoutParams(lp);

		container.setBackgroundResource(R.drawable.side_key_action_popup_paste_window);

		pasteItem = (TextView) inflater.inflate(R.layout.side_key_action_popup_text, null);
		pasteItem.setLayoutParams(lp);
		container.addView(pasteItem);
		pasteItem.setText(android.R.string.paste);
		pasteItem.setTextColor(context.getResources().getColor(R.color.symbol_normal_color));
		pasteItem.setOnClickListener(this);

		popupWindow.setContentView(container);
	}

	@Override
	public void onClick(View v) {
		if (v == pasteItem) {
			// Goes through the text view's own context-menu handling with the platform paste id.
			targetView.onTextContextMenuItem(android.R.id.paste);
			dismiss();
		}
	}

	public void show() {
		if (showing) {
			return;
		}
		
		// Stays hidden while a range is selected, so the popup appears only for a plain caret.
		if (targetView.hasSelection()) {
			return;
		}

		showing = true;
		// Measuring must come first, because updatePosition reads the measured width and height;
		// the container is measured only here, at show time.
		measureContainer();
		updatePosition();
	}

	public void updatePosition() {
		if (!showing) {
			return;
		}

		// The selection end is the caret position when nothing is selected.
		int offset = targetView.getSelectionEnd();
		Layout layout = targetView.getLayout();
		int line = layout.getLineForOffset(offset);
		float y = layout.getLineTop(line) - targetView.getScrollY();
		float x = layout.getPrimaryHorizontal(offset) - targetView.getScrollX();
		int w = container.getMeasuredWidth();
		int h = container.getMeasuredHeight();

		int[] vx = new int[2];
		targetView.getLocationInWindow(vx);
		// A view at (50, 300) with padding 10, a caret x of 120, a line top of 40 and an 80 by 60
		// container gives popupX 50+10+120-40=140 and popupY 300+10+40-60=290.
		int popupX = vx[0] + targetView.getPaddingLeft() + (int) x - w / 2;
		int popupY = vx[1] + targetView.getPaddingTop() + (int) y - h;

		if (popupWindow.isShowing()) {
			popupWindow.update(popupX, popupY, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, popupX, popupY);
		}
		// A caret line scrolled above or below the view hides the content but keeps the window
		// open, so a later updatePosition can show it again.
		if (y < 0 || y > targetView.getHeight()) {
			container.setVisibility(View.INVISIBLE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss() {
		if (showing) {
			showing = false;
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return showing;
	}

	private void measureContainer() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// AT_MOST with the display size lets the wrap-content container take its natural size,
		// capped at the size of the screen.
		container.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
	}

}
