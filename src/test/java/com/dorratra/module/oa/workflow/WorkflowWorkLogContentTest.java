/*
 * Robolectric tests for the day's work log screen against the signed-in test server. Each test
 * empties the cached user tree, builds WorkflowWorklogActivity and waits for its create button. It
 * then opens a detail screen from the create button's recorded intent: page 0 of the pager gives a
 * report, and page 1 gives an issue. One test holds the server store's monitor so that a save is
 * answered only after its screen is destroyed. Another recreates the report screen and checks that
 * Back still asks before dropping typed text.
 */
package com.dorratra.module.oa.workflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.http.beens.WorkflowSuggestHttpResult;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogIssueDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogReportDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work log: the owner's log of the day is made on the server when there is none, the
 * log shows its four tabs (reports, issues, suggestion, directives), each title on one line, and
 * its create button opens a report's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowWorkLogContentTest extends SignedInTest {

	@Test
	public void ownLogOfTheDayIsMadeAndShown() throws Exception {
		// The date uses the format the server query expects, "yyyy-MM-dd".
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// the workflow menu (WorkflowFragment) keeps the user tree it loaded; none below this user
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		final WorkflowWorklogActivity activity = Robolectric.buildActivity(WorkflowWorklogActivity.class).setup().get();
		// The pager and its adapter are null-checked because they exist only after the log has
		// loaded; the create button shows at the same stage.
		assertTrue("log loaded", SignedInServer.waitFor(() -> {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			return pager != null && pager.getAdapter() != null && activity.findViewById(R.id.btn_create).getVisibility() == View.VISIBLE;
		}));
		// Four pages, one for each of the log's tabs.
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		// the people menu and the log's own menu are told apart
		assertNotEquals(((TextView) activity.findViewById(R.id.work_log_btn_menu)).getText().toString(),
				((TextView) activity.findViewById(R.id.btn_menu)).getText().toString());
		// each tab's title on one line, "Suggestion" too
		final TextView suggestion = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).findViewById(R.id.tab_title);
		// The tab strip is child 0 of the tabs view, and its child 2 is the third tab. The wait
		// lasts until no layout is pending, so the line count read next comes from laid-out text.
		assertTrue(SignedInServer.waitFor(() -> !suggestion.isLayoutRequested()));
		assertEquals(1, suggestion.getLineCount());
		// The server is asked for the user's log of today; exactly one entry means opening the
		// screen made the log once.
		WorkflowSuggestHttpResult log = HttpUtil.getRequestService(true)
				.workLogGetWorklogInfo("zhangsan", today, CommUtil.getSessionKey(true)).execute().body();
		assertEquals(1, log.getDataList().size());

		// The pager is still on page 0, so create opens a report detail.
		activity.findViewById(R.id.btn_create).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(WorkflowWorklogReportDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** An issue saved and then left (back, discard) before the server answers is stored, and the late answer crashes nothing. */
	@Test
	public void anIssueLeftBeforeItsSaveIsAnsweredCrashesNothing() throws Exception {
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		final WorkflowWorklogActivity activity = Robolectric.buildActivity(WorkflowWorklogActivity.class).setup().get();
		assertTrue("log loaded", SignedInServer.waitFor(() -> activity.findViewById(R.id.btn_create).getVisibility() == View.VISIBLE));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// The pager was moved to page 1, so create now opens an issue detail.
		activity.findViewById(R.id.btn_create).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkflowWorklogIssueDetailActivity.class.getName(), edit.getComponent().getClassName());

		// The controller is kept so the detail screen can be driven to destroy inside the locked
		// block.
		ActivityController<WorkflowWorklogIssueDetailActivity> detail = Robolectric.buildActivity(WorkflowWorklogIssueDetailActivity.class, edit).setup();
		((EditText) detail.get().findViewById(R.id.edit_detail)).setText("待解决A");
		// Every step up to destroy runs while this thread holds the store's monitor. Any server
		// code that synchronises on the same store waits until the block ends.
		synchronized (server.getStore()) { // a slow server: the answer comes after the screen is gone
			detail.get().findViewById(R.id.btn_save).performClick();
			// The save is confirmed first, and its request is now waiting on the store.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			detail.get().findViewById(R.id.btn_back).performClick();
			// Back asks before discarding the typed text; confirming it finishes the screen while
			// the save is still unanswered.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(detail.get().isFinishing());
			// The screen is fully destroyed before the lock is released, so the save's answer can
			// only reach a screen that is gone.
			detail.pause().stop().destroy();
		}
		// The issue is looked up by the log id the create button put into the intent.
		final String logId = edit.getStringExtra("logId");
		// Once the monitor is released, the pending save is stored; polling shows exactly one
		// issue.
		assertTrue("stored", SignedInServer.waitFor(() -> HttpUtil.getRequestService(true)
				.workLogGetWorklogIssue(logId, "zhangsan", CommUtil.getSessionKey(true)).execute().body().getDataList().size() == 1));
		// The lambda only counts its calls and turns true on the eleventh, so waitFor runs a fixed
		// number of rounds for the late answer to be delivered. Its result is not asserted.
		final int[] idled = {0};
		SignedInServer.waitFor(() -> ++idled[0] > 10); // the save's answer reaches the main thread
	}

	/** A report typed and then the screen made again (turned): Back asks before dropping it (the text was dropped unasked). */
	@Test
	public void backAsksForATypedReportAfterTheScreenIsMadeAgain() throws Exception {
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		final WorkflowWorklogActivity activity = Robolectric.buildActivity(WorkflowWorklogActivity.class).setup().get();
		assertTrue("log loaded", SignedInServer.waitFor(() -> activity.findViewById(R.id.btn_create) != null
				&& activity.findViewById(R.id.btn_create).getVisibility() == View.VISIBLE));
		activity.findViewById(R.id.btn_create).performClick();
		ActivityController<WorkflowWorklogReportDetailActivity> controller = Robolectric.buildActivity(
				WorkflowWorklogReportDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		((EditText) controller.get().findViewById(R.id.edit_detail)).setText("今日完成需求评审。");
		// recreate destroys the detail screen and builds a new instance from its saved state, as a
		// rotation does. From here on only the new instance is used.
		WorkflowWorklogReportDetailActivity detail = controller.recreate().get();
		// A down and an up event together form one Back press.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The screen stays open because Back showed a dialog instead of finishing.
		assertFalse(detail.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
