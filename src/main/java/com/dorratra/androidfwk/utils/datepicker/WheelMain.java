/*
 * Binds NumberPicker wheels found in the given view to a year, month and day, plus hour and minute
 * when time selection is on. initDateTimePicker must run before any getter, because it looks up
 * the wheels and sets their ranges. A shared listener on the year and month wheels rebuilds the
 * day range, so the day wheel always holds a valid day of the month. getTime reads the wheels back
 * into an unpadded text.
 */
package com.dorratra.androidfwk.utils.datepicker;

import android.view.View;
import android.widget.NumberPicker;

import com.dorratra.androidfwk.R;

import java.util.Calendar;

/**
 * 日期（可带时间）滚轮：布局 common_timepicker 中 id 为 year、month、day（及 hour、min）的滚轮。
 * getTime() 返回 "年-月-日"（月、日不补零；日滚轮隐藏时只到月），带时间时后接 " 时:分"。
 */
public class WheelMain {

	public static final int START_YEAR = 1900;
	public static final int END_YEAR = 2100;

	/** 屏幕高度，调用者在初始化前设置 */
	public int screenHeight;

	private final View view;
	private final boolean hasSelectTime;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	private NumberPicker wv_hours;
	private NumberPicker wv_mins;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * month从0开始（同Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);

		setRange(wv_year, START_YEAR, END_YEAR, year);
		// The wheel shows the month as 1 to 12, while the argument is Calendar-style 0 to 11. In a
		// leap year, argument 1 gives wheel value 2 with 29 days, so an initial day of 30 is
		// clamped to 29.
		setRange(wv_month, 1, 12, month + 1);
		setRange(wv_day, 1, daysOf(year, month + 1), day);
		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Changing month 3 to 2 while day 31 is selected gives max 28 in a common year,
				// and the day moves to 28.
				int max = daysOf(wv_year.getValue(), wv_month.getValue());
				setRange(wv_day, 1, max, Math.min(wv_day.getValue(), max));
			}
		};
		wv_year.setOnValueChangedListener(dayUpdater);
		wv_month.setOnValueChangedListener(dayUpdater);

		int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
		// The hour and minute wheels are optional in the layout. When time selection is off they
		// stay in the view but are hidden.
		if (wv_hours != null) {
			setRange(wv_hours, 0, 23, hour);
			wv_hours.setVisibility(visibility);
		}
		if (wv_mins != null) {
			setRange(wv_mins, 0, 59, minute);
			wv_mins.setVisibility(visibility);
		}
	}

	private static void setRange(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Clamps the value into [min, max] before setting it, so out-of-range inputs land on the
		// nearest end.
		picker.setValue(Math.max(min, Math.min(max, value)));
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() removes the current time-of-day fields, so only the year and month chosen decide
		// the month length.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return wv_year.getValue();
	}

	/** 1-12 */
	public int getMonth() {
		return wv_month.getValue();
	}

	public int getDay() {
		return wv_day.getValue();
	}

	public String getTime() {
		StringBuilder sb = new StringBuilder();
		sb.append(getYear()).append('-').append(getMonth());
		// Whether the day wheel is shown is decided outside this class. When it is hidden, the
		// text stops at the month.
		if (wv_day.getVisibility() == View.VISIBLE) {
			sb.append('-').append(getDay());
		}
		if (hasSelectTime && wv_hours != null && wv_mins != null) {
			// Values are not zero-padded: month 3, day 5 and 9:07 give "-3-5 9:7" after the year.
			sb.append(' ').append(wv_hours.getValue()).append(':').append(wv_mins.getValue());
		}
		return sb.toString();
	}
}
