/*
 * Hosts the plan editing fragment, which serves both month and week plans. It reads the plan
 * extras and sets up the fragment according to the plan type. The screen closes on a successful
 * save or when back is pressed, and shows a toast on a save error. Settings and listeners are
 * applied to a restored fragment as well as a new one.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonEditePlanFragment;
import com.dorratra.module.oa.workflow.utils.WorkflowCommonKeyValues;

/**
 * 工作流编辑计划,可用于月和周计划
 *
 */
public class WorkflowCommonEditePlanActivity extends OABaseActivity {


	/**
	 * A successful save closes the screen. A save error shows a short toast and leaves the screen
	 * open.
	 */
	private WorkflowCommonEditePlanFragment.OnWorkLogCommonEditePlanEventsListener mWorkLogCommonEditePlanEventsListener = new WorkflowCommonEditePlanFragment.OnWorkLogCommonEditePlanEventsListener() {

		@Override
		public void OnSaveSuccess(String title, String content, String planId,
				String stateType) {
			finish();
		}

		@Override
		public void OnSaveError(String title, String content, String planId,
				String stateType, String error) {
			Toast.makeText(getApplicationContext(), R.string.wl_plan_draff_save_error, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {

		WorkflowCommonEditePlanFragment fragment = (WorkflowCommonEditePlanFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Arguments are set only on a new fragment. A restored one already carries them, and the
		// support library rejects setArguments on a fragment that is already active.
		boolean restored = fragment != null;
		if (!restored) {
			fragment = new WorkflowCommonEditePlanFragment();
			fragment.setArguments(getExtrasNonNull());
		}

		String planId = getExtrasNonNull().getString("worklog_plan_id");
		String planInfoId = getExtrasNonNull().getString("worklog_plan_info_id");
		String attentionPlanTitle = getExtrasNonNull().getString("worklog_plan_content");
		int planState = getExtrasNonNull().getInt("worklog_plan_state");
		// TYPE_PLAN_ADD passes only the plan id; TYPE_PLAN_EDITE also passes title, info id and
		// state. Any other value leaves the plan info unset.
		int type = getExtrasNonNull().getInt("worklog_plan_type",WorkflowCommonKeyValues.TYPE_PLAN_ADD);
		// These setters and the listeners run on both paths because a restored fragment is a
		// recreated object. The values held on the old instance do not carry over to it.
		fragment.setShowBackButton(true);
		fragment.setType(type);
		switch (type) {
		case WorkflowCommonKeyValues.TYPE_PLAN_ADD:
			// emptyIfNull turns missing string extras into "". planState comes from getInt, which
			// returns 0 when that extra is absent.
			fragment.setPlanInfo(emptyIfNull(planId));
			break;
		case WorkflowCommonKeyValues.TYPE_PLAN_EDITE:
			fragment.setPlanInfo(emptyIfNull(planId),emptyIfNull(attentionPlanTitle),emptyIfNull(planInfoId),planState);
			break;
		}
		fragment.setOnWorkLogCommonEditePlanEventsListener(mWorkLogCommonEditePlanEventsListener);

		if (!restored) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}

		fragment.setOnOABaseFragmentBtnBackOnClickListener(new OABaseFragment.OnOABaseFragmentBtnBackOnClickListener() {
			@Override
			public void OnBack(View btnBack) {
				finish();
			}
		});
	}

	public String emptyIfNull(String str)
	{
		if (str == null)
			return "";
		return str;
	}
}
