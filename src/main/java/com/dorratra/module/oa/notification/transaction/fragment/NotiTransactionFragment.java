/*
 * Shows the reminder list fetched with the session key in a pull-to-refresh list with a load-more
 * footer, and lets each reminder be opened or cancelled. initListViewDataMain loads page 1 and
 * replaces the adapter's list, while getListViewDataMain appends later pages and advances
 * pageIndex_Main only after a page arrives. Both go through addEntityListToInfoList, which also
 * gathers non-must-deal items into notiTransactionInfos. Single cancel and cancel-all send
 * requests whose callbacks remove rows, dismiss the toast used as a wait indicator and send a
 * local broadcast. Three receivers registered in onAttach and unregistered in onDetach reload page
 * 1 whenever they fire.
 */
package com.dorratra.module.oa.notification.transaction.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.widgets.DLCommonLoadingLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.NotiTransactionEntity;
import com.dorratra.module.oa.http.beens.NotiTrantionHttpResult;
import com.dorratra.module.oa.notification.transaction.util.NotiTransactionAdapter;
import com.dorratra.module.oa.notification.transaction.util.NotiTransactionInfo;
import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the back button and the cancel-all text, and onClick tells them
 * apart by view id.
 */
public class NotiTransactionFragment extends OABaseFragment implements View.OnClickListener{


    private DLPullToRefreshListView lv_main_infos = null;
    private LinearLayout ll_NoData = null;
    private NotiTransactionAdapter adapter_main_infos = null;
    private DLCommonLoadMoreLayout v_LoadMore_Main = null;
    /**
     * One-based index of the last page shown. Each full reload sets it back to 1, and only a
     * load-more that returns data raises it.
     */
    private int pageIndex_Main = 1;
    /**
     * Used as the page size for the first page and for every load-more. The short-page checks
     * compare against a literal 10, so they agree with this field only while it stays 10.
     */
    private int pageSize_Main = 10;
    private DLCommonLoadingLayout mCommonLoadingLayoutSmall = null;
    /**
     * Holds the non-must-deal items now in the adapter list. Cancel-all removes exactly these, and
     * the cancel-all text is shown only while this list is non-empty.
     */
    private ArrayList<NotiTransactionInfo> notiTransactionInfos;
    /**
     * Long toast that showWaitView uses as a wait indicator during cancel requests. It is kept so
     * hiddenWaitView can dismiss it before it times out.
     */
    private Toast toast_Cancel;


    //注册广播接收者
    DLOAWebReceiverClass.DLOAWebReceiver webReceiver = new DLOAWebReceiverClass.DLOAWebReceiver();
    /**
     * These receivers are registered in onAttach and released in onDetach, and each one runs the
     * same full reload and broadcast.
     */
    DLOAWebReceiverClass.DLOAReceiveDocReceiver receiveDocReceiver = new DLOAWebReceiverClass.DLOAReceiveDocReceiver();
    DLOAWebReceiverClass.DLOASendDocReceiver sendDocReceiver = new DLOAWebReceiverClass.DLOASendDocReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.notification_transaction_fragment_main, container,false);
        view.setBackgroundResource(R.drawable.common_background);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through the activity rather than the returned view, so this must run
        // after onCreateView's layout is part of the activity's hierarchy.
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        btn_Back = (Button) getActivity().findViewById(R.id.noti_transaction_btn_back);
        tv_all_delete = (TextView) getActivity().findViewById(R.id.tv_all_delete);
        initBackButton();
        btn_Back.setOnClickListener(this);
        tv_all_delete.setOnClickListener(this);
        // Stays hidden until a load lists at least one non-must-deal item.
        tv_all_delete.setVisibility(View.GONE);
        lv_main_infos = (DLPullToRefreshListView) getActivity().findViewById(R.id.noti_transaction_lv_main_info);
        ll_NoData = (LinearLayout) getActivity().findViewById(R.id.noti_transaction_ll_notdata);
        // The load-more footer is created here, but initDatas attaches it to the list and wires
        // its button.
        v_LoadMore_Main = CommUtil.getViewForLoadMore(getActivity());
        // Must exist before initDatas starts the first request, because that request's callback
        // clears this list and fills it.
        notiTransactionInfos = new ArrayList<>();
        mCommonLoadingLayoutSmall = (DLCommonLoadingLayout) getActivity().findViewById(R.id.noti_transaction_common_loading_wait);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_main_infos);
        initDatas();
    }

    private void initDatas() {
        lv_main_infos.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapter adapter = (BaseAdapter) DLUIUtil.adapterFromAdapterView(parent);
                if (adapter instanceof NotiTransactionAdapter) {
                    // The list index is one less than the clicked row position. If the index falls
                    // out of range, the IndexOutOfBoundsException from get is caught inside
                    // openNotiInfo, so nothing opens.
                    openNotiInfo(position - 1, (NotiTransactionAdapter) adapter);
                }

            }
        });
        v_LoadMore_Main.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {
            @Override
            public void OnMoreButtonClick(View view) {
                // Asks for the page after the last one shown, e.g. page 2 while pageIndex_Main is
                // 1. The callback raises pageIndex_Main only when that page arrives, so a failed
                // click asks for the same page again.
                getListViewDataMain(pageIndex_Main + 1, pageSize_Main);
            }
        });
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        lv_main_infos.getRefreshableView().addFooterView(v_LoadMore_Main);
        // Starts with an empty list, and every full reload swaps in a new list.
        adapter_main_infos = new NotiTransactionAdapter(new ArrayList<NotiTransactionInfo>(), getActivity());
        adapter_main_infos.setOnClickEvent(new NotiTransactionAdapter.OnClickEvent() {

            @Override
            public void OnButtonCancelClick(View view, final int position) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.noti_remind_iscancel).setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position comes from the adapter and indexes its current list. The item
                        // is read only once the user confirms.
                        NotiTransactionInfo itemChosed = adapter_main_infos.getList_NotiTransactionInfos().get(position);
                        // The chosen item is kept in a field so CallBackRemindCancel can remove
                        // that same item when the reply arrives.
                        info_CancelRemind = itemChosed;
                        CommUtil.getURLRemindNotiCancel(itemChosed.getProperty().getId());
                        Call<NotiTrantionHttpResult> callCancel = HttpUtil.getRequestService(true).notiRemindRead("" + itemChosed.getProperty().getId(), CommUtil.getSessionKey(true));
                        callCancel.enqueue(new CallBackRemindCancel());
                        // The toast still appears before the reply is handled, because Retrofit on
                        // Android posts callbacks to the main thread, which is busy running this
                        // handler.
                        showWaitView("正在进行取消，请稍后...");
                    }
                }).setNegativeButton(R.string.common_alert_cancel, null).show();

            }
        });
        lv_main_infos.setAdapter(adapter_main_infos);
        initListViewRefresh();
        mCommonLoadingLayoutSmall.setVisibility(View.VISIBLE);
        initListViewDataMain();
    }

    private void showWaitView(String text) {
        toast_Cancel = DLUIUtil.showToast(getContext(), text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private void hiddenWaitView() {
        // Null until showWaitView first runs.
        if (toast_Cancel != null) {
            toast_Cancel.cancel();
        }
    }

    private void initListViewRefresh() {
        // The list shows ll_NoData whenever the adapter has no rows.
        lv_main_infos.setEmptyView(ll_NoData);
        // Only pulling down from the top refreshes. Later pages come from the footer button, not
        // from pulling up.
        lv_main_infos.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_main_infos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads from page 1, which replaces every row and resets paging.
                initListViewDataMain();
            }
        });
    }

    /**
     * Called at startup, on pull-to-refresh and from the three receivers. In every outcome it
     * hides the small loading view, ends the pull indicator and puts the footer back into its
     * normal state.
     */
    public void initListViewDataMain() {
        HttpUtil.getRequestService().notiGetRemindList1(15, 1, CommUtil.getSessionKey()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        // The first page has load-more's page size (10), so load-more goes on from page 2.
        pageIndex_Main = 1;
        // The page number is the literal 1, so this path always starts the paging over.
        Call<NotiTrantionHttpResult> call = HttpUtil.getRequestService().notiGetRemindList(pageSize_Main, 1, CommUtil.getSessionKey());
        Log.e(String.valueOf(call.isCanceled()), "是否cancel");
        call.enqueue(new Callback<NotiTrantionHttpResult>() {
            @Override
            public void onResponse(Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {
                if (response.isSuccessful()) {
                    mCommonLoadingLayoutSmall.setVisibility(View.GONE);
                    if (lv_main_infos.getVisibility() != View.VISIBLE) {
                        lv_main_infos.setVisibility(View.VISIBLE);
                    }
                    NotiTrantionHttpResult result = response.body();
                    lv_main_infos.onRefreshComplete();
                    // When the result is unsuccessful and nothing is listed, it installs an empty
                    // list and returns, which lets the empty view show.
                    if (!result.isSuccess() && adapter_main_infos.getList_NotiTransactionInfos().size() == 0) {
                        adapter_main_infos.setList_NotiTransactionInfos(new ArrayList<NotiTransactionInfo>());
                        adapter_main_infos.notifyDataSetChanged();
                        return;
                    }
                    List<NotiTransactionEntity> temp = result.getDataList();
                    // A new list plus the cleared notiTransactionInfos means both hold page 1
                    // only, not rows left over from earlier pages.
                    adapter_main_infos.setList_NotiTransactionInfos(new ArrayList<NotiTransactionInfo>());
                    notiTransactionInfos.clear();
                    addEntityListToInfoList(temp, adapter_main_infos.getList_NotiTransactionInfos());
                    if (!result.isSuccess() && adapter_main_infos.getList_NotiTransactionInfos().size() > 0) {
                        v_LoadMore_Main.setVisibility(View.GONE);
                        // Cancel-all is offered only when this page holds a non-must-deal item.
                        // Must-deal items alone do not make it appear.
                        if (tv_all_delete != null && notiTransactionInfos != null && notiTransactionInfos.size() > 0) {
                            tv_all_delete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_NoData.setVisibility(View.GONE);
                        lv_main_infos.setVisibility(View.VISIBLE);
                        if (tv_all_delete != null && notiTransactionInfos != null && notiTransactionInfos.size() > 0) {
                            tv_all_delete.setVisibility(View.VISIBLE);
                        }
                    }
                    // A page shorter than 10 items is taken as the last one and hides load-more.
                    if (temp.size() < 10) {
                        v_LoadMore_Main.setVisibility(View.GONE);
                    } else {
                        v_LoadMore_Main.setVisibility(View.VISIBLE);
                    }
                    adapter_main_infos.notifyDataSetChanged();
                    // Returns the footer to its normal state so its button can ask for the next
                    // page.
                    v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    mCommonLoadingLayoutSmall.setVisibility(View.GONE);
                    lv_main_infos.onRefreshComplete();
                    if (lv_main_infos.getVisibility() != View.VISIBLE) {
                        lv_main_infos.setVisibility(View.VISIBLE);
                    }
                    v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<NotiTrantionHttpResult> call, Throwable t) {
                mCommonLoadingLayoutSmall.setVisibility(View.GONE);
                lv_main_infos.onRefreshComplete();
                if (lv_main_infos.getVisibility() != View.VISIBLE) {
                    lv_main_infos.setVisibility(View.VISIBLE);
                }
                v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * Appends the requested page to the adapter's current list. pageIndex is final so the callback
     * can record it as the new pageIndex_Main.
     */
    public void getListViewDataMain(final int pageIndex, int pageSize) {
        HttpUtil.getRequestService().notiGetRemindList(pageSize, pageIndex, CommUtil.getSessionKey()).enqueue(new Callback<NotiTrantionHttpResult>() {
            @Override
            public void onResponse(Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {
                if(response.isSuccessful()) {
                    NotiTrantionHttpResult result = response.body();
                    // When the result is unsuccessful and nothing is listed, it shows the no-data
                    // layout and returns without touching pageIndex_Main.
                    if (!result.isSuccess() && adapter_main_infos.getList_NotiTransactionInfos().size() == 0) {
                        ll_NoData.setVisibility(View.VISIBLE);
                        lv_main_infos.setVisibility(View.GONE);
                        return;
                    }
                    List<NotiTransactionEntity> temp = result.getDataList();
                    addEntityListToInfoList(temp, adapter_main_infos.getList_NotiTransactionInfos());
                    // The index is raised only after the rows are appended. Example: from 1, a
                    // successful request for page 2 sets it to 2, while a failure leaves it at 1.
                    pageIndex_Main = pageIndex;
                    if (!result.isSuccess() && adapter_main_infos.getList_NotiTransactionInfos().size() > 0) {
                        v_LoadMore_Main.setVisibility(View.GONE);
                        if (tv_all_delete != null && notiTransactionInfos != null && notiTransactionInfos.size() > 0) {
                            tv_all_delete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_NoData.setVisibility(View.GONE);
                        lv_main_infos.setVisibility(View.VISIBLE);
                        if (tv_all_delete != null && notiTransactionInfos != null && notiTransactionInfos.size() > 0) {
                            tv_all_delete.setVisibility(View.VISIBLE);
                        }
                    }
                    // Same rule as for the first page. Example: a third page of 4 items hides the
                    // footer. A full page of 10 keeps it, and if that was the last page, the next
                    // click returns 0 items and hides it.
                    if (temp.size() < 10) {
                        v_LoadMore_Main.setVisibility(View.GONE);
                    } else {
                        v_LoadMore_Main.setVisibility(View.VISIBLE);
                    }
                    adapter_main_infos.notifyDataSetChanged();
                    v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // The footer goes back to normal so the user can retry. The no-data layout
                    // replaces the list only when nothing has been loaded.
                    v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    if (adapter_main_infos.getList_NotiTransactionInfos().size() == 0) {
                        lv_main_infos.setVisibility(View.GONE);
                        ll_NoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<NotiTrantionHttpResult> call, Throwable t) {
                v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                // A failed load-more keeps any rows already shown. The no-data layout appears only
                // when the list is still empty.
                if (adapter_main_infos.getList_NotiTransactionInfos().size() == 0) {
                    lv_main_infos.setVisibility(View.GONE);
                    ll_NoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one NotiTransactionInfo per entity and appends it to the given list in server order.
     * The subject is used as both title and subject.
     */
    private void addEntityListToInfoList(List<NotiTransactionEntity> temp, List<NotiTransactionInfo> list_NotiTransactionInfos) {
        // notiTransactionInfos gathers the items of every page listed that are not must-deal, so
        // cancel-all removes all of them from the adapter list.
        for (int i = 0; i < temp.size(); i++) {
            NotiTransactionEntity item = temp.get(i);
            NotiTransactionInfo ti = new NotiTransactionInfo();
            String subject = item.getSubject();
            ti.getProperty().setTitle(subject);
            ti.getProperty().setSubject(subject);
            ti.getProperty().setKeyvalue(item.getKeyvalue());
            ti.getProperty().setTablename(item.getTablename());
            ti.getProperty().setUrl(item.getUrl());
            ti.getProperty().setId(item.getId());
            ti.getProperty().setFromSystem(item.getFromsys());
            ti.getProperty().setType(item.getType());
            ti.getProperty().setRemindTime(item.getRemindtime());
            ti.getProperty().setUserid(item.getUserid());
            ti.getProperty().setKeyname(item.getKeyname());
            ti.getProperty().setMustdeal(item.isMustdeal());
            // Items flagged must-deal are listed but never added to notiTransactionInfos, so
            // cancel-all leaves them in place.
            if (!ti.getProperty().isMustdeal()) {
                notiTransactionInfos.add(ti);
            }
            list_NotiTransactionInfos.add(ti);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noti_transaction_btn_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.tv_all_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提醒")
                    .setMessage("是否取消全部消息")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The wait toast is shown before the request starts, and
                            // CallBackRemindAllCancel dismisses it.
                            showWaitView("正在进行取消，请稍后...");
                            deleteAllMessage();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    private void deleteAllMessage() {
        // Sends the fixed argument "remindReadAll" with the session key. The list changes only in
        // CallBackRemindAllCancel, after the server confirms.
        Call<NotiTrantionHttpResult> callCancel = HttpUtil.getRequestService(true).notiAllRead("remindReadAll", CommUtil.getSessionKey(true));
        callCancel.enqueue(new CallBackRemindAllCancel());
    }

    /**
     * Handles the cancel-all reply. The adapter list changes only when both the HTTP call and the
     * result report success.
     */
    private class CallBackRemindAllCancel implements Callback<NotiTrantionHttpResult> {

        @Override
        public void onFailure(Call<NotiTrantionHttpResult> call, Throwable t) {
            hiddenWaitView();
            DLUIUtil.showToast(getContext(), "取消失败!");
        }

        @Override
        public void onResponse(Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {
            call.request().body().toString();
            if (response.isSuccessful()) {
                NotiTrantionHttpResult result = response.body();
                if (result.isSuccess()) {
                    // removeAll drops every non-must-deal row and keeps the must-deal rows. The
                    // collection is cleared only after this step, because removeAll needs its
                    // contents.
                    adapter_main_infos.getList_NotiTransactionInfos().removeAll(notiTransactionInfos);
                    adapter_main_infos.notifyDataSetChanged();
                    notiTransactionInfos.clear();
                    hiddenWaitView();
                    if (tv_all_delete != null) {
                        // Nothing cancellable is left, so the cancel-all text is hidden until a
                        // later load finds new items.
                        tv_all_delete.setVisibility(View.GONE);
                    }
                    updateNotificationUI();
                } else {
                    DLUIUtil.showToast(getContext(), "取消失败!");
                }
            } else {
                hiddenWaitView();
                DLUIUtil.showToast(getContext(), "取消失败!");
            }
        }
    }

    /**
     * Handles a single cancel. On success it removes info_CancelRemind from the adapter list and
     * from notiTransactionInfos, which keeps cancel-all in step.
     */
    private class CallBackRemindCancel implements Callback<NotiTrantionHttpResult> {

        @Override
        public void onFailure(Call<NotiTrantionHttpResult> call, Throwable t) {
            hiddenWaitView();
            DLUIUtil.showToast(getContext(), "取消失败!");
        }

        @Override
        public void onResponse(Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {
            if (response.isSuccessful()) {
                NotiTrantionHttpResult body = response.body();
                if (body.isSuccess()) {

                    adapter_main_infos.getList_NotiTransactionInfos().remove(info_CancelRemind);
                    notiTransactionInfos.remove(info_CancelRemind);
                    adapter_main_infos.notifyDataSetChanged();
                    hiddenWaitView();
                    // Sends the local broadcast so other receivers of that action can react to the
                    // cancel.
                    updateNotificationUI();
                } else {
                    DLUIUtil.showToast(getContext(), "取消失败!");
                }
            } else {
                hiddenWaitView();
                DLUIUtil.showToast(getContext(), "取消失败!");
            }
        }
    }

    /**
     * Returns 0 for null or non-numeric input, because parseInt throws and the catch returns 0.
     * Example: "25" gives 25, "abc" gives 0.
     */
    public int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return  0;
        }
    }

    /**
     * A non-empty url decides the outcome before tablename is checked. Any exception inside, such
     * as a null tablename or a bad index, is caught and only printed.
     */
    public void openNotiInfo(int position, NotiTransactionAdapter list) {
        try {
            NotiTransactionInfo item = list.getList_NotiTransactionInfos().get(position);
            String type = item.getProperty().getTablename();
            String title = DLKJStringUtils.removeHtmlTag(item.getProperty().getSubject());
            String url = item.getProperty().getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Absolute http or https links are not opened in the app. A dialog asks the user
                // to view the item on a computer instead.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(title+"，详情请用电脑登录oa再查看！").setPositiveButton("确定", null).show();
                } else {
                    // A relative url is resolved against the server and opened as a web page
                    // titled with the subject, with HTML tags stripped.
                    CommUtil.showWebPage(getActivity(), CommUtil.getServerUrl(url), title);
                }
            } else {
                // With no url, tablename picks the string resource whose path showWebPage
                // completes with the item's key value.
                if (type.equals("FtCommon_T")) {
                    showWebPage(item, R.string.url_commonapply);
                } else if (type.equals("FtNewRecDoc_T")) {
                    showWebPage(item, R.string.url_recvdoc);
                } else if (type.equals("FtNewSendDoc_T")) {
                    showWebPage(item, R.string.url_senddoc);
                } else if (type.equals("Plan_T")) {
                    showWebPage(item, R.string.url_plan);
                } else if (type.equals("News_T")) {
                    showWebPage(item, R.string.url_news);
                }
                else if (type.equals("REPORT_HANDLE_T") || type.equals("REPORT_CC_T")) {
                    String reportUrl = item.getProperty().getUrl();
                    // indexOf returns -1 when the key is missing, so adding its length 9 gives 8
                    // and the >= 9 test leaves reportId empty. A match at index 0 gives 9 and
                    // passes. The search runs on the lowercased url, but the value is cut from the
                    // url as stored.
                    int indexTmp = reportUrl.toLowerCase(Locale.getDefault()).indexOf("reportid=") + 9;
                    String reportId = "";
                    if (indexTmp >= 9) {
                        reportId = reportUrl.substring(indexTmp).split("&")[0];
                    }
                    indexTmp = reportUrl.toLowerCase(Locale.getDefault()).indexOf("ptype=") + 6;
                    String ptype = "";
                    if (indexTmp >= 6) {
                        ptype = reportUrl.substring(indexTmp).split("&")[0];
                    }
                    indexTmp = reportUrl.toLowerCase(Locale.getDefault()).indexOf("remindid=") + 9;
                    String remindId = "";
                    if (indexTmp >= 9) {
                        remindId = reportUrl.substring(indexTmp).split("&")[0];
                    }
                    url = CommUtil.getServerUrl("/AxMobileNhyhXg/XgInfo.aspx?reportId="+reportId+"&Ptype="+ptype+"&RemindId="+remindId+
                            "&showtopbar=false&type=0&dlStyle=flat");
                    CommUtil.showWebPage(getActivity(), url, title);
                } else if (type.equals("mail_T")) { //邮件
                    String mailId = item.getProperty().getKeyvalue();
                    // keyvalue must parse as an integer. Otherwise Integer.valueOf throws, the
                    // outer catch takes it, and no page opens.
                    url = ServerUrl.Mailbox.viewMail(Integer.valueOf(mailId));
                    CommUtil.showWebPage(getActivity(), url, title);
                } else if (type.equals("worklogDirective_T")) { //工作日志 LEADER 批示
                    // This type opens no page, only a long toast with the title.
                    Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
                } else {
                    // Any tablename not matched above gets the same view-on-computer dialog as
                    // absolute links.
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(title+"，详情请用电脑登录oa再查看！").setPositiveButton("确定", null).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the item's own url when it has one. Otherwise it appends the numeric key value to the
     * resource path, e.g. a key value of "37" gives the path followed by 37, and a non-numeric one
     * gives 0.
     */
    void showWebPage(NotiTransactionInfo item, int resId) {
        String uurl = item.getProperty().getUrl();
        int keyValue = toInt(item.getProperty().getKeyvalue());
        String title = DLKJStringUtils.removeHtmlTag(item.getProperty().getSubject());
        String url;
        if (TextUtils.isEmpty(uurl))
            url = CommUtil.getServerUrl(getResources().getString(resId) + keyValue);
        else
            url = CommUtil.getServerUrl(uurl);
        CommUtil.showWebPage(getActivity(), url, title);
    }

    private void openSessionTo(String title, String url) {
        CommUtil.showWebPage(context, CommUtil.getServerUrl(url), title);
    }

    @Override
    public void onAttach(Activity activity) {
        // Each receiver is registered with the activity passed in, and onDetach unregisters it
        // from the host activity.
        super.onAttach(activity);
        //注册广播接收者
        webReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //重新从服务器获取最新数据
                initListViewDataMain();
                // After the reload starts, the local broadcast tells other listeners to refresh
                // their reminder state.
                updateNotificationUI();
            }
        });
        receiveDocReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //重新从服务器获取最新数据
                initListViewDataMain();
                updateNotificationUI();
            }
        });
        sendDocReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //重新从服务器获取最新数据
                initListViewDataMain();
                updateNotificationUI();
            }
        });
    }

    /**
     * Sends the local broadcast "dl_action_remind_cancel" with "dl_remind_cancel_success" set to
     * true. Both cancel callbacks and all three receivers call it.
     */
    private void updateNotificationUI() {
        Intent intent = new Intent("dl_action_remind_cancel");
        intent.putExtra("dl_remind_cancel_success", true);
        DLBroadcastUtil.sendBroadcastLocal(intent);
    }

    @Override
    public void onDetach() {
        //注销广播接收者
        webReceiver.unRegister(getActivity());
        receiveDocReceiver.unRegister(getActivity());
        sendDocReceiver.unRegister(getActivity());
        super.onDetach();
    }



    /**
     * Holds the item from the most recently confirmed single cancel. CallBackRemindCancel reads it
     * when the reply arrives.
     */
    private NotiTransactionInfo info_CancelRemind;


}
