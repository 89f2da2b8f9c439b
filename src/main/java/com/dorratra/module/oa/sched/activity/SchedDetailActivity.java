package com.dorratra.module.oa.sched.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sched.fragment.SchedDetailFragment;

public class SchedDetailActivity extends OABaseActivity {
	SchedDetailFragment mDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailFragment = new SchedDetailFragment();
		// Extras are passed as they are, so the fragment's arguments are null when the intent
		// carries none.
		mDetailFragment.setArguments(getIntent().getExtras());
		// A fresh fragment is added only on first creation; a recreated activity keeps the
		// restored one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mDetailFragment).commit();
		} else {
			mDetailFragment = (SchedDetailFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
	}

}
