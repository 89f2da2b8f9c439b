/*
 * Tests the attention screen against the signed-in test server. The screen opens on a followed
 * user's work log for a fixed day, and its read count opens the readers. A directive created on
 * the Directive tab is saved and listed. With nobody followed, a no-content line is shown.
 * openLoaded builds the screen with its window attached first and waits for the log's
 * directive-check group, which appears once the log has loaded. Screens started by one activity
 * are built from the recorded intents, and results are handed back by hand.
 */
package com.dorratra.module.oa.workflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.workflow.activity.WorkflowAttentionActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowDirectiveCheckActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogDirectiveDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attention and directive check: "my attention" opens the log of the first user the
 * signed-in user follows on the chosen day; reading it is counted, and the read count opens the
 * directive check list with the reader; a directive saved on the log is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowAttentionTest extends SignedInTest {

	/**
	 * Each test starts with an empty workflow user tree in the application.
	 */
	@Before
	public void clearUserTree() {
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
	}

	private static WorkflowAttentionActivity openLoaded() throws Exception {
		// The time extra picks the day whose log is opened.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkflowAttentionActivity.class).putExtra("time", "2026-12-07");
		// window first: the user menu drops an answer that comes before its view is in a window
		final WorkflowAttentionActivity activity = Robolectric.buildActivity(WorkflowAttentionActivity.class, open)
				.create().visible().start().postCreate(null).resume().get();
		// The directive-check group becomes visible only when the log has loaded, so it marks the
		// screen as ready.
		assertTrue("log loaded", SignedInServer.waitFor(() -> {
			View group = activity.findViewById(R.id.directive_check_group);
			return group != null && group.getVisibility() == View.VISIBLE;
		}));
		return activity;
	}

	@Test
	public void followedUsersLogIsReadAndTheReaderListed() throws Exception {
		WorkflowAttentionActivity activity = openLoaded();
		// The title ends with the followed user's name.
		assertTrue(((TextView) activity.findViewById(R.id.txt_title)).getText().toString().endsWith("李四"));
		// the read count is followed by the link to its readers (it had no text: nothing to tap)
		assertEquals(" reads: View readers", ((TextView) activity.findViewById(R.id.txt_readNum_show)).getText().toString());
		activity.findViewById(R.id.txt_readNum_show).performClick();
		Intent check = shadowOf(activity).getNextStartedActivity();
		assertNotNull(check);
		assertEquals(WorkflowDirectiveCheckActivity.class.getName(), check.getComponent().getClassName());

		WorkflowDirectiveCheckActivity readers = Robolectric.buildActivity(WorkflowDirectiveCheckActivity.class, check).setup().get();
		final ListView list = (ListView) readers.findViewById(android.R.id.list);
		// The list holds exactly one reader once the server answers.
		assertTrue("readers listed", SignedInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("张三", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_username)).getText().toString());
	}

	@Test
	public void aSavedDirectiveIsListed() throws Exception {
		WorkflowAttentionActivity activity = openLoaded();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager's adapter is set only after the tabs are made, so tab checks wait for it.
		assertTrue("tabs made", SignedInServer.waitFor(() -> pager.getAdapter() != null));
		// a directive is made on the Directive tab only (Create showed on the Report tab too)
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_create).getVisibility());
		// Index 3 is the Directive tab. Passing false skips the scroll animation, so the button's
		// visibility changes at once.
		pager.setCurrentItem(3, false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_create).getVisibility());
		activity.findViewById(R.id.btn_create).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		WorkflowWorklogDirectiveDetailActivity detail = Robolectric.buildActivity(WorkflowWorklogDirectiveDetailActivity.class, add).setup().get();
		((EditText) detail.findViewById(R.id.edit_detail)).setText("请按时完成。");
		detail.findViewById(R.id.btn_save).performClick();
		// Saving asks for confirmation first, and only the positive button sends the directive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("saved", SignedInServer.waitFor(detail::isFinishing));
		// Separately built activities are not linked, so the detail's result code is delivered to
		// the attention screen directly. That refreshes its directive list.
		shadowOf(activity).receiveResult(add, shadowOf(detail).getResultCode(), null);
		final ListView list = (ListView) activity.findViewById(R.id.list_directives);
		assertTrue("directive listed", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 1));
	}

	/** With nobody followed the screen says so (its no-content line had no text: a blank screen). */
	@Test
	public void nobodyFollowedIsSaid() throws Exception {
		// Cancels following of lisi on the server with a blocking call, before the screen asks for
		// followed users.
		HttpUtil.getRequestService(true).workLogCancelWorklogGz("lisi", CommUtil.getSessionKey(true)).execute();
		// No time extra is passed. The window is attached before start and resume, as in
		// openLoaded.
		final WorkflowAttentionActivity activity = Robolectric.buildActivity(WorkflowAttentionActivity.class)
				.create().visible().start().postCreate(null).resume().get();
		// The user menu button is hidden once an empty user list arrives, which marks the load as
		// done.
		assertTrue("users loaded", SignedInServer.waitFor(() -> activity.findViewById(R.id.work_log_btn_menu).getVisibility() == View.GONE));
		TextView none = (TextView) activity.findViewById(R.id.txt_no_content);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No followed users", none.getText().toString());
	}
}
