/*
 * Shows the message-notification settings fragment with its back button, placed straight into the
 * window's content area.
 */
package com.dorratra.module.oa.preference.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.preference.fragment.PreferenceMsgNotiFragment;

/**
 * 消息通知设置界面
 */
public class PreferenceMsgNotiActivity extends OABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView is never called; the fragment is added to android.R.id.content, the
		// window's own content frame.
		super.onCreate(savedInstanceState);
		// A restored fragment is not added again.
		if (savedInstanceState != null) {
			return;
		}
		// Reached only on a first start; restored activities already have their fragment.
		PreferenceMsgNotiFragment fragment = new PreferenceMsgNotiFragment();
		fragment.setShowBackButton(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(android.R.id.content, fragment);
		transaction.commit();
	}
}
