/*
 * Hosts the item detail fragment as the whole window content, created with the launch extras or,
 * after a configuration change, found again by container id so it is not added twice. The back key
 * checks for unsaved edits only when the activity was launched with "save" true.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekWorkPlan2ItemDetailFragment;

public class WorkflowWeekWorkPlan2ItemDetailActivity extends OABaseActivity{

	WorkflowWeekWorkPlan2ItemDetailFragment mWorkflowWeekWorkPlan2ItemDetailFragment;
	boolean mSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSave = getExtrasNonNull().getBoolean("save", false);
		// Only a restored state can already hold the fragment; a fresh start always creates it
		// below.
		if (savedInstanceState != null) {
			mWorkflowWeekWorkPlan2ItemDetailFragment = (WorkflowWeekWorkPlan2ItemDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		if (mWorkflowWeekWorkPlan2ItemDetailFragment == null) {
			mWorkflowWeekWorkPlan2ItemDetailFragment = new WorkflowWeekWorkPlan2ItemDetailFragment();
			mWorkflowWeekWorkPlan2ItemDetailFragment.setArguments(getExtrasNonNull());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mWorkflowWeekWorkPlan2ItemDetailFragment).commit();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With unsaved changes the fragment's dialog decides whether to leave; otherwise the
			// activity finishes straight away.
			if (mSave && mWorkflowWeekWorkPlan2ItemDetailFragment.checkChanged()){
				mWorkflowWeekWorkPlan2ItemDetailFragment.showFinishDialog();
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

}
