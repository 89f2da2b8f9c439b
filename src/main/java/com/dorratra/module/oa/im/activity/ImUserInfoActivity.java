/*
 * Shows user details by hosting one fragment in the content view with the launching intent's
 * extras as its arguments.
 */
package com.dorratra.module.oa.im.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.im.fragment.ImUserInfoFragment;

public class ImUserInfoActivity extends OABaseActivity {
	ImUserInfoFragment mImUserInfoFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only first creation adds a fragment; after recreation the restored one is looked up, so
		// no duplicate is stacked.
		if (savedInstanceState == null) {
		mImUserInfoFragment=new ImUserInfoFragment();
		mImUserInfoFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mImUserInfoFragment).commit();
		} else {
			mImUserInfoFragment=(ImUserInfoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

}
