/*
 * Hosts PreferenceMainFragment in the content area and sends its logout and exit clicks on to the
 * base activity's operationForlogout and operationForexit. On first creation it builds the
 * fragment with the intent extras as arguments. When recreated from saved state it finds the
 * fragment the system restored and binds the listener to it again, because the listener is held in
 * a plain field and is not part of saved state.
 */
package com.dorratra.module.oa.preference.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.preference.fragment.PreferenceMainFragment;

/**
 * 个人设置主界面
 */
public class PreferenceMainActivity extends OABaseActivity implements PreferenceStaticValues {

	/** fragment */
	private PreferenceMainFragment preferenceMainFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the FragmentManager has already re-added the fragment, so adding a new
		// one here would stack a second copy; only the listener has to be restored.
		if (savedInstanceState != null) {
			Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (restored instanceof PreferenceMainFragment) {
				preferenceMainFragment = (PreferenceMainFragment) restored;
				bindEventsListener();
			}
			return;
		}

		initViews();
	}

	private void initViews() {
		preferenceMainFragment = new PreferenceMainFragment();
		preferenceMainFragment.setShowBackButton(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = getExtrasNonNull();

		// The listener is set before the transaction is committed, so it is in place before the
		// fragment's buttons can be clicked.
		bindEventsListener();

		preferenceMainFragment.setArguments(bundle);
		fragmentTransaction.add(android.R.id.content, preferenceMainFragment);

		fragmentTransaction.commit();
	}

	private void bindEventsListener() {
		preferenceMainFragment.setOnEventsListener(new PreferenceMainFragment.OnPreferenceMainFragmenEventsListener() {

			@Override
			public void OnLogoutClick(View v) {
				operationForlogout();
			}

			@Override
			public void OnExitClick(View v) {
				operationForexit();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
