/*
 * Robolectric tests for the week plan screens, run against the signed-in test server. They follow
 * one pattern: a screen is built and its start intent is captured with getNextStartedActivity,
 * because Robolectric records intents without launching them. The target activity is then built
 * from that intent while the first screen is paused and stopped, and restarted to check the
 * result. The staff tests share officeWeekPlans, which needs the user tree that the workflow menu
 * loads, while the other tests set an empty tree first. The cases covered are editing a plan item,
 * picking a staff member, saving the week summary, picking a past week, and a long press on a
 * staff row.
 */
package com.dorratra.module.oa.workflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.workflow.activity.WorkflowActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowCommonEditePlanActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2Activity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2SummaryDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Week plan and plan edit: the signed-in user's week plan is made on the server when the
 * week has none, an item written in the plan editor is saved, and the plan shows it on return;
 * (selecting staff) with the organisation tree the workflow menu loads, a staff member picked
 * department by department in the left menu gets their plan shown; (week work plan) the week's
 * summary edited from its tab is saved to that week.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowWeekPlanTest extends SignedInTest {

	@Test
	public void anItemAddedInTheEditorShowsInThePlan() throws Exception {
		// the workflow menu (WorkflowFragment) keeps the user tree it loaded; none below this user
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		// The controller is kept so the same plan activity can be paused, stopped and brought back
		// around the editor.
		ActivityController<WorkflowWeekWorkPlanActivity> controller = Robolectric.buildActivity(WorkflowWeekWorkPlanActivity.class).setup();
		final WorkflowWeekWorkPlanActivity activity = controller.get();
		final Button add = (Button) activity.findViewById(R.id.worklog_weekplan_main_btn_add);
		// The add button shows only after the own plan for the week is ready on the server.
		assertTrue("own plan ready", SignedInServer.waitFor(() -> add.getVisibility() == View.VISIBLE));
		add.performClick();
		// The intent is only recorded, not started, so the editor is built from it by hand.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertNotNull(edit);
		assertEquals(WorkflowCommonEditePlanActivity.class.getName(), edit.getComponent().getClassName());

		// Pausing and stopping the plan screen mirrors leaving it for the editor, so restart and
		// resume later take the path a real return takes.
		controller.pause().stop();
		final WorkflowCommonEditePlanActivity editor = Robolectric.buildActivity(WorkflowCommonEditePlanActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.worklog_common_editeplan_et_input)).setText("写周报");
		((Button) editor.findViewById(R.id.worklog_common_editeplan_btn_save)).performClick();
		// The editor finishes itself only once the save has been answered, so isFinishing marks a
		// stored item.
		assertTrue("saved", SignedInServer.waitFor(() -> editor.isFinishing()));

		// Restarting and resuming the same instance, not a new one, is what makes the plan show
		// the new item on return.
		controller.restart().resume();
		// The pull-to-refresh view wraps the real ListView; the adapter sits on the inner view and
		// can be null until the plan has loaded.
		final ListView plan = ((DLPullToRefreshListView) activity.findViewById(R.id.worklog_weekplan_main_lv_plan_infos)).getRefreshableView();
		assertTrue("item shown", SignedInServer.waitFor(() -> plan.getAdapter() != null && plan.getAdapter().getCount() > 0));
	}

	/** The week plans opened from the workflow menu, with 总公司, then 办公室 picked: the office's staff listed. */
	private static WorkflowWeekWorkPlanActivity officeWeekPlans() throws Exception {
		// Everything is built in the test's application object, which is the one that holds the
		// user tree.
		final DLOAApplication app = (DLOAApplication) RuntimeEnvironment.getApplication();
		WorkflowActivity menu = Robolectric.buildActivity(WorkflowActivity.class).setup().get();
		// The tree must be filled before the menu is used, so the screens built next see the
		// loaded organisation tree and not an empty one.
		assertTrue("tree loaded", SignedInServer.waitFor(() -> app.getWorkflowUserTree() != null && app.getWorkflowUserTree().size() > 0));
		((ListView) menu.findViewById(R.id.list_main)).performItemClick(null, 3, 3);
		// Only the extras of the menu's recorded intent are copied into a new explicit intent for
		// the week plan activity.
		Intent open = new Intent(app, WorkflowWeekWorkPlanActivity.class).putExtras(shadowOf(menu).getNextStartedActivity());
		WorkflowWeekWorkPlanActivity activity = Robolectric.buildActivity(WorkflowWeekWorkPlanActivity.class, open).setup().get();
		// Each round opens the select dialog and takes its first entry, so two rounds go down two
		// levels of the tree.
		for (int level = 0; level < 2; level++) { // 总公司, then 办公室
			activity.findViewById(R.id.btn_select).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		return activity;
	}

	@Test
	public void aStaffMemberPickedGetsTheirPlanShown() throws Exception {
		final WorkflowWeekWorkPlanActivity activity = officeWeekPlans();
		ListView staff = (ListView) activity.findViewById(R.id.list);
		// The office picked in officeWeekPlans lists exactly two staff members.
		assertEquals(2, staff.getAdapter().getCount());
		// Position 1 is the second staff member; the view argument may be null because only the
		// position and id are passed on.
		staff.performItemClick(null, 1, 1);
		// contentEquals compares the label's CharSequence without building a String, and the label
		// changes only when that member's plan has loaded.
		assertTrue("plan of 李四", SignedInServer.waitFor(() -> "秘书".contentEquals(((TextView) activity.findViewById(R.id.worklog_weekplan_tv_duty)).getText())));
		// The title ends with the picked member's name, so the screen shows their plan and not the
		// signed-in user's own.
		assertTrue(((TextView) activity.findViewById(R.id.worklog_weekplan_main_tv_title)).getText().toString().endsWith("李四"));
	}

	/** The week's summary tapped, changed and saved is the summary shown (the save had no date to place it by). */
	@Test
	public void anEditedSummaryIsSavedToItsWeek() throws Exception {
		// Today's date is used both to seed the summary and to read it back at the end.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The summary is saved through the API before the screen opens, so its tab shows a known
		// text; the same type "2" is queried at the end.
		HttpUtil.getRequestService(true).workLogSaveWorkPlan(2, today, "0", "", "上周完成A", CommUtil.getSessionKey(true)).execute();
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		ActivityController<WorkflowWeekWorkPlan2Activity> controller = Robolectric.buildActivity(WorkflowWeekWorkPlan2Activity.class).setup();
		final WorkflowWeekWorkPlan2Activity activity = controller.get();
		// The pager has child views only after the plan has loaded and its pages were made, and it
		// may not exist before then.
		assertTrue("plan loaded", SignedInServer.waitFor(() -> {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			return pager != null && pager.getChildCount() > 0;
		}));
		// Child 0 is the first page view the pager has laid out; its txt_detail holds the week's
		// summary.
		TextView summary = (TextView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.txt_detail);
		assertEquals("上周完成A", summary.getText().toString());
		summary.performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkflowWeekWorkPlan2SummaryDetailActivity.class.getName(), edit.getComponent().getClassName());

		// As in the editor test, the plan screen is paused and stopped while the detail screen
		// runs.
		controller.pause().stop();
		final WorkflowWeekWorkPlan2SummaryDetailActivity detail = Robolectric.buildActivity(WorkflowWeekWorkPlan2SummaryDetailActivity.class, edit).setup().get();
		((EditText) detail.findViewById(R.id.edit_detail)).setText("上周完成B");
		detail.findViewById(R.id.btn_save).performClick();
		// The save asks for confirmation first; it goes through only when the positive button is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The detail screen finishes once the server has answered the save.
		assertTrue("saved", SignedInServer.waitFor(() -> detail.isFinishing()));
		// The summary is read back by today's date, branch and user, so it must be stored under
		// today's week and not somewhere else.
		assertEquals("上周完成B", HttpUtil.getRequestService(true).workLogGetWorkPlanByDate("2", today, CommUtil.getBranchDeptNo(), "zhangsan",
				CommUtil.getSessionKey(true)).execute().body().getDataList().get(0).getSummary());
	}

	/** A week picked that has no plan yet gets its plan made, and that week's plan is shown, not today's. */
	@Test
	public void aPickedWeekWithNoPlanIsShown() throws Exception {
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		// The screen opens on the current week; its add button marks that week's plan as ready.
		final WorkflowWeekWorkPlanActivity activity = Robolectric.buildActivity(WorkflowWeekWorkPlanActivity.class).setup().get();
		final Button add = (Button) activity.findViewById(R.id.worklog_weekplan_main_btn_add);
		assertTrue("own plan ready", SignedInServer.waitFor(() -> add.getVisibility() == View.VISIBLE));
		// The pick is two weeks back, with the day clamped to 28 so the day wheel can hold it in
		// any month. If 14 days back is the 30th, the 28th of that month is picked.
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_MONTH, -14);
		picked.set(Calendar.DAY_OF_MONTH, Math.min(28, picked.get(Calendar.DAY_OF_MONTH)));
		// The date button opens a dialog holding three NumberPicker wheels: year, month and day.
		activity.findViewById(R.id.worklog_weekplan_main_btn_seletedate).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.year)).setValue(picked.get(Calendar.YEAR));
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(picked.get(Calendar.MONTH) + 1);
		((NumberPicker) dialog.findViewById(R.id.day)).setValue(picked.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at 0, which is why the month wheel was given MONTH + 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected label is built from the clamped date. Its WEEK_OF_MONTH depends on the
		// default locale's first day of the week, and the label reads year, 年, month, 月, week, 周.
		final String week = picked.get(Calendar.YEAR) + "年" + (picked.get(Calendar.MONTH) + 1) + "月" + picked.get(Calendar.WEEK_OF_MONTH) + "周";
		final TextView weeks = (TextView) activity.findViewById(R.id.worklog_weekplan_tv_weeks);
		// The message shows the label as it stands when the wait gives up.
		assertTrue("picked week shown, not " + weeks.getText(), SignedInServer.waitFor(() -> week.contentEquals(weeks.getText())));
	}

	/** A staff member held down is offered follow or unfollow, and their plan does not open with it. */
	@Test
	public void aStaffMemberHeldDownDoesNotAlsoOpenTheirPlan() throws Exception {
		// The office's staff list is reached the same way as in the picking test.
		final WorkflowWeekWorkPlanActivity activity = officeWeekPlans();
		activity.findViewById(R.id.worklog_weekplan_main_btn_branch).performClick(); // the staff menu opens
		final ListView staff = (ListView) activity.findViewById(R.id.list);
		// Both rows must be laid out before one can be touched.
		assertTrue("rows laid out", SignedInServer.waitFor(() -> staff.getChildCount() == 2));
		// The select dialog is kept so a new dialog can be told apart from it later.
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		View row = staff.getChildAt(1);
		// The touch lands in the middle of the second row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		staff.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper is run past the long-press and tap timeouts while the finger stays down,
		// so the long-press callback fires before the up event.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
		// The up event keeps the down time, so the view treats the down and up as one gesture.
		staff.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Anything the up event posts, such as a click, runs before the checks.
		ShadowLooper.idleMainLooper();
		// A new latest dialog means the long press offered follow or unfollow.
		assertNotEquals("follow or unfollow offered", select, ShadowAlertDialog.getLatestAlertDialog());
		String title = ((TextView) activity.findViewById(R.id.worklog_weekplan_main_tv_title)).getText().toString();
		// The title still ends with the signed-in user's name, so the press did not also open the
		// member's plan.
		assertTrue("still the own plan: " + title, title.endsWith("张三"));
	}
}
