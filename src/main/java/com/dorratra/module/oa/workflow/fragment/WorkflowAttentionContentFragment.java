/*
 * Shows one user's work log for a selected day as a four-tab pager of reports, issues, suggestions
 * and leader directives, and lets a leader add, edit or delete directives. Creating the view
 * resolves the day, then starts a chain of asynchronous requests (user info, then the worklog
 * entry that yields the log id, then reports, issues and directives), each fired from the previous
 * success callback. The last step builds the pager and the month/week plan popup menu. Date
 * changes, plan opening and other navigation go to host-supplied listeners held through weak
 * references, so the host must keep its own strong reference to each listener.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.dorratra.androidfwk.widgets.treeview.InMemoryTreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanInfo;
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
 * 主要数据的fragment
 */
public class WorkflowAttentionContentFragment extends OABaseFragment implements ViewPager.OnPageChangeListener, WorkflowWorklogDirectiveFragment.OnEdidRecordListener, WorkflowWorklogDirectiveFragment.OnDeleteRecordListener, View.OnClickListener {


    /**
     * Request codes that tell the directive detail results apart in onActivityResult; all three
     * lead to the same directive refresh.
     */
    public static final int REQUEST_CODE_DIRECTIVE_EDIT = 41;
    public static final int REQUEST_CODE_DIRECTIVE_ADD = 42;
    public static final int REQUEST_CODE_DIRECTIVE_DEL = 43;

    Button mCreateButton;
    Button mAdditionButtion;
    Button mMenuButton;

    ProgressLinearLayout mRootLayout;
    TextView mReadNumTextView;
    TextView mReadNumShowTextView;
    LinearLayout mDirectiveCheckGroup;

    ViewPager mViewPager;
    SlidingTabLayout tabs;

    CustomAdapter mAdapter;

    Button mSeletedateButton;
    TextView mDepartmentTextView;
    TextView mJobTextView;


    /**
     * Filled one by one by the loading chain and handed to the pager pages as serializable "data"
     * arguments when the adapter creates them.
     */
    List<WorkflowReport> mReports;
    List<WorkflowIssue> mIssues;
    List<WorkflowSuggest> mSuggests;
    List<WorkflowDirective> mDirectives;
    //显示指令的片段
    WorkflowWorklogDirectiveFragment mDirectiveFragment;

    //当前选择的日期
    Calendar mCalSelected = Calendar.getInstance();
    /**
     * True when the selected day is today or earlier; it gates whether a leader may edit
     * directives for that day.
     */
    boolean mIsTodayOrBefore;

    String mUserid;
    String mUsername;
    //当前接口参数（日志代号）
    String mLogid = "0";
    //有业务审阅权限的话，就为true
    boolean mHasLeaderPower = false;
    /**
     * Set from the first user-info result and later read by the month plan action, which is
     * reachable only after the whole chain has finished.
     */
    private UserInfo mUserInfo;

    /**
     * Each holder starts as a weak reference to null, so get() returns null and every call site
     * just skips the callback until a listener is set.
     */
    WeakReference<OnDateChangedListener> mOnDateChangedListenerReference = new WeakReference<>(null);
    WeakReference<OnInitedDataListenter> mOnInitedDataListenterReference = new WeakReference<>(null);
    WeakReference<OnOpenAdditionMenuListenter> mOnOpenAdditionMenuListenterReference = new WeakReference<>(null);
    WeakReference<OnOpenWeekPlanListenter> mOnOpenWeekPlanListenterReference = new WeakReference<>(null);
    WeakReference<OnOpenMonthPlanListener> mOnOpenMonthPlanListenerReference = new WeakReference<>(null);
    WeakReference<OnSaveDateStringListener> mOnSaveDateStringListenerReference = new WeakReference<>(null);

    private DLCommonPopupTitleMenu mCommonPopupTitleMenu;
    /**
     * Holds the day found when the view was created; a day picked later is passed to the save
     * listener but does not change this field.
     */
    String mSaveDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout doubles as the progress container, so showProgress and hideProgress
        // cover the whole screen.
        mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_attention_content, container, false);
        mReadNumTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum);
        mReadNumShowTextView = (TextView) mRootLayout.findViewById(R.id.txt_readNum_show);
        mDirectiveCheckGroup = (LinearLayout) mRootLayout.findViewById(R.id.directive_check_group);
        mDirectiveCheckGroup.setVisibility(View.GONE);
        mViewPager = (ViewPager) mRootLayout.findViewById(R.id.pager);
        tabs = (SlidingTabLayout) mRootLayout.findViewById(R.id.tabs);


        mSeletedateButton = (Button) mRootLayout.findViewById(R.id.btn_seletedate);
        mAdditionButtion = (Button) mRootLayout.findViewById(R.id.btn_extrafiles);
        mDepartmentTextView = (TextView) mRootLayout.findViewById(R.id.txt_department);
        mJobTextView = (TextView) mRootLayout.findViewById(R.id.txt_job);

        mSeletedateButton.setOnClickListener(this);
        mAdditionButtion.setOnClickListener(this);

        // Missing arguments leave the fields null rather than failing; both are later put into
        // request parameters and bundles as they are.
        if (getArgumentsNonNull().getString("userid") != null) {
            mUserid = getArgumentsNonNull().getString("userid");
        }
        if (getArgumentsNonNull().getString("username") != null) {
            mUsername = getArgumentsNonNull().getString("username");
        }

        //设置当前选择的时间为通过回调得到的mSaveDate，如果没有就取通过bundle得到的mSaveDate
        OnSaveDateStringListener onSaveDateStringListener = mOnSaveDateStringListenerReference.get();
        // The save listener is read here, so it must be registered before the view is created to
        // take priority over the "time" argument.
        if (onSaveDateStringListener != null) {
            mSaveDate = onSaveDateStringListener.getDateString(this);
        }
        if (mSaveDate == null) {
            if (getArgumentsNonNull().getString("time") != null) {
                mSaveDate = getArgumentsNonNull().getString("time");
            }
        }

        // Only a "yyyy-MM-dd" string is accepted; an unparsable one is logged and mCalSelected
        // keeps the current time from its initializer.
        if (mSaveDate != null) {
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date date = null;
            try {
                date = df.parse(mSaveDate);
                mCalSelected.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Example: day 40 of the current year while today is day 45 gives true; any day of an
        // earlier year gives true; day 46 of this year gives false.
        int dayOfYear = mCalSelected.get(Calendar.DAY_OF_YEAR);
        int year = mCalSelected.get(Calendar.YEAR);
        int dayOfYearCurrent = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int yearCurrent = Calendar.getInstance().get(Calendar.YEAR);
        mIsTodayOrBefore = year < yearCurrent || (year == yearCurrent && dayOfYear <= dayOfYearCurrent);


        // The progress view stays visible until the request chain reaches the issue response or a
        // request in the chain fails.
        mRootLayout.showProgress();
        // The button text must be set before the chain starts, because the worklog request reads
        // the date back from this button.
        initSeletedateButton();
        requestUserOtherInfo();

        return mRootLayout;
    }


    /**
     * 根据是否有领导权限，显示或隐藏新建指令的按钮
     */
    @Override
    public void onPageSelected(int position) {
        // Positions follow the adapter order, so only the directives page at index 3 can show the
        // create button, and only for a leader.
        if (position == 0 || position == 1 || position == 2) {
            //前三页隐藏新建指令的按钮
            mCreateButton.setVisibility(View.INVISIBLE);
        } else if (position == 3) {
            if (mHasLeaderPower) {
                mCreateButton.setVisibility(View.VISIBLE);
            } else {
                mCreateButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Opens a wheel date picker preset to the given calendar and applies the chosen day only when
     * the dialog is confirmed.
     */
    void selectDate(Calendar cal) {
        final FragmentActivity mContext = getActivity();
        // The picker needs an activity context, so nothing is shown once the fragment is detached.
        if (mContext == null) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View timepickerview = inflater.inflate(R.layout.common_timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(mContext);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenHeight = screenInfo.getHeight();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        // The negative button passes a null listener, so cancelling just closes the dialog and
        // leaves the selected day unchanged.
        new AlertDialog.Builder(mContext).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", (dialog, which) -> setByDate(cal, wheelMain)).setNegativeButton("取消", null).show();
    }

    /**
     * Applies a confirmed picker value to the calendar and tells the host; the fragment starts no
     * request of its own here.
     */
    void setByDate(Calendar calendar, WheelMain wheelMain) {
        if (calendar == mCalSelected) {//通过calendar对象来判断，那个按钮调用了本方法
            // The button text changes before parsing, so a value that fails to parse still shows
            // on the button while the calendar stays on the old day.
            String value = wheelMain.getTime();
            mSeletedateButton.setText(wheelMain.getTime());
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd");
            try {
                // The bundle carries the same three keys that onCreateView reads back, so the host
                // can use it as the arguments for a fresh instance.
                calendar.setTime(df.parse(value));
                Bundle bundle = new Bundle();
                bundle.putString("userid", mUserid);
                bundle.putString("time", mSeletedateButton.getText().toString());
                bundle.putString("username", mUsername);
                // The date-changed callback runs before the save callback, and both receive the
                // text now on the button.
                OnDateChangedListener onDateChangedListener = mOnDateChangedListenerReference.get();
                if (onDateChangedListener != null)
                    onDateChangedListener.onDateChanged(this, mUsername, bundle);
                OnSaveDateStringListener onSaveDateStringListener = mOnSaveDateStringListenerReference.get();
                if (onSaveDateStringListener != null)
                    onSaveDateStringListener.onSaveDate(this, mSeletedateButton.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Receives the user name as the title plus a ready argument bundle for the newly picked day.
     */
    public interface OnDateChangedListener {
        void onDateChanged(WorkflowAttentionContentFragment fragment, String title, Bundle mBundle);
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept.
     */
    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mOnDateChangedListenerReference = new WeakReference<>(listener);
    }

    /**
     * Fired once the last loading step has built the pager.
     */
    public interface OnInitedDataListenter {
        void onInitedData(WorkflowAttentionContentFragment fragment);
    }

    public void setOnInitedDataListenter(OnInitedDataListenter listenter) {
        mOnInitedDataListenterReference = new WeakReference<>(listenter);
    }

    /**
     * Receives the current log id, which is still "0" until the worklog response has supplied one.
     */
    public interface OnOpenAdditionMenuListenter {
        void onOpenAdditionMenu(WorkflowAttentionContentFragment fragment, String logid);
    }

    public void setOnOpenAdditionMenuListenter(OnOpenAdditionMenuListenter listenter) {
        mOnOpenAdditionMenuListenterReference = new WeakReference<>(listenter);
    }

    /**
     * Opens the read list for this log's directives, keyed by the log id with plan type 0 (work
     * log).
     */
    void ShowReadNumList() {
        Intent intent = new Intent(getActivity(), WorkflowDirectiveCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("planType", 0);
        bundle.putString("keyId", mLogid);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the externally supplied create and menu buttons must carry
        // the btn_create and btn_menu ids.
        if (v.getId() == R.id.btn_seletedate) {
            selectDate(mCalSelected);
        } else if (v.getId() == R.id.btn_create) {
            createRecord();
        } else if (v.getId() == R.id.txt_readNum_show) {
            ShowReadNumList();
        } else if (v.getId() == R.id.btn_extrafiles) {
            OnOpenAdditionMenuListenter onOpenAdditionMenuListenter = mOnOpenAdditionMenuListenterReference.get();
            if (onOpenAdditionMenuListenter != null) {
                onOpenAdditionMenuListenter.onOpenAdditionMenu(this, mLogid);
            }
        }else if (v.getId() == R.id.btn_menu) {
            //点击右上方按钮之后弹出的popuptitle
            if (mCommonPopupTitleMenu != null) {
                mCommonPopupTitleMenu.showBelow(v);
            }

        }
    }

    /**
     * 创建领导批示
     */
    void createRecord() {
        // Starts an empty directive form for this log; a successful save comes back through
        // onActivityResult and triggers a directive refresh.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("userId", mUserid);
        bundle.putString("keyId", mLogid);
        bundle.putInt("planType", 0);
        bundle.putBoolean("save", true);
        intent.setClass(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
        bundle.putString("title", "领导批示");

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DIRECTIVE_ADD);
    }

    void requestUserOtherInfo() {
        // Loading is a chain of requests: user info, then worklog info, report, issue and
        // directive, each started from the previous response. A failure anywhere stops the chain,
        // hides the progress view and shows a message. An unsuccessful response stops the chain,
        // so the progress view stays up and the pager is never built.
        HttpUtil.getRequestService(true).userGetUserInfo(mUserid, "duty,branchname,deptname,deptno,branchno", CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<UserInfoHttpResult>() {
            @Override
            public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
                if (response.isSuccessful()) {
                    UserInfoHttpResult userInfoHttpResult = response.body();
                    // Only the first user record is used.
                    mUserInfo = userInfoHttpResult.getDataList().get(0);
                    // Falls back to the branch name only when the department name is null, not
                    // when it is empty.
                    mDepartmentTextView.setText(mUserInfo.getDeptname() == null ? mUserInfo.getBranchname() : mUserInfo.getDeptname());
                    mJobTextView.setText(mUserInfo.getDuty());

                    // Starts the next step of the chain only after the user info is shown.
                    initRequestSuggest();
                }
            }

            @Override
            public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
                onInitRequestFailed(t);
            }
        });
    }

    /**
     * Shared failure handler for every step of the loading chain; the activity check avoids a
     * toast after the fragment has been detached.
     */
    private void onInitRequestFailed(Throwable t) {
        t.printStackTrace();
        mRootLayout.hideProgress();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the selected day in the same "yyyy-MM-dd" pattern that setByDate and onCreateView
     * parse.
     */
    void initSeletedateButton() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        String result = sdf.format(mCalSelected.getTime());
        mSeletedateButton.setText(result);
    }

    void initRequestSuggest() {
        // The date parameter is the button text rather than mCalSelected, so both must stay in
        // step.
        HttpUtil.getRequestService(true).workLogGetWorklogInfo(mUserid, mSeletedateButton.getText().toString(), CommUtil.getSessionKey(true)).enqueue(new InitSuggestCallback());

    }

    /**
     * Takes the log id and read count from the worklog response; everything later in the chain is
     * keyed by that log id.
     */
    class InitSuggestCallback implements Callback<WorkflowSuggestHttpResult> {
        @Override
        public void onResponse(Call<WorkflowSuggestHttpResult> call, Response<WorkflowSuggestHttpResult> response) {
            if (response.isSuccessful()) {
                WorkflowSuggestHttpResult workflowSuggestHttpResult = response.body();
                mSuggests = workflowSuggestHttpResult.getDataList();
                // With an empty list the log id stays "0" and the read group keeps its state,
                // which is hidden from onCreateView.
                if (mSuggests.size() > 0) {
                    // The last entry of the list supplies both the log id and the read count.
                    WorkflowSuggest suggest = mSuggests.get(mSuggests.size() - 1);
                    mLogid = suggest.getLogid(); //获取logid
                    // Example: a read count of 3 shows the group with "3" and makes the label open
                    // the read list; 0 hides it and removes the click.
                    if (suggest.getReadnum() > 0) {
                        mDirectiveCheckGroup.setVisibility(View.VISIBLE);
                        mReadNumTextView.setText(suggest.getReadnum() + "");
                        mReadNumShowTextView.setOnClickListener(WorkflowAttentionContentFragment.this);
                    } else {
                        mDirectiveCheckGroup.setVisibility(View.GONE);
                        mReadNumTextView.setText("0");
                        mReadNumShowTextView.setOnClickListener(null);
                    }
                }
                // Runs even when the list was empty, so the report request may go out with log id
                // "0".
                initRequestReport();
            }
        }

        @Override
        public void onFailure(Call<WorkflowSuggestHttpResult> call, Throwable t) {
            onInitRequestFailed(t);
        }
    }

    void initRequestReport() {
        HttpUtil.getRequestService(true).workLogGetWorklogReport(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new InitReportCallback());

    }

    /**
     * Stores the reports for the first tab and moves on to issues.
     */
    class InitReportCallback implements Callback<WorkflowReportHttpResult> {

        @Override
        public void onResponse(Call<WorkflowReportHttpResult> call, Response<WorkflowReportHttpResult> response) {

            if (response.isSuccessful()) {
                WorkflowReportHttpResult workflowReportHttpResult = response.body();
                mReports = workflowReportHttpResult.getDataList();
                InitRequestIssue();
            }
        }

        @Override
        public void onFailure(Call<WorkflowReportHttpResult> call, Throwable t) {
            onInitRequestFailed(t);
        }
    }

    void InitRequestIssue() {
        HttpUtil.getRequestService(true).workLogGetWorklogIssue(mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new InitIssueCallback());

    }

    /**
     * Stores the issues for the second tab, then starts the directive step.
     */
    class InitIssueCallback implements Callback<WorkflowIssueHttpResult> {


        @Override
        public void onResponse(Call<WorkflowIssueHttpResult> call, Response<WorkflowIssueHttpResult> response) {

            if (response.isSuccessful()) {
                WorkflowIssueHttpResult workflowIssueHttpResult = response.body();
                mIssues = workflowIssueHttpResult.getDataList();
                // Hides the progress view before the directive request, so the tabs can appear
                // without a spinner if that request is slow.
                mRootLayout.hideProgress();
                initRequestDirective();
            }
        }

        @Override
        public void onFailure(Call<WorkflowIssueHttpResult> call, Throwable t) {
            onInitRequestFailed(t);
        }
    }

    /**
     * Same request as requestDirective, but its callback builds the pager rather than updating an
     * existing page.
     */
    void initRequestDirective() {
        HttpUtil.getRequestService(true).workLogGetWorklogDirective(0, mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new InitDirectiveCallback());
    }

    /**
     * Reloads the directives after an add, edit or delete and pushes them into the directives page
     * already shown.
     */
    void requestDirective() {
        String URL = CommUtil.getServerUrl("/mOAprxy/workLog.aspx?type=getWorklogDirective&planType="
                + 0 + "&keyId=" + mLogid + "&userId="
                + mUserid);
        HttpUtil.getRequestService(true).workLogGetWorklogDirective(0, mLogid, mUserid, CommUtil.getSessionKey(true)).enqueue(new DirectiveCallback());
    }


    /**
     * Last step of the chain: stores the directives and the leader flag, then builds the pager.
     */
    class InitDirectiveCallback implements Callback<WorkflowDirectiveHttpResult> {


        @Override
        public void onResponse(Call<WorkflowDirectiveHttpResult> call, Response<WorkflowDirectiveHttpResult> response) {

            if (response.isSuccessful()) {
                WorkflowDirectiveHttpResult workflowDirectiveHttpResult = response.body();
                mDirectives = workflowDirectiveHttpResult.getDataList();
                // The leader flag must be known before the adapter is built, because both the
                // directives page edit flag and onPageSelected read it.
                mHasLeaderPower = workflowDirectiveHttpResult.isHasLeaderPower();
                mRootLayout.hideProgress();

                // May return without building anything if the view has gone in the meantime.
                onInitedData();

            }
        }

        @Override
        public void onFailure(Call<WorkflowDirectiveHttpResult> call, Throwable t) {
            onInitRequestFailed(t);
        }
    }

    /**
     * Refresh callback; it relies on mDirectiveFragment having been created by the adapter.
     */
    class DirectiveCallback implements Callback<WorkflowDirectiveHttpResult> {


        @Override
        public void onResponse(Call<WorkflowDirectiveHttpResult> call, Response<WorkflowDirectiveHttpResult> response) {

            if (response.isSuccessful()) {
                WorkflowDirectiveHttpResult workflowDirectiveHttpResult = response.body();
                mDirectives = workflowDirectiveHttpResult.getDataList();
                mHasLeaderPower = workflowDirectiveHttpResult.isHasLeaderPower();
                //领导批示可能有修改，所以要把数据传递给显示领导批示的fragment
                mDirectiveFragment.onUpdateData(mDirectives);

                mRootLayout.hideProgress();

            }
        }

        /**
         * A failed refresh leaves the shown directives and the leader flag as they were.
         */
        @Override
        public void onFailure(Call<WorkflowDirectiveHttpResult> call, Throwable t) {

        }
    }

    /**
     * Changes the name used in later date-change callbacks and plan bundles; it does not touch the
     * views.
     */
    public void setUserName(String mUsername) {
        this.mUsername = mUsername;
    }


    /**
     * Builds the four pages from the loaded lists in a fixed order: reports, issues, suggestions,
     * directives.
     */
    class CustomAdapter extends FragmentPagerAdapter {

        /**
         * Titles are read once, when the adapter is constructed, in the same order as the
         * positions in getItem.
         */
        String[] titles = {getResources().getString(R.string.worklogReport),
                getResources().getString(R.string.worklogIssue),
                getResources().getString(R.string.worklogSuggest),
                getResources().getString(R.string.worklogDirective)};

        public CustomAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            switch (position) {
                case 0:
                    // The lists are cast to Serializable, so the lists the HTTP results return
                    // must be serializable at run time.
                    bundle.putSerializable("data", (Serializable) mReports);
                    fragment = Fragment.instantiate(getActivity(), WorkflowAttentionReportFragment.class.getName(), bundle);
                    break;
                case 1:
                    bundle.putSerializable("data", (Serializable) mIssues);
                    fragment = Fragment.instantiate(getActivity(), WorkflowAttentionIssueFragment.class.getName(), bundle);
                    break;
                case 2:
                    bundle.putSerializable("data", (Serializable) mSuggests);
                    fragment = Fragment.instantiate(getActivity(), WorkflowAttentionSuggestFragment.class.getName(), bundle);
                    break;
                case 3:
                    bundle.putSerializable("data", (Serializable) mDirectives);
                    // Example: a leader looking at a future day gets false, so directives can be
                    // edited only for today or earlier.
                    bundle.putBoolean("edit", mHasLeaderPower && mIsTodayOrBefore);
                    bundle.putString("userId", mUserid);
                    bundle.putString("keyId", mLogid);
                    bundle.putInt("planType", 0);
                    fragment = Fragment.instantiate(getActivity(), WorkflowWorklogDirectiveFragment.class.getName(), bundle);
                    // Keeps a handle to the directives page so refreshes can reach it, and routes
                    // its edit and delete events back to this fragment.
                    mDirectiveFragment = (WorkflowWorklogDirectiveFragment) fragment;

                    mDirectiveFragment.setOnEdidRecordListener(WorkflowAttentionContentFragment.this);
                    mDirectiveFragment.setOnDeleteRecordListener(WorkflowAttentionContentFragment.this);
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Must match the title array length; getPageTitle indexes the array directly.
            return 4;
        }
    }

    /**
     * Builds the tabs and the plan menu once all data is loaded, then tells the host.
     */
    void onInitedData() {
        // Callbacks can arrive after the view is destroyed or detached; the window token check
        // also skips a view that is not attached to a window.
        if (getActivity() == null || getView() == null || getView().getWindowToken() == null || isDetached()) {
            return;
        }

        // With a limit of 4, all four pages stay alive, so switching tabs keeps their state and
        // the directives page stays reachable for refreshes.
        mViewPager.setOffscreenPageLimit(4);
        tabs.setCustomTabView(R.layout.sliding_tab, R.id.tab_title);

        mAdapter = new CustomAdapter();
        mViewPager.setAdapter(mAdapter);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(this);

        // Item index 0 opens the month plan and index 1 the week plan, matching the order of the
        // titles array.
        initPopupTitle(
                new String[]{"月计划", "周计划"}
                , new DLCommonPopupTitleMenu.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(DLCommonPopupTitleActionItem item, int index) {

                        switch (index) {
                            case 0:
                                operationForMonthPlan();
                                break;

                            case 1:
                               operationForWeekPlan();
                                break;
                        }

                    }
                });

        // The host is told only after the pager and menu are ready.
        OnInitedDataListenter onInitedDataListenter = mOnInitedDataListenterReference.get();
        if (onInitedDataListenter != null)
            onInitedDataListenter.onInitedData(this);
    }

    /**
     * 打开本人月计划界面
     */
    private void operationForMonthPlan() {
        // Builds the plan info for the viewed user and passes it with the tree state to the host,
        // which opens the month plan.
        WorkflowCommonPlanInfo planInfo = new WorkflowCommonPlanInfo();
        planInfo.setUserid(mUserid);
        planInfo.setUsername(mUsername);
        planInfo.setBranchname(mUserInfo.getBranchname());
        // Example: a dept number that is zero or empty selects the branch number instead;
        // otherwise the dept number is used.
        planInfo.setBranchdeptno(DLKJStringUtils.isZeroOrEmpty(mUserInfo.getDeptno()) ? mUserInfo.getBranchno() : mUserInfo.getDeptno());

        // the tree that the work screen built and handed on to the attention screen
        InMemoryTreeStateManager mTreeManager = (InMemoryTreeStateManager) getActivity().getIntent().getSerializableExtra("treeManager");


        Bundle bundle = new Bundle();
        bundle.putSerializable("treeManager", mTreeManager);

        OnOpenMonthPlanListener onOpenMonthPlanListener = mOnOpenMonthPlanListenerReference.get();
        if (onOpenMonthPlanListener != null)
            onOpenMonthPlanListener.onOpenMonthPlan(this, bundle, planInfo);
    }

    /**
     * 设置标题栏
     */
    public void initPopupTitle(String[] mMenuTitles, DLCommonPopupTitleMenu.OnItemOnClickListener mOnItemOnClickListener) {
        // 创建popuptile menu对象
        mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
        CommUtil.styleForDLCommonPopuoTitleMenu(mCommonPopupTitleMenu);
        // 构造item数据并设置
        for (int i = 0; i < mMenuTitles.length; i++) {
            mCommonPopupTitleMenu.addAction(new DLCommonPopupTitleActionItem(mMenuTitles[i], getResources().getColor(R.color.white)));
        }
        mCommonPopupTitleMenu.setItemOnClickListener(mOnItemOnClickListener);

    }

    /**
     * The menu button sits outside this layout, so the host hands it in; clicks come to onClick
     * and open the popup.
     */
    public void setMenuButton(Button menuButton) {
        this.mMenuButton = menuButton;
        if (mMenuButton != null) {
            mMenuButton.setOnClickListener(this);
        }
    }

    public interface OnOpenWeekPlanListenter {
        void onOpenWeekPlan(WorkflowAttentionContentFragment fragment, Bundle bundle);
    }

    /**
     * 设置打开周计划的回调
     */
    public void setOnOpenWeekPlanListenter(OnOpenWeekPlanListenter listenter) {
        mOnOpenWeekPlanListenterReference = new WeakReference<>(listenter);
    }

    public interface OnOpenMonthPlanListener {
        void onOpenMonthPlan(WorkflowAttentionContentFragment fragment, Bundle bundle, WorkflowCommonPlanInfo planInfo);

    }

    /**
     * 设置打开月计划的回调
     */
    public void setOnOpenMonthPlanListener(OnOpenMonthPlanListener listener) {
        mOnOpenMonthPlanListenerReference = new WeakReference<>(listener);
    }

    /**
     * Lets the host keep the selected day: getDateString is read when the view is created, and
     * onSaveDate is called after each confirmed pick.
     */
    public interface OnSaveDateStringListener {
        String getDateString(WorkflowAttentionContentFragment fragment);

        void onSaveDate(WorkflowAttentionContentFragment fragment, String dateString);
    }

    public void setOnSaveDateStringListener(OnSaveDateStringListener listener) {
        mOnSaveDateStringListenerReference = new WeakReference<>(listener);
    }

    /**
     * The create button sits outside this layout; its visibility is then driven by onPageSelected.
     */
    public void setCreateButton(Button createButton) {
        this.mCreateButton = createButton;
        if (mCreateButton != null) {
            mCreateButton.setOnClickListener(this);
        }
    }

    /**
     * 领导批示的新建、修改、删除界面返回成功后重新获取领导批示
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; each of the three directive codes triggers the
        // same reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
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

    @Override
    public void onEdidRecord(WorkflowWorklogDirectiveFragment fragment, Bundle bundle) {
        // The directives page supplies the full extras bundle; it is forwarded unchanged and the
        // result comes back as an edit.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DIRECTIVE_EDIT);
    }

    @Override
    public void onDeleteRecord(WorkflowWorklogDirectiveFragment fragment) {
        // The delete has already been done by the directives page, so only a reload is needed
        // here.
        requestDirective();
    }

    /**
     * 打开本人或下属周计划界面
     */
    private void operationForWeekPlan() {
        // 树的展开状态
        InMemoryTreeStateManager mTreeManager = (InMemoryTreeStateManager) getActivity().getIntent().getSerializableExtra("treeManager");
        // The user id and name go in as serializable strings alongside the tree state from the
        // host activity's intent.
        Bundle bundle = new Bundle();
        bundle.putSerializable("treeManager", mTreeManager);
        bundle.putSerializable("userid", mUserid);
        bundle.putSerializable("username", mUsername);

        // The time key is added only when a day was known at view creation; otherwise the bundle
        // carries no date.
        if (mSaveDate != null)
            bundle.putString("time", mSaveDate);

        OnOpenWeekPlanListenter onOpenWeekPlanListenter = mOnOpenWeekPlanListenterReference.get();
        if (onOpenWeekPlanListenter != null)
            onOpenWeekPlanListenter.onOpenWeekPlan(this, bundle);
    }
}
