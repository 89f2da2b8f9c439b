/*
 * Runs the "my attention" screen in a sliding layout with three parts: a left menu fragment that
 * lists users, a content fragment for the chosen user, and a right fragment that lists
 * attachments. The screen starts with a progress view and the sliding menu locked. When the left
 * menu reports its first user, the content is loaded and sliding is unlocked. Each user selection
 * or date change passes through loadContent, which gets the content fragment again and wires every
 * callback back to this activity. The chosen date string is kept in mSaveDate and returned to the
 * caller as the "time" result extra.
 */
package com.dorratra.module.oa.workflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesInfos;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanInfo;
import com.dorratra.module.oa.workflow.fragment.WorkflowAttentionContentFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowAttentionLeftMenuFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonExtraFilesFragment;

/**
 * 工作流我的关注主页
 *
 */
public class WorkflowAttentionActivity extends OABaseSlidingFragmentActivity implements View.OnClickListener,
        WorkflowAttentionLeftMenuFragment.OnNoUserListener, WorkflowAttentionLeftMenuFragment.OnLoadFirstUserListener, WorkflowAttentionLeftMenuFragment.OnSelectUserListener,
        WorkflowAttentionContentFragment.OnDateChangedListener, WorkflowAttentionContentFragment.OnInitedDataListenter,WorkflowAttentionContentFragment.OnOpenAdditionMenuListenter,
		WorkflowAttentionContentFragment.OnOpenWeekPlanListenter,WorkflowAttentionContentFragment.OnOpenMonthPlanListener,WorkflowAttentionContentFragment.OnSaveDateStringListener{

    WorkflowAttentionLeftMenuFragment mLeftMenuFragment;
    WorkflowCommonExtraFilesFragment mRightFragment;

    Button mBackButton;
    TextView mTitleTextView;
    TextView mNoContentTextView;
    ProgressLinearLayout mContentLayout;
    /**
     * Starts as the "time" extra from the launching intent. Each onSaveDate replaces it, and
     * getDateString hands it to whichever content fragment asks.
     */
    String mSaveDate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSaveDate = getExtrasNonNull().getString("time");
        mLeftMenuFragment = setupLeftMenu(WorkflowAttentionLeftMenuFragment.class, savedInstanceState);
        mRightFragment = setupRightMenu(WorkflowCommonExtraFilesFragment.class,savedInstanceState);

        // 无用户加载前禁止滑动, 左右菜单均可用
        getSlidingMenu().setTouchModeAbove(2);
        getSlidingMenu().setMode(2);

        setContentView(R.layout.workflow_activity_attention);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mTitleTextView = (TextView) findViewById(R.id.txt_title);
        mNoContentTextView = (TextView) findViewById(R.id.txt_no_content);
        mContentLayout = (ProgressLinearLayout) findViewById(R.id.layout_content);

        mBackButton.setOnClickListener(this);
        // The back button and the menu button share onClick, which tells them apart by view id.
        findViewById(R.id.work_log_btn_menu).setOnClickListener(WorkflowAttentionActivity.this);

        // After these calls the left menu reports to this activity one of three events: the first
        // loaded user, a later selection, or an empty user list.
        mLeftMenuFragment.setOnNoUserListener(WorkflowAttentionActivity.this);
        mLeftMenuFragment.setOnLoadFirstUserListener(WorkflowAttentionActivity.this);
        mLeftMenuFragment.setOnSelectUserListener(WorkflowAttentionActivity.this);

        // The progress view stays up until onInitedData or onNoUser hides it.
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
     * The title becomes the localized "my attention" label, then " - ", then the user name. The
     * no-content hint is hidden because a user now exists.
     */
    public void setUserName(String userName) {
        String myAttention = getResources().getString(R.string.wl_my_attention);
        mTitleTextView.setText(myAttention + " - " + userName);
        mNoContentTextView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        mContentLayout.hideProgress();
    }

    /**
     * The right fragment is read-only here because its add button is hidden. A zero or empty key
     * clears its list. Any other key loads attachments with upload type 0, which the month plan
     * activity's note lists as report attachments.
     */
    public void initRightMenu(String keyID) {
        mRightFragment.setShowAddButton(false);
        if (DLKJStringUtils.isZeroOrEmpty(keyID)){
            mRightFragment.clearFileList();
        }else{
            WorkflowCommonExtraFilesInfos infos = new WorkflowCommonExtraFilesInfos();
            infos.setKeyId(keyID);
            infos.setUploadType(0);
            mRightFragment.setInfosForOperation(infos);
        }
    }

    @Override
    public void onOpenWeekPlan(WorkflowAttentionContentFragment fragment, Bundle bundle) {
        Intent intent = new Intent(WorkflowAttentionActivity.this, WorkflowWeekWorkPlan2Activity.class);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @Override
    public void onOpenMonthPlan(WorkflowAttentionContentFragment fragment, Bundle bundle, WorkflowCommonPlanInfo planInfo) {
        Intent intent = new Intent(WorkflowAttentionActivity.this, WorkflowMonthWorkPlanActivity.class);
        // The plan info goes into the fragment's bundle under KEY_PLAN_INFO.
        // WorkflowMonthWorkPlanActivity reads it from there and then opens in "from my attention"
        // mode with sliding locked.
        bundle.putSerializable(WorkflowMonthWorkPlanActivity.KEY_PLAN_INFO, planInfo);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @Override
    public void onLoadFirstUser(WorkflowAttentionLeftMenuFragment menuFragment, String userName, Bundle bundle) {
        loadContent(userName, bundle);
        // Sliding is unlocked only once a first user exists. A later selection (onSelectUser)
        // comes from the open menu, so it also calls showContent to return to the content view.
        this.getSlidingMenu().setTouchModeAbove(0);
    }

    @Override
    public void onSelectUser(WorkflowAttentionLeftMenuFragment menuFragment, String userName, Bundle bundle) {
        loadContent(userName, bundle);
        showContent();
    }

    @Override
    public void onNoUser(WorkflowAttentionLeftMenuFragment menuFragment) {
        // With no users, the menu button is hidden and the progress view is dropped. setUserName
        // never runs on this path, so the no-content text stays visible.
        findViewById(R.id.work_log_btn_menu).setVisibility(View.GONE);
        hideProgress();
    }

    @Override
    public void onDateChanged(WorkflowAttentionContentFragment fragment, String userName, Bundle bundle) {
        loadContent(userName, bundle);
    }


    /**
     * Updates the title, then gets the content fragment for R.id.content_frame from setupContent
     * using the given bundle. Every listener and the shared menu and create buttons are attached
     * again on each call, so whichever fragment setupContent returns is wired to this activity.
     */
    void loadContent(String userName, Bundle bundle)
    {
        setUserName(userName);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WorkflowAttentionContentFragment fragment = (WorkflowAttentionContentFragment) setupContent(WorkflowAttentionContentFragment.class, R.id.content_frame, bundle,fragmentTransaction);
        fragment.setOnDateChangedListener(this);
        fragment.setOnInitedDataListenter(this);
        fragment.setOnOpenAdditionMenuListenter(this);
        fragment.setOnOpenWeekPlanListenter(this);
        fragment.setOnOpenMonthPlanListener(this);
        fragment.setOnSaveDateStringListener(this);
        fragment.setMenuButton((Button)findViewById(R.id.btn_menu));
        fragment.setCreateButton((Button)findViewById(R.id.btn_create));
    }

    @Override
    public void onInitedData(WorkflowAttentionContentFragment fragment) {
        hideProgress();
    }

	/**
	 * Loads the attachment list for the given key first, then slides in the secondary (right) menu
	 * to show it.
	 */
	@Override
	public void onOpenAdditionMenu(WorkflowAttentionContentFragment fragment, String KeyID) {
	    initRightMenu(KeyID);
		showSecondaryMenu();
	}

	/**
	 * Sets the result again on every save, so the last date saved is the one the caller receives
	 * when this activity finishes.
	 */
	@Override
	public void onSaveDate(WorkflowAttentionContentFragment fragment, String dateString) {
		mSaveDate = dateString;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("time", dateString);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	public String getDateString(WorkflowAttentionContentFragment fragment) {
		return mSaveDate;
	}
}
