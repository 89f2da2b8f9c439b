/*
 * Shows SchedCalendarFragment full screen in android.R.id.content, passing the launching intent's
 * extras (or an empty Bundle when there are none) as its arguments. The fragment's back button is
 * always switched on, and the activity builds an options menu with no items.
 */
package com.dorratra.module.oa.sched.activity;

import android.os.Bundle;
import android.view.Menu;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sched.fragment.SchedCalendarFragment;

public class SchedCalendarActivity extends OABaseActivity {
	SchedCalendarFragment mCalendarFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCalendarFragment = new SchedCalendarFragment();
		mCalendarFragment.setShowBackButton(true);
		Bundle bundle = getIntent().getExtras() == null ? new Bundle()
				: getIntent().getExtras();
		mCalendarFragment.setArguments(bundle);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mCalendarFragment).commit();
		} else {
			// After recreation the fragment manager has already restored a fragment, so the
			// instance built above is dropped and the flag is set again on the restored one.
			mCalendarFragment = (SchedCalendarFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			mCalendarFragment.setShowBackButton(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows an empty menu and suppresses any inflated by
		// the base class.
		return true;
	}
}
