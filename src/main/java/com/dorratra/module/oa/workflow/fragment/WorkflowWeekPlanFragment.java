/*
 * Shows one user's weekly work plan as a list and lets the user change the date, switch to another
 * user or department, and add, edit, delete, publish or unpublish plan entries. getPlanInfos
 * fetches the plan header for the chosen date and stores it in mPlaninfo, then initPlanDetailList
 * loads that plan's entries into the adapter. If the user's own plan is empty and the server
 * grants power, saveWorkPlan creates a plan and fetches again. Adding and editing run in a
 * separate activity whose results come back as broadcasts to MPlanEditedReceiver. operationInfo
 * holds the plan type, user, department and current date that every request reads, and mHasPower
 * decides which buttons and list actions are available.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLDateTimeUtil;
import com.dorratra.androidfwk.utils.datepicker.WheelMain;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleActionItem;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.DLCommonDialogSelectDate;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick method serves every button and tells them apart by view id.
 */
public class WorkflowWeekPlanFragment extends OABaseFragment implements View.OnClickListener {

  /**
   * Starts INVISIBLE in initViews and is shown once a load hides the loading layout.
   */
  private DLPullToRefreshListView lv_PlanInfos = null;

  private Button btn_Branch = null;
  private Button btn_ExtraFiles = null;// 附加
  private Button btn_SeleteDate = null;// 日期
  private Button btn_Add = null;// 添加
  private Button btn_Distribution = null;// 发布
  private TextView tv_TopBarTitle = null;
  private TextView tv_Duty = null;// 职务
  private TextView tv_Weeks = null;// 周次
  private Button btn_Menu;

  // 日历弹窗时间选择器
  private DLCommonDialogSelectDate mCommonDialogSelectDate = null;

  private WorkflowCommonPlanAdapter adapter_PlanInfo = null;

  /**
   * Zero-padded "yyyy-MM-d" date last sent to the server; saveWorkPlan uses the stored current
   * date instead while this is still empty.
   */
  private String selectedDate = "";

  /**
   * True only when the server reports power and the viewed user is the logged-in user; it controls
   * the add and menu buttons and what tapping a published entry does.
   */
  private boolean mHasPower = false;

  /**
   * Header of the plan on screen; getPlanInfo creates it on first use and
   * operationForEmptyPlanInfos replaces it with a blank instance.
   */
  private WorkflowCommonPlanInfo mPlaninfo;

  /**
   * When set, operationHasPower reports false to the listener even if the server grants power.
   */
  private boolean fromMyAttention;

  /** 缓存是否有权限下钻功能 */
  private boolean hasPowerBranch;

  public boolean isHasPowerBranch() {
    return hasPowerBranch;
  }

  public void setHasPowerBranch(boolean hasPowerBranch) {
    this.hasPowerBranch = hasPowerBranch;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initViews();
    registerReceiver();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.workflow_weekplan_fragement_main, null);
  }

  /**
   * Receives add and edit results from WorkflowCommonEditePlanActivity and is unregistered in
   * onDestroy.
   */
  private MPlanEditedReceiver mEditedReceiver;

  /**
   * Created with defaults the first time getOperationInfo is called.
   */
  private WorkflowCommonPlanOperationInfo operationInfo;

  @Override
  public void onDestroy() {
    super.onDestroy();
    DLXmppConnectionManager.unRegisterReceiver(WorkflowWeekPlanFragment.this.getActivity(), mEditedReceiver);
  }

  /**
   * The two action strings must match the ones used to send the broadcasts; the extra is read
   * under the key "worklog_plan_edite_serialiable" in both handlers.
   */
  private void registerReceiver() {
    mEditedReceiver = new MPlanEditedReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("worklog_action_plan_add");
    filter.addAction("worklog_action_plan_edite");
    DLXmppConnectionManager.registerReceiver(WorkflowWeekPlanFragment.this.getActivity(), mEditedReceiver, filter);
  }

  /**
   * Never returns null, because a blank header is created when none is set.
   */
  public WorkflowCommonPlanInfo getPlanInfo() {
    if (mPlaninfo == null) {
      mPlaninfo = new WorkflowCommonPlanInfo();
    }
    return mPlaninfo;
  }

  private class MPlanEditedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("worklog_action_plan_add")) {
        operationCompleteAddPlan(intent);
      } else if (action.equals("worklog_action_plan_edite")) {
        operationCompleteEditePlan(intent);
      }
    }

  }

  /**
   * Updates, in place, every row whose planInfoId matches the edited entity, then renumbers that
   * row from its list position, so a match at list index 2 gets display index 3.
   */
  private void operationCompleteEditePlan(Intent data) {
    WorkflowCommonEditePlanEntity entity = (WorkflowCommonEditePlanEntity) data.getSerializableExtra("worklog_plan_edite_serialiable");
    for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++) {
      WorkflowCommonPlanInfo planinfo = adapter_PlanInfo.getDataList().get(i);
      if (planinfo.getPlanInfoId() == entity.getPlanInfoId()) {
        planinfo.setContent(entity.getContent());
        planinfo.setIndex(i + 1);
      }
    }
    adapter_PlanInfo.notifyDataSetChanged();
  }

  /**
   * Appends the new entry and sets its index after the add, so it equals the new list size: a list
   * of 4 rows gives the new row index 5.
   */
  private void operationCompleteAddPlan(Intent data) {
    WorkflowCommonEditePlanEntity entity = (WorkflowCommonEditePlanEntity) data.getSerializableExtra("worklog_plan_edite_serialiable");
    WorkflowCommonPlanInfo info = new WorkflowCommonPlanInfo();
    info.setContent(entity.getContent());
    info.setPlanid(entity.getPlanid());
    info.setPlanInfoId(entity.getPlanInfoId());
    info.setState(entity.getState());
    adapter_PlanInfo.getDataList().add(info);
    info.setIndex(adapter_PlanInfo.getDataList().size());
    adapter_PlanInfo.notifyDataSetChanged();
  }

  /**
   * Looks up all views, wires the click handlers, then runs initViewData, which starts the first
   * fetch, and click_Listview last.
   */
  private void initViews() {
    lv_PlanInfos = (DLPullToRefreshListView) this.getActivity().findViewById(R.id.worklog_weekplan_main_lv_plan_infos);
    lv_PlanInfos.setVisibility(View.INVISIBLE);
    // 返回事件
    btn_Back = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_back);
    // The back button field and initBackButton come from OABaseFragment.
    initBackButton();
    btn_Branch = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_branch);
    btn_ExtraFiles = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_extrafiles);
    btn_SeleteDate = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_seletedate);
    btn_Add = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_add);
    btn_Distribution = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_distribution);
    mDLCommonLoadingLayout = (DLCommonLoadingLayout) this.getActivity().findViewById(R.id.worklog_weekplan_common_loading_wait);
    tv_TopBarTitle = (TextView) this.getActivity().findViewById(R.id.worklog_weekplan_main_tv_title);

    tv_Duty = (TextView) this.getActivity().findViewById(R.id.worklog_weekplan_tv_duty);
    tv_Weeks = (TextView) this.getActivity().findViewById(R.id.worklog_weekplan_tv_weeks);

    btn_Back.setOnClickListener(this);
    btn_Branch.setOnClickListener(this);
    btn_ExtraFiles.setOnClickListener(this);
    btn_SeleteDate.setOnClickListener(this);
    btn_Add.setOnClickListener(this);
    btn_Distribution.setOnClickListener(this);

    btn_Menu = (Button) this.getActivity().findViewById(R.id.worklog_weekplan_main_btn_menu);
    btn_Menu.setOnClickListener(this);

    CommUtil.styleForPullListViewDefaultNoDivider(this.getActivity(), lv_PlanInfos);

    initViewData();

    click_Listview();
  }

  private DLCommonPopupTitleMenu mCommonPopupTitleMenu;
  private String[] strings_MenuTitleOne;
  private String[] strings_MenuTitleTwo;

  /**
   * Rebuilds the title menu from the given titles on each call, using white text for every item.
   * Whichever array is passed, position 0 always publishes and position 1 always unpublishes the
   * plan whose id is in getPlanInfo when the item is tapped, so both arrays must keep that order.
   */
  public void initPopupTitle(String[] strings_MenuTitle) {
    mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
    CommUtil.styleForDLCommonPopuoTitleMenu(mCommonPopupTitleMenu);
    for (int i = 0; i < strings_MenuTitle.length; i++) {
      mCommonPopupTitleMenu.addAction(new DLCommonPopupTitleActionItem(strings_MenuTitle[i], getResources().getColor(R.color.white)));
    }

    mCommonPopupTitleMenu.setItemOnClickListener(new DLCommonPopupTitleMenu.OnItemOnClickListener() {

      @Override
      public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
        switch (position) {
          case 0:
            operationDistributePlan("" + getPlanInfo().getPlanid());
            break;
          case 1:
            operationUndoDistribution("" + getPlanInfo().getPlanid());
            break;
          default:
            break;
        }

      }
    });

  }

  private DLCommonLoadingLayout mDLCommonLoadingLayout;

  /**
   * Does nothing if the loading layout was not found.
   */
  private void showLoadingLayoutSmall() {
    if (mDLCommonLoadingLayout != null) {
      mDLCommonLoadingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Also reveals the plan list, which initViews hid.
   */
  private void hiddenLoadingLayoutSmall() {
    if (mDLCommonLoadingLayout != null) {
      mDLCommonLoadingLayout.setVisibility(View.GONE);
      lv_PlanInfos.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Date string exactly as the wheel returns it, with no zero padding. It is compared against new
   * choices to skip reloading, and operationSelectedDate parses it to reopen the dialog on that
   * date.
   */
  private String selecteTimeFromWheelMain;

  /**
   * Splits the wheel time on '-' and zero-pads only a one-digit month, so the parts year, "3" and
   * "7" give year-03-7. Any exception, such as fewer than three parts, returns "".
   */
  private String getStringSelectedTime(WheelMain wheelMain) {
    try {
      String timeInfos = wheelMain.getTime();
      String[] infos = timeInfos.split("-");
      return infos[0] + "-" + (infos[1].length() == 1 ? "0" : "") + infos[1] + "-" + infos[2];
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * Builds the date dialog, an empty adapter and the list's empty view, records today's date and
   * starts the plan and user-header requests; any exception is only printed.
   */
  private void initViewData() {
    showLoadingLayoutSmall();
    try {
      strings_MenuTitleOne = getActivity().getResources().getStringArray(R.array.common_array_worklog_menu_one);
      strings_MenuTitleTwo = getActivity().getResources().getStringArray(R.array.common_array_worklog_menu_two);
      mCommonDialogSelectDate = new DLCommonDialogSelectDate(getActivity(), true);
      mCommonDialogSelectDate.setOnDLCommonDialogSelectDateEventListener(new DLCommonDialogSelectDate.OnDLCommonDialogSelectDateEventListener() {

        @Override
        public void onPositiveButtonClick(DialogInterface dialog, int which, WheelMain wheelMain) {
          // Picking the same wheel time again returns early, so no request is made.
          if (selecteTimeFromWheelMain != null) {
            if (selecteTimeFromWheelMain.equals(wheelMain.getTime())) {
              return;
            }
          }
          DLDateTimeUtil.getWeekOfMonthByDayMonthYear(wheelMain.getYear(), wheelMain.getMonth(), wheelMain.getDay());
          selecteTimeFromWheelMain = wheelMain.getTime();
          // The padded form goes to the server, while the button shows the raw wheel text.
          selectedDate = getStringSelectedTime(wheelMain);
          btn_SeleteDate.setText(wheelMain.getTime());
          getPlanInfos(getOperationInfo().getPlanType(), selectedDate, "" + (getOperationInfo().getDeptNo()), getOperationInfo().getUserId());
        }

        @Override
        public void onNegativeButtonClick(DialogInterface dialog, int which, WheelMain wheelMain) {
          Log.v("MonthPlan", wheelMain.getTime());
        }
      });

      ArrayList<WorkflowCommonPlanInfo> adapter_PlanInfo_Lists = new ArrayList<WorkflowCommonPlanInfo>();

      adapter_PlanInfo = new WorkflowCommonPlanAdapter(this.getActivity(), adapter_PlanInfo_Lists);
      lv_PlanInfos.setAdapter(adapter_PlanInfo);
      lv_PlanInfos.setEmptyView(new DLCommonNoDataLinearLayout(this.getActivity()));
      // Pull-to-refresh is disabled; the list reloads only through date changes and the refresh
      // methods.
      lv_PlanInfos.setMode(PullToRefreshBase.Mode.DISABLED);
      adapter_PlanInfo.notifyDataSetChanged();
      String currentDate = CommUtil.getCurrentTimeFormatByDay();
      // Stored so that the first fetch, and saveWorkPlan when no date has been picked, use today's
      // date.
      getOperationInfo().setCurrentDate(currentDate);

      btn_SeleteDate.setText(mCommonDialogSelectDate.getWheelMain().getTime());
      tv_TopBarTitle.setText(getResources().getString(R.string.wl_week_work_plan) + "-" + getOperationInfo().getUserName());
      getPlanInfos(getOperationInfo().getPlanType(), getOperationInfo().getCurrentDate(), "" + getOperationInfo().getDeptNo(), getOperationInfo().getUserId());
      // Header details are loaded for the logged-in user here, not for operationInfo's user;
      // refreshPlanInfos loads them for the user it switches to.
      getUserOtherInfo(CommUtil.getCurUser().getUserid());// "当前用户id"

    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Produces text of the form "Y年M月W周".
   */
  private void setWeeksText(String yearText, String monthText, String weeksText) {
    tv_Weeks.setText(yearText + "年" + monthText + "月" + weeksText + "周");
  }

  /**
   * Loads the entries of the given plan and rebuilds the adapter list with 1-based indexes. The
   * title menu shows the second title set if any entry has state 1, and the first set otherwise or
   * when the list is empty. An HTTP error or a network failure replaces the data with an empty
   * list; a body that is not a success leaves the list as it was.
   */
  public void initPlanDetailList(WorkflowCommonPlanInfo info) {

    showLoadingLayoutSmall();

    HttpUtil.getRequestService(true).workLogGetWorkPlanInfoList(info.getPlanid(), info.getUserid(), CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<WorkflowCommonWorkPlanHttpResult>() {
      @Override
      public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
        if (response.isSuccessful()) {

          // Stops before touching any view once the fragment is detached or its view is no longer
          // attached to a window.
          if (getActivity() == null || getView() == null || getView().getWindowToken() == null || isDetached()) {
            return;
          }

          hiddenLoadingLayoutSmall();
          if (lv_PlanInfos.getVisibility() != View.VISIBLE) {
            lv_PlanInfos.setVisibility(View.VISIBLE);
          }
          WorkflowCommonWorkPlanHttpResult result = response.body();
          List<WorkflowCommonWorkPlanEntity> detailLists = result.getDataList();
          if (result.isSuccess()) {
            adapter_PlanInfo.getDataList().clear();
            if (detailLists.size() == 0) {
              initPopupTitle(strings_MenuTitleOne);
              adapter_PlanInfo.notifyDataSetChanged();
              return;
            }

            // Set when at least one entry has state 1, which the publish callback also sets.
            boolean isfinish = false;
            for (int i = 0; i < detailLists.size(); i++) {
              WorkflowCommonWorkPlanEntity model = detailLists.get(i);

              WorkflowCommonPlanInfo info = new WorkflowCommonPlanInfo();
              info.setPlanInfoId(model.getId());
              info.setPlanid(model.getPlanid());
              info.setUserid(model.getUserid());
              info.setContent(model.getContent());
              info.setOrderno(model.getOrderno());
              info.setUsername(model.getUpdatetm());
              info.setCreatetm(model.getCreatetm());
              info.setUpdatetm(model.getUpdatetm());
              info.setState(model.getState());
              if (model.getState() == 1) {
                isfinish = true;
              }
              info.setIndex(i + 1);
              adapter_PlanInfo.getDataList().add(info);
            }
            if (isfinish) {
              initPopupTitle(strings_MenuTitleTwo);
            } else {
              initPopupTitle(strings_MenuTitleOne);
            }
            adapter_PlanInfo.notifyDataSetChanged();
          }
        } else {
          hiddenLoadingLayoutSmall();
          adapter_PlanInfo.setDataList(new ArrayList<WorkflowCommonPlanInfo>());
          adapter_PlanInfo.notifyDataSetChanged();
          if (lv_PlanInfos.getVisibility() != View.VISIBLE) {
            lv_PlanInfos.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
        hiddenLoadingLayoutSmall();
        adapter_PlanInfo.setDataList(new ArrayList<WorkflowCommonPlanInfo>());
        adapter_PlanInfo.notifyDataSetChanged();
        if (lv_PlanInfos.getVisibility() != View.VISIBLE) {
          lv_PlanInfos.setVisibility(View.VISIBLE);
        }
      }
    });

  }

  /**
   * Switches to another user and department: resets the date to today, fetches that user's plan,
   * and updates the title, the branch button and the header details.
   */
  public void refreshPlanInfos(String userId, String userName, String deptNo, String deptName) {
    getOperationInfo().setDeptNo(deptNo);
    getOperationInfo().setDeptName(deptName);
    getOperationInfo().setUserId(userId);
    getOperationInfo().setUserName(userName);
    refreshCurrentDates();
    getPlanInfos(getOperationInfo().getPlanType(), getOperationInfo().getCurrentDate(), "" + getOperationInfo().getDeptNo(), getOperationInfo().getUserId());
    getOperationInfo().setSelectedUserid(userId);
    tv_TopBarTitle.setText(getResources().getString(R.string.wl_week_work_plan) + "-" + getOperationInfo().getUserName());
    btn_Branch.setText(getOperationInfo().getDeptName());
    getUserOtherInfo(userId);
  }

  /**
   * selectedDate keeps the zero-padded server form, while selecteTimeFromWheelMain drops leading
   * zeros to match the wheel format: month "03" and day "07" become "3" and "7". The current date
   * must split on '-' into at least three parts.
   */
  private void refreshCurrentDates() {
    String currentDate = CommUtil.getCurrentTimeFormatByDay();
    selectedDate = currentDate;
    String[] infos = currentDate.split("-");
    // 去掉月、日的前导零
    String month = infos[1].startsWith("0") ? infos[1].substring(1) : infos[1];
    String day = infos[2].startsWith("0") ? infos[2].substring(1) : infos[2];
    selecteTimeFromWheelMain = infos[0] + "-" + month + "-" + day;
    btn_SeleteDate.setText(selecteTimeFromWheelMain);
  }

  /**
   * Only stores the user and department; nothing is fetched until a later getPlanInfos call reads
   * them.
   */
  public void initPlanInfos(String userId, String userName, String deptNo, String deptName) {
    getOperationInfo().setDeptNo(deptNo);
    getOperationInfo().setDeptName(deptName);
    getOperationInfo().setUserId(userId);
    getOperationInfo().setUserName(userName);
  }

  /**
   * Defaults are plan type "2" (weekly, per the code's own legend), the logged-in user's id and
   * name, and the branch department number.
   */
  public WorkflowCommonPlanOperationInfo getOperationInfo() {
    if (operationInfo == null) {
      operationInfo = new WorkflowCommonPlanOperationInfo();
      operationInfo.setPlanType("2");// 0日，1 一月，2 一周
      operationInfo.setUserId(CommUtil.getCurUser().getUserid());// "当前用户id"
      operationInfo.setDeptNo(CommUtil.getBranchDeptNo() + "");// "当前部门"
      operationInfo.setUserName(CommUtil.getCurUser().getUsername());// "当前用户名字"
    }
    return operationInfo;
  }

  /**
   * Fetches the plan header for a type, date, department and user. A non-empty result fills
   * mPlaninfo from the first entry only, updates the week text and power state, then loads the
   * entries. An empty result either creates a plan (own plan with power) or clears the screen. An
   * HTTP error or a failure shows a toast and clears the screen.
   */
  public void getPlanInfos(String planType, String date, String branchDeptNo, final String userid) {

    HttpUtil.getRequestService(true).workLogGetWorkPlanByDate(planType, date, branchDeptNo, userid, CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<WorkflowCommonWorkPlanHttpResult>() {
      @Override
      public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
        if (response.isSuccessful()) {
          hiddenLoadingLayoutSmall();
          WorkflowCommonWorkPlanHttpResult result = response.body();
          List<WorkflowCommonWorkPlanEntity> planInfoLists = result.getDataList();
          if (result.isSuccess()) {
            if (planInfoLists.size() == 0) {
              // 如果无计划，判断是否为自己 并且是否有添加权限
              if (userid.equals(CommUtil.getCurUser().getUserid()) && result.isHasPower()) {
                // Sends the button's unpadded wheel text as the date, with state "0".
                saveWorkPlan(btn_SeleteDate.getText().toString(), "0");
              } else {
                // 非自己查看 情况不做处理
                operationHasPower(result);
                operationForEmptyPlanInfos();
              }
              return;
            }
            WorkflowCommonWorkPlanEntity info = planInfoLists.get(0);
            // Marks the stored plan id as valid before it is used by the entry request and the
            // menu actions.
            getPlanInfo().setPlanIDNull(false);
            getPlanInfo().setPlanid(info.getPlanid());
            getPlanInfo().setUserid(info.getUserid());
            getPlanInfo().setUsername(info.getUsername());
            getPlanInfo().setPlantype(info.getPlantype());
            getPlanInfo().setPlantype(info.getPlantype());
            getPlanInfo().setPlandate(info.getPlandate());
            // Concatenating with "" turns whatever type getPlandate returns into the string that
            // operationDealWithPlanDate slices.
            String planDate = getPlanInfo().getPlandate() + "";
            operationDealWithPlanDate(planDate);
            getPlanInfo().setBranchdeptno(info.getBranchdeptno());
            getPlanInfo().setReadnum(info.getReadnum());
            operationHasPower(result);
            // Chained here so the entry request uses the planid and userid just stored.
            initPlanDetailList(getPlanInfo());

          } else {
            operationForEmptyPlanInfos();
          }
        } else {
          DLUIUtil.showToast(getActivity(), "没有计划信息");
          hiddenLoadingLayoutSmall();
          operationForEmptyPlanInfos();
        }

      }

      @Override
      public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
        DLUIUtil.showToast(getActivity(), "没有计划信息");
        hiddenLoadingLayoutSmall();
        operationForEmptyPlanInfos();
      }
    });

  }

  /**
   * Asks for confirmation first; only the positive button sends state 1, and cancel just closes
   * the dialog.
   */
  public void operationDistributePlan(final String planid) {
    new AlertDialog.Builder(getActivity()).setMessage(R.string.wl_plan_isconfirm).setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        HttpUtil.getRequestService(true).workLogSetWorkPlanState(planid, 1, CommUtil.getSessionKey(true)).enqueue(new MDistributionCallback());

      }
    }).setNegativeButton(R.string.common_alert_cancel, null).show();
  }

  /**
   * Creates a plan of type 2 for the given date and state with two empty string arguments; a
   * network failure is ignored.
   */
  void saveWorkPlan(final String date, String sate) {
    HttpUtil.getRequestService(true).workLogSaveWorkPlan(2, date, sate, "", "", CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<WorkflowCommonWorkPlanHttpResult>() {
      @Override
      public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
        if (response.isSuccessful()) {
          // The refetch uses the selected date (or the stored current date when none is selected)
          // and an empty user id, not the date passed to saveWorkPlan.
          getPlanInfos(getOperationInfo().getPlanType(), selectedDate.length() > 0 ? selectedDate : getOperationInfo().getCurrentDate(), "" + getOperationInfo().getDeptNo(), "");
        }
      }

      @Override
      public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
      }
    });
  }

  /**
   * Reads characters 0–4 as the year, 4–6 as the month and 6 as the week number, so characters
   * "05" then "2" show month 5, week 2. A shorter string throws, the exception is swallowed, and
   * the week text keeps its old value.
   */
  private void operationDealWithPlanDate(String planDate) {
    try {
      String month = planDate.substring(4, 6);
      // 去掉月份的前导零
      if (month.startsWith("0")) {
        month = month.substring(1);
      }
      setWeeksText(planDate.substring(0, 4), month, planDate.substring(6, 7));
    } catch (Exception e) {
    }
  }

  /**
   * Resets the menu to the first title set, the header to a blank plan and the list to empty; the
   * power state and buttons are left unchanged.
   */
  private void operationForEmptyPlanInfos() {
    initPopupTitle(strings_MenuTitleOne);
    mPlaninfo = new WorkflowCommonPlanInfo();
    adapter_PlanInfo.getDataList().clear();
    adapter_PlanInfo.notifyDataSetChanged();
  }

  public void operationUndoDistribution(String planid) {
    // 撤销发布
    HttpUtil.getRequestService(true).workLogCancelWorkPlanPublish(planid, CommUtil.getSessionKey(true)).enqueue(new MUndoDistributionCallback());
  }

  /**
   * On a successful result it switches to the second menu set and marks every loaded entry as
   * state 1 locally instead of refetching; exceptions such as a null body are swallowed, and
   * failures are ignored.
   */
  private class MDistributionCallback implements retrofit2.Callback<WorkflowCommonWorkPlanHttpResult> {

    @Override
    public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
      if (response.isSuccessful()) {
        try {
          WorkflowCommonWorkPlanHttpResult result = response.body();
          if (result.isSuccess()) {
            initPopupTitle(strings_MenuTitleTwo);
            Toast toast = Toast.makeText(getActivity(), R.string.wl_common_distribution_success, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++) {
              WorkflowCommonPlanInfo plan = adapter_PlanInfo.getDataList().get(i);
              plan.setState(1);
            }
            adapter_PlanInfo.notifyDataSetChanged();
          }
        } catch (Exception e) {
        }
      }
    }

    @Override
    public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {

    }
  }

  /**
   * Mirror of MDistributionCallback: a success sets every entry back to state 0 and restores the
   * first menu set, and errors show toasts.
   */
  private class MUndoDistributionCallback implements retrofit2.Callback<WorkflowCommonWorkPlanHttpResult> {

    @Override
    public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
      Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
      if (response.isSuccessful()) {
        try {
          WorkflowCommonWorkPlanHttpResult result = response.body();
          if (result.isSuccess()) {
            initPopupTitle(strings_MenuTitleOne);
            Toast toast = Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_success, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            for (int i = 0; i < adapter_PlanInfo.getDataList().size(); i++) {
              WorkflowCommonPlanInfo plan = adapter_PlanInfo.getDataList().get(i);
              plan.setState(0);
            }
            adapter_PlanInfo.notifyDataSetChanged();
          }
        } catch (Exception e) {
          DLUIUtil.showToast(getActivity(), "没有计划信息");
        }
      } else {
        Toast.makeText(getActivity(), R.string.wl_common_undo_distribution_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  // 获取用户详细信息，显示在头部
  void getUserOtherInfo(String userid) {
    // Asks only for the duty, username, branchname and deptname fields.
    HttpUtil.getRequestService(true).userGetUserInfo(userid, "duty,username,branchname,deptname", CommUtil.getSessionKey(true)).enqueue(new UserOtherInfoCallback());
  }

  /**
   * Reads the first returned user: the department name takes priority over the branch name for the
   * branch button, and duty is shown only when it is present.
   */
  private class UserOtherInfoCallback implements retrofit2.Callback<UserInfoHttpResult> {

    @Override
    public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
      if (response.isSuccessful()) {
        UserInfoHttpResult userInfoHttpResult = response.body();
        UserInfo entity = userInfoHttpResult.getDataList().get(0);
        if (entity.getDeptname() != null) {
          btn_Branch.setText(entity.getDeptname());
        } else if (entity.getBranchname() != null) {
          btn_Branch.setText(entity.getBranchname());
        }
        if (entity.getDuty() != null) {
          tv_Duty.setText(entity.getDuty());
        }
      }
    }

    @Override
    public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {

    }
  }

  /**
   * Adapter positions here are offset by one from the data list, so position 1 maps to data index
   * 0.
   */
  public void click_Listview() {

    lv_PlanInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

          Adapter mAdapter = DLUIUtil.adapterFromAdapterView(parent);

          if (mAdapter instanceof WorkflowCommonPlanAdapter) {
            WorkflowCommonPlanAdapter mPlanAdapter = (WorkflowCommonPlanAdapter) mAdapter;
            WorkflowCommonPlanInfo mWorkPlanInfo = mPlanAdapter.getDataList().get(position - 1);
            // A published entry does nothing without power and shows an already-confirmed toast
            // with power; an unpublished entry opens the editor whatever the power state.
            if (mWorkPlanInfo.getState() == 1) {
              if (!mHasPower) {
                return;
              } else {
                Toast.makeText(getActivity(), R.string.wl_plan_has_confirm, Toast.LENGTH_SHORT).show();
              }
            } else {
              operationEdit(mWorkPlanInfo);
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Set on the inner refreshable view; returning true consumes the long press so no normal click
    // follows it.
    lv_PlanInfos.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        operationForDeleteAlert(position - 1);
        return true;
      }
    });

  }

  private OnWorkLogWeekPlanEventListener onWorkLogWeekPlanEventListener;

  public OnWorkLogWeekPlanEventListener getOnWorkLogWeekPlanEventListener() {
    return onWorkLogWeekPlanEventListener;
  }

  public void setOnWorkLogWeekPlanEventListener(OnWorkLogWeekPlanEventListener onWorkLogWeekPlanEventListener) {
    this.onWorkLogWeekPlanEventListener = onWorkLogWeekPlanEventListener;
  }

  @Override
  public void onClick(View v) {
    // Back finishes the host activity; branch and extra-files clicks are forwarded to the listener
    // with the current header.
    if (v.getId() == R.id.worklog_weekplan_main_btn_back) {
      if (this.getActivity() != null) {
        this.getActivity().finish();
      }
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_branch) {
      // Branch drill-down requires hasPowerBranch, which the host sets.
      if (!isHasPowerBranch()) {
        return;
      }
      if (onWorkLogWeekPlanEventListener != null) {
        onWorkLogWeekPlanEventListener.OnBranchClick(v, getPlanInfo());
      }
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_extrafiles) {
      if (onWorkLogWeekPlanEventListener != null) {
        onWorkLogWeekPlanEventListener.OnExtrasfilesClick(v, getPlanInfo());
      }
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_seletedate) {
      operationSelectedDate();
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_add) {
      operationAdd();
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_distribution) {
    } else if (v.getId() == R.id.worklog_weekplan_main_btn_menu) {
      operationForShowTitleMenu(v);
    }
  }

  /** 显示弹出菜单 */
  private void operationForShowTitleMenu(View anchor) {
    mCommonPopupTitleMenu.showBelow(anchor);
  }

  /** 选择时间 */
  private void operationSelectedDate() {
    // With no earlier pick it opens at the default day; otherwise it parses "y-M-d" and subtracts
    // 1 from the month for a zero-based month, so "…-3-7" opens month index 2, day 7. A parse
    // error means no dialog opens.
    if (selecteTimeFromWheelMain == null) {
      mCommonDialogSelectDate.showDateViewByDay();
    } else if (selecteTimeFromWheelMain.equals("")) {
      mCommonDialogSelectDate.showDateViewByDay();
    } else {
      try {
        String[] timeStr = selecteTimeFromWheelMain.split("-");
        mCommonDialogSelectDate.showDateView(Integer.valueOf(timeStr[0]).intValue(), Integer.valueOf(timeStr[1]).intValue() - 1, Integer.valueOf(timeStr[2]).intValue());
      } catch (Exception e) {
      }
    }
  }

  /** 进入编辑添加界面 */
  private void operationAdd() {
    // Opens the editor in add mode for the current plan id; the result comes back through the
    // "worklog_action_plan_add" broadcast.
    if (getPlanInfo() == null) {
      return;
    }
    Bundle bundle = new Bundle();
    Intent intent = new Intent(getActivity(), WorkflowCommonEditePlanActivity.class);
    bundle.putInt("worklog_plan_type", WorkflowCommonKeyValues.TYPE_PLAN_ADD);
    bundle.putString("worklog_plan_id", "" + getPlanInfo().getPlanid());
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Passes the entry's plan id, state, content and entry id; the result comes back through the
   * "worklog_action_plan_edite" broadcast.
   */
  private void operationEdit(WorkflowCommonPlanInfo info) {
    if (info == null) {
      return;
    }
    Bundle bundle = new Bundle();
    Intent intent = new Intent(getActivity(), WorkflowCommonEditePlanActivity.class);
    bundle.putInt("worklog_plan_type", WorkflowCommonKeyValues.TYPE_PLAN_EDITE);
    bundle.putString("worklog_plan_id", "" + info.getPlanid());
    bundle.putInt("worklog_plan_state", info.getState());
    bundle.putString("worklog_plan_content", info.getContent());
    bundle.putString("worklog_plan_info_id", "" + info.getPlanInfoId());
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Implemented by the host to handle branch and extra-file taps and to learn whether the viewed
   * plan may be managed.
   */
  public interface OnWorkLogWeekPlanEventListener {
    public void OnBranchClick(View view, WorkflowCommonPlanInfo planInfo);

    public void OnExtrasfilesClick(View view, WorkflowCommonPlanInfo planInfo);

    public void OnHasPower(boolean hasPower);
  }

  public boolean isFromMyAttention() {
    return fromMyAttention;
  }

  public void setFromMyAttention(boolean fromMyAttention) {
    this.fromMyAttention = fromMyAttention;
  }

  /** 权限处理 */
  private void operationHasPower(WorkflowCommonWorkPlanHttpResult result) {
    if (result.isHasPower() && getOperationInfo().getUserId().equals(CommUtil.getCurUser().getUserid())) {
      getPlanInfo().setHasPower(result.isHasPower());
      mHasPower = result.isHasPower();
    } else {
      getPlanInfo().setHasPower(false);
      mHasPower = false;
    }

    // 从我关注页面 查看情况屏蔽
    if (result.isHasPower() && onWorkLogWeekPlanEventListener != null) {
      if (!isFromMyAttention()) {
        onWorkLogWeekPlanEventListener.OnHasPower(result.isHasPower());
      } else {
        onWorkLogWeekPlanEventListener.OnHasPower(false);
      }

    }

    if (mHasPower) {
      btn_Add.setVisibility(View.VISIBLE);
      btn_Menu.setVisibility(View.VISIBLE);
    } else {
      btn_Add.setVisibility(View.INVISIBLE);
      btn_Menu.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Only state-0 (unpublished) entries can be deleted; the single-item dialog reads the entry
   * again by the same index when it is tapped.
   */
  private void operationForDeleteAlert(final int position) {
    final WorkflowCommonPlanInfo infoDetail = adapter_PlanInfo.getDataList().get(position);
    if (infoDetail.getState() == 0) {
      String[] stringItems = { "删除" };
      final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle("操作提示").setItems(stringItems, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          WorkflowCommonPlanInfo info = adapter_PlanInfo.getDataList().get(position);
          CommUtil.getURLWorkLogDeletePlan(info.getPlanInfoId() + "");
          HttpUtil.getRequestService(true).workLogDeleteWorkPlan(info.getPlanInfoId(), CommUtil.getSessionKey(true)).enqueue(new MyCallBackDelete(position));

        }
      });
      dialog.show();
    } else {
      DLUIUtil.showToast(getActivity(), "已发布的计划无法删除,需要撤销发布之后才能删除!");
    }

  }

  /**
   * Holds the data index captured when the dialog opened. On any HTTP-successful response it
   * removes that row before checking the result flag, and the toast then reports whether the
   * server succeeded; exceptions are swallowed.
   */
  private class MyCallBackDelete implements retrofit2.Callback<WorkflowCommonWorkPlanHttpResult> {

    private int position;

    public MyCallBackDelete(int index) {
      position = index;
    }

    @Override
    public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
      DLUIUtil.showToast(getActivity(), WorkflowWeekPlanFragment.this.getString(R.string.common_delete_fail));
    }

    @Override
    public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
      if (response.isSuccessful()) {
        try {
          WorkflowCommonWorkPlanHttpResult result = response.body();
          adapter_PlanInfo.getDataList().remove(position);
          adapter_PlanInfo.notifyDataSetChanged();
          if (result.isSuccess()) {
            DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_success));
          } else {
            DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_fail));
          }
        } catch (Exception e) {
        }
      } else {
        DLUIUtil.showToast(getActivity(), getString(R.string.common_delete_fail));
      }
    }
  }
}
