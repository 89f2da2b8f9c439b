/*
 * Hosts an OfficialSendFragment, the sent-documents list, inside the common container layout, with
 * the fragment's back button turned on.
 */
package com.dorratra.module.oa.official.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.official.fragment.OfficialSendFragment;

/**
 * OfficialSendActivity
 * <p>
 * 发件箱
 */
public class OfficialSendActivity extends OABaseActivity {

	private OfficialSendFragment officialFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_main_container);
		// A new fragment is added only on first creation; after recreation the restored one is reused.
		if (savedInstanceState != null) {
			officialFragment = (OfficialSendFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content);
		}
		// A fragment found in the container only has its flag reapplied. If saved state exists but
		// the container is empty, control falls through and a new fragment is added.
		if (officialFragment != null) {
			officialFragment.setShowBackButton(true);
			return;
		}
		// Reached on first creation, or when no restored fragment was found.
		officialFragment = new OfficialSendFragment();
		officialFragment.setShowBackButton(true);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.add(R.id.content, officialFragment);
		trans.commit();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
