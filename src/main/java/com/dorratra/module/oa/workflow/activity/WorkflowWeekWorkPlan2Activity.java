/*
 * Hosts a week work plan screen as a sliding activity. A left menu fragment picks whose plan to
 * show, a content fragment in R.id.content_frame shows it, and a right menu lists attached files.
 * Both menus and every content fragment report back through listener callbacks implemented here.
 * Six of those callbacks retitle the screen, rebuild the content fragment through setupContent and
 * rewire it in loadConentFragment. Tab fragments reported by the content are cached so the next
 * rebuild can remove them, and the last saved date is kept and returned to the caller as the
 * activity result.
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
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekWorkPlan2ContentFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekWorkPlan2LeftMenuFragment;

import java.util.HashSet;
import java.util.Set;

public class WorkflowWeekWorkPlan2Activity extends
		OABaseSlidingFragmentActivity implements View.OnClickListener,
		WorkflowWeekWorkPlan2ContentFragment.OnCancelReleaseListener,
		WorkflowWeekWorkPlan2ContentFragment.OnDateChangedListener,
		WorkflowWeekWorkPlan2ContentFragment.OnInitedDataListenter,
		WorkflowWeekWorkPlan2ContentFragment.OnReleaseListener,
		WorkflowWeekWorkPlan2ContentFragment.OnOpenAdditionMenuListenter,
		WorkflowWeekWorkPlan2ContentFragment.OnNewTabListenter,
		WorkflowWeekWorkPlan2ContentFragment.OnSaveDateStringListener,
		WorkflowWeekWorkPlan2LeftMenuFragment.OnCheckAllowListener,
		WorkflowWeekWorkPlan2LeftMenuFragment.OnSelectUserListener,
		WorkflowWeekWorkPlan2LeftMenuFragment.OnLoadMyWorklogListener{
	
	/**
	 * Left menu fragment, created once in onCreate with this activity as its three listeners and
	 * the launch extras as arguments.
	 */
	WorkflowWeekWorkPlan2LeftMenuFragment mLeftMenuFragment;
	/**
	 * Right menu file list; initRightMenu either points it at a plan's attachments or clears it.
	 */
	WorkflowCommonExtraFilesFragment mRightFragment;
	/**
	 * Date shared with content fragments through getDateString; it starts from the "time" extra
	 * and is replaced by each onSaveDate.
	 */
	String mSaveDate;
	
	Button mBackButton;
	TextView mTitleTextView,mNoContentTextView;
	/**
	 * Wraps the content area; its progress indicator is turned on in onCreate and off by
	 * hideProgress.
	 */
	ProgressLinearLayout mContentLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSaveDate = getExtrasNonNull().getString("time");
		mLeftMenuFragment = new WorkflowWeekWorkPlan2LeftMenuFragment();
		mLeftMenuFragment.setOnCheckAllowListener(this);
		mLeftMenuFragment.setOnLoadMyWorklogListener(this);
		mLeftMenuFragment.setOnSelectUserListener(this);
		mLeftMenuFragment.setArguments(getExtrasNonNull());
		mRightFragment = new WorkflowCommonExtraFilesFragment();
		mRightFragment.setArguments(getExtrasNonNull());
		// No main fragment is given here; the content frame is filled later, when a callback calls
		// setupContent.
		setupLeftAndRightDefault(null, mLeftMenuFragment, mRightFragment);
		setContentView(R.layout.workflow_activity_week_plan2);
		mBackButton = (Button) findViewById(R.id.btn_back);
		mTitleTextView = (TextView) findViewById(R.id.txt_title);
		mNoContentTextView = (TextView) findViewById(R.id.txt_no_content);
		mContentLayout = (ProgressLinearLayout) findViewById(R.id.layout_content);
		mBackButton.setOnClickListener(this);
		findViewById(R.id.work_log_btn_menu).setOnClickListener(this);
		// Progress stays visible until a content fragment reports its data through onInitedData.
		mContentLayout.showProgress();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.work_log_btn_menu) {
			getSlidingMenu().showMenu();
		}
	}
	
	/**
	 * Sets the title to the plan label, a dash and the given name, so "u01" gives "<label> - u01",
	 * and hides the no-content hint. Callers pass the key or user id they received as the name.
	 */
	public void setUserName(String userName){
		String planStr = getResources().getString(R.string.wl_week_work_plan);
		mTitleTextView.setText(planStr + " - " + userName);
		mNoContentTextView.setVisibility(View.GONE);
	}
	
	public void hideProgress(){
		mContentLayout.hideProgress();
	}
	
	/**
	 * Tab fragments reported through onNewTab; as a HashSet, reporting the same tab twice keeps
	 * one entry.
	 */
	Set<Fragment> mContentCaches = new HashSet<Fragment>();
	
	public void addContentCaches(Fragment add){
		mContentCaches.add(add);
	}
	
	/**
	 * Opens a transaction that already removes every cached tab fragment. It is not committed
	 * here, so the caller owns it and must commit it for the removals to take effect.
	 */
	public FragmentTransaction beginSetupContentTransaction(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment cache : mContentCaches) {
			transaction.remove(cache);
		}
		return transaction;
	}
	
	/**
	 * A zero or empty plan id clears the file list; otherwise the list is keyed to the plan with
	 * upload type 1. The add button is shown only when issub is true.
	 */
	public void initRightMenu(String planid,boolean issub){
		if(DLKJStringUtils.isZeroOrEmpty(planid)){
			mRightFragment.clearFileList();
		} else {
			WorkflowCommonExtraFilesInfos infos = new WorkflowCommonExtraFilesInfos();
			infos.setKeyId(planid);
			infos.setUploadType(1);
			mRightFragment.setInfosForOperation(infos);
		}
		mRightFragment.setShowAddButton(issub);
	}
	
	public void showRightMenu(){
		getSlidingMenuRight().showMenu();
	}

	/**
	 * Rebuilds the content fragment with the bundle it sent, removing cached tabs in the same
	 * transaction, then rewires the new fragment to this activity.
	 */
	@Override
	public void onRelease(WorkflowWeekWorkPlan2ContentFragment fragment,
			String keyid, Bundle bundle) {
		setUserName(keyid);
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle, beginSetupContentTransaction()),
				keyid, bundle);
	}

	@Override
	public void onInitedData(WorkflowWeekWorkPlan2ContentFragment fragment,
			String planid, boolean issub) {
		hideProgress();
		//需要初始化后再刷新右侧菜单
		initRightMenu(planid, issub);
	}

	/**
	 * Same rebuild as onRelease, triggered by a date change in the content.
	 */
	@Override
	public void onDateChanged(WorkflowWeekWorkPlan2ContentFragment fragment,
			String keyid, Bundle bundle) {
		setUserName(keyid);
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle, beginSetupContentTransaction()),
				keyid, bundle);
	}

	@Override
	public void onCancelRelease(WorkflowWeekWorkPlan2ContentFragment fragment,
			String keyid, Bundle bundle) {
		setUserName(keyid);
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle, beginSetupContentTransaction()),
				keyid, bundle);
	}

	/**
	 * Only opens the right menu; the plan id and flag are not used, so the file list keeps
	 * whatever initRightMenu last set.
	 */
	@Override
	public void onOpenAdditionMenu(
			WorkflowWeekWorkPlan2ContentFragment fragment, String planid,
			boolean issub) {
		showRightMenu();
	}
	
	/**
	 * Remembers a tab so that the next beginSetupContentTransaction removes it.
	 */
	public void onNewTab(WorkflowWeekWorkPlan2ContentFragment fragment,
			Fragment tab) {
		addContentCaches(tab);
	};

	/**
	 * Sliding is enabled only when allow is true. Unlike the other rebuilds, setupContent gets no
	 * transaction here, so cached tabs are not queued for removal on this path.
	 */
	@Override
	public void onCheckAllowShowUsers(
			WorkflowWeekWorkPlan2LeftMenuFragment fragment, String userid,
			Bundle bundle, boolean allow) {
		setUserName(userid);
		if (allow) {
			getSlidingMenu().setSlidingEnabled(true);
		} else {
			getSlidingMenu().setSlidingEnabled(false);
		}
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle),
				userid, bundle);
	}

	@Override
	public void onSelectUser(WorkflowWeekWorkPlan2LeftMenuFragment fragment,
			String userid, Bundle bundle) {
		setUserName(userid);
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle, beginSetupContentTransaction()),
				userid, bundle);
	}

	@Override
	public void onLoadMyWorklog(
			WorkflowWeekWorkPlan2LeftMenuFragment fragment, String userid,
			Bundle bundle) {
		setUserName(userid);
		loadConentFragment(
				(WorkflowWeekWorkPlan2ContentFragment) setupContent(WorkflowWeekWorkPlan2ContentFragment.class, 
						R.id.content_frame, bundle, beginSetupContentTransaction()),
				userid, bundle);
	}
	
	/**
	 * Registers this activity as the fragment's listener for release, cancel, date change, data
	 * init, addition menu and date storage. It then hands the fragment the shared header buttons
	 * and title views and shows the content.
	 */
	void loadConentFragment(WorkflowWeekWorkPlan2ContentFragment fragment,String userid,Bundle bundle){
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

	/**
	 * Records the date and sets RESULT_OK with it under "time", the same key the activity was
	 * launched with, so the starter receives the most recently saved date.
	 */
	@Override
	public void onSaveDate(WorkflowWeekWorkPlan2ContentFragment fragment,
			String dateTime) {
		mSaveDate = dateTime;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("time", dateTime);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Lets a rebuilt content fragment pick up the date saved by its predecessor.
	 */
	@Override
	public String getDateString(WorkflowWeekWorkPlan2ContentFragment fragment) {
		return mSaveDate;
	}

}
