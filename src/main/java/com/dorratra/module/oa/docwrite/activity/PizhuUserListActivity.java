/*
 * Hosts the user list fragment full-screen and passes the intent extras, never null, as its
 * arguments.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.docwrite.fragment.PizhuUserListFragment;

public class PizhuUserListActivity extends OABaseActivity {

	PizhuUserListFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation, since after recreation the restored fragment is reused and
		// mFragment stays null.
		if (savedInstanceState == null) {
			mFragment = new PizhuUserListFragment();
			mFragment.setArguments(getExtrasNonNull());

			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
		}
	}
}
