package com.dorratra.module.oa.base.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.datepicker.ScreenInfo;
import com.dorratra.androidfwk.utils.datepicker.WheelMain;
import com.dorratra.module.oa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and time on wheels and writes it into a text view ("yyyy-MM-dd HH:mm"), after
 * verify has accepted it; subclasses put their rule in verify.
 */
public class DateTimePickerDialog {

	/** With dateTimePicKDialog: pick the date and the time. */
	public static final int TYPE_DATE_TIME = 0;
	/** With dateTimePicKDialog: pick the date only. */
	public static final int TYPE_DATE = 1;

	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_DATE = "yyyy-MM-dd";

	private final Context context;

	public DateTimePickerDialog(Context context) {
		this.context = context;
	}

	/**
	 * Shows the wheels set to the time in textView (now when it holds none); on OK a time that
	 * verify accepts is written into textView.
	 */
	public AlertDialog dateTimePicKDialog(final TextView textView, final int type) {
		final boolean withTime = type == TYPE_DATE_TIME;
		final SimpleDateFormat format = new SimpleDateFormat(withTime ? FORMAT_DATE_TIME : FORMAT_DATE, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		CharSequence current = textView.getText();
		if (current != null && current.length() > 0) {
			try {
				calendar.setTime(format.parse(current.toString()));
			} catch (ParseException e) {
				// not a time yet: start from now
			}
		}
		View timepickerview = LayoutInflater.from(context).inflate(R.layout.common_timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, withTime);
		wheelMain.screenHeight = new ScreenInfo(context).getHeight();
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		return new AlertDialog.Builder(context).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Date date = toDate(wheelMain, withTime);
						if (verify(date)) {
							textView.setText(format.format(date));
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	static Date toDate(WheelMain wheelMain, boolean withTime) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wheelMain.getYear(), wheelMain.getMonth() - 1, wheelMain.getDay());
		if (withTime) {
			String[] hm = wheelMain.getTime().split(" ")[1].split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		}
		return c.getTime();
	}

	/**
	 * Whether the picked time may be taken; any by default.
	 */
	protected boolean verify(Date date) {
		return true;
	}
}
