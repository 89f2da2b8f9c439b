/*
 * Drives the pull-to-refresh list view with synthetic touch events inside a real Robolectric
 * activity. setUp attaches the list with a two-item adapter and a listener that records every
 * refresh call. The pull helper sends a down, a series of moves and an up gesture. The tests cover
 * four cases: a short pull, a long pull, the disabled mode with manual refresh, and moving the
 * empty view into the list's frame.
 */
package com.dorratra.androidfwk.widgets.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The lists' pull-down refresh: a pull past the header refreshes once, onRefreshComplete resets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DLPullToRefreshListViewTest {

	private DLPullToRefreshListView list;
	/**
	 * Each onRefresh call adds its view here, so the list size is the number of refreshes the
	 * listener received.
	 */
	private final List<PullToRefreshBase<ListView>> refreshed = new ArrayList<PullToRefreshBase<ListView>>();

	@Before
	public void setUp() {
		// The list needs an activity window to be laid out and to receive touch events; an
		// application context alone would not attach it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new DLPullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setOnRefreshListener(refreshed::add);
		// A fixed 480x800 size gives the list and its header real measured heights, which the pull
		// distance is compared against.
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		// Running the main looper's pending tasks finishes the layout passes before any test sends
		// touches.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends ACTION_DOWN at y=100, then ACTION_MOVE every 10 pixels from 110 up to toY, then
	 * ACTION_UP at toY; for example, pull(130) moves through y=110, 120 and 130 and ends 30 pixels
	 * below the start.
	 */
	private void pull(float toY) {
		// Every event uses the same down and event time, because the test only depends on the
		// positions.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (float y = 110; y <= toY; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullPastHeaderRefreshesAndCompleteResets() {
		// A 30-pixel pull is too short to pass the refresh threshold, so releasing it must leave
		// the state at RESET with no listener call.
		pull(130);
		assertTrue(refreshed.isEmpty());
		assertEquals(PullToRefreshBase.State.RESET, list.getState());

		// Setting the last-updated label on the loading layout proxy before the long pull checks
		// that the header can take a label change mid-use.
		list.getLoadingLayoutProxy().setLastUpdatedLabel("10:00");
		// A 600-pixel pull goes past the header, so the release must trigger one refresh and enter
		// REFRESHING.
		pull(700);
		assertEquals(1, refreshed.size());
		assertTrue(list.isRefreshing());
		assertEquals(PullToRefreshBase.State.REFRESHING, list.getState());

		// onRefreshComplete is the call that ends a refresh; without it the list would stay in
		// REFRESHING.
		list.onRefreshComplete();
		assertEquals(PullToRefreshBase.State.RESET, list.getState());
		assertFalse(list.isRefreshing());
	}

	@Test
	public void disabledModeIgnoresPullAndManualRefreshCallsListener() {
		// In DISABLED mode a pull must not reach the listener, however far it goes.
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		pull(700);
		assertTrue(refreshed.isEmpty());

		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A programmatic refresh calls the listener and enters MANUAL_REFRESHING instead of
		// REFRESHING.
		list.setRefreshing();
		assertEquals(1, refreshed.size());
		assertEquals(PullToRefreshBase.State.MANUAL_REFRESHING, list.getState());
		// Calling setRefreshing again while a refresh is running must not notify the listener a
		// second time.
		list.setRefreshing();
		assertEquals(1, refreshed.size());
	}

	@Test
	public void emptyViewMovesIntoTheListFrame() {
		TextView empty = new TextView(RuntimeEnvironment.getApplication());
		// An empty adapter makes the empty view the one the list would show.
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[0]));
		list.getRefreshableView().setEmptyView(empty);
		assertEquals(empty, list.getRefreshableView().getEmptyView());
		// After setEmptyView, the empty view must share the refreshable ListView's parent, which
		// shows it has been moved into the list's own frame.
		assertEquals(list.getRefreshableView().getParent(), empty.getParent());
	}
}
