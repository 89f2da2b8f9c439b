/*
 * Shows a sliding left menu beside a content fragment for the history view and sends the menu's
 * item clicks to that fragment. The launching intent's extras are its arguments. There is no
 * editable callback, so the menu state is never changed from the content. The constants are extra
 * keys and a file path, and this class does not read them.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.docwrite.fragment.DocPzBgHisFragment;
import com.dorratra.module.oa.docwrite.fragment.DocPzBgHisLeftMenuFragment;

public class DocPzBgHisActivity extends OABaseSlidingFragmentActivity {

	DocPzBgHisLeftMenuFragment mDocPzBgHisLeftMenu;
	DocPzBgHisFragment mDocPzBgHisFragment;

	public static final String FILE_PATH = "/sdcard/scrawl.data";
	public static final String EXTRA_AUTO_SAVE = "AutoSave";
	public static final String EXTRA_FILENAME = "FileName";
	public static final String EXTRA_RESULT = "ResultData";
	public static final String EXTRA_WORKID = "WorkId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDocPzBgHisLeftMenu = setupLeftMenu(DocPzBgHisLeftMenuFragment.class, savedInstanceState);

		// touch mode 2: the menu does not open by swiping over the content
		getSlidingMenu().setTouchModeAbove(2);
		mDocPzBgHisFragment = setupContent(DocPzBgHisFragment.class, R.id.common_slidingmenu_main_content, getIntent()
				.getExtras());

		// Click wiring is only possible after both fragments exist, so it comes last.
		mDocPzBgHisLeftMenu.setOnItemClickListener(mDocPzBgHisFragment);
	}
}
