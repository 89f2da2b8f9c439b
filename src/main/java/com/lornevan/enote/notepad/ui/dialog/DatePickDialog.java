/*
 * Shows a spinner date picker for a page and reports the chosen day through DateChangedListener
 * when the confirm view is tapped. The picker starts on the page's picked date, or on its
 * modification date when there is none. initView reads that starting date, installs a change
 * callback that sets isChanged and turns off typing into the picker fields. The confirm handler
 * dismisses and, only if the user moved the picker, passes that day at midnight to the listener.
 * upDatePosition needs the content view, so it belongs after onCreate.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {
	private DatePicker datePicker;
	private DateChangedListener dateChangedListener;
	private PageInfo pageInfo;
	/**
	 * Set by the picker's change callback and cleared in onCreate, which runs once per instance,
	 * so after a change it stays true for later shows of the same dialog.
	 */
	private boolean isChanged;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog closes on every tap, but the listener is called only when the date was
			// moved, so confirming an unchanged date reports nothing.
			dismiss();
			if (isChanged) {
				Calendar calendar = Calendar.getInstance();
				// The month stays zero-based, as both DatePicker and Calendar use it, and the
				// hour, minute and second are set to zero.
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), 0, 0, 0);
				if (dateChangedListener != null) {
					dateChangedListener.onPageDateChanged(calendar.getTime());
				}
			}
		}
	};

	public DatePickDialog(Context context, PageInfo info) {
		super(context, R.style.Theme_Date_Pick);
		this.pageInfo = info;
	}

	/**
	 * Pins the window to the bottom edge, centered horizontally, and offsets the arrow by
	 * dimension resources truncated to whole pixels. Before onCreate the arrow lookup returns
	 * null, and the cast needs the arrow's parent to be a LinearLayout.
	 */
	public void upDatePosition() {
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		window.setAttributes(wlp);
		View v = findViewById(R.id.arrow);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
		param.leftMargin = (int) getContext().getResources().getDimension(
                R.dimen.arrow_left_offset);
		param.bottomMargin = (int) getContext().getResources().getDimension(
                R.dimen.arrow_buttom_offset);
		v.setLayoutParams(param);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_dialog);
		initView();
		// Cleared after initView so nothing recorded during setup counts as a user change.
		isChanged = false;
	}

	private void initView() {
		datePicker = (DatePicker) findViewById(R.id.editor_date_picker);
		datePicker.setCalendarViewShown(false);
		// At least one of the two dates must be non-null, because Calendar.setTime throws on null.
		Date time = pageInfo.getPickDate();
		if (time == null) {
			time = pageInfo.getModifyDate();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						isChanged = true;
					}

				});
		disableInputMethod();
		findViewById(R.id.confirm_date_pick).setOnClickListener(clickListener);
	}

	private void disableInputMethod() {
		// Walks the picker's own child hierarchy: its first child holds a container whose children
		// are the NumberPicker spinners, each with an EditText as first child. A different
		// hierarchy makes these casts throw ClassCastException.
		LinearLayout weekPickerContainer = (LinearLayout) datePicker
				.getChildAt(0);
		LinearLayout pickerContainer = (LinearLayout) weekPickerContainer
				.getChildAt(0);
		final int pickerCount = pickerContainer.getChildCount();
		for (int i = 0; i < pickerCount; i++) {
			// With focus in touch mode off, a tap on a spinner's text field does not focus it for
			// typing.
			NumberPicker picker = (NumberPicker) pickerContainer.getChildAt(i);
			((EditText)picker.getChildAt(0)).setFocusableInTouchMode(false);
		}
	}
	
	/**
	 * Optional; with no listener, a confirmed change is dropped.
	 */
	public void setDateChangedListener(DateChangedListener listener) {
		dateChangedListener = listener;
	}

	public interface DateChangedListener {
		public void onPageDateChanged(Date infoDate);
	}
}
