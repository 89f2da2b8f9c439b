/*
 * Runs a worklog screen built from a central content fragment, a left sliding menu and a right
 * sliding menu that holds a file list. Every callback from the left menu and from the content
 * fragment that rebuilds the page follows the same path: set the title from the user name, build a
 * new content fragment in content_frame from the given bundle, then wire it up in
 * loadConentFragment. Tab fragments reported through onNewTab are cached and removed at the start
 * of later content transactions. The date string starts from the "time" extra, is handed to
 * content fragments, and is written back as the activity result when saved.
 */
package com.dorratra.module.oa.workflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesInfos;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonExtraFilesFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorkLogContentFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorkLogLeftMenuFragment;

import java.util.HashSet;
import java.util.Set;

public class WorkflowWorklogActivity extends OABaseSlidingFragmentActivity
		implements
			View.OnClickListener,
			WorkflowWorkLogContentFragment.OnCancelReleaseListener,
			WorkflowWorkLogContentFragment.OnDateChangedListener,
			WorkflowWorkLogContentFragment.OnInitedDataListenter,
			WorkflowWorkLogContentFragment.OnReleaseListener,
			WorkflowWorkLogContentFragment.OnOpenAdditionMenuListenter,
			WorkflowWorkLogContentFragment.OnNewTabListenter,
			WorkflowWorkLogContentFragment.OnSaveDateStringListener,
			WorkflowWorkLogLeftMenuFragment.OnCheckAllowListener,
			WorkflowWorkLogLeftMenuFragment.OnSelectUserListener,
			WorkflowWorkLogLeftMenuFragment.OnLoadMyWorklogListener {
	/**
	 * Shows a progress state from onCreate until the first onInitedData calls hideProgress.
	 */
	ProgressLinearLayout mContentLayout;
	WorkflowWorkLogLeftMenuFragment mLeftMenuFragment;
	WorkflowCommonExtraFilesFragment mRightFragment;
	Button mBackButton;
	TextView mTitleTextView, mNoContentTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "time" extra seeds mSaveDate before any content fragment exists, so getDateString
		// can answer the first one; onSaveDate writes it back under the same key.
		mSaveDate = getExtrasNonNull().getString("time");

		// Listeners are set before setupLeftAndRightDefault so the left menu can report back on
		// its first load; both side fragments receive the same launch extras as arguments.
		mLeftMenuFragment = new WorkflowWorkLogLeftMenuFragment();
		mLeftMenuFragment.setOnCheckAllowListener(this);
		mLeftMenuFragment.setOnLoadMyWorklogListener(this);
		mLeftMenuFragment.setOnSelectUserListener(this);
		mLeftMenuFragment.setArguments(getExtrasNonNull());

		mRightFragment = new WorkflowCommonExtraFilesFragment();
		mRightFragment.setArguments(getExtrasNonNull());

		setupLeftAndRightDefault(null, mLeftMenuFragment, mRightFragment);
		this.setContentView(R.layout.workflow_activity_worklog);

		// These lookups must come after setContentView, otherwise they would return null.
		mBackButton = (Button) findViewById(R.id.btn_back);
		mTitleTextView = (TextView) findViewById(R.id.txt_title);
		mNoContentTextView = (TextView) findViewById(R.id.txt_no_content);
		mContentLayout = (ProgressLinearLayout) findViewById(R.id.layout_content);

		mBackButton.setOnClickListener(this);
		// This button opens the left sliding menu; showRightMenu and onOpenAdditionMenu open the
		// right one.
		findViewById(R.id.work_log_btn_menu).setOnClickListener(this);
		mContentLayout.showProgress();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			this.finish();
		} else if (view.getId() == R.id.work_log_btn_menu) {
			getSlidingMenu().showMenu();
		}
	}

	/**
	 * Example: with resource text "Log" and userName "A" the title reads "Log - A". Every content
	 * load passes through here, so it also hides the no-content text.
	 */
	public void setUserName(String userName) {
		String title = getResources().getString(R.string.wl_my_work_log);
		mTitleTextView.setText(title + " - " + userName);
		mNoContentTextView.setVisibility(View.GONE);
	}

	public void hideProgress() {
		mContentLayout.hideProgress();
	}

	/**
	 * Holds tab fragments reported through onNewTab. Entries are only ever added here, so each
	 * later transaction removes every tab fragment reported so far.
	 */
	Set<Fragment> mContentCaches = new HashSet<Fragment>();

	public void addContentCaches(Fragment fragment) {
		mContentCaches.add(fragment);
	}

	/**
	 * Returns an uncommitted transaction that already has a removal queued for every cached tab
	 * fragment; callers pass it to setupContent together with the new content fragment.
	 */
	public FragmentTransaction beginSetupContentTransaction() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		for (Fragment fragment : mContentCaches) {
			transaction.remove(fragment);
		}
		return transaction;
	}

	public void initRightMenu(String pkid, boolean isAllow) {
		// When DLKJStringUtils.isZeroOrEmpty accepts pkid, the file list is cleared; otherwise the
		// right fragment is pointed at that key. In both cases the add button follows isAllow.
		if (DLKJStringUtils.isZeroOrEmpty(pkid)) {
			mRightFragment.clearFileList();
		} else {
			WorkflowCommonExtraFilesInfos infos = new WorkflowCommonExtraFilesInfos();
			infos.setKeyId(pkid);
			infos.setUploadType(0);
			mRightFragment.setInfosForOperation(infos);
		}
		mRightFragment.setShowAddButton(isAllow);
	}

	public void showRightMenu() {
		getSlidingMenuRight().showMenu();
	}

	/**
	 * onRelease, onDateChanged, onCancelRelease, onSelectUser and onLoadMyWorklog share the same
	 * three steps: retitle the page, rebuild the content from the bundle after removing cached
	 * tabs, then wire up the new fragment.
	 */
	@Override
	public void onRelease(WorkflowWorkLogContentFragment fragment,
			String userName, Bundle bundle) {
		setUserName(userName);
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle, beginSetupContentTransaction());
		loadConentFragment(myfragment, userName, bundle);
	}

	@Override
	public void onInitedData(WorkflowWorkLogContentFragment fragment,
			String pkid, boolean isAllow) {
		// The first data load ends the progress state and sets up the right menu for the loaded
		// record.
		hideProgress();
		initRightMenu(pkid, isAllow);
	}

	@Override
	public void onDateChanged(WorkflowWorkLogContentFragment fragment,
			String userName, Bundle bundle) {
		setUserName(userName);
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle, beginSetupContentTransaction());
		loadConentFragment(myfragment, userName, bundle);
	}

	@Override
	public void onCancelRelease(WorkflowWorkLogContentFragment fragment,
			String userName, Bundle bundle) {
		setUserName(userName);
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle,
				beginSetupContentTransaction());
		loadConentFragment(myfragment, userName, bundle);
	}

	@Override
	public void onOpenAdditionMenu(WorkflowWorkLogContentFragment fragment,
			String userName, boolean isAllow) {
		// userName and isAllow are not used here; the right menu shows whatever initRightMenu last
		// set.
		getSlidingMenuRight().showMenu();
	}

	@Override
	public void onNewTab(WorkflowWorkLogContentFragment fragment,
			Fragment tabFragment) {
		addContentCaches(tabFragment);
	}

	@Override
	public void onCheckAllowShowUsers(WorkflowWorkLogLeftMenuFragment fragment,
			String userName, Bundle bundle, boolean isAllow) {
		setUserName(userName);
		// isAllow also decides whether the left menu can be swiped open.
		getSlidingMenu().setSlidingEnabled(isAllow);
		// This path passes no transaction from beginSetupContentTransaction, so cached tab
		// fragments are not queued for removal here.
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle);
		loadConentFragment(myfragment, userName, bundle);
	}

	@Override
	public void onSelectUser(WorkflowWorkLogLeftMenuFragment fragment,
			String userName, Bundle bundle) {
		setUserName(userName);
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle, beginSetupContentTransaction());
		loadConentFragment(myfragment, userName, bundle);
	}

	@Override
	public void onLoadMyWorklog(WorkflowWorkLogLeftMenuFragment fragment,
			String userName, Bundle bundle) {
		setUserName(userName);
		WorkflowWorkLogContentFragment myfragment = setupContent(
				WorkflowWorkLogContentFragment.class, R.id.content_frame,
				bundle, beginSetupContentTransaction());
		loadConentFragment(myfragment, userName, bundle);
	}

	/**
	 * Registers this activity for six of the content fragment's callbacks and hands it the shared
	 * header views, which are looked up again on every call. It then calls showContent.
	 */
	void loadConentFragment(WorkflowWorkLogContentFragment fragment,
			String userName, Bundle bundle) {
		fragment.setOnCancelReleaseListener(this);
		fragment.setOnDateChangedListener(this);
		fragment.setOnInitedDataListenter(this);
		fragment.setOnReleaseListener(this);
		fragment.setOnOpenAdditionMenuListenter(this);
		fragment.setOnSaveDateStringListener(this);
		fragment.setMenuButton((Button) findViewById(R.id.btn_menu));
		fragment.setCreateButton((Button) findViewById(R.id.btn_create));
		fragment.setTitleTextView((TextView) findViewById(R.id.txt_title));
		fragment.setSelfTitleTextView((TextView) findViewById(R.id.txt_self_title));
		showContent();
	}

	String mSaveDate;

	@Override
	public void onSaveDate(WorkflowWorkLogContentFragment fragment, String date) {
		// setResult runs on every save, so the caller gets the most recent date under "time"
		// whenever the activity finishes.
		this.mSaveDate = date;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("time", mSaveDate);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
	}

	@Override
	public String getDateString(WorkflowWorkLogContentFragment fragment) {
		// Returns the launch date until the first onSaveDate replaces it. If the extra was absent,
		// Bundle.getString returns null, and that null is what gets returned.
		return mSaveDate;
	}
}
