/*
 * Loads and shows one user's work log for one date, and lets the owner or a leader change it.
 * onActivityCreated works out the date and starts a strict chain of Retrofit callbacks: user
 * details, then the log record (an empty one is created for the owner when none exists), then
 * reports, issues and directives. Each step starts the next one from its own callback, and only
 * the last step or a failure calls onInitedData, which builds the four-tab pager and the owner's
 * publish menu. Later edits come back through onActivityResult or the tab fragments' listeners and
 * reload only the affected list. Date changes and publish results are not applied here; refresh
 * builds an argument Bundle and weakly held host listeners rebuild the content.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dorratra.module.oa.http.beens.WorkflowDirective;
import com.dorratra.module.oa.http.beens.WorkflowDirectiveHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowIssue;
import com.dorratra.module.oa.http.beens.WorkflowIssueHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowReport;
import com.dorratra.module.oa.http.beens.WorkflowReportHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowSuggest;
import com.dorratra.module.oa.http.beens.WorkflowSuggestHttpResult;
import com.dorratra.module.oa.workflow.activity.WorkflowDirectiveCheckActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogDirectiveDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogIssueDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogReportDetailActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogSuggestDetailActivity;
import com.dorratra.slidingtablayout.widget.SlidingTabLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工作日志的主要数据: one user's log of one day in four tabs (work reports, issues, suggestion,
 * leader directives). The owner may add and edit entries of a day up to today and publish the
 * log or take it back; a leader may write directives.
 */
public class WorkflowWorkLogContentFragment extends OABaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		WorkflowWorkLogReportFragment.OnEdidRecordListener, WorkflowWorkLogReportFragment.OnDeleteRecordListener,
		WorkflowWorkLogIssueFragment.OnEdidRecordListener, WorkflowWorkLogIssueFragment.OnDeleteRecordListener,
		WorkflowWorkLogSuggestFragment.OnEdidRecordListener,
		WorkflowWorklogDirectiveFragment.OnEdidRecordListener, WorkflowWorklogDirectiveFragment.OnDeleteRecordListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult treats the add and edit code of
	 * each kind alike, since both change the same list. The tens digit groups the kind: 1 issue, 2
	 * report, 3 suggestion, 4 directive.
	 */
	public static final int REQUEST_CODE_ISSUE_EDIT = 11;
	public static final int REQUEST_CODE_ISSUE_ADD = 12;

	public static final int REQUEST_CODE_REPORT_EDIT = 21;
	public static final int REQUEST_CODE_REPORT_ADD = 22;

	public static final int REQUEST_CODE_SUGGEST_EDIT = 31;
	public static final int REQUEST_CODE_SUGGEST_ADD = 32;

	public static final int REQUEST_CODE_DIRECTIVE_EDIT = 41;
	public static final int REQUEST_CODE_DIRECTIVE_ADD = 42;

	/**
	 * The user whose log is shown, from the "userid" argument; isSelf compares it with the current
	 * user.
	 */
	String mUserid;
	String mUsername;
	/**
	 * Starts as the current time, then is replaced by the parsed date in onActivityCreated and
	 * again by refresh.
	 */
	Calendar mCalSelected = Calendar.getInstance();
	/**
	 * Computed once in onActivityCreated; it gates creating the log, showing the create button and
	 * the edit flags passed to the tabs.
	 */
	boolean mIsTodayOrBefore;

	Button mSeletedateButton;
	Button mAdditionButtion;
	TextView mDepartmentTextView;
	TextView mJobTextView;
	TextView mTitleTextView;
	TextView mSelfTitleTextView;
	TextView mReadNumTextView;
	TextView mReadNumShowTextView;
	LinearLayout mDirectiveCheckGroup;
	Button mCreateButton;
	Button mMenuButton;

	ProgressLinearLayout mRootLayout;
	ViewPager mViewPager;
	SlidingTabLayout tabs;
	CustomAdapter mAdapter;
	/**
	 * Built only by initPopupTitle for an owner with power; while null, a click on the menu button
	 * does nothing.
	 */
	private DLCommonPopupTitleMenu mCommonPopupTitleMenu;

	/**
	 * Callbacks replace these lists wholesale, and getItem hands them to the tab fragments;
	 * mSuggests holds the rows of workLogGetWorklogInfo, whose last row is the day's log record.
	 */
	List<WorkflowReport> mReports = new ArrayList<WorkflowReport>();
	List<WorkflowIssue> mIssues = new ArrayList<WorkflowIssue>();
	List<WorkflowSuggest> mSuggests = new ArrayList<WorkflowSuggest>();
	List<WorkflowDirective> mDirectives = new ArrayList<WorkflowDirective>();

	/**
	 * Set each time the adapter creates a tab; the non-init callbacks push fresh lists to them
	 * when they are not null.
	 */
	WorkflowWorkLogReportFragment mReportFragment;
	WorkflowWorkLogIssueFragment mIssueFragment;
	WorkflowWorkLogSuggestFragment mSuggestFragment;
	WorkflowWorklogDirectiveFragment mDirectiveFragment;

	/** 日志代号, "0" while the day has no log */
	String mLogid = "0";
	/** the server lets the viewer edit this log */
	boolean mHasPower;
	/**
	 * Set only from the directive response, so it stays false until that request succeeds; it lets
	 * the viewer write directives on tab 3.
	 */
	boolean mHasLeaderPower;
	/** the log was created once already in this load, so an empty answer is not retried */
	boolean mTriedCreate;

	/**
	 * Listeners are held weakly, as in the other content fragments; the host keeps them.
	 */
	WeakReference<OnCancelReleaseListener> mOnCancelReleaseListenerReference = new WeakReference<OnCancelReleaseListener>(null);
	WeakReference<OnReleaseListener> mOnReleaseListenerReference = new WeakReference<OnReleaseListener>(null);
	WeakReference<OnDateChangedListener> mOnDateChangedListenerReference = new WeakReference<OnDateChangedListener>(null);
	WeakReference<OnInitedDataListenter> mOnInitedDataListenterReference = new WeakReference<OnInitedDataListenter>(null);
	WeakReference<OnOpenAdditionMenuListenter> mOnOpenAdditionMenuListenterReference = new WeakReference<OnOpenAdditionMenuListenter>(null);
	WeakReference<OnNewTabListenter> mOnNewTabListenterReference = new WeakReference<OnNewTabListenter>(null);
	/**
	 * getDateString is asked before the "time" argument, and onSaveDate stores each newly picked
	 * date so a rebuilt fragment can read it back.
	 */
	WeakReference<OnSaveDateStringListener> mOnSaveDateStringListenerReference = new WeakReference<OnSaveDateStringListener>(null);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root layout also acts as the progress container shown while the chain loads.
		mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_worklog_content, container, false);
		mReadNumTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum);
		mReadNumShowTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum_show);
		mDirectiveCheckGroup = (LinearLayout) mRootLayout.findViewById(R.id.directive_check_group);
		// Stays hidden until onSuccessForWorklog sees a positive read count.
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
		mSeletedateButton.setOnClickListener(this);
		mAdditionButtion.setOnClickListener(this);

		mUserid = getArgumentsNonNull().getString("userid");
		mUsername = getArgumentsNonNull().getString("username");
		// The date: the one the host saved, else the "time" argument, else today.
		String dateString = null;
		OnSaveDateStringListener s = mOnSaveDateStringListenerReference.get();
		if (s != null)
			dateString = s.getDateString(this);
		if (dateString == null)
			dateString = getArgumentsNonNull().getString("time");
		if (dateString != null) {
			try {
				// On a parse failure mCalSelected keeps the current time, so a malformed date
				// string falls back to today.
				mCalSelected.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The year is compared first, then the day of the year. For example, a date in last
		// December counts as before today even though its day of year, 350, is larger than today's
		// 40.
		int year = mCalSelected.get(Calendar.YEAR);
		int yearCurrent = Calendar.getInstance().get(Calendar.YEAR);
		mIsTodayOrBefore = year < yearCurrent || (year == yearCurrent
				&& mCalSelected.get(Calendar.DAY_OF_YEAR) <= Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

		// Hides every edit control before any request; they come back only through
		// layoutTitleForSelf and onPageSelected once power is known.
		layoutTitle();
		mRootLayout.showProgress();
		// The button text is the date every later request reads, so it must be set before the
		// chain starts.
		initSeletedateButton();
		// The loading chain: user info, log of the day (created for the owner when missing),
		// reports, issues, directives; then onInitedData builds the pager.
		requestUserOtherInfo();
	}

	boolean isSelf() {
		// A null userid never counts as the current user.
		return mUserid != null && mUserid.equals(CommUtil.getCurUser().getUserid());
	}

	/** the log is published when any of its entries is */
	boolean isReleased() {
		// Only state 1 on a report or issue counts, so a log with only suggestions or directives
		// is never treated as published.
		for (WorkflowReport report : mReports) {
			if (report.getState() == 1) return true;
		}
		for (WorkflowIssue issue : mIssues) {
			if (issue.getState() == 1) return true;
		}
		return false;
	}

	/** entries can be added or changed by the owner, with the power, before publishing, up to today */
	boolean isCanChange() {
		// If any condition fails, the add button is hidden on tabs 0 to 2 and those tabs get edit
		// set to false.
		return isSelf() && mHasPower && !isReleased() && mIsTodayOrBefore;
	}

	void initSeletedateButton() {
		// Uses the same yyyy-MM-dd pattern that refresh and onActivityCreated parse, so the text
		// can be parsed back.
		mSeletedateButton.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalSelected.getTime()));
	}

	void selectDate(final Calendar cal) {
		// Inflated with no parent because it becomes the dialog's content view.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.common_timepicker, null);
		ScreenInfo scInfo = new ScreenInfo(getActivity());
		final WheelMain wheelMain = new WheelMain(v);
		wheelMain.screenHeight = scInfo.getHeight();
		// Seeds the wheels with the year, month and day of the calendar passed in.
		wheelMain.initDateTimePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		new AlertDialog.Builder(getActivity()).setTitle("选择时间").setView(v).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button applies the pick; cancel leaves the date and content
				// untouched.
				setByDate(cal, wheelMain);
			}
		}).setNegativeButton("取消", null).show();
	}

	void setByDate(Calendar calendar, WheelMain wheelMain) {
		// Acts only on the selected-date calendar; selectDate is always given mCalSelected from
		// the date button.
		if (calendar == mCalSelected) {
			// The picker's text becomes the date source for refresh; if it does not parse as
			// yyyy-MM-dd, the bundle refresh returns stays empty.
			mSeletedateButton.setText(wheelMain.getTime());
			Bundle save = refresh();
			OnDateChangedListener o = mOnDateChangedListenerReference.get();
			if (o != null)
				o.onDateChanged(this, mUsername, save);
			OnSaveDateStringListener s = mOnSaveDateStringListenerReference.get();
			if (s != null)
				s.onSaveDate(this, mSeletedateButton.getText().toString());
		}
	}

	/** The arguments of the next content fragment: this user on the date of the button. */
	Bundle refresh() {
		// When parsing fails, the bundle stays empty and mCalSelected is unchanged, yet callers
		// still forward the bundle.
		Bundle bundle = new Bundle();
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mSeletedateButton.getText().toString());
			mCalSelected.setTime(date);
			bundle.putString("userid", mUserid);
			bundle.putString("time", mSeletedateButton.getText().toString());
			bundle.putString("username", mUsername);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_seletedate) {
			selectDate(mCalSelected);
		} else if (v.getId() == R.id.btn_create) {
			createRecord();
		} else if (v.getId() == R.id.btn_menu) {
			// Null until onInitedData builds the owner menu.
			if (mCommonPopupTitleMenu != null)
				mCommonPopupTitleMenu.showBelow(v);
		} else if (v.getId() == R.id.txt_readNum_show) {
			ShowReadNumList();
		} else if (v.getId() == R.id.btn_extrafiles) {
			OnOpenAdditionMenuListenter listenter = mOnOpenAdditionMenuListenterReference.get();
			if (listenter != null)
				listenter.onOpenAdditionMenu(this, mUsername, isSelf() && mHasPower);
		}
	}

	/** 阅读情况: planType 0 is a work log */
	void ShowReadNumList() {
		// keyId is mLogid, which stays "0" when the day has no log.
		Intent intent = new Intent(getActivity(), WorkflowDirectiveCheckActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("planType", 0);
		bundle.putString("keyId", mLogid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** The create button adds an entry to the current tab (the suggestion is one text, edited). */
	void createRecord() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("save", true);
		bundle.putString("logId", mLogid);
		String date = mSeletedateButton.getText().toString();
		// The current tab chooses the editor and request code. New report and issue titles are
		// numbered from the list size; for example, 3 loaded reports give the suffix "- 4".
		switch (mViewPager.getCurrentItem()) {
		case 0:
			intent.setClass(getActivity(), WorkflowWorklogReportDetailActivity.class);
			bundle.putString("title", "工作汇报 - " + (mReports.size() + 1));
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_REPORT_ADD);
			break;
		case 1:
			intent.setClass(getActivity(), WorkflowWorklogIssueDetailActivity.class);
			bundle.putString("title", "待解决问题 - " + (mIssues.size() + 1));
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_ISSUE_ADD);
			break;
		case 2:
			intent.setClass(getActivity(), WorkflowWorklogSuggestDetailActivity.class);
			bundle.putString("title", "建议或感悟 - " + date);
			bundle.putString("logDate", date);
			// The editor starts from the last suggestion text, or from an empty string when there
			// is none.
			bundle.putString("data", mSuggests.size() > 0 ? mSuggests.get(mSuggests.size() - 1).getSuggest() : "");
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_SUGGEST_ADD);
			break;
		case 3:
			// Carries the same user, log and planType values that getItem gives the directive tab.
			bundle.putString("userId", mUserid);
			bundle.putString("keyId", mLogid);
			bundle.putInt("planType", 0);
			bundle.putString("title", "领导批示");
			intent.setClass(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_DIRECTIVE_ADD);
			break;
		default:
			break;
		}
	}

	void requestUserOtherInfo() {
		// UserOtherInfoCallback continues the chain whether this request succeeds or fails, so
		// user details never block loading.
		HttpUtil.getRequestService(true).userGetUserInfo(mUserid, "duty,branchname,deptname,deptno,branchno", CommUtil.getSessionKey(true)).enqueue(new UserOtherInfoCallback());
	}

	void initRequestWorklog() {
		// Keyed by user and the button's date rather than by log id, because the id is learnt from
		// this answer.
		HttpUtil.getRequestService(true).workLogGetWorklogInfo(mUserid, mSeletedateButton.getText().toString(), CommUtil.getSessionKey(true)).enqueue(new InitWorklogCallback());
	}

	/** The owner's day has no log yet: an empty one is saved so entries have a log to join. */
	void requestCreateWorklog() {
		// Set before sending, so the reread in CreateWorklogCallback cannot start another create,
		// even if the answer is still empty.
		mTriedCreate = true;
		HttpUtil.getRequestService(true).workLogSaveWorklog(mSeletedateButton.getText().toString(), "", "0", CommUtil.getSessionKey(true)).enqueue(new CreateWorklogCallback());
	}

	void initRequestReport() {
		// The init variants pass true so the callback continues the load chain; the plain variants
		// pass false and only refresh their tab.
		HttpUtil.getRequestService(true).workLogGetWorklogReport(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new ReportCallback(true));
	}

	void requestReport() {
		HttpUtil.getRequestService(true).workLogGetWorklogReport(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new ReportCallback(false));
	}

	void initRequestIssue() {
		HttpUtil.getRequestService(true).workLogGetWorklogIssue(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new IssueCallback(true));
	}

	void requestIssue() {
		HttpUtil.getRequestService(true).workLogGetWorklogIssue(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new IssueCallback(false));
	}

	void requestSuggest() {
		// Reuses the log info call, because the suggestion rows are the log record itself; this
		// also refreshes mLogid and the read count.
		HttpUtil.getRequestService(true).workLogGetWorklogInfo(mUserid, mSeletedateButton.getText().toString(), CommUtil.getSessionKey(true)).enqueue(new SuggestCallback());
	}

	void initRequestDirective() {
		HttpUtil.getRequestService(true).workLogGetWorklogDirective(0, mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new DirectiveCallback(true));
	}

	void requestDirective() {
		HttpUtil.getRequestService(true).workLogGetWorklogDirective(0, mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new DirectiveCallback(false));
	}

	/** 发布: every report and issue of the log goes to state 1. */
	void requestRelease() {
		// Progress stays visible until ReleaseCallback answers either way.
		mRootLayout.showProgress();
		// Sends the comma-joined ids of every loaded report and issue with state 1, the state
		// isReleased looks for.
		HttpUtil.getRequestService(true).workLogPublicWorklog(joinReportIds(), joinIssueIds(), 1, CommUtil.getSessionKey(true)).enqueue(new ReleaseCallback(false));
	}

	void requestCancelRelease() {
		mRootLayout.showProgress();
		// Taking a log back goes by log id, not by entry ids.
		HttpUtil.getRequestService(true).workLogCancelWorkLogPublish(mLogid, CommUtil.getSessionKey(true)).enqueue(new ReleaseCallback(true));
	}

	String joinReportIds() {
		// For example, reports with ids 5, 8 and 9 give "5,8,9"; an empty list gives an empty
		// string.
		StringBuilder ids = new StringBuilder();
		for (WorkflowReport report : mReports) {
			if (ids.length() > 0) ids.append(',');
			ids.append(report.getReportid());
		}
		return ids.toString();
	}

	String joinIssueIds() {
		StringBuilder ids = new StringBuilder();
		for (WorkflowIssue issue : mIssues) {
			if (ids.length() > 0) ids.append(',');
			ids.append(issue.getIssueid());
		}
		return ids.toString();
	}

	/** Reads the log of the day: its id, the read count and the viewer's power. */
	void onSuccessForWorklog(WorkflowSuggestHttpResult result) {
		// Power is read from every answer, including one with no rows.
		mHasPower = result.isHasPower();
		// A null list becomes an empty one, so later size checks need no null test.
		mSuggests = result.getDataList() == null ? new ArrayList<WorkflowSuggest>() : result.getDataList();
		if (mSuggests.size() > 0) {
			// The last row is taken as the day's log. Its id replaces mLogid, which otherwise
			// keeps its earlier value ("0" on the first load).
			WorkflowSuggest suggest = mSuggests.get(mSuggests.size() - 1);
			mLogid = suggest.getLogid();
			// The read group is shown and clickable only with at least one reader; with zero
			// readers its click listener is removed.
			if (suggest.getReadnum() > 0) {
				mDirectiveCheckGroup.setVisibility(View.VISIBLE);
				mReadNumTextView.setText(suggest.getReadnum() + "");
				mReadNumShowTextView.setOnClickListener(this);
			} else {
				mDirectiveCheckGroup.setVisibility(View.GONE);
				mReadNumTextView.setText("0");
				mReadNumShowTextView.setOnClickListener(null);
			}
		}
	}

	void onInitedData() {
		// Callbacks can arrive after the fragment has left the screen; building the pager then
		// would use a detached fragment, so the method stops here.
		if (getActivity() == null || getView() == null || getView().getWindowToken() == null || isDetached())
			return;
		// A limit of 4 keeps all tabs alive, so the tab fragment fields stay valid for later
		// updates.
		mViewPager.setOffscreenPageLimit(4);
		tabs.setCustomTabView(R.layout.sliding_tab, R.id.tab_title);
		mAdapter = new CustomAdapter();
		// A new adapter is made on each call, and getItem builds the tab fragments from the lists
		// as they are at that moment.
		mViewPager.setAdapter(mAdapter);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(this);
		// Applies the create-button rules to the starting tab, since no page change event fires
		// for it.
		onPageSelected(mViewPager.getCurrentItem());

		OnInitedDataListenter listenter = mOnInitedDataListenterReference.get();
		if (listenter != null)
			listenter.onInitedData(this, mLogid, isSelf() && mHasPower);

		// The owner publishes the log, or takes a published one back.
		if (isSelf() && mHasPower) {
			// Shows the owner's title and menu button, and re-runs the create-button rules now
			// that power is known.
			layoutTitleForSelf();
			if (isReleased()) {
				// A published log gets a second item to take it back; each item's position in the
				// array is the position the listener receives.
				initPopupTitle(new String[]{"发布", "撤销发布"}, new DLCommonPopupTitleMenu.OnItemOnClickListener() {

					@Override
					public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
						if (position == 0) {
							requestRelease();
						} else if (position == 1) {
							requestCancelRelease();
						}
					}
				});
			} else {
				initPopupTitle(new String[]{"发布"}, new DLCommonPopupTitleMenu.OnItemOnClickListener() {

					@Override
					public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
						if (position == 0) {
							requestRelease();
						}
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** Tabs 0 to 2 are the owner's to write; tab 3, directives, a leader's. */
	@Override
	public void onPageSelected(int position) {
		// The create button is supplied by the host through setCreateButton; without it there is
		// nothing to update.
		if (mCreateButton == null)
			return;
		boolean show;
		if (position == 3) {
			// Tab 3 ignores ownership and publishing; it needs only leader power and a date up to
			// today.
			show = mHasLeaderPower && mIsTodayOrBefore;
		} else {
			show = isCanChange();
		}
		mCreateButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		// On the suggestion tab, when the text already exists, the button shows the update icon
		// because creating there edits that one text; every other case shows the add icon.
		boolean hasSuggest = position == 2 && mSuggests.size() > 0 && mSuggests.get(mSuggests.size() - 1).getSuggest() != null
				&& mSuggests.get(mSuggests.size() - 1).getSuggest().length() > 0;
		mCreateButton.setBackgroundResource(hasSuggest ? R.drawable.common_update : R.drawable.common_add);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor changes nothing; only RESULT_OK triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REPORT_EDIT:
			case REQUEST_CODE_REPORT_ADD:
				requestReport();
				break;
			case REQUEST_CODE_ISSUE_EDIT:
			case REQUEST_CODE_ISSUE_ADD:
				requestIssue();
				break;
			case REQUEST_CODE_SUGGEST_EDIT:
			case REQUEST_CODE_SUGGEST_ADD:
				requestSuggest();
				break;
			case REQUEST_CODE_DIRECTIVE_EDIT:
			case REQUEST_CODE_DIRECTIVE_ADD:
				requestDirective();
				break;
			default:
				break;
			}
		}
	}

	void layoutTitleForSelf() {
		// Copies the title text so the owner's view shows the same title in its own view.
		if (mTitleTextView != null && mSelfTitleTextView != null) {
			mTitleTextView.setVisibility(View.GONE);
			mSelfTitleTextView.setVisibility(View.VISIBLE);
			mSelfTitleTextView.setText(mTitleTextView.getText());
		}
		if (mMenuButton != null)
			mMenuButton.setVisibility(View.VISIBLE);
		// Re-checks the create button, because its visibility depends on the power that is now
		// known.
		onPageSelected(mViewPager.getCurrentItem());
	}

	/** Every edit control stays hidden until ownership and power are known. */
	void layoutTitle() {
		if (mTitleTextView != null)
			mTitleTextView.setVisibility(View.VISIBLE);
		if (mSelfTitleTextView != null)
			mSelfTitleTextView.setVisibility(View.GONE);
		if (mCreateButton != null)
			mCreateButton.setVisibility(View.GONE);
		if (mMenuButton != null)
			mMenuButton.setVisibility(View.GONE);
	}

	public void initPopupTitle(String[] itemstrings, DLCommonPopupTitleMenu.OnItemOnClickListener onItemOnClickListener) {
		// Replaces any earlier menu, so a rebuilt pager does not keep old items.
		mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
		CommUtil.styleForDLCommonPopuoTitleMenu(mCommonPopupTitleMenu);
		for (int i = 0; i < itemstrings.length; i++) {
			// Labels are added in array order, so an item's index is the position onItemClick
			// receives.
			mCommonPopupTitleMenu.addAction(new DLCommonPopupTitleActionItem(itemstrings[i], getResources().getColor(R.color.white)));
		}
		mCommonPopupTitleMenu.setItemOnClickListener(onItemOnClickListener);
	}

	public void setMenuButton(Button menuButton) {
		// Clicks on this button reach onClick, which matches it by the R.id.btn_menu id.
		this.mMenuButton = menuButton;
		if (mMenuButton != null)
			mMenuButton.setOnClickListener(this);
	}

	public void setCreateButton(Button createButton) {
		// Clicks reach onClick, which matches the R.id.btn_create id and calls createRecord.
		this.mCreateButton = createButton;
		if (mCreateButton != null)
			mCreateButton.setOnClickListener(this);
	}

	public void setTitleTextView(TextView titleTextView) {
		this.mTitleTextView = titleTextView;
	}

	public void setSelfTitleTextView(TextView selfTitleTextView) {
		this.mSelfTitleTextView = selfTitleTextView;
	}

	public interface OnCancelReleaseListener {
		/**
		 * The Bundle comes from refresh and carries userid, time and username for rebuilding the
		 * content.
		 */
		void onCancelRelease(WorkflowWorkLogContentFragment fragment, String username, Bundle time);
	}

	public interface OnReleaseListener {
		void onRelease(WorkflowWorkLogContentFragment fragment, String username, Bundle time);
	}

	public interface OnDateChangedListener {
		void onDateChanged(WorkflowWorkLogContentFragment fragment, String username, Bundle time);
	}

	public interface OnInitedDataListenter {
		/**
		 * isAllow is true when the viewer owns the log and has power.
		 */
		void onInitedData(WorkflowWorkLogContentFragment fragment, String logid, boolean isAllow);
	}

	public interface OnOpenAdditionMenuListenter {
		void onOpenAdditionMenu(WorkflowWorkLogContentFragment fragment, String username, boolean isAllow);
	}

	public interface OnNewTabListenter {
		/**
		 * Called for every tab fragment the adapter makes, including the blank default one.
		 */
		void onNewTab(WorkflowWorkLogContentFragment fragment, Fragment tabFragment);
	}

	public interface OnSaveDateStringListener {
		void onSaveDate(WorkflowWorkLogContentFragment fragment, String dateString);

		/**
		 * Returning null falls back to the "time" argument, then to today.
		 */
		String getDateString(WorkflowWorkLogContentFragment fragment);
	}

	public void setOnCancelReleaseListener(OnCancelReleaseListener l) {
		// Each setter replaces the earlier reference, and passing null clears it.
		mOnCancelReleaseListenerReference = new WeakReference<OnCancelReleaseListener>(l);
	}

	public void setOnReleaseListener(OnReleaseListener l) {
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

	/**
	 * The Bundle from the tab fragment goes to the editor unchanged.
	 */
	void startEdit(Bundle data, Class<?> activity, int requestCode) {
		Intent intent = new Intent(getActivity(), activity);
		intent.putExtras(data);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onEdidRecord(WorkflowWorkLogReportFragment sender, Bundle data) {
		startEdit(data, WorkflowWorklogReportDetailActivity.class, REQUEST_CODE_REPORT_EDIT);
	}

	@Override
	public void onDeleteRecord(WorkflowWorkLogReportFragment sender) {
		// The tab has already done the deletion; here only the report list is reloaded.
		requestReport();
	}

	@Override
	public void onEdidRecord(WorkflowWorkLogIssueFragment fragment, Bundle bundle) {
		startEdit(bundle, WorkflowWorklogIssueDetailActivity.class, REQUEST_CODE_ISSUE_EDIT);
	}

	@Override
	public void onDeleteRecord(WorkflowWorkLogIssueFragment fragment) {
		requestIssue();
	}

	@Override
	public void onEdidRecord(WorkflowWorkLogSuggestFragment sender, Bundle data) {
		startEdit(data, WorkflowWorklogSuggestDetailActivity.class, REQUEST_CODE_SUGGEST_EDIT);
	}

	@Override
	public void onEdidRecord(WorkflowWorklogDirectiveFragment fragment, Bundle args) {
		startEdit(args, WorkflowWorklogDirectiveDetailActivity.class, REQUEST_CODE_DIRECTIVE_EDIT);
	}

	@Override
	public void onDeleteRecord(WorkflowWorklogDirectiveFragment fragment) {
		requestDirective();
	}

	class UserOtherInfoCallback implements Callback<UserInfoHttpResult> {

		@Override
		public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
			// The department falls back to the branch name when the department name is null.
			if (response.isSuccessful() && response.body() != null && response.body().getDataList().size() > 0) {
				UserInfo userinfo = response.body().getDataList().get(0);
				mDepartmentTextView.setText(userinfo.getDeptname() == null ? userinfo.getBranchname() : userinfo.getDeptname());
				mJobTextView.setText(userinfo.getDuty());
			}
			initRequestWorklog();
		}

		@Override
		public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
			initRequestWorklog();
		}
	}

	class InitWorklogCallback implements Callback<WorkflowSuggestHttpResult> {

		@Override
		public void onResponse(Call<WorkflowSuggestHttpResult> call, Response<WorkflowSuggestHttpResult> response) {
			if (response.isSuccessful() && response.body() != null) {
				onSuccessForWorklog(response.body());
				// Creation happens only for the owner, on a date up to today, with no rows and no
				// earlier try. In every other case the chain moves on to reports, with mLogid
				// possibly still "0".
				if (mSuggests.size() == 0 && isSelf() && mIsTodayOrBefore && !mTriedCreate) {
					requestCreateWorklog();
				} else {
					initRequestReport();
				}
			}
		}

		@Override
		public void onFailure(Call<WorkflowSuggestHttpResult> call, Throwable t) {
			mRootLayout.hideProgress();
			onInitedData();
		}
	}

	class CreateWorklogCallback implements Callback<WorkflowSuggestHttpResult> {

		@Override
		public void onResponse(Call<WorkflowSuggestHttpResult> call, Response<WorkflowSuggestHttpResult> response) {
			// The log is read again, so the new one comes in the normal way.
			initRequestWorklog();
		}

		@Override
		public void onFailure(Call<WorkflowSuggestHttpResult> call, Throwable t) {
			// If creation fails, the chain continues with whatever mLogid holds.
			initRequestReport();
		}
	}

	class SuggestCallback implements Callback<WorkflowSuggestHttpResult> {

		@Override
		public void onResponse(Call<WorkflowSuggestHttpResult> call, Response<WorkflowSuggestHttpResult> response) {
			if (response.isSuccessful() && response.body() != null) {
				// Also refreshes the log id, read count and power.
				onSuccessForWorklog(response.body());
				if (mSuggestFragment != null)
					mSuggestFragment.onUpdateData(mSuggests);
				// Re-checks the create icon, since new suggestion text switches it from add to
				// update.
				onPageSelected(mViewPager.getCurrentItem());
			}
		}

		@Override
		public void onFailure(Call<WorkflowSuggestHttpResult> call, Throwable t) {
		}
	}

	class ReportCallback implements Callback<WorkflowReportHttpResult> {
		/**
		 * True when this call is part of the initial load chain rather than a single-tab refresh.
		 */
		final boolean init;

		ReportCallback(boolean init) {
			this.init = init;
		}

		@Override
		public void onResponse(Call<WorkflowReportHttpResult> call, Response<WorkflowReportHttpResult> response) {
			if (response.isSuccessful() && response.body() != null) {
				mReports = response.body().getDataList();
				// In init mode, issues are fetched next; otherwise the existing report tab gets
				// the new list.
				if (init) {
					initRequestIssue();
				} else if (mReportFragment != null) {
					mReportFragment.onUpdateData(mReports);
				}
			}
		}

		@Override
		public void onFailure(Call<WorkflowReportHttpResult> call, Throwable t) {
			// A failure in the chain skips the remaining requests but still builds the pager from
			// whatever has loaded.
			mRootLayout.hideProgress();
			if (init)
				onInitedData();
		}
	}

	class IssueCallback implements Callback<WorkflowIssueHttpResult> {
		final boolean init;

		IssueCallback(boolean init) {
			this.init = init;
		}

		@Override
		public void onResponse(Call<WorkflowIssueHttpResult> call, Response<WorkflowIssueHttpResult> response) {
			if (response.isSuccessful() && response.body() != null) {
				mIssues = response.body().getDataList();
				if (init) {
					initRequestDirective();
				} else if (mIssueFragment != null) {
					mIssueFragment.onUpdateData(mIssues);
				}
			}
		}

		@Override
		public void onFailure(Call<WorkflowIssueHttpResult> call, Throwable t) {
			mRootLayout.hideProgress();
			if (init)
				onInitedData();
		}
	}

	class DirectiveCallback implements Callback<WorkflowDirectiveHttpResult> {
		final boolean init;

		DirectiveCallback(boolean init) {
			this.init = init;
		}

		@Override
		public void onResponse(Call<WorkflowDirectiveHttpResult> call, Response<WorkflowDirectiveHttpResult> response) {
			if (response.isSuccessful() && response.body() != null) {
				mDirectives = response.body().getDataList();
				mHasLeaderPower = response.body().isHasLeaderPower();
				// Directives are the last link, so the progress indicator is hidden here for the
				// initial load.
				mRootLayout.hideProgress();
				if (init) {
					onInitedData();
				} else if (mDirectiveFragment != null) {
					mDirectiveFragment.onUpdateData(mDirectives);
				}
			}
		}

		@Override
		public void onFailure(Call<WorkflowDirectiveHttpResult> call, Throwable t) {
			mRootLayout.hideProgress();
			if (init)
				onInitedData();
		}
	}

	/** After publishing or taking back, the host rebuilds the content for the same day. */
	class ReleaseCallback implements Callback<ResponseBody> {
		final boolean cancel;

		ReleaseCallback(boolean cancel) {
			this.cancel = cancel;
		}

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			// Progress is hidden on any answer, but only a successful one notifies the host.
			mRootLayout.hideProgress();
			if (response.isSuccessful()) {
				// refresh re-reads the button date so the host rebuilds the same day with the new
				// publish state.
				Bundle save = refresh();
				if (cancel) {
					OnCancelReleaseListener o = mOnCancelReleaseListenerReference.get();
					if (o != null)
						o.onCancelRelease(WorkflowWorkLogContentFragment.this, mUsername, save);
				} else {
					OnReleaseListener o = mOnReleaseListenerReference.get();
					if (o != null)
						o.onRelease(WorkflowWorkLogContentFragment.this, mUsername, save);
				}
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			mRootLayout.hideProgress();
		}
	}

	class CustomAdapter extends FragmentPagerAdapter {
		/**
		 * Titles come from resources, in the same order as the positions in getItem.
		 */
		String[] titles = {getResources().getString(R.string.worklogReport),
				getResources().getString(R.string.worklogIssue),
				getResources().getString(R.string.worklogSuggest),
				getResources().getString(R.string.worklogDirective)};

		public CustomAdapter() {
			// Using the child fragment manager ties the tab fragments to this fragment's
			// lifecycle.
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle data = new Bundle();
			// Evaluated when each tab is created, so a tab keeps the edit flag it was built with
			// until the pager is rebuilt.
			boolean isCanChange = isCanChange();
			switch (position) {
			case 0:
				// The loaded list itself goes into the bundle; the cast needs the list to be
				// Serializable at runtime.
				data.putSerializable("data", (Serializable) mReports);
				data.putBoolean("edit", isCanChange);
				mReportFragment = (WorkflowWorkLogReportFragment) Fragment.instantiate(getActivity(), WorkflowWorkLogReportFragment.class.getName(), data);
				mReportFragment.setOnEdidRecordListener(WorkflowWorkLogContentFragment.this);
				mReportFragment.setOnDeleteRecordListener(WorkflowWorkLogContentFragment.this);
				fragment = mReportFragment;
				break;
			case 1:
				data.putSerializable("data", (Serializable) mIssues);
				data.putBoolean("edit", isCanChange);
				mIssueFragment = (WorkflowWorkLogIssueFragment) Fragment.instantiate(getActivity(), WorkflowWorkLogIssueFragment.class.getName(), data);
				mIssueFragment.setOnEdidRecordListener(WorkflowWorkLogContentFragment.this);
				mIssueFragment.setOnDeleteRecordListener(WorkflowWorkLogContentFragment.this);
				fragment = mIssueFragment;
				break;
			case 2:
				data.putSerializable("data", (Serializable) mSuggests);
				data.putBoolean("edit", isCanChange);
				mSuggestFragment = (WorkflowWorkLogSuggestFragment) Fragment.instantiate(getActivity(), WorkflowWorkLogSuggestFragment.class.getName(), data);
				mSuggestFragment.setOnEdidRecordListener(WorkflowWorkLogContentFragment.this);
				fragment = mSuggestFragment;
				break;
			case 3:
				data.putSerializable("data", (Serializable) mDirectives);
				// The directive tab's edit flag uses leader power and the date, not ownership or
				// publishing.
				data.putBoolean("edit", mHasLeaderPower && mIsTodayOrBefore);
				data.putString("userId", mUserid);
				data.putString("keyId", mLogid);
				data.putInt("planType", 0);
				mDirectiveFragment = (WorkflowWorklogDirectiveFragment) Fragment.instantiate(getActivity(), WorkflowWorklogDirectiveFragment.class.getName(), data);
				mDirectiveFragment.setOnEdidRecordListener(WorkflowWorkLogContentFragment.this);
				mDirectiveFragment.setOnDeleteRecordListener(WorkflowWorkLogContentFragment.this);
				fragment = mDirectiveFragment;
				break;
			default:
				// getCount returns 4, so positions stay in the range 0 to 3 handled above.
				fragment = new Fragment();
				break;
			}
			OnNewTabListenter listenter = mOnNewTabListenterReference.get();
			if (listenter != null)
				listenter.onNewTab(WorkflowWorkLogContentFragment.this, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexed directly; positions stay within range because getCount is 4.
			return titles[position];
		}

		@Override
		public int getCount() {
			// Fixed at four tabs, matching titles, the switch in getItem and the offscreen limit.
			return 4;
		}
	}
}
