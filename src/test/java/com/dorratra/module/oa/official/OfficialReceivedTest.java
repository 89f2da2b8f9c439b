package com.dorratra.module.oa.official;

import android.content.Intent;
import android.widget.ListView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.official.activity.OfficialReceivedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the received documents list loads the signed-in user's pending documents from the
 * server, and a row opens the document's page in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialReceivedTest {

	private OaServer server;

	@Before
	public void signIn() throws Exception {
		server = SignedInServer.start("zhangsan");
	}

	@After
	public void stop() throws Exception {
		server.stop();
		SignedInServer.clearPicasso();
	}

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
		// the list code counts its rows from 1, under the pull-to-refresh header
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertNotNull(web);
		assertEquals("com.dorratra.module.oa.web.activity.DLWebActivity", web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("workid=2"));
		controller.pause().stop().destroy();
	}
}
