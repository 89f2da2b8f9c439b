/*
 * Shows one issue detail fragment full-screen in android.R.id.content, passing it the launch
 * extras. After recreation it reuses the fragment the manager restored instead of adding a second
 * one. With the "save" extra set, a back key release asks the fragment whether anything changed
 * and shows its finish dialog rather than closing.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekWorkPlan2IssueDetailFragment;

public class WorkflowWeekWorkPlan2IssueDetailActivity extends OABaseActivity{

	WorkflowWeekWorkPlan2IssueDetailFragment mWorkflowWeekWorkPlan2IssueDetailFragment;
	/**
	 * Read from the "save" extra and false when absent; only when true are unsaved changes checked
	 * on back.
	 */
	boolean mSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSave = getExtrasNonNull().getBoolean("save", false);
		if (savedInstanceState != null) {
			mWorkflowWeekWorkPlan2IssueDetailFragment = (WorkflowWeekWorkPlan2IssueDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		if (mWorkflowWeekWorkPlan2IssueDetailFragment == null) {
			mWorkflowWeekWorkPlan2IssueDetailFragment = new WorkflowWeekWorkPlan2IssueDetailFragment();
			mWorkflowWeekWorkPlan2IssueDetailFragment.setArguments(getExtrasNonNull());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mWorkflowWeekWorkPlan2IssueDetailFragment).commit();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSave && mWorkflowWeekWorkPlan2IssueDetailFragment.checkChanged()){
				mWorkflowWeekWorkPlan2IssueDetailFragment.showFinishDialog();
			} else {
				finish();
			}
			// The back key is handled here in both branches, after either the dialog or finish.
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

}
