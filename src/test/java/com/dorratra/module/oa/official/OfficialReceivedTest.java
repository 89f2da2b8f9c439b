package com.dorratra.module.oa.official;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.official.activity.OfficialReceivedActivity;
import com.dorratra.module.oa.official.activity.OfficialSendActivity;
import com.dorratra.module.oa.web.activity.DLWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The received documents list loads the signed-in user's pending documents from the
 * server, and a row opens the document's page in the web view; the sent documents list shows
 * the user's sent document still under way on its "handled" tab and opens it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialReceivedTest extends SignedInTest {

	@Test
	public void pendingDocumentOpensItsPage() throws Exception {
		ActivityController<OfficialReceivedActivity> controller = Robolectric.buildActivity(OfficialReceivedActivity.class).setup();
		final OfficialReceivedActivity activity = controller.get();
		assertTrue("list loaded", SignedInServer.waitFor(() -> {
			DLPullToRefreshListView pull = (DLPullToRefreshListView) activity.findViewById(R.id.lv_custom);
			ListView list = pull == null ? null : pull.getRefreshableView();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}));
		ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_custom)).getRefreshableView();
		assertTrue("rows have room", list.getHeight() > 0);
		// the list code counts its rows from 1, under the pull-to-refresh header
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertNotNull(web);
		assertEquals("com.dorratra.module.oa.web.activity.DLWebActivity", web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("workid=2"));
		controller.pause().stop().destroy();
	}

	@Test
	public void sentDocumentOpensItsPage() throws Exception {
		ActivityController<OfficialSendActivity> controller = Robolectric.buildActivity(OfficialSendActivity.class).setup();
		final OfficialSendActivity activity = controller.get();
		final ListView[] found = new ListView[1];
		assertTrue("handled tab loaded", SignedInServer.waitFor(() -> {
			ViewGroup pager = (ViewGroup) activity.findViewById(R.id.official_vPager_Sc);
			for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
				ListView list = ((DLPullToRefreshListView) pager.getChildAt(i).findViewById(R.id.lv_custom)).getRefreshableView();
				if (list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) found[0] = list;
			}
			return found[0] != null;
		}));
		((ViewPager) activity.findViewById(R.id.official_vPager_Sc)).setCurrentItem(1);
		found[0].performItemClick(null, 1, 1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertNotNull(web);
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("workid=5"));
		controller.pause().stop().destroy();
	}

	/** A document's page opens a new window (window.open, as windowOpenWithoutOpener does): over it, and Back returns. */
	@Test
	public void pagesNewWindowOpensOverItAndBackReturns() throws Exception {
		String url = CommUtil.getServerUrl("/Document/docapply.aspx?flowid=105&type=0&workid=2&curpage=1");
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class, new Intent().putExtra("url", url)).setup().get();
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
		java.lang.reflect.Method open = bridge.getClass().getMethod("windowOpenWithoutOpener", String.class);
		open.setAccessible(true);
		open.invoke(bridge, "/business/SystemList.aspx");
		// the page opens a second later, and is laid out over the document's page
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		ViewGroup root = (ViewGroup) web.findViewById(R.id.fl_root);
		assertEquals(2, root.getChildCount());
		assertTrue("new page has room", root.getChildAt(1).findViewById(R.id.webview).getMeasuredHeight() > 0);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertEquals(1, root.getChildCount());
	}

	/** Turned (made again, as a rotation does): the received documents show once, with their Back button. */
	@Test
	public void turnedReceivedDocumentsShowOnceWithTheirBackButton() throws Exception {
		ActivityController<OfficialReceivedActivity> controller = Robolectric.buildActivity(OfficialReceivedActivity.class).setup();
		controller.recreate();
		final OfficialReceivedActivity activity = controller.get();
		assertTrue("list loaded", SignedInServer.waitFor(() -> activity.findViewById(R.id.lv_custom) != null));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.official_btn_back).getVisibility());
		controller.pause().stop().destroy();
	}

	/** A search's Back shows the tab's list again (it showed the results on). */
	@Test
	public void searchBackShowsTheListAgain() throws Exception {
		final OfficialReceivedActivity activity = Robolectric.buildActivity(OfficialReceivedActivity.class).setup().get();
		final DLPullToRefreshListView pull = (DLPullToRefreshListView) activity.findViewById(R.id.lv_custom);
		assertTrue("list loaded", SignedInServer.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() > 2));
		final ListView results = searchFor(activity, "安全");
		assertTrue("found", SignedInServer.waitFor(() -> results.getAdapter().getCount() > 1));
		activity.findViewById(R.id.btn_search_result_back_custom).performClick();
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result_custom).getVisibility());
	}

	/** A tap on the Load more row of the list or of the search, beside its button, opens nothing (it threw IndexOutOfBoundsException). */
	@Test
	public void loadMoreRowOpensNothing() throws Exception {
		pendingCopies(10);
		final OfficialReceivedActivity activity = Robolectric.buildActivity(OfficialReceivedActivity.class).setup().get();
		final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_custom)).getRefreshableView();
		assertTrue("a page and Load more", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 12));
		list.performItemClick(null, 11, 11);
		final ListView results = searchFor(activity, "安全");
		assertTrue("found a page", SignedInServer.waitFor(() -> results.getAdapter().getCount() == 11));
		results.performItemClick(null, 10, 10);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Load more that failed (the server away), tapped again, lists the same page, in the list and in the search (it asked for the next, and a page never showed). */
	@Test
	public void loadMoreAfterAFailureGetsTheSamePage() throws Exception {
		pendingCopies(10);
		final OfficialReceivedActivity activity = Robolectric.buildActivity(OfficialReceivedActivity.class).setup().get();
		final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.lv_custom)).getRefreshableView();
		assertTrue("a page and Load more", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 12));
		loadMoreAfterAFailure(list);
		assertTrue("second page", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 13));
		final ListView results = searchFor(activity, "安全");
		assertTrue("found a page", SignedInServer.waitFor(() -> results.getAdapter().getCount() == 11));
		loadMoreAfterAFailure(results);
		assertTrue("found the second page", SignedInServer.waitFor(() -> results.getAdapter().getCount() == 12));
	}

	/** The list's Load more tapped with the server away until it gives up, then again. */
	private void loadMoreAfterAFailure(ListView list) throws Exception {
		final DLCommonLoadMoreLayout more = (DLCommonLoadMoreLayout) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		awayFor(() -> more.getBtnLoadMore().performClick(), () -> !more.getStateLoading());
		more.getBtnLoadMore().performClick();
	}

	/** The search bar opened, the keyword typed and searched; the results' list. */
	private static ListView searchFor(OfficialReceivedActivity activity, String keyword) {
		activity.findViewById(R.id.official_btn_search).performClick();
		((EditText) activity.findViewById(R.id.official_et_search_keyword)).setText(keyword);
		activity.findViewById(R.id.official_bt_search_click).performClick();
		return (ListView) activity.findViewById(R.id.lv_search_result_custom);
	}

	/** n more copies of the pending received document (workid 2) for zhangsan. */
	private void pendingCopies(int n) {
		for (int i = 0; i < n; i++) {
			com.google.gson.JsonObject copy = server.getStore().find("works", "workid", "2").deepCopy();
			copy.addProperty("workid", 200 + i);
			server.getStore().table("works").add(copy);
		}
	}
}
