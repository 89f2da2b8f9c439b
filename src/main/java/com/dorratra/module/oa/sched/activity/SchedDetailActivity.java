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
		// Each onCreate adds a fresh fragment into the content view, including when the activity
		// is recreated.
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mDetailFragment).commit();
	}

}
