/*
 * Shows PreferenceServerFragment full screen, passes on a read-only flag from the intent, and
 * handles Back by returning to the launch screen first when the screen was opened from there. The
 * lifecycle overrides other than onCreate and onKeyDown only call the superclass.
 */
package com.dorratra.module.oa.preference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.preference.fragment.PreferenceServerFragment;

/**
 * 服务器地址设置界面
 *
 */
public class PreferenceServerActivity extends OABaseActivity implements PreferenceStaticValues{

	/** fragment */
	private PreferenceServerFragment preferenceServerFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the restored fragment is kept as it is; this field stays null and
		// setCanEdite is not called again here.
		if (savedInstanceState != null) {
			return; 
		}

		preferenceServerFragment = new PreferenceServerFragment();
		preferenceServerFragment.setShowBackButton(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Editing is turned off only when key_is_can_edite is present and false; a missing key
			// or true leaves the fragment's own default.
			if (bundle.containsKey("key_is_can_edite") && !bundle.getBoolean("key_is_can_edite")) {
				preferenceServerFragment.setCanEdite(false);
			}
		}
		fragmentTransaction.add(android.R.id.content, preferenceServerFragment);
		fragmentTransaction.commit(); 
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When IsFromLaunch is true, Back starts the class_launch activity before this one
			// finishes; otherwise Back only finishes this activity.
			boolean isFromLauncher=getIntent().getBooleanExtra("IsFromLaunch", false);
			if(isFromLauncher){//从启动界面进入的个人设置界面
				Intent intent=new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_launch));
				startActivity(intent);
			}
			finish();
			// The activity is already finishing when false is returned, so whatever the superclass
			// does for Back is skipped.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
