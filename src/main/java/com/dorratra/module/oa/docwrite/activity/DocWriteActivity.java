/*
 * Hosts the document writing fragment full-screen and gives it the intent extras, never null, as
 * arguments. The constants are extra keys and a file path, and this class does not read them.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.docwrite.fragment.DocWriteFragment;

public class DocWriteActivity extends OABaseActivity {

	DocWriteFragment mFragment;

	public static final String FILE_PATH = "/sdcard/scrawl.data";
	public static final String EXTRA_AUTO_SAVE = "AutoSave";
	public static final String EXTRA_FILENAME = "FileName";
	public static final String EXTRA_RESULT = "ResultData";
	public static final String EXTRA_WORKID = "WorkId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation; after recreation the restored fragment is reused and mFragment
		// stays null.
		if (savedInstanceState == null) {
			mFragment = new DocWriteFragment();
			mFragment.setArguments(getExtrasNonNull());

			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
		}
	}

}
