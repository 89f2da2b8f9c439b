/*
 * A fixed-width popup that shows a page's stroke analysis result and date, plus a loading
 * indicator with a message. It also shows a re-analysis control when the page changed after the
 * last analysis.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.util.Date;

public class StrokeAnalysisResultWindow extends NotePopupWindow {
	private Context context;
	public static final int WINDOW_WIDTH = 650;

	private TextView resultTextView;

	public StrokeAnalysisResultWindow(Context context, int layoutId) {
		super(context, layoutId);
		// 650 pixels, since setWidth takes pixels.
		setWidth(WINDOW_WIDTH);
		this.context = context;
		resultTextView = (TextView) findViewById(R.id.analysis_result);
	}

	public void setExportProgressVisibility(int visibility, String msg) {
		findViewById(R.id.loading_progress_root).setVisibility(visibility);
		// A null message leaves the previous text in place.
		if (msg == null) {
			return;
		}
		TextView message = (TextView) findViewById(R.id.msg);
		message.setText(msg);
	}

	public void setMsg(PageInfo pageInfo) {
		resultTextView.setText(pageInfo.getAnalysisResult());
		Date _date = pageInfo.getAnalysisDate();
		// Without an analysis date, the date and re-analysis views keep their earlier state.
		if (_date == null) {
			return;
		}
		String dateString = StringUtils.dateToString("M\u6708d\u65e5", _date);
		String dateStr = context.getString(R.string.analysis_date, dateString);
		TextView dateView = (TextView) findViewById(R.id.analysis_date);
		dateView.setText(dateStr);

		View reAnalysisView = findViewById(R.id.afresh_analysis);
		// offer a new analysis when the page changed after the last one
		if (pageInfo.getModifyDate().after(_date)) {
			reAnalysisView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the view keeps its space in the layout.
			reAnalysisView.setVisibility(View.INVISIBLE);
		}
	}
}
