/*
 * Shows the full record list by hosting one fragment in the content view and passing it the
 * launching intent's extras as arguments.
 */
package com.dorratra.module.oa.im.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.im.fragment.ImAllRecordListFrament;

public class ImRecordActivity extends OABaseActivity {
	ImAllRecordListFrament mImRecordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new fragment is added only on first creation; a restored one is reused.
		if (savedInstanceState != null) {
			mImRecordFragment = (ImAllRecordListFrament) getSupportFragmentManager().findFragmentById(android.R.id.content);
			return;
		}
		mImRecordFragment = new ImAllRecordListFrament();
		// Arguments are set before the add; a restored fragment keeps its saved arguments, so the
		// early return skips this.
		mImRecordFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, mImRecordFragment).commit();
	}

}
