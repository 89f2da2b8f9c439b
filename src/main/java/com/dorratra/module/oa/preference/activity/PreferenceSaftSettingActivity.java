/*
 * The security settings screen: two fragments, one for the password and one for the screen lock.
 * They are placed in two containers of one layout. createIntent is the shared way for other
 * screens to open it.
 */
package com.dorratra.module.oa.preference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.preference.fragment.PreferencePwdSettingFragment;
import com.dorratra.module.oa.preference.fragment.ScreenLockSettingFragment;

/**
 * 安全设置界面: the password change and the screen-lock gesture, one under the other.
 */
public class PreferenceSaftSettingActivity extends OABaseActivity {

	/**
	 * Builds an explicit intent with no extras; the screen needs no input.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PreferenceSaftSettingActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_activity_saft_setting);
		// Restored fragments are not added again.
		if (savedInstanceState != null) {
			return;
		}
		// Both fragments are created fresh only on a first start.
		PreferencePwdSettingFragment pwdFragment = new PreferencePwdSettingFragment();
		ScreenLockSettingFragment lockFragment = new ScreenLockSettingFragment();
		// One transaction adds both fragments, so they appear together and are committed as one
		// step.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.preference_saft_pwd_content, pwdFragment);
		transaction.add(R.id.preference_saft_screen_lock_content, lockFragment);
		transaction.commit();
	}
}
