/*
 * Builds a sliding week plan screen: WorkflowWeekPlanFragment is the main content, a staff picker
 * is the left menu and an extra files list is the right menu. Whether the user may browse others'
 * plans comes from the application's workflow user tree; an empty tree disables sliding and power
 * in both fragments. A plan info extra pins the screen to one person's plan and turns sliding off.
 * Picking staff refreshes the main fragment, and opening the right menu loads attachments for the
 * main fragment's current plan.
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
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekPlanFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowWeekPlanSelectStaffFragment;

public class WorkflowWeekWorkPlanActivity extends OABaseSlidingFragmentActivity {
	/**
	 * Extras key for a serializable WorkflowCommonPlanInfo; when present, the screen opens that
	 * person's plan.
	 */
	public static final String KEY_PLAN_INFO="wl_week_plan_info";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(savedInstanceState);
		
	}

	private void initViews(Bundle savedInstanceState) {
		WorkflowCommonPlanInfo planInfo = (WorkflowCommonPlanInfo) getExtrasNonNull().getSerializable(KEY_PLAN_INFO);
		
		WorkflowWeekPlanFragment workflow2DMainFragment = new WorkflowWeekPlanFragment();
		workflow2DMainFragment.setArguments(getExtrasNonNull());
		// An empty user tree means no branch power, so the left menu cannot be slid open.
		if(((DLOAApplication) getApplication()).getWorkflowUserTree().size()==0){
			getSlidingMenu().setSlidingEnabled(false);
			workflow2DMainFragment.setHasPowerBranch(false);
		}else{
			getSlidingMenu().setSlidingEnabled(true);
			workflow2DMainFragment.setHasPowerBranch(true);
		}
		// Checked after the power test, so a pinned plan turns sliding off even for users with
		// power; the branch department number is converted to a string for initPlanInfos.
		if(planInfo!=null){
			getSlidingMenu().setSlidingEnabled(false);
			workflow2DMainFragment.setFromMyAttention(true);
			workflow2DMainFragment.initPlanInfos(planInfo.getUserid(), planInfo.getUsername(), planInfo.getBranchdeptno()+"", planInfo.getBranchname());
		}
		workflow2DMainFragment.setShowBackButton(true);
		workflow2DMainFragment.setOnWorkLogWeekPlanEventListener(new WorkflowWeekPlanFragment.OnWorkLogWeekPlanEventListener() {
			// Acts only when the right menu is closed: it opens the menu and, if the file fragment
			// exists and a plan is given, keys the list to that plan. The planInfo parameter here
			// shadows the extra read above.
			public void OnExtrasfilesClick(View v, WorkflowCommonPlanInfo planInfo) {
				try {
					if (!getSlidingMenuRight().isMenuShowing()) {
						getSlidingMenuRight().showMenu();
						WorkflowCommonExtraFilesFragment fileFragment = (WorkflowCommonExtraFilesFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_right_content);
						if(fileFragment!=null){
							if(planInfo!=null){
								WorkflowCommonExtraFilesInfos infos=new WorkflowCommonExtraFilesInfos();
								infos.setKeyId(planInfo.getPlanid());
								infos.setUploadType(1);
								fileFragment.setInfosForOperation(infos);
							}
						}
					} 
				} catch (Exception e) { }

			}
			
			@Override
			public void OnBranchClick(View v, WorkflowCommonPlanInfo planInfo) {
				// Closes the left menu with toggle() when it is open, otherwise opens it.
				if(getSlidingMenu().isMenuShowing()){
					toggle();
				}else{
					getSlidingMenu().showMenu();
				}
				
			}

			@Override
			public void OnHasPower(boolean hasPower) {
				
			}
		});
		//初始化左菜单
		WorkflowWeekPlanSelectStaffFragment selectStaffFragment = new WorkflowWeekPlanSelectStaffFragment();
		selectStaffFragment.setArguments(getExtrasNonNull());
		// Same empty-tree test as for the main fragment, so both fragments agree on power.
		if(((DLOAApplication) getApplication()).getWorkflowUserTree().size() == 0){
			selectStaffFragment.setHasPower(false);
		}else{
			selectStaffFragment.setHasPower(true);
		}
		selectStaffFragment.setOnWorkLogWeekPlanSelectStaffFragmentEventListener(new WorkflowWeekPlanSelectStaffFragment.OnWorkLogWeekPlanSelectStaffFragmentEventListener() {
			// Looks up the main fragment by its container; if present, reloads it for the chosen
			// person and toggles the menu.
			public void OnItemClick(String userCode, String userName, String branchCode, String branchName) {
				WorkflowWeekPlanFragment weekPlanFragment = (WorkflowWeekPlanFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_main_content);
				if(weekPlanFragment!=null){
					weekPlanFragment.refreshPlanInfos(userCode, userName, branchCode, branchName);
					toggle();
				}
			}
		});

		//初始化右菜单
		WorkflowCommonExtraFilesFragment rightFragment = new WorkflowCommonExtraFilesFragment();
		rightFragment.setArguments(getExtrasNonNull());
		// Registers all three fragments with the sliding layout; menuRightOpened and the listeners
		// find them later by container id.
		this.setupLeftAndRightDefault(workflow2DMainFragment, selectStaffFragment, rightFragment);
	}
	
	@Override
	protected void menuRightClosed() {
		super.menuRightClosed();
	}
	
	
	/**
	 * Runs on each right menu opening. If both fragments exist, it loads the plan's attachments,
	 * or clears them when the plan id is null, and shows the add button only when the plan has
	 * power. A missing fragment ends the method early.
	 */
	@Override
	protected void menuRightOpened() {
		super.menuRightOpened();
		try {
			WorkflowWeekPlanFragment weekPlanFragment = (WorkflowWeekPlanFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_main_content);
			if(weekPlanFragment==null){
				return;
			}
			WorkflowCommonExtraFilesFragment fileFragment = (WorkflowCommonExtraFilesFragment) getSupportFragmentManager().findFragmentById(R.id.common_slidingmenu_right_content);
			if(fileFragment==null){
				return;
			}
			if(!weekPlanFragment.getPlanInfo().isPlanIDNull()){
					WorkflowCommonExtraFilesInfos infos=new WorkflowCommonExtraFilesInfos();
					infos.setKeyId(weekPlanFragment.getPlanInfo().getPlanid());
					infos.setUploadType(1);
					fileFragment.setInfosForOperation(infos);
			}else {
				fileFragment.clearFileList();
			}
			if(weekPlanFragment.getPlanInfo().isHasPower()){
				fileFragment.setShowAddButton(true);
			}else{
				fileFragment.setShowAddButton(false);
			}
		} catch (Exception e) { }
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
