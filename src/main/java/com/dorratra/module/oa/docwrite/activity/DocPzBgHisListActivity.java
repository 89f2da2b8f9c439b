/*
 * Hosts the history list fragment full-screen and passes the intent extras, never null, to it as
 * arguments.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.docwrite.fragment.DocPzBgHisListFragment;

public class DocPzBgHisListActivity extends OABaseActivity {

	DocPzBgHisListFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the earlier fragment, so adding again would
		// stack a duplicate; mFragment then stays null.
		if (savedInstanceState == null) {
			mFragment = new DocPzBgHisListFragment();
			mFragment.setArguments(getExtrasNonNull());

			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
		}
	}
}
