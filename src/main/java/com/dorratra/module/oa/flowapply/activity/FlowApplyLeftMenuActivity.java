/*
 * Shows the FlowApplyLeftMenu fragment as the whole content of its own screen.
 */
package com.dorratra.module.oa.flowapply.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.flowapply.fragment.FlowApplyLeftMenu;

/**
 * 流程应用的菜单 as a screen of its own (the tab in the main screen has no sliding menu): it
 * shows the flow tree; the tab fragment, told of the menu by its AttachEvent, gives it the tree
 * and closes this screen when a flow is picked.
 */
public class FlowApplyLeftMenuActivity extends OABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored menu fragment is not added again.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// android.R.id.content is the window's own content area, so no layout needs to be set.
		transaction.add(android.R.id.content, new FlowApplyLeftMenu());
		transaction.commit();
	}
}
