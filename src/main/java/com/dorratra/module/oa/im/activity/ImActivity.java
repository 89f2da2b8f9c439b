package com.dorratra.module.oa.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.im.fragment.ImFragment;

public class ImActivity extends OABaseActivity {
	ImFragment im;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment receives the launching intent's extras as its arguments. After recreation
		// the restored fragment is reused instead of adding another one.
		if (savedInstanceState != null) {
			im = (ImFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
		if (im == null) {
			im = new ImFragment();
			im.setArguments(getIntent().getExtras());
			FragmentTransaction tr=this.getSupportFragmentManager().beginTransaction();
			tr.add(android.R.id.content,im);
			tr.commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On back, an open menu is hidden first: hideMenu reports true, the key is consumed and
		// the activity stays open. Otherwise the fragment is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (im.hideMenu()) {
				return false;
			}
			im.close();
		}

		return super.onKeyUp(keyCode, event);
	}

}
