/*
 * Drives the flow application screens, each time waiting with SignedInServer.waitFor for loads
 * that finish off the main thread before acting on them. The first test goes from the main
 * screen's tab through the separate menu activity and back to the tab's lists. The others build
 * FlowApplyActivity directly to check the new-application page's title, the search Back button, a
 * group's View all, and rebuilding the screen from saved state.
 */
package com.dorratra.module.oa.flowapply;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.MainActivity;
import com.dorratra.androidoa.MainFragmentTest;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.flowapply.activity.FlowApplyLeftMenuActivity;
import com.dorratra.module.oa.official.SignedInServer;

import com.dorratra.module.oa.flowapply.activity.FlowApplyActivity;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flow applications tab of the main screen opens its menu of flows, and the flow
 * picked there lists the user's pending applications, in the All tab too.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowApplyTest extends SignedInTest {

	@Test
	public void flowPickedInTheMenuListsItsApplications() throws Exception {
		// the main screen's one module: flow applications ("lcyy"), a tab of its own
		DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null)
				.save(MainFragmentTest.function(1, "lcyy", "Flow applications"));
		// setup() runs create, start, resume and makes the activity visible; the menu button only
		// gets its listener once the flows have loaded, so the wait below checks
		// hasOnClickListeners before clicking.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		assertTrue("flows loaded", SignedInServer.waitFor(() -> main.findViewById(R.id.btnMenu).hasOnClickListeners()));
		main.findViewById(R.id.btnMenu).performClick();
		// The click starts the menu as its own activity, and that intent is used to build it so
		// the menu sees the extras the tab sent.
		Intent menuIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(FlowApplyLeftMenuActivity.class.getName(), menuIntent.getComponent().getClassName());

		FlowApplyLeftMenuActivity menu = Robolectric.buildActivity(FlowApplyLeftMenuActivity.class, menuIntent).setup().get();
		ExpandableListView flows = (ExpandableListView) menu.findViewById(R.id.lvList);
		// the first group's first flow (用车申请)
		flows.expandGroup(0);
		// After the group is expanded, flat position 0 is the group header and position 1 its
		// first child.
		flows.performItemClick(null, 1, 0);
		// Picking a flow finishes the menu; the applications then show in the main screen's views,
		// not in the menu.
		assertTrue(menu.isFinishing());

		// The count must exceed the header and footer views, so a list holding only the
		// pull-to-refresh header and footer does not pass as listed.
		assertTrue("applications listed", SignedInServer.waitFor(() -> {
			DLPullToRefreshListView pull = (DLPullToRefreshListView) main.findViewById(R.id.lv_notDeal);
			ListView list = pull == null ? null : pull.getRefreshableView();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}));
		// the All tab holds the user's applications, the pending one too
		main.findViewById(R.id.flow_apply_tv_allinfo).performClick();
		assertTrue("all listed", SignedInServer.waitFor(() -> {
			DLPullToRefreshListView all = (DLPullToRefreshListView) main.findViewById(R.id.lv_allinfo);
			ListView list = all == null ? null : all.getRefreshableView();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}));
		// the tab leaves the menus' event bus, as when the app closes
		controller.pause().stop().destroy();
	}

	/** A new application's page is titled with the module, as the other modules' pages are, not the app's name. */
	@Test
	public void newApplicationPageIsTitledWithTheModule() throws Exception {
		final FlowApplyActivity activity = Robolectric.buildActivity(FlowApplyActivity.class).setup().get();
		// The menu fragment in R.id.content marks the load as done; onSetupContent then sets up a
		// flow marked as applicable (isApply 1).
		assertTrue("menu loaded", SignedInServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null));
		FlowApplyMenuItem flow = new FlowApplyMenuItem();
		flow.setId("402");
		flow.setName("用车申请");
		flow.setIsApply(1);
		activity.onSetupContent(flow, flow.getId());
		// Running the pending transaction makes the add button of the fragment just set up present
		// before it is clicked.
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.flow_apply_add).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		// The started page's "title" extra must be the module's name.
		assertEquals("流程应用", web.getStringExtra("title"));
	}

	/** A search's Back shows the tab's list again (it showed the results on). */
	@Test
	public void searchBackShowsTheListAgain() throws Exception {
		final FlowApplyActivity activity = Robolectric.buildActivity(FlowApplyActivity.class).setup().get();
		assertTrue("listed", SignedInServer.waitFor(() -> activity.findViewById(R.id.lv_search_result_notdeal) != null));
		// The search button opens the search bar; the keyword is typed and the search run, and the
		// results list must hold more than one entry.
		activity.findViewById(R.id.flow_apply_btn_search).performClick();
		((EditText) activity.findViewById(R.id.flow_apply_et_search_keyword)).setText("用车");
		activity.findViewById(R.id.flow_apply_bt_search_click).performClick();
		final ListView results = (ListView) activity.findViewById(R.id.lv_search_result_notdeal);
		assertTrue("found", SignedInServer.waitFor(() -> results.getAdapter().getCount() > 1));
		activity.findViewById(R.id.btn_search_result_back_notdeal).performClick();
		// After Back the tab's list is visible again and the results layout is GONE, not just
		// hidden under it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_notDeal).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result_notdeal).getVisibility());
	}

	/** The menu's group offers View all (a look without text showed nothing to tap), and a tap lists the group's applications. */
	@Test
	public void groupsViewAllListsTheGroup() throws Exception {
		final FlowApplyActivity activity = Robolectric.buildActivity(FlowApplyActivity.class).setup().get();
		// A one-element array lets the lambda store the found view, since a lambda can only
		// capture effectively final locals.
		final ExpandableListView[] flows = new ExpandableListView[1];
		assertTrue("menu loaded", SignedInServer.waitFor(() -> (flows[0] = (ExpandableListView) activity.findViewById(R.id.lvList)) != null));
		activity.findViewById(R.id.flow_apply_btn_menu).performClick();
		// getChildCount counts the row views on screen, so above 0 means the groups have been laid
		// out.
		assertTrue("groups shown", SignedInServer.waitFor(() -> flows[0].getChildCount() > 0));
		TextView look = (TextView) flows[0].getChildAt(0).findViewById(R.id.look);
		assertEquals("View all", look.getText().toString());
		look.performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// After the tap the page title shows the group's name.
		assertEquals("行政类", ((TextView) activity.findViewById(R.id.flow_apply_tv_title)).getText().toString());
	}

	/** The screen made again from its saved state (turned) lists the applications again (it crashed). */
	@Test
	public void screenMadeAgainListsTheApplications() throws Exception {
		ActivityController<FlowApplyActivity> controller = Robolectric.buildActivity(FlowApplyActivity.class).setup();
		final FlowApplyActivity first = controller.get();
		assertTrue("menu loaded", SignedInServer.waitFor(() -> first.getSupportFragmentManager().findFragmentById(R.id.content) != null));
		// recreate() destroys the activity and builds a new one from its saved state; the waits
		// use the new instance, not the first.
		final FlowApplyActivity activity = controller.recreate().get();
		assertTrue("applications listed", SignedInServer.waitFor(() -> {
			DLPullToRefreshListView pull = (DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal);
			ListView list = pull == null ? null : pull.getRefreshableView();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}));
	}
}
