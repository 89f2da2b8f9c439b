/*
 * Hosts the to-do reminder list fragment inside the shared container layout, with its back button
 * turned on.
 */
package com.dorratra.module.oa.notification.transaction.activity;

import android.os.Bundle;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.notification.transaction.fragment.NotiTransactionFragment;

/**
 * 待办提醒列表(class_noti_transaction), 承载NotiTransactionFragment。
 */
public class NotiTransactionActivity extends OABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_main_container);
		// After a restore the fragment manager brings the old fragment back itself, so adding
		// another would stack two copies.
		if (savedInstanceState != null)
			return;
		NotiTransactionFragment fragment = new NotiTransactionFragment();
		fragment.setShowBackButton(true);
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
	}
}
