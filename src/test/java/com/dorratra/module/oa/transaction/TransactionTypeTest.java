/*
 * Drives the transactions screen against the signed-in test server and checks several things: tab
 * lists load, the type picker filters the list and titles the screen, search screens give way to
 * lists, and Load more pages correctly. Each test builds TransactionActivity and polls with
 * SignedInServer.waitFor, because answers arrive asynchronously. Extra rows are added straight to
 * the server store's works table before the screen is built. The helpers open a searched Pending
 * tab, and rows counts a tab's data rows without its header and footer.
 */
package com.dorratra.module.oa.transaction;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.transaction.activity.TransactionActivity;
import com.dorratra.module.oa.transaction.activity.TsTypeSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pending transactions load from the server and show as rows, in the All tab too; "choose type" in the menu lists the
 * transaction types, and picking one filters the list and names the type in the title, on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionTypeTest extends SignedInTest {

	@Test
	public void pickingATypeFiltersTheList() throws Exception {
		// setup() runs the activity through create, start and resume, which also starts loading
		// the Pending tab.
		final TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
		final ListView pending = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal)).getRefreshableView();
		// The adapter may still be null until the first answer arrives, so the null check must
		// come first.
		assertTrue("pending loaded", SignedInServer.waitFor(() -> pending.getAdapter() != null && pending.getAdapter().getCount() > 0));
		// the pager sits under the title and tab rows and gets the rest of the window
		assertTrue("rows shown", SignedInServer.waitFor(() -> pending.getHeight() > 0 && pending.getChildCount() > 1));
		// the All tab holds the user's works, the pending one too
		activity.findViewById(R.id.transaction_tv_allinfo).performClick();
		// The All list may not exist until its tab is opened, so each poll looks it up again.
		assertTrue("all loaded", SignedInServer.waitFor(() -> {
			DLPullToRefreshListView all = (DLPullToRefreshListView) activity.findViewById(R.id.lv_allinfo);
			ListView list = all == null ? null : all.getRefreshableView();
			// The adapter counts header and footer views as well, so only a count above them means
			// data rows arrived.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}));

		((Button) activity.findViewById(R.id.transaction_btn_menu)).performClick();
		// The menu button opens a popup, and the latest popup window recorded by the application
		// is that menu.
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(com.dorratra.androidfwk.R.id.common_popup_titlemenu_lv_list);
		// Position 1 is the choose-type item. The null view and the id equal to the position are
		// all the click needs.
		items.performItemClick(null, 1, 1); // 选择类型
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(TsTypeSelectedActivity.class.getName(), choose.getComponent().getClassName());

		// The type screen is built from the very intent the menu started, so it gets the same
		// extras.
		TsTypeSelectedActivity types = Robolectric.buildActivity(TsTypeSelectedActivity.class, choose).setup().get();
		ListView typeList = (ListView) types.findViewById(R.id.ts_type_lv_content);
		// Row 0 is the all-types entry, so more than one row means at least one server type is
		// listed.
		assertTrue(typeList.getAdapter().getCount() > 1); // 所有 and the server's types
		typeList.performItemClick(null, 1, 1);
		// Picking a type closes the picker and hands control back to the transactions screen.
		assertTrue(types.isFinishing());
		final TextView title = (TextView) activity.findViewById(R.id.transaction_tv_title);
		// The title shows the picked type in brackets, so it must no longer name the all-types
		// entry.
		assertTrue(title.getText().toString(), SignedInServer.waitFor(() -> title.getText().toString().startsWith("事务流程[") && !title.getText().toString().contains("所有")));
		// one line between Back, Search and Menu, cut at its end
		assertTrue(SignedInServer.waitFor(() -> !title.isLayoutRequested()));
		assertEquals(1, title.getLineCount());
	}

	/** A search's Back shows the tab's list again (it showed the results on). */
	@Test
	public void searchBackShowsTheListAgain() throws Exception {
		final TransactionActivity activity = pendingSearchedFor("采购");
		final DLPullToRefreshListView pending = (DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal);
		activity.findViewById(R.id.btn_search_result_back_notdeal).performClick();
		assertEquals(View.VISIBLE, pending.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result_notdeal).getVisibility());
	}

	/** With a type picked on Drafts, opening All (none of that type) keeps Drafts' Load more (All's reload hid it). */
	@Test
	public void allOfATypeKeepsTheDraftsLoadMore() throws Exception {
		// Eleven drafts, one more than the first page of ten, so the Drafts tab has a next page
		// and a Load more footer. Each one copies work 1 and gets its own workid (100 to 110),
		// flow 302, creator zhangsan and draft status.
		for (int i = 0; i < 11; i++) {
			com.google.gson.JsonObject draft = server.getStore().find("works", "workid", "1").deepCopy();
			draft.addProperty("workid", 100 + i);
			draft.addProperty("flowid", "302");
			draft.addProperty("creater", "zhangsan");
			draft.addProperty("status", "draft");
			server.getStore().table("works").add(draft);
		}
		final TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
		activity.findViewById(R.id.transaction_tv_allinfo).performClick();
		assertTrue("all loaded", SignedInServer.waitFor(() -> rows(activity, R.id.lv_allinfo) > 0));
		activity.findViewById(R.id.transaction_tv_draffs).performClick();
		// Exactly 10 drafts means one full page shown with the eleventh still on the server.
		assertTrue("drafts loaded", SignedInServer.waitFor(() -> rows(activity, R.id.lv_draffs) == 10));
		((Button) activity.findViewById(R.id.transaction_btn_menu)).performClick();
		ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.dorratra.androidfwk.R.id.common_popup_titlemenu_lv_list);
		items.performItemClick(null, 1, 1); // 选择类型
		TsTypeSelectedActivity types = Robolectric.buildActivity(TsTypeSelectedActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((ListView) types.findViewById(R.id.ts_type_lv_content)).performItemClick(null, 2, 2); // 请假申请
		final TextView title = (TextView) activity.findViewById(R.id.transaction_tv_title);
		assertTrue("drafts of the type", SignedInServer.waitFor(() -> title.getText().toString().contains("请假申请") && rows(activity, R.id.lv_draffs) == 10));
		activity.findViewById(R.id.transaction_tv_allinfo).performClick();
		// All ends up empty for this type, and its reload runs before Drafts is opened again.
		assertTrue("all of the type", SignedInServer.waitFor(() -> rows(activity, R.id.lv_allinfo) == 0));
		activity.findViewById(R.id.transaction_tv_draffs).performClick();
		ListView drafts = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_draffs)).getRefreshableView();
		android.widget.Adapter footed = drafts.getAdapter();
		// The footer is the adapter's last item. It must still be visible after All's empty
		// reload, because Drafts has one draft left to load.
		assertEquals(View.VISIBLE, footed.getView(footed.getCount() - 1, null, drafts).getVisibility());
	}

	/** A type picked while searching leaves the search: back on the tab, its list shows, not the bar and an empty result. */
	@Test
	public void aTypePickedWhileSearchingLeavesTheSearch() throws Exception {
		// Starts from a Pending tab already showing search results.
		final TransactionActivity activity = pendingSearchedFor("采购");
		final DLPullToRefreshListView pending = (DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal);
		((Button) activity.findViewById(R.id.transaction_btn_menu)).performClick();
		ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.dorratra.androidfwk.R.id.common_popup_titlemenu_lv_list);
		items.performItemClick(null, 1, 1); // 选择类型
		TsTypeSelectedActivity types = Robolectric.buildActivity(TsTypeSelectedActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((ListView) types.findViewById(R.id.ts_type_lv_content)).performItemClick(null, 1, 1);
		final TextView title = (TextView) activity.findViewById(R.id.transaction_tv_title);
		assertTrue("type picked", SignedInServer.waitFor(() -> !title.getText().toString().contains("所有")));
		// Switching away and back forces Pending to show fresh for the picked type.
		activity.findViewById(R.id.transaction_tv_hasdeal).performClick();
		activity.findViewById(R.id.transaction_tv_notdeal).performClick();
		assertEquals(View.VISIBLE, pending.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result_notdeal).getVisibility());
		// The search bar must be hidden as well as the result list, or the tab would show the bar
		// and an empty result.
		assertEquals(View.GONE, activity.findViewById(R.id.transaction_ll_search_mainview).getVisibility());
	}

	/** Load more that failed (the connection gone) asks for the same page when tapped again (it asked for the next, and a page's rows never showed). */
	@Test
	public void loadMoreAfterAFailureGetsTheSamePage() throws Exception {
		// Eleven more copies of work 1 keep its other fields, including whatever makes it pending,
		// so the Pending tab can hold more than one page.
		for (int i = 0; i < 11; i++) {
			com.google.gson.JsonObject pending = server.getStore().find("works", "workid", "1").deepCopy();
			pending.addProperty("workid", 200 + i);
			server.getStore().table("works").add(pending);
		}
		final TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
		// The first page stops at 10 even though more works exist.
		assertTrue("first page", SignedInServer.waitFor(() -> rows(activity, R.id.lv_notDeal) == 10));
		ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal)).getRefreshableView();
		// The footer view is fetched once and reused for both taps.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The first tap is made inside awayFor. The second argument waits until the footer's left
		// progress bar is gone, meaning that request has ended.
		awayFor(() -> footer.findViewById(R.id.common_loadmore_btn_loadMore).performClick(),
				() -> footer.findViewById(R.id.common_loadmore_pb_left).getVisibility() == View.GONE);
		footer.findViewById(R.id.common_loadmore_btn_loadMore).performClick();
		// The 11 copies plus work 1 make 12 pending works: 10 from the first page and 2 from the
		// retried page. A skipped page would leave the count at 10.
		assertTrue("second page", SignedInServer.waitFor(() -> rows(activity, R.id.lv_notDeal) == 12));
	}

	/** The transactions screen with its Pending tab searched for the keyword, the results shown. */
	private static TransactionActivity pendingSearchedFor(String keyword) throws Exception {
		// Pending must show rows before searching, so the search acts on a loaded tab.
		final TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
		final DLPullToRefreshListView pending = (DLPullToRefreshListView) activity.findViewById(R.id.lv_notDeal);
		assertTrue("pending loaded", SignedInServer.waitFor(() -> pending.getRefreshableView().getAdapter().getCount() > 0));
		activity.findViewById(R.id.transaction_btn_search).performClick();
		((EditText) activity.findViewById(R.id.transaction_et_search_keyword)).setText(keyword);
		activity.findViewById(R.id.transaction_bt_search_click).performClick();
		final ListView results = (ListView) activity.findViewById(R.id.lv_search_result_notdeal);
		// The count must exceed 1 because the result adapter can hold a non-data item, so only
		// more than one item counts as found.
		assertTrue("found", SignedInServer.waitFor(() -> results.getAdapter().getCount() > 1));
		return activity;
	}

	/**
	 * Counts a tab's data rows, or returns -1 while the list is missing or has no adapter yet. A
	 * loading tab therefore never matches a wanted count such as 0.
	 */
	private static int rows(TransactionActivity activity, int id) {
		DLPullToRefreshListView list = (DLPullToRefreshListView) activity.findViewById(id);
		// The ListView wraps its adapter to add the header and footer, so the wrapped adapter's
		// count is the data rows alone.
		return list == null || list.getRefreshableView().getAdapter() == null ? -1
				: ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}
}
