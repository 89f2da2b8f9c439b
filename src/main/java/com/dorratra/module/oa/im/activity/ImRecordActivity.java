package com.dorratra.module.oa.im.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.im.fragment.ImAllRecordListFrament;

public class ImRecordActivity extends OABaseActivity {
	ImAllRecordListFrament mImRecordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new fragment is added on every onCreate, with no check on savedInstanceState.
		mImRecordFragment = new ImAllRecordListFrament();
		// The intent's extras are passed straight through as the fragment's arguments.
		mImRecordFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mImRecordFragment).commit();
	}

}
