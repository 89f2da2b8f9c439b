/*
 * Shows a worklog report detail fragment in the content area. The "save" extra, false by default,
 * decides whether the back key first checks the fragment for changes before finishing.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorkLogReportDetailFragment;

public class WorkflowWorklogReportDetailActivity extends OABaseActivity {
	WorkflowWorkLogReportDetailFragment mReportDetailFragment;
	boolean mSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSave = getExtrasNonNull().getBoolean("save", false);
		if (savedInstanceState != null) {
			mReportDetailFragment = (WorkflowWorkLogReportDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		// Reached on a fresh start, or after a restore that brought back no fragment; only then is
		// a new fragment created, so no duplicate is added.
		if (mReportDetailFragment == null) {
			mReportDetailFragment = new WorkflowWorkLogReportDetailFragment();
			mReportDetailFragment.setArguments(getExtrasNonNull());

			getSupportFragmentManager().beginTransaction().add(
					android.R.id.content, mReportDetailFragment).commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With "save" false, or with nothing changed, the screen closes at once; otherwise the
			// fragment's finish dialog decides what happens next.
			if (mSave && mReportDetailFragment.checkChanged()) {
				mReportDetailFragment.showFinishDialog();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
