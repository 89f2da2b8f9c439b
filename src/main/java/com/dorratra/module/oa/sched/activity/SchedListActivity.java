/*
 * Shows SchedListFragment full screen in android.R.id.content, handing it the intent extras or an
 * empty Bundle. On recreation it reuses the restored fragment instead of adding another.
 */
package com.dorratra.module.oa.sched.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sched.fragment.SchedListFragment;

public class SchedListActivity extends OABaseActivity {
	SchedListFragment mFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = new SchedListFragment();
		Bundle bundle = getIntent().getExtras() == null ? new Bundle()
				: getIntent().getExtras();
		mFragment.setArguments(bundle);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mFragment).commit();
		} else if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SchedListFragment) {
			mFragment = (SchedListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}
}
