/*
 * Each test here runs DeclarationFragment, or DeclarationActivity, under Robolectric against the
 * test server that SignedInTest sets up. Most tests add the fragment to a bare FragmentActivity,
 * wait with SignedInServer.waitFor until the asynchronous load fills a list, then read rows back
 * through the adapter. The main notice list is a pull-to-refresh list with a header row. Search
 * results go to a separate ListView, filled after typing a keyword and clicking the search button.
 */
package com.dorratra.module.oa.declaration;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.declaration.activity.DeclarationActivity;
import com.dorratra.module.oa.declaration.fragment.DeclarationFragment;
import com.dorratra.module.oa.official.SignedInServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The declarations tab (a fragment of the main screen) lists the server's notices with
 * their publisher and time; a search after a search's load-more finds from the first page again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationFragmentTest extends SignedInTest {

	@Test
	public void noticesAreListed() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeclarationFragment()).commit();
		// commit() only queues the transaction, so without this the fragment's views would not
		// exist yet and findViewById would return null.
		activity.getSupportFragmentManager().executePendingTransactions();
		final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.declaration_lv_declarate_info)).getRefreshableView();
		// waitFor yields a boolean, so a load that never arrives fails this assertion instead of
		// hanging. Three rows means the header plus at least two notices.
		assertTrue(SignedInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
		// row 0 is the pull list's header
		android.view.View row = list.getAdapter().getView(1, null, list);
		// Getting row 1 from the adapter builds the row view directly, so this checks the bound
		// data without laying out the list.
		assertEquals("关于年终总结的通知", ((TextView) row.findViewById(R.id.common_declaration_mian_item_content)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.common_declaration_main_item_creater)).getText().toString());
	}

	/** 20 notices: the first page and Load more list each once (the first page was 15 rows, Load more's second page of 10 repeated five). */
	@Test
	public void loadMoreListsEachNoticeOnce() throws Exception {
		// The loop inserts 18 notices, numbered 3 to 20. With the two the store already holds,
		// that makes the 20 the test expects.
		for (int i = 3; i <= 20; i++) {
			JsonObject n = new JsonObject();
			n.addProperty("title", "通知" + i);
			server.getStore().insert("notices", "newsid", n);
		}
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeclarationFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.declaration_lv_declarate_info)).getRefreshableView();
		// More than two rows means the first page has arrived past the header and footer, so the
		// Load more footer now exists.
		assertTrue(SignedInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
		list.findViewById(R.id.common_loadmore_btn_loadMore).performClick();
		// Waiting for at least 22 rows and then asserting exactly 22 lets any rows repeated by the
		// second page show up as a wrong count rather than a timeout.
		assertTrue(SignedInServer.waitFor(() -> list.getAdapter().getCount() >= 22));
		assertEquals(22, list.getAdapter().getCount()); // header, 20 notices, Load more
	}

	/** The notices screen opened from 更多 names itself between Back and Search. */
	@Test
	public void theNoticesScreenShowsItsTitle() throws Exception {
		DeclarationActivity activity = Robolectric.buildActivity(DeclarationActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(DlMb.Ui.R.id.declaration_tv_title);
		assertTrue(title != null && title.isShown());
		assertEquals("公告信息", title.getText().toString());
	}

	@Test
	public void aSearchAfterLoadMoreStartsFromTheFirstPage() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeclarationFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Search results use their own plain ListView, apart from the pull list, so its rows have
		// no header offset.
		final ListView results = (ListView) activity.findViewById(R.id.declaration_lv_search_result);
		EditText keyword = (EditText) activity.findViewById(R.id.declaration_et_search_keyword);
		keyword.setText("停电");
		activity.findViewById(R.id.declaration_btn_search_click).performClick();
		// A count of two is one matching notice plus the Load more footer row.
		assertTrue(SignedInServer.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 2)); // a row and load-more
		View loadMore = results.findViewById(R.id.common_loadmore_btn_loadMore);
		// The button's grandparent is the footer view whose visibility the fragment toggles, so it
		// is checked instead of the button itself.
		final View footer = (View) loadMore.getParent().getParent();
		loadMore.performClick(); // page 2: nothing more
		// The footer turning GONE shows that the empty second page was handled before the new
		// search starts.
		assertTrue(SignedInServer.waitFor(() -> footer.getVisibility() == View.GONE));
		keyword.setText("年终");
		activity.findViewById(R.id.declaration_btn_search_click).performClick();
		// Row 0 must be the new keyword's hit. If the search reused the page number left over from
		// Load more, the list would stay empty or stale.
		assertTrue("found again", SignedInServer.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0
				&& "关于年终总结的通知".contentEquals(((TextView) results.getAdapter().getView(0, null, results)
						.findViewById(R.id.common_declaration_mian_item_content)).getText())));
	}

	/** A search that finds less than a page offers no Load more. */
	@Test
	public void aShortSearchOffersNoLoadMore() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeclarationFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		final ListView results = (ListView) activity.findViewById(R.id.declaration_lv_search_result);
		((EditText) activity.findViewById(R.id.declaration_et_search_keyword)).setText("停电");
		activity.findViewById(R.id.declaration_btn_search_click).performClick();
		assertTrue(SignedInServer.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 2));
		View footer = (View) results.findViewById(R.id.common_loadmore_btn_loadMore).getParent().getParent();
		// Checked right after the first results arrive: one hit is less than a page, so the footer
		// is already hidden.
		assertEquals(View.GONE, footer.getVisibility());
	}
}
