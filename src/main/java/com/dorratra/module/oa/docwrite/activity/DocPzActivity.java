/*
 * Shows a sliding left menu beside a main content fragment, sends the menu's item clicks to the
 * content fragment, and passes the fragment's editable state back to the menu. The launching
 * intent's extras go to the content fragment as its arguments. The string constants are extra keys
 * and a file path, and this class reads none of them.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.docwrite.fragment.DocPzFragment;
import com.dorratra.module.oa.docwrite.fragment.DocPzLeftMenuFragment;

public class DocPzActivity extends OABaseSlidingFragmentActivity implements DocPzFragment.EditableListener {

	DocPzLeftMenuFragment mDocPzLeftMenu;
	DocPzFragment mDocPzFragment;

	public static final String FILE_PATH = "/sdcard/scrawl.data";
	public static final String EXTRA_AUTO_SAVE = "AutoSave";
	public static final String EXTRA_FILENAME = "FileName";
	public static final String EXTRA_RESULT = "ResultData";
	public static final String EXTRA_WORKID = "WorkId";
	public static final String EXTRA_SUBMIT_NO = "submitNo";
	public static final String EXTRA_IS_DATA_MODIFIED = "isDataModified";
	public static final String EXTRA_SUBMITTYPE = "submittype";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu must exist before the content is set up, because it gets the content fragment
		// as its click listener below.
		mDocPzLeftMenu = setupLeftMenu(DocPzLeftMenuFragment.class, savedInstanceState);

		// touch mode 2: the menu does not open by swiping over the content
		getSlidingMenu().setTouchModeAbove(2);
		mDocPzFragment = setupContent(DocPzFragment.class, R.id.common_slidingmenu_main_content, getIntent()
				.getExtras());
		// Through this callback the fragment turns the menu's editable state on or off via
		// setEditable.
		mDocPzFragment.setEditableListener(this);

		mDocPzLeftMenu.setOnItemClickListener(mDocPzFragment);

	}

	@Override
	public void setEditable(boolean editable) {
		mDocPzLeftMenu.setEditable(editable);
	}

}
