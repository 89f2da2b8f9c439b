/*
 * Shows one user's weekly work plan for a chosen date as a four-page pager with summary, plan
 * items, issues and directives, and drives loading, creating, releasing and editing through
 * Retrofit calls. Startup is one asynchronous chain: onActivityCreated fixes the date and requests
 * user info, then UserOtherInfoCallback sets the department number, then the plan query runs, then
 * (after an optional create step) items and then directives load, and finally
 * InitDirectiveCallback calls onInitedData to build the pager. mDatas, mItems, mDirectives,
 * mPlanid and the two power flags are filled by the callbacks and read by the pages, menus and
 * buttons. The host must supply the title views and buttons through the setters before
 * onActivityCreated, because layoutTitle uses them at once.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.datepicker.ScreenInfo;
import com.dorratra.androidfwk.utils.datepicker.WheelMain;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleActionItem;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowDirective;
import com.dorratra.module.oa.http.beens.WorkflowDirectiveHttpResult;
import com.dorratra.module.oa.workflow.activity.WorkflowDirectiveCheckActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2IssueDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2ItemDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2SummaryDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogDirectiveDetailActivity;
import com.dorratra.slidingtablayout.widget.SlidingTabLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides hosting the pager, this fragment receives edit and delete events from the four child
 * pages, so each child's edit request opens its detail activity from here and the result comes
 * back to onActivityResult.
 */
public class WorkflowWeekWorkPlan2ContentFragment extends OABaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,WorkflowWeekWorkPlan2SummaryFragment.OnEdidRecordListener
													,WorkflowWeekWorkPlan2ItemsFragment.OnEdidRecordListener,WorkflowWeekWorkPlan2ItemsFragment.OnDeleteRecordListener
													, WorkflowWeekWorkPlan2IssueFragment.OnEdidRecordListener,WorkflowWorklogDirectiveFragment.OnEdidRecordListener
													, WorkflowWorklogDirectiveFragment.OnDeleteRecordListener {
	/**
	 * The request codes are grouped in tens by page: 1x issue, 2x items, 3x summary and 4x
	 * directive, with units 1 edit, 2 add and 3 delete. onActivityResult maps each group to one
	 * reload.
	 */
	public static final int REQUEST_CODE_SUMMY_EDIT = 31;
	public static final int REQUEST_CODE_SUMMY_ADD = 32;
	public static final int REQUEST_CODE_SUMMY_DEL = 33;
	
	public static final int REQUEST_CODE_ITEM_EDIT = 21;
	public static final int REQUEST_CODE_ITEM_ADD = 22;
	public static final int REQUEST_CODE_ITEM_DEL = 23;

	public static final int REQUEST_CODE_DIRECTIVE_EDIT = 41;
	public static final int REQUEST_CODE_DIRECTIVE_ADD = 42;
	public static final int REQUEST_CODE_DIRECTIVE_DEL = 43;

	public static final int REQUEST_CODE_ISSUE_EDIT = 11;
	public static final int REQUEST_CODE_ISSUE_ADD = 12;
	public static final int REQUEST_CODE_ISSUE_DEL = 13;
	
	String mUserid;
	String mUsername;
	/**
	 * The date whose week is shown. It starts at the current time. setByDate compares against this
	 * exact object, so selectDate must be passed this instance for a pick to take effect.
	 */
	Calendar mCalSelected = Calendar.getInstance();
	Button mSeletedateButton;
	Button mAdditionButtion;
	String mBranchDeptno;
	TextView mDepartmentTextView;
	TextView mJobTextView;
	
	/**
	 * Plan rows for the selected week. Most code treats the last entry as the current plan
	 * (planid, summary, issue, read count), while allowCancelRelease and the page edit flag read
	 * the state of entry 0. With a single entry, both are the same row.
	 */
	List<WorkflowCommonWorkPlanEntity> mDatas;
	List<WorkflowCommonWorkPlanEntity> mItems;
	List<WorkflowDirective> mDirectives;

	/**
	 * The key for the items, directives, read-list and cancel-release calls. It is taken from the
	 * last entry of mDatas, and CreateSummaryAndIssueCallback sets it to "0" when the created list
	 * is empty.
	 */
	String mPlanid;
	/**
	 * Taken from the plan response on every summary and issue load. Together with ownership, it
	 * decides whether the menu, the edit flags and the release menu are offered.
	 */
	boolean mHasPower;
	
	TextView mTitleTextView;
	TextView mReadNumTextView;
	TextView mReadNumShowTextView;
	LinearLayout mDirectiveCheckGroup;

	TextView mSelfTitleTextView;
	
	ViewPager mViewPager;
	WorkflowWeekWorkPlan2SummaryFragment mSummaryFragment;
	WorkflowWeekWorkPlan2ItemsFragment mItemsFragment;
	WorkflowWeekWorkPlan2IssueFragment mIssueFragment;
	WorkflowWorklogDirectiveFragment mDirectiveFragment;
	Button mCreateButton;
	Button mMenuButton;
	
	CustomAdapter mAdapter;
	private DLCommonPopupTitleMenu mCommonPopupTitleMenu;
	SlidingTabLayout tabs;
	
	/**
	 * Computed once in onActivityCreated from mCalSelected. For example, a date in last year gives
	 * true. A date in this year that falls two weeks after today's week of year gives false.
	 */
	boolean mIsThisWeekOrBefore;
	
	/**
	 * Refreshed from every directive response. It alone, with the week check, decides whether the
	 * directive page shows its create button and whether its items are editable.
	 */
	boolean mHasLeaderPower = false;
	
	/**
	 * The inflated root. Its progress overlay covers the whole startup chain and the release
	 * calls.
	 */
	ProgressLinearLayout mRootLayout;
	int mReadnum = 0;

	/**
	 * All listeners are held weakly, so the host must keep its own reference. Each starts as an
	 * empty reference, so get() returns null and every call site skips the callback until the
	 * matching setter runs.
	 */
	WeakReference<OnCancelReleaseListener> mOnCancelReleaseListenerReference = new WeakReference<OnCancelReleaseListener>(null );
	WeakReference<OnReleaseListener> mOnReleaseListenerReference = new WeakReference<OnReleaseListener>(null );
	WeakReference<OnDateChangedListener> mOnDateChangedListenerReference = new WeakReference<OnDateChangedListener>(null);
	WeakReference<OnInitedDataListenter> mOnInitedDataListenterReference = new WeakReference<OnInitedDataListenter>(null);
	WeakReference<OnOpenAdditionMenuListenter> mOnOpenAdditionMenuListenterReference = new WeakReference<OnOpenAdditionMenuListenter>(null);
	WeakReference<OnNewTabListenter> mOnNewTabListenterReference = new WeakReference<OnNewTabListenter>(null);
	WeakReference<OnSaveDateStringListener> mOnSaveDateStringListenerReference = new WeakReference<OnSaveDateStringListener>(null);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be a ProgressLinearLayout, or this cast fails.
		mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_week_work_plan2_content, container, false);

		mReadNumTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum);
		mReadNumShowTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum_show);
		mDirectiveCheckGroup = (LinearLayout) mRootLayout.findViewById(R.id.directive_check_group);
		// The read-count group stays hidden until a loaded plan reports a read count above zero.
		mDirectiveCheckGroup.setVisibility(View.GONE);
		mViewPager = (ViewPager) mRootLayout.findViewById(R.id.pager);
		tabs = (SlidingTabLayout) mRootLayout.findViewById(R.id.tabs);
		mSeletedateButton = (Button) mRootLayout.findViewById(R.id.btn_seletedate);
		mAdditionButtion = (Button) mRootLayout.findViewById(R.id.btn_extrafiles);
		mDepartmentTextView = (TextView) mRootLayout.findViewById(R.id.txt_department);
		mJobTextView = (TextView) mRootLayout.findViewById(R.id.txt_job);
		return mRootLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mViewPager.setOnPageChangeListener(this);
		mSeletedateButton.setOnClickListener(this);
		mAdditionButtion.setOnClickListener( this);
		
		// "userid" is the plan owner. It is compared with the logged-in user throughout to decide
		// ownership.
		mUserid = getArgumentsNonNull().getString("userid");
		mUsername = getArgumentsNonNull().getString("username");
		// The date source has a set priority: first the host's saved string, then the "time"
		// argument. If both are null, mCalSelected keeps the current time.
		OnSaveDateStringListener s = mOnSaveDateStringListenerReference.get();
		
		String dateString = null;
		if( s != null)
			dateString = s.getDateString( this);
		
		if( dateString == null)
			dateString = getArgumentsNonNull().getString("time");
		
		if( dateString != null ){
			// The string must match yyyy-MM-dd. On a parse failure the exception is only printed
			// and mCalSelected stays at its previous value.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = formatter.parse(dateString);
				mCalSelected.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// True when the selected date is in an earlier year, or in this year at a week-of-year no
		// later than today's. Many edit buttons and the tab "edit" flags depend on this.
		mIsThisWeekOrBefore = (mCalSelected.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) ||
				(mCalSelected.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
				mCalSelected.get(Calendar.WEEK_OF_YEAR) <= Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)); 
		
		// layoutTitle hides the create and menu buttons until the loaded data proves ownership.
		// The date button is filled before requestUserOtherInfo, because every later query reads
		// the date from the button text rather than from mCalSelected.
		layoutTitle();
		mRootLayout.showProgress();
		initSeletedateButton();
		requestUserOtherInfo();	
		
		// 如果activity被回收过,就不要再设置菜单数组了,使用里面已经存在的即可
		if( savedInstanceState != null)
			return;
		
		// 在此初始化菜单等功能
		initPopupTitle( new String[]{"发布"}, new DLCommonPopupTitleMenu.OnItemOnClickListener() {

			@Override
			public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
				// At this stage the menu has a single entry, so only position 0 is handled.
				if( position == 0){
					requestRelease();
				}
			}
		});
	}

	/**
	 * Opens a wheel date picker seeded from cal's year, month and day of month, with the month
	 * passed in Calendar's zero-based form as is. Confirming hands the same calendar and wheel to
	 * setByDate, and cancelling does nothing.
	 */
	void selectDate( final Calendar cal ){
		// 选择日期
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.common_timepicker, null);
		//获取屏幕分辨率
		ScreenInfo scInfo = new ScreenInfo(getActivity());
		// 设置时间控件.
		final WheelMain wheelMain = new WheelMain(v);
		// The screen height is given to the wheel before initDateTimePicker, which builds the
		// wheels.
		wheelMain.screenHeight = scInfo.getHeight();

		wheelMain.initDateTimePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		new AlertDialog.Builder(getActivity()).setTitle("选择时间").setView(v).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setByDate(cal, wheelMain);
			}
		}).setNegativeButton("取消", null).show();
		
	}
	
	/**
	 * Acts only when the calendar is mCalSelected itself. The wheel text becomes the button text,
	 * and refresh parses it back into mCalSelected. This fragment does not reload its pages; the
	 * host gets the refresh bundle through onDateChanged and gets the new date string through
	 * onSaveDate.
	 */
	void setByDate( Calendar calendar, WheelMain wheelMain ){
		if( calendar == mCalSelected ){
			mSeletedateButton.setText(wheelMain.getTime());
			Bundle save = refresh();
		
			OnDateChangedListener o = mOnDateChangedListenerReference.get();
			if( o != null){
				o.onDateChanged(this, mUsername, save);
			}
		
			OnSaveDateStringListener s = mOnSaveDateStringListenerReference.get();
			if( s != null)
				s.onSaveDate(this, mSeletedateButton.getText().toString());
		}
	}
	
	/**
	 * Treats the button text as the source of truth: it parses the text into mCalSelected and
	 * packs userid, time, username and branchDeptno into a bundle. If parsing fails, the returned
	 * bundle is empty and mCalSelected is unchanged.
	 */
	Bundle refresh( ){
		Bundle bundle = new Bundle();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = formatter.parse(mSeletedateButton.getText().toString());
			mCalSelected.setTime(date);
			bundle.putString("userid", mUserid);
			bundle.putString("time", mSeletedateButton.getText().toString());
			bundle.putString("username", mUsername);
			bundle.putString("branchDeptno", mBranchDeptno);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The create and menu buttons come from the host through the
		// setters, and the read-count text only has this listener while the read count is above
		// zero.
		if( v.getId() == R.id.btn_seletedate )
			selectDate( mCalSelected);
		else if( v.getId() == R.id.btn_create )
			createRecord();
		else if( v.getId() == R.id.btn_menu)
			mCommonPopupTitleMenu.showBelow(v);
		else if( v.getId() == R.id.txt_readNum_show){
			ShowReadNumList();
		}
		else if( v.getId() == R.id.btn_extrafiles){
			OnOpenAdditionMenuListenter listenter =  mOnOpenAdditionMenuListenterReference.get();
			if( listenter != null){
				// userid 是本计划的拥有者
				boolean isSelf = mUserid.equals(CommUtil.getCurUser().getUserid());

				// The host is told whether the owner may edit, using the same owner-and-power rule
				// as onInitedData.
				listenter.onOpenAdditionMenu(this, mPlanid, isSelf && mHasPower);
			}
		}
	}

	void ShowReadNumList(){
		Intent intent = new Intent(getActivity(), WorkflowDirectiveCheckActivity.class);
		Bundle bundle = new Bundle();
		// planType 2 and the plan id are the same pair the plan and directive calls here use to
		// identify this weekly plan.
		bundle.putInt("planType", 2);
		bundle.putString("keyId", mPlanid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	void requestCancelRelease(){
		// Progress stays visible on success, and the host's cancel-release listener takes over
		// from there. On failure, CancelReleaseCallback hides the progress and shows a toast.
		mRootLayout.showProgress();
		HttpUtil.getRequestService( true).workLogCancelWorkPlanPublish(mPlanid, CommUtil.getSessionKey(true)).enqueue(new CancelReleaseCallback());
	}
	
	void requestRelease(){
		// This reads the last plan entry, so mDatas must be non-empty. Otherwise get(size-1)
		// throws. Release sends the entry's own planid rather than mPlanid.
		WorkflowCommonWorkPlanEntity workPlan = mDatas.get( mDatas.size()-1);
		
		// 0:未发布 1:发布
		mRootLayout.showProgress();
		HttpUtil.getRequestService( true).workLogSetWorkPlanState(workPlan.getPlanid(), 1, CommUtil.getSessionKey(true)).enqueue(new ReleaseCallback());
	}
	
	void createRecord(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The last entry is read before the page check, so mDatas must be non-empty even for the
		// items and directive pages. Every page gets save=true and the plan id.
		WorkflowCommonWorkPlanEntity workLog = mDatas.get(mDatas.size()-1);
		bundle.putBoolean("save", true);
		bundle.putString("planId", mPlanid);
		
		if( mViewPager.getCurrentItem() == 0){
			intent.setClass(getActivity(), WorkflowWeekWorkPlan2SummaryDetailActivity.class);
			bundle.putString("title", "上周工作总结 - " + mSeletedateButton.getText() );
			// The summary and issue editors both receive the plan's summary and its issue text, so
			// saving one can send back the other unchanged.
			bundle.putString("summary", workLog.getSummary());
			bundle.putString("issue", workLog.getIssue());
			bundle.putString("selectedDate", mSeletedateButton.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_SUMMY_ADD);
		}
		else if( mViewPager.getCurrentItem() == 1 ){
			intent.setClass(getActivity(), WorkflowWeekWorkPlan2ItemDetailActivity.class);
			bundle.putString("title", "本周工作计划");
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_ITEM_ADD);
		}
		else if( mViewPager.getCurrentItem() == 2 ){
			intent.setClass(getActivity(), WorkflowWeekWorkPlan2IssueDetailActivity.class);
			bundle.putString("title", "遗留问题与建议 - " + mSeletedateButton.getText() );
			bundle.putString("summary", workLog.getSummary());
			bundle.putString("issue", workLog.getIssue());
			bundle.putString("selectedDate", mSeletedateButton.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_ISSUE_ADD);
		}
		else if( mViewPager.getCurrentItem() == 3 ){
			// The directive editor additionally gets the owner id, the plan id as key, and
			// planType 2.
			bundle.putString("userId", mUserid);
			bundle.putString("keyId", mPlanid);
			bundle.putInt("planType", 2);
			intent.setClass(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
			bundle.putString("title", "领导批示");
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_DIRECTIVE_ADD);
		}
	}
	
	void requestUserOtherInfo(){
		// Asks for the duty, branch and department fields of the plan owner. The callback then
		// continues the startup chain.
		HttpUtil.getRequestService( true).userGetUserInfo(mUserid, "duty,branchname,deptname,deptno,branchno", CommUtil.getSessionKey(true)).enqueue(new UserOtherInfoCallback());
	}

	void initSeletedateButton(){
		// This pattern matches the one refresh and onActivityCreated parse with, so the button
		// text round-trips into mCalSelected.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(mCalSelected.getTime());
		mSeletedateButton.setText(date);
	}
	
	/**
	 * Saves a plan record for the selected date. It is called only from
	 * InitSummaryAndIssueCallback, when the owner views a week with no plan yet. Its callback
	 * restarts the plan query.
	 */
	void requestCreateSummaryAndIssue(){
		HttpUtil.getRequestService(true)
				.workLogSaveWorkPlan(
						2,
						mSeletedateButton.getText().toString(),
						"0",
						"",
						"",
						CommUtil.getSessionKey(true)).enqueue(
						new CreateSummaryAndIssueCallback());
	}

	/**
	 * The reload after a summary or issue edit. It needs the tab fragments to exist, which happens
	 * only after onInitedData, because it calls them directly. Both pages get the same list, since
	 * both read mDatas.
	 */
	void requestSummaryAndIssue() {
		mSummaryFragment.showProgress();
		mIssueFragment.showProgress();

		HttpUtil.getRequestService(true)
				.workLogGetWorkPlanByDate(
						"2",
						mSeletedateButton.getText().toString(),
						mBranchDeptno,
						mUserid,
						CommUtil.getSessionKey(true)).enqueue(
						new SummaryAndIssueCallback());
	}

	/**
	 * The same query as requestSummaryAndIssue, but with no page progress, because the pages do
	 * not exist yet. The result continues the startup chain.
	 */
	void initRequestSummaryAndIssue() {

		HttpUtil.getRequestService(true)
				.workLogGetWorkPlanByDate(
						"2",
						mSeletedateButton.getText().toString(),
						mBranchDeptno,
						mUserid,
						CommUtil.getSessionKey(true)).enqueue(
						new InitSummaryAndIssueCallback());
	}
	
	/**
	 * Updates the power flag and mDatas. When the list is non-empty, it takes the last entry as
	 * the current plan for the id, the read count and the create icon. An empty list leaves
	 * mPlanid and the read-count views untouched.
	 */
	void onSuccessForSummaryAndIssue( WorkflowCommonWorkPlanHttpResult response )
	{
		mHasPower = response.isHasPower();
		mDatas = response.getDataList();

		if (mDatas.size() > 0) {
			WorkflowCommonWorkPlanEntity workPlan = mDatas
					.get(mDatas.size() - 1);
			mPlanid = workPlan.getPlanid();

			// 获取阅读量
			mReadnum = workPlan.getReadnum();

			if (mReadnum > 0) {
				mDirectiveCheckGroup.setVisibility(View.VISIBLE);
				mReadNumTextView.setText("" + mReadnum);
				mReadNumShowTextView.setOnClickListener(this);
			} else {
				mDirectiveCheckGroup.setVisibility(View.GONE);
				mReadNumTextView.setText("0");
				mReadNumShowTextView.setOnClickListener(null);
			}

			// The icon switches to "update" only when the visible page already has text. For
			// example, page 2 with a non-empty issue shows update; page 1 always shows add.
			// mCreateButton must have been set by the host.
			if ((mViewPager.getCurrentItem() == 0 && workPlan.getSummary()
					.length() > 0)
					|| (mViewPager.getCurrentItem() == 2 && workPlan
							.getIssue().length() > 0)) {
				mCreateButton.setBackgroundResource(R.drawable.common_update);
			} else {
				mCreateButton.setBackgroundResource(R.drawable.common_add);
			}

		}
	}
	
	/**
	 * Startup step: loads the plan items for mPlanid and the owner. InitItemsCallback then moves
	 * on to the directives.
	 */
	void initRequestItems(){
		CommUtil.getURLWorkPlanDetailsList(""+mPlanid,mUserid);
		HttpUtil.getRequestService( true).workLogGetWorkPlanInfoList(mPlanid, mUserid, CommUtil.getSessionKey(true)).enqueue(new InitItemsCallback());
	}	
	
	/**
	 * Public reload of the items page after an edit or delete. It shows the items page's progress,
	 * and WorklogCallback pushes the new list and hides it.
	 */
	public void requestItems(){
		mItemsFragment.showProgress();
		CommUtil.getURLWorkPlanDetailsList(""+mPlanid,mUserid);
		HttpUtil.getRequestService( true).workLogGetWorkPlanInfoList(mPlanid, mUserid, CommUtil.getSessionKey(true)).enqueue(new WorklogCallback());
	}	
	
	/**
	 * Only stores the list. Each caller decides whether to push it to the items page.
	 */
	void onSuccessForItems( WorkflowCommonWorkPlanHttpResult response ){
		mItems = response.getDataList();
	}

	/**
	 * Startup step: loads directives for planType 2 and the current plan. InitDirectiveCallback
	 * finishes the startup.
	 */
	void initRequestDirective( ){
		HttpUtil.getRequestService( true).workLogGetWorklogDirective(2, mPlanid, mUserid, CommUtil.getSessionKey(true)).enqueue(new InitDirectiveCallback());
	}

	/**
	 * Reload after a directive edit or delete. DirectiveCallback updates the directive page and
	 * the leader flag.
	 */
	void requestDirective(){
		CommUtil.getServerUrl("/mOAprxy/workLog.aspx?type=getWorklogDirective&planType=2&keyId="+mPlanid+"&userId="+mUserid);
		HttpUtil.getRequestService( true).workLogGetWorklogDirective(2, mPlanid, mUserid, CommUtil.getSessionKey(true)).enqueue(new DirectiveCallback());
	}

	/**
	 * True when the first plan entry has state 1, the released state used by requestRelease. This
	 * decides whether the menu offers cancel-release.
	 */
	boolean allowCancelRelease(){
		return mDatas.size()>0 && mDatas.get(0).getState() == 1;
	}
	
	void onInitedData(){
		// The startup chain is asynchronous, so by the time it ends the fragment may be detached
		// or its view gone. In that case it stops silently without building the pager.
		if (getActivity() == null || getView() == null || getView().getWindowToken() == null || isDetached())
			return;
		// 实际的界面调用

		mViewPager.setOffscreenPageLimit(4);
		tabs.setCustomTabView(R.layout.sliding_tab, R.id.tab_title);
		mAdapter = new CustomAdapter();
		mViewPager.setAdapter(mAdapter);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(this);
		

		// userid 是本计划的拥有者
		boolean isSelf = mUserid.equals(CommUtil.getCurUser().getUserid());
		// The host learns the plan id and whether the viewer is the owner with edit power.
		OnInitedDataListenter listenter = mOnInitedDataListenterReference.get();
		if( listenter != null)
			listenter.onInitedData(this, mPlanid, isSelf && mHasPower);
		
		// Only an owner with power gets the owner title, the create button and the menu. The menu
		// is rebuilt here and adds cancel-release only while the plan is released.
		if( isSelf && mHasPower){
			layoutTitleForSelf();
			if( allowCancelRelease() ){
				initPopupTitle( new String[]{"发布", "撤销发布"}, new DLCommonPopupTitleMenu.OnItemOnClickListener() {

					@Override
					public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
						if( position == 0){
							requestRelease();
						}
						else if( position == 1 ){
							requestCancelRelease();
						}
					}
				});				
			}
			else{
				initPopupTitle( new String[]{"发布"}, new DLCommonPopupTitleMenu.OnItemOnClickListener() {

					@Override
					public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
						if( position == 0){
							requestRelease();
						}
					}
				});		
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * Every page first resets the icon to "add" and decides visibility. Pages 0 to 2 show the
	 * button to the owner for the current or an earlier week; page 3 shows it to a viewer with
	 * leader power. This check does not consult mHasPower.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			
			mCreateButton.setBackgroundResource(R.drawable.common_add);
			// 如果是本人的,并且是本周或之前的,才显示编辑按钮
			if( TextUtils.equals(mUserid, CommUtil.getCurUser().getUserid())  && mIsThisWeekOrBefore){
				mCreateButton.setVisibility(View.VISIBLE);
			}
			else{
				mCreateButton.setVisibility(View.INVISIBLE);
			}
			
			// Pages 0 and 2 re-read the current plan from the last entry and switch the icon to
			// "update" when their own text field is non-empty.
			if( mDatas.size() > 0){
				WorkflowCommonWorkPlanEntity workPlan = mDatas.get(mDatas.size()-1);
				mPlanid = workPlan.getPlanid();
				if( workPlan.getSummary().length() > 0){
					mCreateButton.setBackgroundResource(R.drawable.common_update);
				}
				else{
					mCreateButton.setBackgroundResource(R.drawable.common_add);
				}
			}
			
			
			break;
		case 1:
			
			mCreateButton.setBackgroundResource(R.drawable.common_add);
			// 如果是本人的,并且是本周或之前的,才显示编辑按钮
			if( TextUtils.equals(mUserid, CommUtil.getCurUser().getUserid())  && mIsThisWeekOrBefore){
				mCreateButton.setVisibility(View.VISIBLE);
			}
			else{
				mCreateButton.setVisibility(View.INVISIBLE);
			}
			
			// The items page always adds new rows, so its icon stays "add".
			mCreateButton.setBackgroundResource(R.drawable.common_add);
			break;
		case 2:
			
			mCreateButton.setBackgroundResource(R.drawable.common_add);
			// 如果是本人的,并且是本周或之前的,才显示编辑按钮
			if( TextUtils.equals(mUserid, CommUtil.getCurUser().getUserid())  && mIsThisWeekOrBefore){
				mCreateButton.setVisibility(View.VISIBLE);
			}
			else{
				mCreateButton.setVisibility(View.INVISIBLE);
			}
			
			if( mDatas.size() > 0){
				WorkflowCommonWorkPlanEntity workPlan = mDatas.get(mDatas.size()-1);
				mPlanid = workPlan.getPlanid();
				if( workPlan.getIssue().length() > 0){
					mCreateButton.setBackgroundResource(R.drawable.common_update);
				}
				else{
					mCreateButton.setBackgroundResource(R.drawable.common_add);
				}
			}
			
			break;
		case 3:

			// The directive page depends on mHasLeaderPower from the latest directive load, not on
			// ownership.
			mCreateButton.setBackgroundResource(R.drawable.common_add);
			if( mHasLeaderPower && mIsThisWeekOrBefore){
				mCreateButton.setVisibility(View.VISIBLE);
			}
			else{
				mCreateButton.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK triggers a reload. The summary and issue groups share one reload because
		// both pages are built from mDatas.
		if( resultCode == Activity.RESULT_OK ){
			switch (requestCode) {
			case REQUEST_CODE_SUMMY_EDIT:
			case REQUEST_CODE_SUMMY_ADD:
			case REQUEST_CODE_SUMMY_DEL:
			case REQUEST_CODE_ISSUE_EDIT:
			case REQUEST_CODE_ISSUE_ADD:
			case REQUEST_CODE_ISSUE_DEL:
				requestSummaryAndIssue();
				break;
			case REQUEST_CODE_ITEM_EDIT:
			case REQUEST_CODE_ITEM_ADD:
			case REQUEST_CODE_ITEM_DEL:
				requestItems();
				break;
			case REQUEST_CODE_DIRECTIVE_EDIT:
			case REQUEST_CODE_DIRECTIVE_ADD:
			case REQUEST_CODE_DIRECTIVE_DEL:
				requestDirective();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Copies the shared title text into the owner's title view. The create button is shown only
	 * for the current or an earlier week, while the menu button is always shown to the owner.
	 */
	void layoutTitleForSelf(){
		mTitleTextView.setVisibility(View.GONE);
		mSelfTitleTextView.setVisibility(View.VISIBLE);
		mSelfTitleTextView.setText(mTitleTextView.getText());
		// 本人时,可以编辑,但是要先根据日期,确认是否可以编辑,根据权限,确认可以编辑后,才显示按钮
		if( mIsThisWeekOrBefore )
			mCreateButton.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Default layout before ownership is known. The title views and both buttons must already be
	 * set by the host, or these calls throw.
	 */
	void layoutTitle( ){
		mTitleTextView.setVisibility(View.VISIBLE);
		mSelfTitleTextView.setVisibility(View.GONE);
		mCreateButton.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces the whole menu. Items are added in array order, so the position passed to
	 * the click listener equals the array index.
	 */
	public void initPopupTitle(String[] itemstrings, DLCommonPopupTitleMenu.OnItemOnClickListener onItemOnClickListener) {
		// 初始化标题栏
		mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
		
		CommUtil.styleForDLCommonPopuoTitleMenu( mCommonPopupTitleMenu );
		
		for( int i=0; i<itemstrings.length; i++ ) {
			mCommonPopupTitleMenu.addAction(new DLCommonPopupTitleActionItem(itemstrings[i], getResources().getColor(R.color.white)));
		}
		mCommonPopupTitleMenu.setItemOnClickListener(onItemOnClickListener);		
	}

	public void setMenuButton(Button mMenuButton) {
		// The button's clicks go to onClick, which matches them by the id R.id.btn_menu. A null
		// only skips the listener, but layoutTitle still needs a button.
		this.mMenuButton = mMenuButton;
		if( mMenuButton != null )
			this.mMenuButton.setOnClickListener(this);
	}

	public void setCreateButton(Button mCreateButton) {
		// Clicks go to onClick, which matches the id R.id.btn_create and calls createRecord for
		// the visible page.
		this.mCreateButton = mCreateButton;
		if( mCreateButton != null )
			this.mCreateButton.setOnClickListener(this);
	}

	public void setTitleTextView(TextView mTitleTextView) {
		this.mTitleTextView = mTitleTextView;
	}
	
	public void setSelfTitleTextView(TextView mSelfTitleTextView) {
		this.mSelfTitleTextView = mSelfTitleTextView;
	}

	public interface OnCancelReleaseListener{
		/**
		 * The bundle passed to the three date and release callbacks is the one built by refresh:
		 * userid, time, username and branchDeptno.
		 */
		public void onCancelRelease(WorkflowWeekWorkPlan2ContentFragment fragment, String username, Bundle time);
	}
	
	public interface OnReleaseListener{
		public void onRelease(WorkflowWeekWorkPlan2ContentFragment fragment, String username, Bundle time);
	}

	public interface OnDateChangedListener{
		public void onDateChanged(WorkflowWeekWorkPlan2ContentFragment fragment, String username, Bundle time);
	}

	// 其它初始化完毕,因为具体的初始化需要进行网络请求,所以回调时身份已经确认过了,无需使用标志变量
	public interface OnInitedDataListenter{
		public void onInitedData(WorkflowWeekWorkPlan2ContentFragment fragment, String planid, boolean isSelf);
	}
	
	// 点击工具栏扩展按钮时回调,因为是点击时才回调,所以不使用标志变量
	public interface OnOpenAdditionMenuListenter{
		public void onOpenAdditionMenu(WorkflowWeekWorkPlan2ContentFragment fragment, String planId, boolean isSelf);
	}
	
	public interface OnNewTabListenter{
		/**
		 * Called for every page the adapter creates, including the plain placeholder from the
		 * default branch.
		 */
		public void onNewTab(WorkflowWeekWorkPlan2ContentFragment fragment, Fragment tabFragment);
	}
	
	public interface OnSaveDateStringListener{
		/**
		 * Lets the host keep the chosen date across recreation. getDateString is consulted first
		 * in onActivityCreated and may return null to fall back to the arguments. onSaveDate
		 * receives the formatted date after each confirmed pick.
		 */
		public void onSaveDate(WorkflowWeekWorkPlan2ContentFragment fragment, String dateString);
		public String getDateString( WorkflowWeekWorkPlan2ContentFragment fragment);
	}
	
	public void setOnCancelReleaseListener(OnCancelReleaseListener l){
		// Each setter replaces the weak reference, and passing null turns the callback off.
		mOnCancelReleaseListenerReference = new WeakReference<OnCancelReleaseListener>(l);
	}

	public void setOnReleaseListener(OnReleaseListener l){
		mOnReleaseListenerReference = new WeakReference<OnReleaseListener>(l);
	}

	public void setOnDateChangedListener(OnDateChangedListener l) {
		mOnDateChangedListenerReference = new WeakReference<OnDateChangedListener>(l); 
	}

	public void setOnInitedDataListenter(OnInitedDataListenter l) {
		mOnInitedDataListenterReference = new WeakReference<OnInitedDataListenter>(l); 
	}

	public void setOnOpenAdditionMenuListenter(OnOpenAdditionMenuListenter l) {
		mOnOpenAdditionMenuListenterReference = new WeakReference<OnOpenAdditionMenuListenter>(l); 
	}
	
	public void setOnNewTabListenter(OnNewTabListenter l) {
		mOnNewTabListenterReference = new WeakReference<OnNewTabListenter>(l); 
	}
	
	public void setOnSaveDateStringListener(OnSaveDateStringListener l) {
		mOnSaveDateStringListenerReference = new WeakReference<OnSaveDateStringListener>(l); 
	}
	
	@Override
	public void onEdidRecord(WorkflowWeekWorkPlan2SummaryFragment fragment,
			Bundle data) {
		// A child page's edit request is forwarded unchanged to the matching detail activity. The
		// request code decides which reload runs on return.
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkflowWeekWorkPlan2SummaryDetailActivity.class);
		intent.putExtras(data);
		startActivityForResult(intent, REQUEST_CODE_SUMMY_EDIT);
	}

	/**
	 * 本周计划修改回调
	 */
	@Override
	public void onEdidRecord(WorkflowWeekWorkPlan2ItemsFragment fragment,
			Bundle data) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkflowWeekWorkPlan2ItemDetailActivity.class);
		intent.putExtras(data);
		startActivityForResult(intent, REQUEST_CODE_ITEM_EDIT);
	}

	/**
	 * 批示修改回调
	 */
	@Override
	public void onEdidRecord(WorkflowWorklogDirectiveFragment fragment, Bundle data) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
		intent.putExtras(data);
		startActivityForResult(intent, REQUEST_CODE_DIRECTIVE_EDIT);
	}

	/**
	 * 问题修改回调
	 */
	@Override
	public void onEdidRecord(WorkflowWeekWorkPlan2IssueFragment fragment,
							 Bundle data) {
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(getActivity(), WorkflowWeekWorkPlan2IssueDetailActivity.class);
		// Either code in the issue group triggers the same reload in onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_ISSUE_ADD);
	}
	
	@Override
	public void onDeleteRecord(WorkflowWeekWorkPlan2ItemsFragment fragment) {
		// 删除后重新加载列表
		requestItems();
	}

	@Override
	public void onDeleteRecord(WorkflowWorklogDirectiveFragment fragment) {
		// 删除后重新加载列表
		requestDirective();
	}
	
	// 上周总结与本周计划 以及遗留问题联动
	class SummaryAndIssueCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			// Both pages are fed the same refreshed list before their progress is hidden.
			if( response.isSuccessful()){
				onSuccessForSummaryAndIssue( response.body());
				mSummaryFragment.onUpdateData(mDatas);
				mSummaryFragment.hideProgress();
				mIssueFragment.onUpdateData(mDatas);
				mIssueFragment.hideProgress();
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			
		}
		
	}
	
	class WorklogCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			// onSuccessForItems stores the list, and the page is then updated from mItems.
			if( response.isSuccessful()){
				onSuccessForItems( response.body());
				mItemsFragment.onUpdateData(mItems);
				mItemsFragment.hideProgress();
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			
		}
		
	}

	/**
	 * 批示回调
	 */
	class DirectiveCallback implements Callback<WorkflowDirectiveHttpResult> {

		@Override
		public void onResponse(Call<WorkflowDirectiveHttpResult> call,
							   Response<WorkflowDirectiveHttpResult> response) {

			// The leader flag is refreshed together with the list, but the create button's
			// visibility is only re-evaluated on the next page switch.
			if( response.isSuccessful()){
				// 刷新
				WorkflowDirectiveHttpResult result = response.body();
				mDirectives = result.getDataList();
				mHasLeaderPower = result.isHasLeaderPower();
				mDirectiveFragment.onUpdateData(mDirectives);
				mRootLayout.hideProgress();
			}
		}

		@Override
		public void onFailure(Call<WorkflowDirectiveHttpResult> call, Throwable t) {

		}
	}

	class InitItemsCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			// Startup step: stores the items without a page to show them in, then chains to the
			// directive load.
			if( response.isSuccessful()){
				onSuccessForItems( response.body());
				initRequestDirective();
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			
		}
		
	}

	/**
	 * 批示回调
	 */
	class InitDirectiveCallback implements Callback<WorkflowDirectiveHttpResult> {

		@Override
		public void onResponse(Call<WorkflowDirectiveHttpResult> call,
							   Response<WorkflowDirectiveHttpResult> response) {

			// Final startup step: hides the root progress, then builds the pager and title through
			// onInitedData.
			if( response.isSuccessful()){
				// 进行界面初始化
				WorkflowDirectiveHttpResult result = response.body();
				mDirectives = result.getDataList();
				mHasLeaderPower = result.isHasLeaderPower();

				mRootLayout.hideProgress();
				onInitedData();
			}
		}

		@Override
		public void onFailure(Call<WorkflowDirectiveHttpResult> call, Throwable t) {

		}
	}
	
	// 初始化时 上周总结与本周计划 以及遗留问题联动
	class InitSummaryAndIssueCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			if( response.isSuccessful()){
				onSuccessForSummaryAndIssue( response.body());
				
				// An owner with no plan for this week gets one created first. Anyone else
				// continues to the items load, even with an empty list, in which case mPlanid may
				// still be unset.
				if( mDatas.size() == 0 && mUserid.equals(CommUtil.getCurUser().getUserid()) ){
					requestCreateSummaryAndIssue();
				}
				else{
					initRequestItems();
				}
				
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			
		}
		
	}
	
	class CreateSummaryAndIssueCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			if( response.isSuccessful()){
				WorkflowCommonWorkPlanHttpResult result = response.body();
				onSuccessForSummaryAndIssue(result);
				// mPlanid falls back to "0" when the response list is empty. Otherwise it takes
				// the last entry's id. The query is then run again, so the new plan passes through
				// InitSummaryAndIssueCallback.
				mPlanid = "0";
				mDatas = result.getDataList();
				if( mDatas.size() > 0){
					mPlanid = mDatas.get(mDatas.size()-1).getPlanid();
				}
				
				initRequestSummaryAndIssue();
				
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			
		}
		
	}
	
	class UserOtherInfoCallback implements Callback<UserInfoHttpResult>{

		@Override
		public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
			if( response.isSuccessful()){

				UserInfoHttpResult result = response.body();
				// Takes the first user record. The department line falls back to the branch name
				// when the department name is null.
				UserInfo userinfo = result.getDataList().get(0);
				mDepartmentTextView.setText(userinfo.getDeptname() == null ? userinfo.getBranchname() : userinfo.getDeptname());
				mJobTextView.setText(userinfo.getDuty());
				// branchno is used instead of deptno when DLKJStringUtils.isZeroOrEmpty accepts
				// deptno. Concatenating with "" turns the chosen value into a string. The plan
				// query that follows sends this value.
				mBranchDeptno = ""+( DLKJStringUtils.isZeroOrEmpty(userinfo.getDeptno())?userinfo.getBranchno():userinfo.getDeptno());
				
				initRequestSummaryAndIssue();
				
			}
		}

		@Override
		public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
			
		}
		
	}
	
	class ReleaseCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(
				Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			if( response.isSuccessful()){
				// refresh builds the bundle for the host. The progress overlay is not hidden here;
				// the host's release listener is expected to act.
				Bundle save = refresh();
				OnReleaseListener o = mOnReleaseListenerReference.get();
				if( o != null)
					o.onRelease( WorkflowWeekWorkPlan2ContentFragment.this, mUsername, save);
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			mRootLayout.hideProgress();
			// A toast is shown only while attached, since getActivity() returns null after detach.
			if( getActivity() != null)
				Toast.makeText(getActivity(), "发布失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	class CancelReleaseCallback implements Callback<WorkflowCommonWorkPlanHttpResult>{

		@Override
		public void onResponse(
				Call<WorkflowCommonWorkPlanHttpResult> call,
				Response<WorkflowCommonWorkPlanHttpResult> response) {
			if( response.isSuccessful()){
				// Same handoff as ReleaseCallback, this time to the cancel-release listener.
				Bundle save = refresh();
				OnCancelReleaseListener o = mOnCancelReleaseListenerReference.get();
				if( o != null)
					o.onCancelRelease( WorkflowWeekWorkPlan2ContentFragment.this, mUsername, save);
			}
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call,
							  Throwable t) {
			mRootLayout.hideProgress();
			if( getActivity() != null)
				Toast.makeText(getActivity(), "撤销发布失败", Toast.LENGTH_SHORT).show();
		}
	}

	class CustomAdapter extends FragmentPagerAdapter {
		/**
		 * The titles are resolved when the adapter is built, which needs an attached fragment.
		 * onInitedData checks this before creating the adapter. Their order must match the page
		 * order in getItem.
		 */
		String[] titles = {getResources().getString(R.string.weekWorkPlan2Summary),
						   getResources().getString(R.string.weekWorkPlan2Items),
						   getResources().getString(R.string.weekWorkPlan2Issue),
						   getResources().getString(R.string.worklogDirective)
		};

		public CustomAdapter() {
			// Uses the child fragment manager, so the pages live inside this fragment rather than
			// in the activity.
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle data = new Bundle();
			data.putString("selectedDate", mSeletedateButton.getText().toString());
			boolean isSelf = mUserid.equals(CommUtil.getCurUser().getUserid());

			// 是否可以修改,根据是否作者,是否有权限,计划是否未发布,以及是否是本周或者之前的来决定.
			boolean isCanChange = isSelf && mHasPower && mDatas.size()>0 && mDatas.get(0).getState()==0 && mIsThisWeekOrBefore;

			switch (position) {
			case 0:
				// The list is cast to Serializable for the arguments, so its runtime class must be
				// serializable or the cast throws.
				data.putSerializable("data", (Serializable) mDatas);
				data.putBoolean("edit", isCanChange);
				// Each created page is kept in a field so the reload callbacks can update it
				// directly, and it is wired back to this fragment for edit events.
				mSummaryFragment = (WorkflowWeekWorkPlan2SummaryFragment)Fragment.instantiate(getActivity(), WorkflowWeekWorkPlan2SummaryFragment.class.getName(), data);
				mSummaryFragment.setOnEdidRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				fragment = mSummaryFragment;
				break;

			case 1:
				data.putSerializable("data", (Serializable) mItems);
				data.putBoolean("edit", isCanChange);
				mItemsFragment = (WorkflowWeekWorkPlan2ItemsFragment)Fragment.instantiate(getActivity(), WorkflowWeekWorkPlan2ItemsFragment.class.getName(),data);
				mItemsFragment.setOnEdidRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				mItemsFragment.setOnDeleteRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				fragment = mItemsFragment;
				break;
			case 2:
				data.putSerializable("data", (Serializable) mDatas);
				data.putBoolean("edit", isCanChange);
				mIssueFragment = (WorkflowWeekWorkPlan2IssueFragment)Fragment.instantiate(getActivity(), WorkflowWeekWorkPlan2IssueFragment.class.getName(),data);
				mIssueFragment.setOnEdidRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				fragment = mIssueFragment;
				break;

			case 3:
				// The directive page gets its own edit rule, plus the owner id and plan id it
				// needs for its own delete calls.
				data.putSerializable("data", (Serializable) mDirectives);
				// 批示的修改,根据是否领导身份,以及是否是本周或者之前的来决定是否可以修改.
				data.putBoolean("edit", mHasLeaderPower && mIsThisWeekOrBefore);
				data.putString("userId", mUserid);
				data.putString("keyId", mPlanid);
				data.putInt("planType", 0);
				mDirectiveFragment = (WorkflowWorklogDirectiveFragment)Fragment.instantiate(getActivity(), WorkflowWorklogDirectiveFragment.class.getName(), data);
				mDirectiveFragment.setOnEdidRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				mDirectiveFragment.setOnDeleteRecordListener(WorkflowWeekWorkPlan2ContentFragment.this);
				fragment = mDirectiveFragment;
				break;

			default:
				// Unreachable while getCount returns 4; it only keeps getItem from returning null.
				fragment = new Fragment();
				break;
			}
			OnNewTabListenter listenter = mOnNewTabListenterReference.get();
			if( listenter != null)
				listenter.onNewTab(WorkflowWeekWorkPlan2ContentFragment.this, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Valid only for positions 0 to 3, matching getCount.
			return titles[position];
		}

		@Override
		public int getCount() {
			return 4;
		}
		
	}
}
