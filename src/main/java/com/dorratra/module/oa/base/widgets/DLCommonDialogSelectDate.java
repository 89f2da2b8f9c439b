package com.dorratra.module.oa.base.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorratra.androidfwk.utils.datepicker.ScreenInfo;
import com.dorratra.androidfwk.utils.datepicker.WheelMain;
import com.dorratra.module.oa.R;

import java.util.Calendar;

/**
 * The date dialog of the plan screens: year and month wheels (with the day too when made with
 * byDay), set to today from the start, so getWheelMain gives the current date before it is
 * shown. OK and Cancel go to the listener with the wheels.
 */
public class DLCommonDialogSelectDate {

	public interface OnDLCommonDialogSelectDateEventListener {
		void onPositiveButtonClick(DialogInterface dialog, int which, WheelMain wheelMain);

		void onNegativeButtonClick(DialogInterface dialog, int which, WheelMain wheelMain);
	}

	private final Activity activity;
	private final boolean byDay;
	private View timepickerview;
	private WheelMain wheelMain;
	private OnDLCommonDialogSelectDateEventListener listener;

	public DLCommonDialogSelectDate(Activity activity) {
		this(activity, false);
	}

	public DLCommonDialogSelectDate(Activity activity, boolean byDay) {
		this.activity = activity;
		this.byDay = byDay;
		Calendar today = Calendar.getInstance();
		initWheel(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	private void initWheel(int year, int month, int day) {
		timepickerview = LayoutInflater.from(activity).inflate(R.layout.common_timepicker, null);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenHeight = new ScreenInfo(activity).getHeight();
		wheelMain.initDateTimePicker(year, month, day);
		if (!byDay) {
			timepickerview.findViewById(R.id.day).setVisibility(View.GONE);
		}
	}

	public WheelMain getWheelMain() {
		return wheelMain;
	}

	public void setOnDLCommonDialogSelectDateEventListener(OnDLCommonDialogSelectDateEventListener listener) {
		this.listener = listener;
	}

	/** Shows the dialog set to today. */
	public void showDateView() {
		Calendar today = Calendar.getInstance();
		showDateView(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	/** Shows the dialog set to today, with the day wheel. */
	public void showDateViewByDay() {
		Calendar today = Calendar.getInstance();
		initWheel(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		timepickerview.findViewById(R.id.day).setVisibility(View.VISIBLE);
		show();
	}

	/**
	 * Shows the dialog set to the date; month counts from 0 as in Calendar, a day of 0 keeps the
	 * first.
	 */
	public void showDateView(int year, int month, int day) {
		initWheel(year, month, Math.max(1, day));
		show();
	}

	private void show() {
		new AlertDialog.Builder(activity).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onPositiveButtonClick(dialog, which, wheelMain);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onNegativeButtonClick(dialog, which, wheelMain);
						}
					}
				}).show();
	}
}
