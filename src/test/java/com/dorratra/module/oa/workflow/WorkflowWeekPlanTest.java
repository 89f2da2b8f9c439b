package com.dorratra.module.oa.workflow;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.workflow.activity.WorkflowCommonEditePlanActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11 (week plan, plan edit): the signed-in user's week plan is made on the server when the
 * week has none, an item written in the plan editor is saved, and the plan shows it on return.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowWeekPlanTest {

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
	public void anItemAddedInTheEditorShowsInThePlan() throws Exception {
		// the workflow menu (WorkflowFragment) keeps the user tree it loaded; none below this user
		((DLOAApplication) RuntimeEnvironment.getApplication()).setWorkflowUserTree(new HashMap<String, WorkflowNode>());
		ActivityController<WorkflowWeekWorkPlanActivity> controller = Robolectric.buildActivity(WorkflowWeekWorkPlanActivity.class).setup();
		final WorkflowWeekWorkPlanActivity activity = controller.get();
		final Button add = (Button) activity.findViewById(R.id.worklog_weekplan_main_btn_add);
		assertTrue("own plan ready", SignedInServer.waitFor(() -> add.getVisibility() == View.VISIBLE));
		add.performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertNotNull(edit);
		assertEquals(WorkflowCommonEditePlanActivity.class.getName(), edit.getComponent().getClassName());

		controller.pause().stop();
		final WorkflowCommonEditePlanActivity editor = Robolectric.buildActivity(WorkflowCommonEditePlanActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.worklog_common_editeplan_et_input)).setText("写周报");
		((Button) editor.findViewById(R.id.worklog_common_editeplan_btn_save)).performClick();
		assertTrue("saved", SignedInServer.waitFor(() -> editor.isFinishing()));

		controller.restart().resume();
		final ListView plan = ((DLPullToRefreshListView) activity.findViewById(R.id.worklog_weekplan_main_lv_plan_infos)).getRefreshableView();
		assertTrue("item shown", SignedInServer.waitFor(() -> plan.getAdapter() != null && plan.getAdapter().getCount() > 0));
	}
}
