/*
 * Opens a PenPickerView over the DLPennableView of the doc_pz_item layout, with a callback that
 * copies each chosen pen's colour and width onto the view. The test picks the brush, the fourth
 * colour and a width, closes the picker, draws a stylus line on the view and reads the line's
 * stored attributes. It then builds a second picker to see which pen it starts on.
 */
package com.elnovex.widget;

import static com.elnovex.widget.ui.DLScrawlOnlyUITest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dorratra.module.oa.R;
import com.elnovex.eink.api.DLPennableView;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.penpanel.PenPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pen picker as the annotation screen opens it over its page: the pen, colour and width chosen
 * on it reach the page, whose next line is drawn with them, and the next picker opens on that pen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PenPickerViewTest {

	@Test
	public void theChosenPenReachesTheWritingViewAndIsKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.doc_pz_item);
		final DLPennableView ink = activity.findViewById(R.id.DLTouchPennableView1);
		// Runs the work posted during setup and setContentView before the picker is created.
		ShadowLooper.idleMainLooper();

		PenPickerView picker = new PenPickerView(activity, activity.getPackageName());
		// The callback is the only link from picker to view here: every pen the picker sends
		// becomes the view's stroke colour and width.
		picker.onAdded(null, new PenPanel.Callback() {
			@Override
			public void sendPenChanged(Context context, PenPanel.Pen pen) {
				ink.setStrokeColor(pen.getPenColor());
				ink.setStrokeWidth(pen.getPenWidth());
			}
		});
		// show attaches the picker to a parent and hide detaches it, as the getParent checks show.
		picker.show(activity, null);
		assertNotNull(picker.getParent());

		picker.findViewById(R.id.ebenap_penset_penname_brush).performClick();
		ViewGroup colours = picker.findViewById(R.id.ebenap_penset_regulate_color_panel);
		// Child 3 is the fourth swatch, whose colour is then expected both on the view and on the
		// drawn line.
		PenImageView blue = colours.getChildAt(3).findViewById(R.id.ebenap_penset_color_choose_item);
		blue.performClick();
		((SeekBar) picker.findViewById(R.id.ebenap_penset_seekbar_width)).setProgress(10);
		// the brush's seek bar starts at width 3: position 10 is width 4
		assertEquals(0xff1677d9, ink.getStrokeColor());
		// The width reaches the view during setProgress itself, since no looper idle comes before
		// this check.
		assertEquals(4f, ink.getStrokeWidth(), 0.001f);
		picker.hide(activity);
		assertNull(picker.getParent());

		ink.onTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 50, 100));
		ink.onTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 150, 100));
		ink.onTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 250, 100));
		// The first StrokesNode in the view's ink data is the line just drawn from x 50 to x 250.
		StrokesNode line = (StrokesNode) ink.getInkData().select(StrokesNode.class).nodeAt(0);
		assertEquals(0xff1677d9, line.getAttribute(ForegroundColor.class).getValue());
		assertEquals(4f, line.getAttribute(StrokeWidth.class).getValue(), 0.001f);

		PenPickerView next = new PenPickerView(activity, activity.getPackageName());
		// A new picker starts with index 3 and the colour and width chosen above, so the choice is
		// kept beyond the first picker.
		assertEquals(3, next.getCurrentPenIndex());
		assertEquals(0xff1677d9, next.getCurrentPen().getPenColor());
		assertEquals(4f, next.getCurrentPen().getPenWidth(), 0.001f);
	}
}
