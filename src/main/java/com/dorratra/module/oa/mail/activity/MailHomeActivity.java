package com.dorratra.module.oa.mail.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.mail.fragment.MailHomeFragment;

public class MailHomeActivity extends OABaseActivity {

	MailHomeFragment mailHomeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && getSupportFragmentManager()
				.findFragmentById(android.R.id.content) instanceof MailHomeFragment) {
			mailHomeFragment = (MailHomeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			mailHomeFragment.setShowBackButton(true);
			return;
		}
		mailHomeFragment =  new MailHomeFragment();
		mailHomeFragment.setShowBackButton(true);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mailHomeFragment).commit();
	}

}
