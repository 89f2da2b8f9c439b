/*
 * Shows one organization's monthly work plan as a list of numbered items, and lets a user with
 * power add, edit, delete, publish and unpublish them. After the activity is created, the views
 * are bound and the month dialog and adapter are set up. getPlanInfos then asks the server for the
 * plan header of the chosen month and organization; the first header returned is stored in
 * mPlaninfo, and initPlanDetailList loads its items into the adapter. An empty answer for the
 * user's own organization, with power, triggers saveWorkPlan, which fetches again. operationInfo
 * holds the query state, mHasPower and the popup menu follow the latest response, and additions
 * and edits made in WorkflowCommonEditePlanActivity come back as broadcasts that
 * MPlanEditedReceiver applies to the shared data list.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.datepicker.WheelMain;
import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleActionItem;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu.OnItemOnClickListener;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.DLCommonDialogSelectDate;
import com.dorratra.module.oa.base.widgets.DLCommonDialogSelectDate.OnDLCommonDialogSelectDateEventListener;
import com.dorratra.module.oa.base.widgets.DLCommonLoadingLayout;
import com.dorratra.module.oa.base.widgets.DLCommonNoDataLinearLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanInfo;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanOperationInfo;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanHttpResult;
import com.dorratra.module.oa.workflow.activity.WorkflowCommonEditePlanActivity;
import com.dorratra.module.oa.workflow.utils.WorkflowCommonPlanAdapter;
import com.dorratra.module.oa.workflow.utils.WorkflowCommonKeyValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*<br/>
 *<p>categories : 事务日志月计划首页</p><br/>
 */
public class WorkflowMonthPlanFragment extends OABaseFragment implements OnClickListener
{
	/**
	 * Opens the popup menu built by initPopupTitle; operationHasPower shows it only while
	 * mHasPower is true.
	 */
	private Button btn_Menu;
	private Button btn_Branch = null;
	private Button btn_ExtraFiles = null;
	private Button btn_SeleteDate = null;
	private Button btn_Add = null;
	private Button btn_Distribution= null;
	
	/**
	 * The click handlers treat each list position as one past the adapter index, so they read
	 * getDataList().get(position - 1).
	 */
	private DLPullToRefreshListView lv_PlanInfos = null;
	private DLCommonDialogSelectDate mCommonDialogSelectDate = null;
	private DLCommonLoadingLayout mDLCommonLoadingLayout;

	/**
	 * Loaded in initViewData. The first array is installed when the plan is empty, no item is
	 * published, or an unpublish succeeds; the second when any item has state 1 or a distribution
	 * succeeds.
	 */
	private String[] strings_MenuTileOne;
	private String[]strings_MenuTileTwo;
	private DLCommonPopupTitleMenu mCommonPopupTitleMenu;

	private WorkflowCommonPlanAdapter adapter_PlanInfo = null;
	/**
	 * Zero-padded "year-month" text built from the dialog selection, sent only with the fetch
	 * started by the dialog's confirm button.
	 */
	private String selectedDate = "";
	/**
	 * Header of the plan being shown (planid, owner, type). getPlanInfo creates it lazily,
	 * getPlanInfos fills it, and operationForEmptyPlanInfos replaces it with a fresh object.
	 */
	private WorkflowCommonPlanInfo mPlaninfo;
	/**
	 * Query state reused by every fetch: plan type, department number and name, and the current
	 * month; getOperationInfo creates it with defaults.
	 */
	private WorkflowCommonPlanOperationInfo operationInfo ;
	/**
	 * Effective edit power from the last header response; gates the Add and menu buttons and
	 * decides whether tapping a published item shows a toast or does nothing.
	 */
	private boolean mHasPower = false;
	
	/*是否有下属机构*/
	private boolean hasPowerBranch = false;

	/*广播接收器，用于更新计划*/
	private MPlanEditedReceiver mEditedReceiver;
	
	public boolean isHasPowerBranch()
	{
		return hasPowerBranch;
	}

	public void setHasPowerBranch(boolean hasPowerBranch)
	{
		this.hasPowerBranch = hasPowerBranch;
	}

	/**
	 * When true, operationHasPower reports false to the listener's OnHasPower even if the server
	 * granted power.
	 */
	private boolean fromMyAttention = false;

	/**
	 * findViewById on the activity only finds this fragment's views once they are attached, so
	 * setup runs here and not in onCreateView; the receiver is registered after initViews because
	 * its handlers use adapter_PlanInfo.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
		mEditedReceiver = new MPlanEditedReceiver();
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.workflow_monthplan_fragement_main, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onActivityCreated through the same manager.
		DLXmppConnectionManager.unRegisterReceiver(getActivity(), mEditedReceiver);
	}

	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// These two action strings are the ones MPlanEditedReceiver dispatches on; a new action
		// must be added both here and there.
		intentFilter.addAction("worklog_action_plan_add");
		intentFilter.addAction("worklog_action_plan_edite");
		DLXmppConnectionManager.registerReceiver(getActivity(), mEditedReceiver, intentFilter);
	}

	/**
	 * Never returns null, because a missing header is created on demand; callers may read planid
	 * before any response has arrived.
	 */
	public WorkflowCommonPlanInfo getPlanInfo()
	{
		if (mPlaninfo == null)
			mPlaninfo = new WorkflowCommonPlanInfo();
		return mPlaninfo;
	}

	/**
	 * Finds every row whose planInfoId equals the edited entity's, replaces its content and
	 * renumbers it from its 1-based position; if no row matches, the list only gets redrawn.
	 */
	private void operationCompleteEditePlan(Intent data)
	{
		WorkflowCommonEditePlanEntity planEntity = (WorkflowCommonEditePlanEntity)data
						.getSerializableExtra("worklog_plan_edite_serialiable");
		for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++)
		{
			WorkflowCommonPlanInfo info = adapter_PlanInfo.getDataList().get(i);
			if (TextUtils.equals(info.getPlanInfoId(), planEntity.getPlanInfoId()))
			{
				info.setContent(planEntity.getContent());
				info.setIndex(i + 1);
			}
		}
		adapter_PlanInfo.notifyDataSetChanged();
	}

	/**
	 * Builds a new row from the broadcast entity and appends it. The index is set after add so the
	 * new row numbers itself by the new size: with 3 rows, the added row gets index 4.
	 */
	private void operationCompleteAddPlan(Intent data)
	{
		WorkflowCommonEditePlanEntity planEntity = (WorkflowCommonEditePlanEntity)data
						.getSerializableExtra("worklog_plan_edite_serialiable");
		WorkflowCommonPlanInfo info = new WorkflowCommonPlanInfo();
		info.setContent(planEntity.getContent());
		info.setPlanid(planEntity.getPlanid());
		info.setPlanInfoId(planEntity.getPlanInfoId());
		info.setState(planEntity.getState());
		adapter_PlanInfo.getDataList().add(info);
		info.setIndex(adapter_PlanInfo.getDataList().size());
		adapter_PlanInfo.notifyDataSetChanged();
	}
	
	
	/**
	 * 初始化视图
	 * 
	 */
	private void initViews()
	{
		lv_PlanInfos = (DLPullToRefreshListView)getActivity().findViewById(R.id.worklog_monthplan_main_lv_plan_infos);
		// Kept hidden until the first response; hiddenLoadingLayoutSmall makes it visible again.
		lv_PlanInfos.setVisibility(View.INVISIBLE);
		btn_Back = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_back);
		initBackButton();
		btn_Branch = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_branch);
		btn_ExtraFiles = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_extrafiles);
		btn_SeleteDate = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_seletedate);
		btn_Add = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_add);
		btn_Distribution = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_distribution);
		mDLCommonLoadingLayout = (DLCommonLoadingLayout)getActivity().findViewById(
						R.id.worklog_monthplan_common_loading_wait);

		btn_Back.setOnClickListener(this);
		btn_Branch.setOnClickListener(this);
		btn_ExtraFiles.setOnClickListener(this);
		btn_SeleteDate.setOnClickListener(this);
		btn_Add.setOnClickListener(this);
		btn_Distribution.setOnClickListener(this);

		btn_Menu = (Button)getActivity().findViewById(R.id.worklog_monthplan_main_btn_menu);
		btn_Menu.setOnClickListener(this);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_PlanInfos);
		// initViewData creates and attaches the adapter and starts the first requests before the
		// item listeners are installed.
		initViewData();
		click_Listview();
	}

	/**
	 * Builds a new popup menu each call, replacing the previous one, with one white item per
	 * title. The click handler reads the planid from getPlanInfo at click time, so it always acts
	 * on the header currently stored.
	 */
	public void initPopupTitle(String[] tiles)
	{
		mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
		CommUtil.styleForDLCommonPopuoTitleMenu(mCommonPopupTitleMenu);

			for (int i = 0; i < tiles.length; i++)
			{
				mCommonPopupTitleMenu.addAction(new DLCommonPopupTitleActionItem(tiles[i], getResources().getColor(
							R.color.white)));
			}
		
		mCommonPopupTitleMenu.setItemOnClickListener(new OnItemOnClickListener()
		{
			@Override
			public void onItemClick(DLCommonPopupTitleActionItem item, int actionId)
			{
				// Action ids are mapped the same way whichever title array built the menu: 0
				// publishes, 1 unpublishes, others are ignored.
				switch (actionId)
				{
					case 0:
						//分配
						operationDistributePlan(WorkflowMonthPlanFragment.this.getPlanInfo().getPlanid()+"");
						break;
					case 1:
						//撤销发布
						operationUndoDistribution(WorkflowMonthPlanFragment.this.getPlanInfo().getPlanid()+"");
						break;
						
					default:
						break;
				}
			}
		});
	}

	/*<br/>
	 *<p>description:显示加载控件</p><br/>
	 */

	private void showLoadingLayoutSmall()
	{
		// The null check covers calls made before initViews has looked up the loading layout; the
		// list is swapped out while loading.
		if (mDLCommonLoadingLayout != null)
		{
			mDLCommonLoadingLayout.setVisibility(View.VISIBLE);
			lv_PlanInfos.setVisibility(View.GONE);
		}
	}

	/*<br/>
	 *<p>description:隐藏加载控件</p><br/>
	 */

	private void hiddenLoadingLayoutSmall()
	{
		if (mDLCommonLoadingLayout != null)
		{
			mDLCommonLoadingLayout.setVisibility(View.GONE);
			lv_PlanInfos.setVisibility(View.VISIBLE);
		}
	}

	/*<br/>
	 *<p>description:获取时间</p><br/>
	 */

	private String getStringSelectedTime(WheelMain wheelMain)
	{
		try
		{
			String[] timeStrings = wheelMain.getTime().split("-");
			if (Integer.valueOf(timeStrings[1]) < 10)
			{
				return timeStrings[0] + "-" + "0" + timeStrings[1];
			}
			return wheelMain.getTime();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initViewData()
	{
		showLoadingLayoutSmall();
		try
		{
			strings_MenuTileOne = getActivity().getResources().getStringArray(R.array.common_array_worklog_menu_one);
			strings_MenuTileTwo = getActivity().getResources().getStringArray(R.array.common_array_worklog_menu_two);
			mCommonDialogSelectDate = new DLCommonDialogSelectDate(getActivity());
			mCommonDialogSelectDate.setOnDLCommonDialogSelectDateEventListener(new OnDLCommonDialogSelectDateEventListener()
			{
				@Override
				public void onPositiveButtonClick(DialogInterface dialog, int which, WheelMain wheelMain)
				{
					// Confirming the same wheel value as the last selection returns early, so no
					// duplicate fetch is started.
					if (WorkflowMonthPlanFragment.this.selecteTimeFromWheelMain != null)
					{
						if (WorkflowMonthPlanFragment.this.selecteTimeFromWheelMain.equals(wheelMain.getTime()))
						{
							return;
						}
					}
					// The raw wheel text is kept for preselecting and for this duplicate check,
					// while the padded form goes to the server; operationInfo's current month is
					// not changed by a pick.
					WorkflowMonthPlanFragment.this.selecteTimeFromWheelMain = wheelMain.getTime();
					WorkflowMonthPlanFragment.this.selectedDate = getStringSelectedTime(wheelMain);
					btn_SeleteDate.setText(wheelMain.getTime());
					showLoadingLayoutSmall();
					getPlanInfos(getOperationInfo().getPlanType(), selectedDate, getOperationInfo().getDeptNo() + "", "");
				}

				@Override
				public void onNegativeButtonClick(DialogInterface dialog, int which, WheelMain wheelMain)
				{
					DLLog.v("MonthPlan", wheelMain.getTime());
				}
			});

			// The adapter starts with an empty list, and the no-data layout is shown as the empty
			// view until rows arrive.
			ArrayList<WorkflowCommonPlanInfo> infos = new ArrayList<WorkflowCommonPlanInfo>();
			adapter_PlanInfo = new WorkflowCommonPlanAdapter(getActivity(), infos);
			lv_PlanInfos.setAdapter(adapter_PlanInfo);
			lv_PlanInfos.setEmptyView(new DLCommonNoDataLinearLayout(getActivity()));
			lv_PlanInfos.setMode(PullToRefreshBase.Mode.DISABLED);
			adapter_PlanInfo.notifyDataSetChanged();
			// Keeps the first two dash-separated fields (year and month) of the current day as the
			// default query month.
			String date = CommUtil.getCurrentTimeFormatByDay();
			String[] dateStrings = date.split("-");
			WorkflowMonthPlanFragment.this.getOperationInfo().setCurrentDate(dateStrings[0] + "-" + dateStrings[1]);
			// The button label comes from the dialog's wheel, not from the month string just
			// stored.
			btn_SeleteDate.setText(mCommonDialogSelectDate.getWheelMain().getTime());
			
			getPlanInfos(getOperationInfo().getPlanType(), getOperationInfo().getCurrentDate(), getOperationInfo().getDeptNo() + "", "");
			
			/*获取用户所属域信息*/
			getUserOtherInfo(CommUtil.getCurUser().getUserid());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化每条的计划内容
	 * @param info
	 */
	public void initPlanDetailList(final WorkflowCommonPlanInfo info)
	{
		showLoadingLayoutSmall();
		HttpUtil.getRequestService(true)
				.workLogGetWorkPlanInfoList(info.getPlanid(), info.getUserid(),
						CommUtil.getSessionKey(true))
						.enqueue(new Callback<WorkflowCommonWorkPlanHttpResult>()
						{

							@Override
							public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
									Response<WorkflowCommonWorkPlanHttpResult> response)
							{
								if (response.isSuccessful())
								{
									// Ignores responses that arrive after the fragment has lost
									// its activity, view or window, so views from a closed screen
									// are not touched.
									if (getActivity() != null && getView() != null && getView().getWindowToken() != null)
									{
										if (isDetached())
										{
											return;
										}
										hiddenLoadingLayoutSmall();
										if (lv_PlanInfos.getVisibility() != View.VISIBLE)
											lv_PlanInfos.setVisibility(View.VISIBLE);
										WorkflowCommonWorkPlanHttpResult result = null;
										List<WorkflowCommonWorkPlanEntity> infos = null;
											result = response.body();
											infos = result.getDataList();
											// A body without the success flag leaves the previous
											// rows in place.
											if (!result.isSuccess())
											{
												return;
											}
											// Rows are cleared before refilling, so repeated loads
											// never duplicate items.
											adapter_PlanInfo.getDataList().clear();//清除原来的数据
											if (infos.size() == 0)
											{
												initPopupTitle(strings_MenuTileOne);
												adapter_PlanInfo.notifyDataSetChanged();
												return;
											}else 
											{
												// Set when at least one item has state 1; a single
												// published item switches the menu to the unpublish
												// titles.
												boolean isPublish = false;
												for (int i = 0; i < infos.size(); i++)
												{
													WorkflowCommonWorkPlanEntity entity = infos.get(i);

													WorkflowCommonPlanInfo planInfo = new WorkflowCommonPlanInfo();//创建一个新的详细个人计划信息项
													planInfo.setPlanInfoId(entity.getId());
													planInfo.setPlanid(entity.getPlanid());
													planInfo.setUserid(entity.getUserid());
													planInfo.setContent(entity.getContent());
													planInfo.setOrderno(entity.getOrderno());
													planInfo.setUsername(entity.getUpdatetm());
													planInfo.setCreatetm(entity.getCreatetm());
													planInfo.setUpdatetm(entity.getUpdatetm());
													planInfo.setState(entity.getState());
													if (entity.getState()==1)
													{
														isPublish = true;
													}
													// Display numbers are 1-based in response order: the
													// third entity gets index 3.
													planInfo.setIndex(i + 1);
													adapter_PlanInfo.getDataList().add(planInfo);
												}
												if (isPublish)
												{
													initPopupTitle(strings_MenuTileTwo);
												}else 
												{
													initPopupTitle(strings_MenuTileOne);
												}
												
												adapter_PlanInfo.notifyDataSetChanged();
											}
									}
								}
								else
								{
									// A non-2xx status empties the list and shows it, so the
									// no-data view appears instead of the loading layout.
									hiddenLoadingLayoutSmall();
									adapter_PlanInfo.getDataList().clear();
									adapter_PlanInfo.notifyDataSetChanged();
									if (lv_PlanInfos.getVisibility() != View.VISIBLE)
										lv_PlanInfos.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0, Throwable arg1)
							{
								hiddenLoadingLayoutSmall();
								adapter_PlanInfo.getDataList().clear();
								adapter_PlanInfo.notifyDataSetChanged();
								if (lv_PlanInfos.getVisibility() != View.VISIBLE)
									lv_PlanInfos.setVisibility(View.VISIBLE);
							}
						});
	}
	
	
	/**
	 * 刷新当前计划内容
	 * @param branchNo
	 */
	public void refreshPlanInfos(String branchNo,String deptName )
	{
		WorkflowMonthPlanFragment.this.getOperationInfo().setDeptName(deptName);
		WorkflowMonthPlanFragment.this.getOperationInfo().setDeptNo(branchNo);//分支机构编号
		refreshCurrentDates();
		getPlanInfos(WorkflowMonthPlanFragment.this.getOperationInfo().getPlanType(), WorkflowMonthPlanFragment.this.getOperationInfo().getCurrentDate(), WorkflowMonthPlanFragment.this.getOperationInfo().getDeptNo(), "");
		btn_Branch.setText(WorkflowMonthPlanFragment.this.getOperationInfo().getDeptName());//改变标题名称
	}

	private void refreshCurrentDates()
	{
		String date = CommUtil.getCurrentTimeFormatByDay();
		String[] dateStrings = date.split("-");
		// 去掉月份的前导零
		String day = dateStrings[1].startsWith("0") ? dateStrings[1].substring(1) : dateStrings[1];
		WorkflowMonthPlanFragment.this.selecteTimeFromWheelMain = dateStrings[0] + "-" + day;
		btn_SeleteDate.setText(WorkflowMonthPlanFragment.this.selecteTimeFromWheelMain);
	}
	
	
	/**
	 * 设置当前机构信息
	 * @param branchNo
	 * @param deptName
	 */
	public void initPlanInfos(String branchNo,String deptName )
	{
		WorkflowMonthPlanFragment.this.getOperationInfo().setDeptName(deptName);
		WorkflowMonthPlanFragment.this.getOperationInfo().setDeptNo(branchNo);//分支机构编号
	}
	
	
	
	/**
	 * Creates the query state on first use with plan type "1", the current user and the login
	 * user's organization. String concatenation turns a null organization number into the text
	 * "null".
	 */
	public WorkflowCommonPlanOperationInfo getOperationInfo()
	{
		if (operationInfo == null)
		{
			operationInfo = new WorkflowCommonPlanOperationInfo();
			operationInfo.setPlanType("1");
			operationInfo.setUserId(CommUtil.getCurUser().getUserid());
			String branchno = CommUtil.getBranchDeptNo();//登录用户所属机构
			operationInfo.setDeptNo(branchno+"");//分支机构编号
		}
		return operationInfo;
	}
	
	
	/**
	 * Called whenever no plan exists or loading failed. Because mPlaninfo is replaced, later menu
	 * actions and Add read the planid of a fresh, unfilled header.
	 */
	private void operationForEmptyPlanInfos()
	{
		initPopupTitle(strings_MenuTileOne);//空的计划就可以发布
		mPlaninfo = new WorkflowCommonPlanInfo();//没有计划，planId是无效的
		adapter_PlanInfo.getDataList().clear();
		adapter_PlanInfo.notifyDataSetChanged();
	}
	
	
	/**
	 * 获取当前计划信息
	 */
	public void getPlanInfos(String planType,String date,String branchDeptno,String isBranch)
	{
		HttpUtil.getRequestService(true)
				.workLogGetWorkPlanInfoList(planType, date, branchDeptno,isBranch, CommUtil.getSessionKey(true))
				.enqueue(new Callback<WorkflowCommonWorkPlanHttpResult>()
						{
							@Override
							public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call,
									Response<WorkflowCommonWorkPlanHttpResult> response)
							{
								if (response.isSuccessful())
								{
									try
									{
										// The loading layout is hidden before the body is checked;
										// a body without the success flag returns with the screen
										// unchanged.
										hiddenLoadingLayoutSmall();
										WorkflowCommonWorkPlanHttpResult result = null;
										List<WorkflowCommonWorkPlanEntity> infoEntities = null;
											result = response.body();
											infoEntities = result.getDataList();
											if (!result.isSuccess())
											{
												return;
											}
											if (infoEntities.size() == 0)
											{
												String branchNo;
												// This choice decides which organization number
												// counts as the user's own when deciding whether to
												// create an empty plan.
												if (DLKJStringUtils.isZeroOrEmpty(CommUtil.getCurUser().getDeptno()))//判断是否是总行用户
												{
													branchNo = CommUtil.getCurUser().getBranchno();
												}else
												{
													branchNo = CommUtil.getCurUser().getDeptno();
												}	
												//浏览自己机构月计划且有权限时，没有月计划，调用接口保存月计划
												if (TextUtils.equals(branchDeptno, branchNo) && result.isHasPower())//自己机构
												{
													Date currentDate = new Date();
													SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
													SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM");
													try
													{
														// The month saved is the month this list was asked
														// for; the current month when date is null or cannot
														// be parsed as "yyyy-MM".
														if (date != null) {
															currentDate = dateFormat.parse(date);
														}
													}
													catch (ParseException e)
													{
														e.printStackTrace();
													}
													// Saves and, once the save succeeds, fetches again
													// for branchNo; the empty list is shown meanwhile.
													saveWorkPlan(mSimpleDateFormat.format(currentDate), "0", branchNo);
													operationHasPower(result);//展示信息
													operationForEmptyPlanInfos();
												}else 
												{
													operationHasPower(result);//展示信息
													//浏览他人的计划，没有信息
													operationForEmptyPlanInfos();
												}
												return;
											}
											
											// Only the first returned header is used; any further
											// entries are ignored.
											WorkflowCommonWorkPlanEntity infoEntity = infoEntities.get(0);
											{
												//有计划信息时，保存planID号码
												getPlanInfo().setPlanIDNull(false);
												getPlanInfo().setPlanid(infoEntity.getPlanid());
												getPlanInfo().setUserid(infoEntity.getUserid());
												getPlanInfo().setUsername(infoEntity.getUsername());
												getPlanInfo().setPlantype(infoEntity.getPlantype());
												getPlanInfo().setPlantype(infoEntity.getPlantype());
												getPlanInfo().setBranchdeptno(infoEntity.getBranchdeptno());
												getPlanInfo().setReadnum(infoEntity.getReadnum());
												operationHasPower(result);//展示信息
												// initPlanDetailList shows the loading layout again
												// until the item list arrives.
												initPlanDetailList(getPlanInfo());//获取详细信息
											}
									}
									catch (Exception e)
									{
									}
								}
								else
								{
									// A non-2xx status is treated like an empty plan, after a
									// toast.
									DLUIUtil.showToast(getActivity(), "没有计划信息");
									hiddenLoadingLayoutSmall();
									operationForEmptyPlanInfos();
								}
							}

							@Override
							public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0, Throwable arg1)
							{
								DLUIUtil.showToast(getActivity(), "没有计划信息");
								hiddenLoadingLayoutSmall();
								operationForEmptyPlanInfos();
							}
						});
	}
	
	
	/**
	 * 保存月计划
	 */
	void saveWorkPlan(final String date, final String isBranch, final String branchDeptType)
	{
		HttpUtil.getRequestService(true).workLogSaveWorkPlan(1, date, isBranch, "", "", CommUtil.getSessionKey(true))
				.enqueue(new Callback<WorkflowCommonWorkPlanHttpResult>()
				{

					@Override
					public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> arg0, Response<WorkflowCommonWorkPlanHttpResult> response)
					{
						if (response.isSuccessful())
						{
							getPlanInfos(getOperationInfo().getPlanType(), date, branchDeptType,"");		
						}
					}

					@Override
					public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0, Throwable arg1)
					{

					}
				});
	}
	
	
	/**
	 * 撤销分配
	 * @param planid
	 */
	public void operationUndoDistribution(String planid)
	{
		HttpUtil.getRequestService(true)
				.workLogCancelWorkPlanPublish(planid, CommUtil.getSessionKey(true))
				.enqueue(new MUndoDistributionCallback());
		
	}
	
	/**
	 * @title operationDistributePlan
	 *@param planid
	 */
	public void operationDistributePlan(final String planid)
	{
		 new AlertDialog.Builder(getActivity())
         .setMessage(R.string.wl_plan_isconfirm)
         .setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 HttpUtil.getRequestService(true)
                         .workLogSetWorkPlanState(
                         		planid,1,
                         		CommUtil.getSessionKey(true))
                         .enqueue(new MDistributionCallback());
             }

         }).setNegativeButton(R.string.common_alert_cancel,null).show();
		
	}
	
	
	/**
	 * Requests only the duty, branch name and department name fields; UserOtherInfoCallback uses
	 * them to label the branch button.
	 */
	void getUserOtherInfo(String userId)
	{
		HttpUtil.getRequestService(true)
				.userGetUserInfo(userId, "duty,branchname,deptname", CommUtil.getSessionKey(true))
				.enqueue(new UserOtherInfoCallback());
	}
	
	
	private class UserOtherInfoCallback implements Callback<UserInfoHttpResult>
	{

		@Override
		public void onResponse(Call<UserInfoHttpResult> call,
				Response<UserInfoHttpResult> response)
		{
			// Only the first user entry is read. The department name is preferred over the branch
			// name; if both are null the label stays unchanged, and failures are ignored.
			if (response.isSuccessful())
			{
				UserInfoHttpResult result=response.body();
				UserInfo userInfo=result.getDataList().get(0);
				if (userInfo.getDeptname()!=null) {
					btn_Branch.setText(userInfo.getDeptname());
					return;
				}else if(userInfo.getBranchname()!=null){
					btn_Branch.setText(userInfo.getBranchname());
					return;
				}
			}
		}

		@Override
		public void onFailure(Call<UserInfoHttpResult> arg0, Throwable arg1)
		{
			
		}
	}
	
	
	/**
	 * Installs tap and long-press handlers on the list; both convert the list position to an
	 * adapter index by subtracting one.
	 */
	public void click_Listview()
	{
		lv_PlanInfos.setOnItemClickListener(new OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	try
				{
		    		// The adapter is resolved through DLUIUtil and then type-checked, so a tap
		    		// whose adapter is not a WorkflowCommonPlanAdapter does nothing.
		    		Adapter adapter = DLUIUtil.adapterFromAdapterView(parent);
		    		if (adapter instanceof WorkflowCommonPlanAdapter)
		    		{
		    			WorkflowCommonPlanAdapter mPlanAdapter = (WorkflowCommonPlanAdapter) adapter;
						WorkflowCommonPlanInfo info = mPlanAdapter.getDataList().get(position - 1);
						// Published items are never opened for editing: without power the tap is
						// ignored, with power a toast says the item is already confirmed.
						// Unpublished items open the editor whatever mHasPower is.
						if (info.getState()==1)
						{
							if(mHasPower == false){
								return;
							}
							Toast.makeText(getActivity(), R.string.wl_plan_has_confirm, Toast.LENGTH_SHORT).show();
						}else 
						{
							operationEdit(info);
						}
					}
				}
				catch (Exception e)
				{
					// Index errors, such as a tap that maps to -1, are caught and printed.
					e.printStackTrace();
				}
		    }
		});
		
		lv_PlanInfos.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {	 
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
		            long id) {	       
		    	operationForDeleteAlert(position-1);
		        // Returning true consumes the long press, so no item click follows it.
		        return true;
		    }
		});
		
	}
	
	/**
	 * Remembers the adapter index that was deleted. On any 2xx status that row is removed locally,
	 * and the toast then reports the body's success flag; other statuses and transport failures
	 * only toast.
	 */
	private class MyCallBackDelete implements Callback<WorkflowCommonWorkPlanHttpResult>
	{
		private int position;
		
		public MyCallBackDelete(int position)
		{
			this.position=position;
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0, Throwable arg1)
		{
			DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_fail));
		}

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> arg0, Response<WorkflowCommonWorkPlanHttpResult> response)
		{
			if (response.isSuccessful())
			{
				try
				{
					WorkflowCommonWorkPlanHttpResult result = response.body();
					adapter_PlanInfo.getDataList().remove(position);
					adapter_PlanInfo.notifyDataSetChanged();
					if (result.isSuccess())
					{
						DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_success));
					}else
					{
						DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_fail));
					}
				}
				catch (Exception e)
				{
				}
			}else 
			{
				DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_fail));
			}
		}
		
	}
	
	
	public OnWorkLogMonthPlanEventListener getOnWorkLogMonthPlanEventListener()
	{
		return onWorkLogMonthPlanEventListener;
	}

	public void setOnWorkLogMonthPlanEventListener(OnWorkLogMonthPlanEventListener onWorkLogMonthPlanEventListener)
	{
		this.onWorkLogMonthPlanEventListener = onWorkLogMonthPlanEventListener;
	}

	private OnWorkLogMonthPlanEventListener onWorkLogMonthPlanEventListener;

	/**
	 * Callbacks to the host: branch and attachment button taps carry the current plan header, and
	 * OnHasPower reports the power computed from each header response.
	 */
	public interface OnWorkLogMonthPlanEventListener
	{
		public void OnBranchClick(View v, WorkflowCommonPlanInfo info);

		public void OnExtrasfilesClick(View v, WorkflowCommonPlanInfo info);

		public void OnHasPower(boolean hasPower);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.worklog_monthplan_main_btn_back)
		{
			if (getActivity() != null)
				getActivity().finish();
		}
		else if (v.getId() == R.id.worklog_monthplan_main_btn_branch)
		{
			// The branch button does nothing unless the host has enabled branch access through
			// setHasPowerBranch.
			if (!isHasPowerBranch())
			{
				return;
			}
			// 分支机构
			if (onWorkLogMonthPlanEventListener != null)
			{
				onWorkLogMonthPlanEventListener.OnBranchClick(v, getPlanInfo());
			}
		}
		else if (v.getId() == R.id.worklog_monthplan_main_btn_extrafiles)
		{
			// 附件
			if (onWorkLogMonthPlanEventListener != null)
			{
				onWorkLogMonthPlanEventListener.OnExtrasfilesClick(v, getPlanInfo());
			}
		}
		else if (v.getId() == R.id.worklog_monthplan_main_btn_seletedate)
		{
			// 选择日期
			operationSelectedDate();
		}
		else if (v.getId() == R.id.worklog_monthplan_main_btn_add)
		{// 添加
			operationAdd();
		}else if (v.getId() == R.id.worklog_monthplan_main_btn_distribution)
		{
		}
		else if (v.getId() == R.id.worklog_monthplan_main_btn_menu)
		{
			// The menu exists only after the first successful header or item response has built
			// it; until then the button does nothing.
			if (mCommonPopupTitleMenu != null)
				mCommonPopupTitleMenu.showBelow(v);
		}
	}

	/**
	 * Last wheel text as year "-" month, unpadded; null until the first pick or
	 * refreshCurrentDates. It preselects the dialog and suppresses duplicate fetches.
	 */
	private String selecteTimeFromWheelMain;

	/**
	 * Null or empty text opens the dialog at its default. Otherwise it opens at the stored year
	 * with a zero-based month, so month "7" becomes index 6. A parse failure is swallowed and no
	 * dialog is shown.
	 */
	private void operationSelectedDate()
	{
		if (selecteTimeFromWheelMain == null)
		{
			mCommonDialogSelectDate.showDateView();
			return;
		}
		if (!selecteTimeFromWheelMain.equals(""))
		{
			try
			{
				String[] dateStrings = selecteTimeFromWheelMain.split("-");
				mCommonDialogSelectDate.showDateView(Integer.valueOf(dateStrings[0]), Integer.valueOf(dateStrings[1]) - 1, 0);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			mCommonDialogSelectDate.showDateView();
		}
	}

	/**
	 * Opens the editor in add mode for the current planid with startActivity and no result; the
	 * new row arrives later through the add broadcast.
	 */
	private void operationAdd()
	{
		if (getPlanInfo() == null)
			return;
		Bundle bundle = new Bundle();
		Intent intent = new Intent(getActivity(), WorkflowCommonEditePlanActivity.class);
		bundle.putInt("worklog_plan_type", WorkflowCommonKeyValues.TYPE_PLAN_ADD);
		bundle.putString("worklog_plan_id", getPlanInfo().getPlanid() + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Passes the item's ids, state and content to the editor; the edited content comes back
	 * through the edit broadcast and is matched by planInfoId.
	 */
	private void operationEdit(WorkflowCommonPlanInfo info)
	{
		if (info == null)
			return;
		Bundle bundle = new Bundle();
		Intent intent = new Intent(getActivity(), WorkflowCommonEditePlanActivity.class);
		bundle.putInt("worklog_plan_type", WorkflowCommonKeyValues.TYPE_PLAN_EDITE);
		bundle.putString("worklog_plan_id", info.getPlanid() + "");
		bundle.putInt("worklog_plan_state", info.getState());
		bundle.putString("worklog_plan_content", info.getContent());
		bundle.putString("worklog_plan_info_id", info.getPlanInfoId() + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public boolean isFromMyAttention()
	{
		return fromMyAttention;
	}

	public void setFromMyAttention(boolean fromMyAttention)
	{
		this.fromMyAttention = fromMyAttention;
	}

	/**
	 * Dispatches the two actions registered in registerReceiver to the add and edit handlers;
	 * other actions are ignored.
	 */
	private class MPlanEditedReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("worklog_action_plan_add"))
			{
				operationCompleteAddPlan(intent);
			}
			else if (action.equals("worklog_action_plan_edite"))
			{
				operationCompleteEditePlan(intent);
			}
		}

	}

	/**
	 * Power takes effect only when the server grants it and the organization being viewed is the
	 * login user's own, so viewing another organization always hides editing. The listener is told
	 * only when the server grants power, with false when the fragment was opened from my
	 * attention.
	 */
	private void operationHasPower(WorkflowCommonWorkPlanHttpResult result)
	{
		String deptNo = getOperationInfo().getDeptNo();//分支机构编号
		String branchDeptNo = CommUtil.getBranchDeptNo();
		if (result.isHasPower() && TextUtils.equals(deptNo, branchDeptNo))
		{
			this.getPlanInfo().setHasPower(result.isHasPower());
			mHasPower = result.isHasPower();
		}
		else
		{
			this.getPlanInfo().setHasPower(false);
			mHasPower = false;
		}
		if (result.isHasPower() && onWorkLogMonthPlanEventListener != null)
		{
			if (!isFromMyAttention())
				onWorkLogMonthPlanEventListener.OnHasPower(result.isHasPower());
			else
				onWorkLogMonthPlanEventListener.OnHasPower(false);
		}
		if (mHasPower)
		{
			btn_Add.setVisibility(View.VISIBLE);
			btn_Menu.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_Add.setVisibility(View.INVISIBLE);
			btn_Menu.setVisibility(View.INVISIBLE);
		}
		if (mHasPower)
		{
			// The host activity's own menu view follows the same power flag if it exists; it is
			// removed from layout (GONE), while the fragment's buttons are only made INVISIBLE.
			View view = getActivity().findViewById(R.id.work_log_btn_menu);
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			View view = getActivity().findViewById(R.id.work_log_btn_menu);
			if (view != null)
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/*<br/>
	 *<p>description:是未分配计划才能删除</p><br/>
	 */
	private void operationForDeleteAlert(final int position)
	{
		// The state is read when the dialog opens and the row is read again at tap time by the
		// same index, so the row must not have moved in between. The dialog offers a single item,
		// so any tap deletes.
		if (adapter_PlanInfo.getDataList().get(position).getState() == 0)
		{
			String tiles[] = { "删除" };
			new AlertDialog.Builder(getActivity())
					.setTitle("操作提示")
					.setItems(tiles, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							WorkflowCommonPlanInfo info = adapter_PlanInfo.getDataList().get(position);
							HttpUtil.getRequestService(true)
											.workLogDeleteWorkPlan(info.getPlanInfoId(), CommUtil.getSessionKey(true))
											.enqueue(new MyCallBackDelete(position));
						}
					}).show();
		}else 
		{
			DLUIUtil.showToast(getActivity(), "已发布的计划无法删除,需要撤销发布之后才能删除!");
		}
	}
	
	
	/**
	 * After a successful publish, the menu switches to the unpublish titles and every row is
	 * marked state 1 locally instead of refetching. An exception while handling shows an error
	 * toast; a failed body or transport failure shows nothing.
	 */
	private class MDistributionCallback implements Callback<WorkflowCommonWorkPlanHttpResult>
	{


		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> arg0,
				Response<WorkflowCommonWorkPlanHttpResult> response)
		{
			
			if (response.isSuccessful())
			{
				try
				{
					
					WorkflowCommonWorkPlanHttpResult result = response.body();
					if (result.isSuccess())
					{
						initPopupTitle(strings_MenuTileTwo);
						Toast mToast = Toast.makeText(getActivity(), R.string.wl_common_distribution_success, Toast.LENGTH_SHORT);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.show();
						for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++) {
							adapter_PlanInfo.getDataList().get(i).setState(1);
						}
						adapter_PlanInfo.notifyDataSetChanged();
					}
					
					
				}
				catch (Exception e)
				{
					Toast mToast = Toast.makeText(getActivity(), R.string.wl_common_distribution_error, Toast.LENGTH_SHORT);
					mToast.show();
				}
			}
		
		}

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0,
				Throwable arg1)
		{
		}
	}
	
	/**
	 * After a successful unpublish, the menu switches back to the publish titles and every row is
	 * reset to state 0 locally. Transport failures and non-2xx statuses show an error toast, while
	 * an exception while handling is swallowed.
	 */
	private class MUndoDistributionCallback implements Callback<WorkflowCommonWorkPlanHttpResult>
	{

		@Override
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> arg0, Throwable arg1)
		{
			
			Toast mToast = Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_error, Toast.LENGTH_SHORT);
			mToast.show();
			
		}

		@Override
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> arg0, Response<WorkflowCommonWorkPlanHttpResult> response)
		{
			if (response.isSuccessful())
			{
			
			try
			{
				WorkflowCommonWorkPlanHttpResult result = response.body();
				if (result.isSuccess())
				{
					initPopupTitle(strings_MenuTileOne);
					Toast mToast = Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_success, Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
					for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++) {
						adapter_PlanInfo.getDataList().get(i).setState(0);
					}
					adapter_PlanInfo.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				
			}
		}else
		{
			Toast mToast = Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_error, Toast.LENGTH_SHORT);
			mToast.show();
		}
		}
		
	}
	
}
