/*
 * Builds the three-pane month plan screen: a plan fragment in the main area, a department (branch)
 * fragment on the left and an attachment fragment on the right. Permissions come from the
 * application's workflow user tree. An empty tree locks sliding and turns off branch power in both
 * the plan and branch fragments. When launched with plan info, sliding is locked and the plan
 * opens for that branch. Plan fragment events open the side menus, a department choice refreshes
 * the plan, and opening the right menu loads the current plan's attachments.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.View;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesInfos;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanInfo;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonExtraFilesFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowMonthPlanBranchFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowMonthPlanFragment;

/**
 * 月度计划Activity
 *
 */
public class WorkflowMonthWorkPlanActivity extends
		OABaseSlidingFragmentActivity {

	/**
	 * Extra key under which a Serializable WorkflowCommonPlanInfo is passed in.
	 * WorkflowAttentionActivity sets it when it opens a month plan.
	 */
	public static final String KEY_PLAN_INFO="wl_month_plan_info";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		initViews(savedInstanceState);
	}

	/**
	 * 初始化视图
	 */
	private void initViews(Bundle savedInstanceState) {
		WorkflowCommonPlanInfo mainFragmentPlanInfo = null;
		mainFragmentPlanInfo=(WorkflowCommonPlanInfo)getExtrasNonNull().getSerializable(KEY_PLAN_INFO);
		/**
		 * 主部分(权限默认、菜单权限相关开关)
		 */
		WorkflowMonthPlanFragment planFragment = new WorkflowMonthPlanFragment();
		// For example, a tree of size 0 locks sliding and removes branch power, while a tree of
		// size 3 allows sliding and grants branch power.
		if (((DLOAApplication) getApplication()).getWorkflowUserTree().size()==0){
			getSlidingMenu().setSlidingEnabled(false);
			planFragment.setHasPowerBranch(false);
		}else{
			getSlidingMenu().setSlidingEnabled(true);
			planFragment.setHasPowerBranch(true);
		}
		// Runs after the power check, so launching with plan info keeps sliding locked even when
		// the user tree is not empty.
		if (mainFragmentPlanInfo!=null){
			getSlidingMenu().setSlidingEnabled(false);
			planFragment.setFromMyAttention(true);
			// The branch department number becomes a string by concatenation, so 12 becomes "12".
			planFragment.initPlanInfos(""+mainFragmentPlanInfo.getBranchdeptno(),mainFragmentPlanInfo.getBranchname());
		}

		// 显示头部的返回按钮
		planFragment.setShowBackButton(true);

		planFragment.setOnWorkLogMonthPlanEventListener(new WorkflowMonthPlanFragment.OnWorkLogMonthPlanEventListener() {

			@Override
			public void OnHasPower(boolean haspower) {


			}

			@Override
			public void OnBranchClick(View btnBranch, WorkflowCommonPlanInfo planInfo) {


				// toggle closes the menu when it is already showing. Otherwise the left menu is
				// opened.
				if (getSlidingMenu().isMenuShowing()) {
					WorkflowMonthWorkPlanActivity.this.toggle();
				} else {
					getSlidingMenu().showMenu();
				}
			}

			@Override
			public void OnExtrasfilesClick(View btnExtrasfiles,
					WorkflowCommonPlanInfo planInfo) {
				// Acts only when the right menu is closed. It opens the menu and loads the tapped
				// plan's attachments with upload type 1. If either the fragment or the plan is
				// null, the list is left as it is.
				if (!getSlidingMenuRight().isMenuShowing()) {
					getSlidingMenuRight().showMenu();
					WorkflowCommonExtraFilesFragment rightFragment = (WorkflowCommonExtraFilesFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_right_content);
					if(rightFragment!=null&&planInfo!=null){
						WorkflowCommonExtraFilesInfos infos= new WorkflowCommonExtraFilesInfos();
						infos.setKeyId(planInfo.getPlanid());
						//附件上传管理类型 （0 OA汇报附件管理，1OA计划附件管理）
						infos.setUploadType(1);
						rightFragment.setInfosForOperation(infos);
					 }
				}
			}
		});

		/**
		 * 左侧部分
		 */
		WorkflowMonthPlanBranchFragment branchFragment = new WorkflowMonthPlanBranchFragment();
		branchFragment.setArguments(getExtrasNonNull());

		// Repeats the same check, so the branch fragment's power always matches the plan
		// fragment's.
		if (((DLOAApplication) getApplication()).getWorkflowUserTree().size()==0){
			branchFragment.setHasPower(false);
		}else{
			branchFragment.setHasPower(true);
		}

		branchFragment.setOnWorkloMonthPlanBranchFragmentEventListener(new WorkflowMonthPlanBranchFragment.OnWorkloMonthPlanBranchFragmentEventListener() {

			@Override
			public void OnSelectedDepartment(String departNo, String departName) {
				// Looks up the plan fragment by its container id at the time of the event. It
				// refreshes that fragment for the chosen department and then toggles the menu
				// closed, but only if a fragment is found there.
				WorkflowMonthPlanFragment mainFragment =(WorkflowMonthPlanFragment) getSupportFragmentManager().
						findFragmentById(R.id.common_slidingmenu_main_content);
				if (mainFragment!=null){
					mainFragment.refreshPlanInfos(departNo,departName);
					WorkflowMonthWorkPlanActivity.this.toggle();
				}
			}
		});
		/**
		 * 右侧部分
		 */
		WorkflowCommonExtraFilesFragment rightFragment = new WorkflowCommonExtraFilesFragment();
		rightFragment.setArguments(getExtrasNonNull());

		//为左中右三个Fragment设置相关事件
		setupLeftAndRightDefault(planFragment, branchFragment, rightFragment);
	}

	@Override
	protected void menuRightClosed() {
		super.menuRightClosed();
	}

	@Override
	protected void menuRightOpened() {
		super.menuRightOpened();
		// Any exception raised while loading is caught and ignored, which leaves the right menu's
		// content unchanged.
		try {
			WorkflowMonthPlanFragment planFragment = (WorkflowMonthPlanFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_main_content);
			if (planFragment!=null){
				WorkflowCommonExtraFilesFragment rightFragment = (WorkflowCommonExtraFilesFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_right_content);
				if(rightFragment!=null){
					// A plan with an id loads its attachments with upload type 1. A plan without
					// an id clears the list, so the previous plan's files are not shown.
					if(!planFragment.getPlanInfo().isPlanIDNull()){
						WorkflowCommonExtraFilesInfos infos= new WorkflowCommonExtraFilesInfos();
						infos.setKeyId(planFragment.getPlanInfo().getPlanid());
						//附件上传管理类型 （0 OA汇报附件管理，1OA计划附件管理）
						infos.setUploadType(1);
						rightFragment.setInfosForOperation(infos);
					}else{
						//重置附件
						rightFragment.clearFileList();
					}
					// The add button is set each time the menu opens, so it always follows the
					// plan's current edit power.
					if (planFragment.getPlanInfo().isHasPower()){
						//当前有编辑权限,规划显示编辑按钮
						rightFragment.setShowAddButton(true);
					}else{
						rightFragment.setShowAddButton(false);
					}
				}
			}
		} catch (Exception ex) {
		}

	}

	@Override
	protected void menuLeftClosed() {
		super.menuLeftClosed();
	}

	@Override
	protected void menuLeftOpened() {
		super.menuLeftOpened();
	}
}
