/*
 * Hosts a worklog suggestion detail fragment in the content area. When the "save" extra is true,
 * the back key asks the fragment about changes before closing.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorkLogSuggestDetailFragment;

public class WorkflowWorklogSuggestDetailActivity extends OABaseActivity {
	WorkflowWorkLogSuggestDetailFragment mSuggestDetailFragment;
	boolean mSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSave = getExtrasNonNull().getBoolean("save", false);
		// The lookup also runs on a fresh start, where it finds nothing and yields null, which
		// leads into the creation below.
		mSuggestDetailFragment = (WorkflowWorkLogSuggestDetailFragment) getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		if (mSuggestDetailFragment == null) {
		mSuggestDetailFragment = new WorkflowWorkLogSuggestDetailFragment();
		mSuggestDetailFragment.setArguments(getExtrasNonNull());

		getSupportFragmentManager()
				.beginTransaction()
				.add(android.R.id.content,
						mSuggestDetailFragment)
				.commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only when "save" is true and the fragment reports a change is the finish dialog
			// shown; in every other case the activity finishes directly.
			if (mSave && mSuggestDetailFragment.checkChanged())
				mSuggestDetailFragment.showFinishDialog();
			else
				finish();
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
