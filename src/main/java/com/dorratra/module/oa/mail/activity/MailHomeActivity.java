package com.dorratra.module.oa.mail.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.mail.fragment.MailHomeFragment;

public class MailHomeActivity extends OABaseActivity {

	MailHomeFragment mailHomeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mailHomeFragment =  new MailHomeFragment();
		mailHomeFragment.setShowBackButton(true);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mailHomeFragment).commit();
	}

}
