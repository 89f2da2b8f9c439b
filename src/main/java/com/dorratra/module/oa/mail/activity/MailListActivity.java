package com.dorratra.module.oa.mail.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.mail.fragment.MailListFragment;

public class MailListActivity extends OABaseActivity {

	private MailListFragment mailListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && getSupportFragmentManager()
				.findFragmentById(android.R.id.content) instanceof MailListFragment) {
			mailListFragment = (MailListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			mailListFragment.setShowBackButton(true);
			return;
		}
		mailListFragment = new MailListFragment();
		mailListFragment.setArguments(getIntent().getExtras());
		mailListFragment.setShowBackButton(true);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mailListFragment).commit();
	}

}
