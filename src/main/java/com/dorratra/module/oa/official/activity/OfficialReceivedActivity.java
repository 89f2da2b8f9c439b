/*
 * Hosts an OfficialReceivedFragment, the received-documents list, inside the common container
 * layout, with the fragment's back button turned on.
 */
package com.dorratra.module.oa.official.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.official.fragment.OfficialReceivedFragment;

/**
 * OfficialReceivedActivity
 * <p>
 * 收文箱
 */
public class OfficialReceivedActivity extends OABaseActivity {

	private OfficialReceivedFragment officialFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the fragment is looked up or added, because it provides
		// the R.id.content container.
		setContentView(R.layout.common_main_container);
		// The fragment is added only on first creation; after a configuration change
		// the restored instance is reused.
		if (savedInstanceState == null) {
			officialFragment = new OfficialReceivedFragment();
			officialFragment.setShowBackButton(true);
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.add(R.id.content, officialFragment);
			trans.commit();
		} else {
			// The restored fragment is looked up by its container id, and its back-button flag is
			// set again on each creation.
			officialFragment = (OfficialReceivedFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content);
			officialFragment.setShowBackButton(true);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();

	}

}
