/*
 * Hosts the department fragment in the content view and turns the back key into an EventBus event.
 */
package com.dorratra.module.oa.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.im.frament.ImDepartmentFragment;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_BackKey;

import org.greenrobot.eventbus.EventBus;

public class ImDepartmentActivity extends OABaseActivity {

	ImDepartmentFragment mImDepartmentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First creation adds a fragment; after recreation the restored one is looked up, avoiding
		// a duplicate.
		if (savedInstanceState == null) {
			mImDepartmentFragment = new ImDepartmentFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mImDepartmentFragment).commit();
		} else {
			mImDepartmentFragment = (ImDepartmentFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and posted as ImDepartmentEvent_BackKey, leaving what
		// follows to its subscribers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImDepartmentEvent_BackKey ev = new ImDepartmentEvent_BackKey();
			EventBus.getDefault().post(ev);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
