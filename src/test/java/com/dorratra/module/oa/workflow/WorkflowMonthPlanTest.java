package com.dorratra.module.oa.workflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.workflow.activity.WorkflowActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowMonthWorkPlanActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonExtraFilesFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowMonthPlanFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Month plan and extra files: the month plan of the user's own unit is made on the server
 * when the month has none, and a file added in the plan's extra files is uploaded and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowMonthPlanTest extends SignedInTest {

	@Before
	public void clearUserTree() {
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
	}

	/** Opens the month plan, waits until the plan is there and editable; gives its plan id. */
	private String openPlan(WorkflowMonthWorkPlanActivity activity) throws Exception {
		final View add = activity.findViewById(R.id.worklog_monthplan_main_btn_add);
		assertTrue("own plan ready", SignedInServer.waitFor(() -> add.getVisibility() == View.VISIBLE));
		// add shows on the first answer (no plan yet, so the screen makes one); the screen has the
		// plan once it has loaded the plan made on the server (its id and power)
		final WorkflowMonthPlanFragment screen = (WorkflowMonthPlanFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.common_slidingmenu_main_content);
		assertTrue("own plan loaded", SignedInServer.waitFor(() -> !screen.getPlanInfo().isPlanIDNull() && screen.getPlanInfo().isHasPower()));
		List<WorkflowCommonWorkPlanEntity> plans = HttpUtil.getRequestService(true).workLogGetWorkPlanInfoList("1",
				new SimpleDateFormat("yyyy-MM").format(new Date()), "", "", CommUtil.getSessionKey(true)).execute().body().getDataList();
		assertEquals(1, plans.size());
		return plans.get(0).getPlanid();
	}

	@Test
	public void ownMonthPlanIsMade() throws Exception {
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get();
		openPlan(activity);
		// the month picked (the dialog has no day wheel): year and month
		assertEquals(new SimpleDateFormat("yyyy-M").format(new Date()),
				((TextView) activity.findViewById(R.id.worklog_monthplan_main_btn_seletedate)).getText().toString());
		// "distribution" has no action behind it (an empty click branch): not offered
		assertEquals(View.GONE, activity.findViewById(R.id.worklog_monthplan_main_btn_distribution).getVisibility());
	}

	@Test
	public void openingTheMonthPlanPrintsNoException() throws Exception {
		String err = SignedInServer.errPrintedWhile(() -> openPlan(Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get()));
		// the month saved for the empty plan is the month listed, not the unset pick ("")
		assertEquals("", err.contains("ParseException") ? err : "");
	}

	/** In the left menu 总公司 opened, a unit without sub-units (财务部) picked, then 办公室 opened: its parent is 总公司, not the unit picked. */
	@Test
	public void aDepartmentOpenedAfterAPickNamesItsParent() throws Exception {
		JsonObject dept = new JsonObject();
		dept.addProperty("no", "103");
		dept.addProperty("name", "财务部");
		dept.addProperty("parentno", "1");
		server.getStore().table("depts").add(dept);
		final DLOAApplication app = (DLOAApplication) RuntimeEnvironment.getApplication();
		WorkflowActivity menu = Robolectric.buildActivity(WorkflowActivity.class).setup().get();
		assertTrue("tree loaded", SignedInServer.waitFor(() -> app.getWorkflowUserTree().size() > 0));
		((ListView) menu.findViewById(R.id.list_main)).performItemClick(null, 2, 2);
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView units = (ListView) activity.findViewById(R.id.common_slidingmenu_left_content).findViewById(R.id.list);
		activity.findViewById(R.id.worklog_monthplan_main_btn_branch).performClick();
		units.performItemClick(null, 0, 0); // 总公司
		units.performItemClick(null, 2, 2); // 财务部: picked, the menu closes
		activity.findViewById(R.id.worklog_monthplan_main_btn_branch).performClick();
		units.performItemClick(null, 0, 0); // 办公室
		assertEquals("总公司", ((TextView) activity.findViewById(R.id.txt_parent_department)).getText().toString());
	}

	@Test
	public void theOwnPlansExtraFilesOfferAdd() throws Exception {
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get();
		openPlan(activity);
		activity.findViewById(R.id.worklog_monthplan_main_btn_extrafiles).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.worklog_common_extrafiles_btn_add).getVisibility());
	}

	@Test
	public void extraFilesWithNoFileStopWaiting() throws Exception {
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get();
		openPlan(activity);
		activity.findViewById(R.id.worklog_monthplan_main_btn_extrafiles).performClick();
		final View noData = activity.findViewById(R.id.worklog_common_extrafiles_ll_nodata);
		// the no-data view shows from the start; the empty answer puts it in place of the list
		final View list = activity.findViewById(R.id.worklog_common_extrafiles_loading_wait);
		assertTrue("no files shown", SignedInServer.waitFor(() -> noData.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE));
		assertEquals(View.GONE, activity.findViewById(R.id.worklog_common_extrafiles_pg_wait).getVisibility());
	}

	@Test
	public void aFileAddedToThePlanIsListed() throws Exception {
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get();
		String planId = openPlan(activity);
		activity.findViewById(R.id.worklog_monthplan_main_btn_extrafiles).performClick();
		WorkflowCommonExtraFilesFragment files = (WorkflowCommonExtraFilesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.common_slidingmenu_right_content);
		File f = new File(activity.getCacheDir(), "plan.txt");
		Files.write(f.toPath(), "月度计划附件".getBytes("UTF-8"));
		// what the file explorer the add button opens gives back
		files.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("filepath", f.getPath())
				.putExtra("filename", f.getName()).putExtra("filesize", f.length()));
		final ListView list = (ListView) activity.findViewById(R.id.worklog_common_extrafiles_lv_fileinfos);
		assertTrue("file listed", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals(1, HttpUtil.getRequestService(true).workLogGetWorklogFileList(planId, 1, CommUtil.getSessionKey(true))
				.execute().body().getDataList().size());
	}

	/** The first two files deleted one after the other, before the first answer: the third stays listed (the second stayed and the third went). */
	@Test
	public void twoQuickDeletesLeaveTheRightFileListed() throws Exception {
		WorkflowMonthWorkPlanActivity activity = Robolectric.buildActivity(WorkflowMonthWorkPlanActivity.class).setup().get();
		openPlan(activity);
		activity.findViewById(R.id.worklog_monthplan_main_btn_extrafiles).performClick();
		WorkflowCommonExtraFilesFragment files = (WorkflowCommonExtraFilesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.common_slidingmenu_right_content);
		final ListView list = (ListView) activity.findViewById(R.id.worklog_common_extrafiles_lv_fileinfos);
		// the panel's answer (no files yet) first: a later one would put back the files the server had then
		final View noData = activity.findViewById(R.id.worklog_common_extrafiles_ll_nodata);
		final View listed = activity.findViewById(R.id.worklog_common_extrafiles_loading_wait);
		assertTrue("no files shown", SignedInServer.waitFor(() -> noData.getVisibility() == View.VISIBLE && listed.getVisibility() == View.GONE));
		for (int i = 1; i <= 3; i++) {
			File f = new File(activity.getCacheDir(), "plan" + i + ".txt");
			Files.write(f.toPath(), ("附件" + i).getBytes("UTF-8"));
			files.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("filepath", f.getPath())
					.putExtra("filename", f.getName()).putExtra("filesize", f.length()));
			final int n = i;
			assertTrue("file listed", SignedInServer.waitFor(() -> list.getAdapter().getCount() == n));
		}
		assertTrue("rows shown", SignedInServer.waitFor(() -> list.getChildCount() == 3));
		// the first row swiped left and its delete confirmed, then the second, before any answer
		for (int row = 0; row < 2; row++) {
			View child = list.getChildAt(row);
			float y = child.getTop() + child.getHeight() / 2f;
			float x = child.getWidth() * 0.8f;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 100, y, 0));
			shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertTrue("deleted", SignedInServer.waitFor(() -> list.getAdapter().getCount() == 1));
		// the third file stays, as on the server
		assertEquals("plan3.txt", ((WorkflowCommonExtraFilesEntity) list.getAdapter().getItem(0)).getTitle());
	}
}
