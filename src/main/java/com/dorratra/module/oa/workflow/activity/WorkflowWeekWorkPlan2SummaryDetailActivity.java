/*
 * Wraps the summary detail fragment: it fills android.R.id.content, receives the launch extras as
 * arguments and survives recreation by being looked up rather than re-added. Back key handling
 * hands control to the fragment's finish dialog when saving is enabled and the fragment reports a
 * change.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekWorkPlan2SummaryDetailFragment;

public class WorkflowWeekWorkPlan2SummaryDetailActivity extends OABaseActivity {

	WorkflowWeekWorkPlan2SummaryDetailFragment mWorkflowWeekWorkPlan2SummaryDetailFragment;
	boolean mSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, in which case back always finishes without checking for changes.
		mSave = getExtrasNonNull().getBoolean("save", false);
		if (savedInstanceState != null) {
			mWorkflowWeekWorkPlan2SummaryDetailFragment = (WorkflowWeekWorkPlan2SummaryDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		if (mWorkflowWeekWorkPlan2SummaryDetailFragment == null) {
			mWorkflowWeekWorkPlan2SummaryDetailFragment = new WorkflowWeekWorkPlan2SummaryDetailFragment();
			mWorkflowWeekWorkPlan2SummaryDetailFragment.setArguments(getExtrasNonNull());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mWorkflowWeekWorkPlan2SummaryDetailFragment).commit();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSave && mWorkflowWeekWorkPlan2SummaryDetailFragment.checkChanged()){
				mWorkflowWeekWorkPlan2SummaryDetailFragment.showFinishDialog();
			} else {
				finish();
			}
			// Back is consumed here in both branches and never passed to the superclass.
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
}
