/*
 * Sets up a sliding menu and annotation content, and the fragment can ask to flip the menu between
 * two modes. The content fragment is created before setupContent attaches it, so its listeners can
 * be set first. The ispz extra decides the menu's starting mode. onOnlyPzPage flips the flag,
 * refreshes the menu, writes the flag into the extras as "1" or "0", and puts in a new content
 * fragment built from those extras.
 */
package com.dorratra.module.oa.docwrite.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.docwrite.fragment.HW_DocPzFragment;
import com.dorratra.module.oa.docwrite.fragment.HW_DocPzLeftMenuFragment;

public class HW_DocPzActivity extends OABaseSlidingFragmentActivity implements HW_DocPzFragment.EditableListener,
		HW_DocPzFragment.OnOnlyPzPageListener {

	HW_DocPzLeftMenuFragment mDocPzLeftMenu;
	HW_DocPzFragment mDocPzFragment;

	public static final String FILE_PATH = "/sdcard/scrawl.data";
	public static final String EXTRA_AUTO_SAVE = "AutoSave";
	public static final String EXTRA_FILENAME = "FileName";
	public static final String EXTRA_RESULT = "ResultData";
	public static final String EXTRA_WORKID = "WorkId";
	public static final String EXTRA_SUBMIT_NO = "submitNo";
	public static final String EXTRA_ISSUE_ID = "IssueId";
	public static final String EXTRA_MEETING_FILE_ID = "meetingfileId";
	public static final String EXTRA_MEETING_ID = "meetingId";
	public static final String EXTRA_CREATER = "creater";
	public static final String EXTRA_IS_PZ = "ispz";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDocPzFragment = (HW_DocPzFragment) Fragment.instantiate(this, HW_DocPzFragment.class.getName());

		mDocPzLeftMenu = setupLeftMenu(HW_DocPzLeftMenuFragment.class, savedInstanceState);
		// The launching intent must carry extras or this throws; only the exact string "1" sets
		// the flag, so a missing extra or "0" leaves it false.
		mDocPzLeftMenu.setIspz(TextUtils.equals("1", getIntent().getExtras().getString(EXTRA_IS_PZ)));

		// touch mode 2: the menu does not open by swiping over the content
		getSlidingMenu().setTouchModeAbove(2);

		// All three bindings are made before setupContent, so the fragment has its callbacks as
		// soon as it is shown.
		mDocPzLeftMenu.setOnItemClickListener(mDocPzFragment);
		mDocPzFragment.setEditableListener(this);
		mDocPzFragment.setOnOnlyPzPageListener(this);

		setupContent(mDocPzFragment, R.id.common_slidingmenu_main_content, getIntent().getExtras());
	}

	@Override
	public void setEditable(boolean editable) {
		mDocPzLeftMenu.setEditable(editable);
	}

	@Override
	public void onOnlyPzPage() {
		// Flip first, so the refreshed list and the extras written below both use the new mode;
		// for example, true becomes false and the extra is stored as "0".
		mDocPzLeftMenu.setIspz(!mDocPzLeftMenu.getIspz());
		mDocPzLeftMenu.updateList();
		Bundle upBundle = getIntent().getExtras();
		upBundle.putString(EXTRA_IS_PZ, mDocPzLeftMenu.getIspz() ? "1" : "0");
		// The new instance gets the updated bundle. The menu click target and both callbacks were
		// bound to the old fragment, so they are set again before it replaces the content.
		mDocPzFragment = (HW_DocPzFragment) Fragment.instantiate(this, HW_DocPzFragment.class.getName());
		mDocPzFragment.setEditableListener(this);
		mDocPzFragment.setOnOnlyPzPageListener(this);
		mDocPzLeftMenu.setOnItemClickListener(mDocPzFragment);
		setupContent(mDocPzFragment, R.id.common_slidingmenu_main_content, upBundle);
	}

}
