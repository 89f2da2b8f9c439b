/*
 * Shows a sliding left menu beside a drawing content fragment and sends the menu's item clicks to
 * the drawing fragment. The launching intent's extras become the fragment's arguments. The
 * constants are extra keys and a file path, and this class does not read them.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.docwrite.fragment.ScrawlFragment;
import com.dorratra.module.oa.docwrite.fragment.ScrawlLeftMenuFragment;

public class ScrawlActivity extends OABaseSlidingFragmentActivity {

	ScrawlLeftMenuFragment mScrawlLeftMenu;
	ScrawlFragment mScrawlFragment;

	public static final String FILE_PATH = "/sdcard/scrawl.data";
	public static final String EXTRA_AUTO_SAVE = "AutoSave";
	public static final String EXTRA_FILENAME = "FileName";
	public static final String EXTRA_RESULT = "ResultData";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu comes first so it exists when it is given the content fragment as its click
		// listener below.
		mScrawlLeftMenu = setupLeftMenu(ScrawlLeftMenuFragment.class, savedInstanceState);

		// touch mode 2: the menu does not open by swiping over the content
		getSlidingMenu().setTouchModeAbove(2);

		mScrawlFragment = setupContent(ScrawlFragment.class, R.id.common_slidingmenu_main_content, getIntent()
				.getExtras());
		// Connecting the two can only happen after both setup calls have returned their fragments.
		mScrawlLeftMenu.setOnItemClickListener(mScrawlFragment);
	}

}
