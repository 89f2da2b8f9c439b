/*
 * Hosts a worklog issue detail fragment in the content area and, when the "save" extra is true,
 * asks it about unsaved changes before leaving. The fragment is created only once and is found
 * again after recreation.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorkLogIssueDetailFragment;

public class WorkflowWorklogIssueDetailActivity extends OABaseActivity {
	WorkflowWorkLogIssueDetailFragment mIssueDetailFragment;
	boolean mSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSave = getExtrasNonNull().getBoolean("save", false);
		if (savedInstanceState != null) {
			mIssueDetailFragment = (WorkflowWorkLogIssueDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		// Covers both a fresh start and a restore that brought back no fragment; either way a new
		// fragment is created and added.
		if (mIssueDetailFragment == null) {
			mIssueDetailFragment = new WorkflowWorkLogIssueDetailFragment();
			mIssueDetailFragment.setArguments(getExtrasNonNull());

			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mIssueDetailFragment).commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled completely here on key up; every other key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSave && mIssueDetailFragment.checkChanged()) {
				mIssueDetailFragment.showFinishDialog();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
