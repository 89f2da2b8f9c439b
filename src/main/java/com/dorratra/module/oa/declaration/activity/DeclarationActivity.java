/*
 * Hosts a DeclarationFragment, with its back button shown, as the only content of a plain
 * container layout, and adds it only on a fresh start.
 */
package com.dorratra.module.oa.declaration.activity;

import android.os.Bundle;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.declaration.fragment.DeclarationFragment;

/**
 * DeclarationActivity
 * <p>
 * 公告信息 (opened from 更多)
 */
public class DeclarationActivity extends OABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_main_container);
		// After a restore the fragment manager brings the fragment back by itself, so adding one
		// here would stack a second copy over it.
		if (savedInstanceState != null)
			return;
		DeclarationFragment declarationFragment = new DeclarationFragment();
		declarationFragment.setShowBackButton(true);
		getSupportFragmentManager().beginTransaction().add(R.id.content, declarationFragment).commit();
	}
}
