/*
 * Shows workflow items in four swipeable tabs (not handled, handled, drafts, all), each a
 * pull-to-refresh list with a load-more footer and a keyword search panel that replaces the list
 * while that tab is in search mode. Every list is filled by an asynchronous
 * docGetWorkFlowListAllWeb call built from a page number, PAGE_SIZE, a per-tab type code and flag,
 * an optional keyword, flow id filters and a session key. Per-tab page counters, search flags,
 * keywords and hasInit flags live in parallel fields, and mCurrentTabIndex and currentMenuTag
 * track the active tab through the tab click path, which page swipes reach via performClick. The
 * top bar, title, flow id, sub-flow and flag setters must run before the view is created.
 */
package com.dorratra.module.oa.flowapply.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.ui.DLViewPageAdapter;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.SysConstant;
import com.dorratra.module.oa.flowapply.adapter.FlowApplyAdapter;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.FlowApply;
import com.dorratra.module.oa.http.beens.FlowApplyHttpResult;
import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 流程申请主界面
 */
public class FlowApplyFragment extends OABaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Log tag passed to every DLLog.i call in this fragment, whichever tab or request is logging.
     */
    private static final String TAG_FlowApplyRecievedFragment = "FlowApplyFragmentReceived";

    /**
     * A single input box serves all four tabs. Each tab click rewrites its text with that tab's
     * stored keyword through setSearchKeywork, and the search load-more footers read their keyword
     * straight from it at tap time.
     */
    private EditText et_SearchInput = null;
    private Button btn_SearchClick = null;
    /**
     * Search bar shared by all tabs. btnSearch toggles it, and
     * operationForShowSearchMainViewAndResult shows or hides it to match the active tab's search
     * flag after every click.
     */
    private LinearLayout ll_SearchMainView = null;
    /**
     * Holds the trimmed text read in btn_Click_Search; an empty value stops the search with a
     * toast before any request is made.
     */
    private String mCurrentKeyWord = null;

    /**
     * No-data views inside each tab's search panel. Every successful first-page search reply hides
     * the one for its tab, and none of the code here shows them again.
     */
    private View tv_SeachNoData_NotDeal = null;
    private View tv_SeachNoData_HasDeal = null;
    private View tv_SeachNoData_Draffs = null;
    private View tv_SeachNoData_AllInfo = null;

    /**
     * 未处理 搜索关键字
     */
    private String string_SearchKeyword_NotDeal = "";
    /**
     * 已处理 搜索关键字
     */
    private String string_SearchKeyword_HasDeal = "";
    /**
     * 草稿箱 搜索关键字
     */
    private String string_SearchKeyword_Draffs = "";
    /**
     * 全部信息 搜索关键字
     */
    private String string_SearchKeyword_AllInfo = "";

    //------------------------------------------------------------
    // 搜索返回控件
    private Button btn_SearchResultBack_NotDeal = null;
    /**
     * Page 0 search panel. While it is visible lv_NotDeal is hidden, and the back button swaps the
     * two again and clears the tab's search flag.
     */
    private LinearLayout ll_SearchResultMain_NotDeal = null;
    private ListView lv_SearchResult_NotDeal = null;
    /**
     * Search adapter built on list_NotDealData_SearchResult. The first-page search reply clears
     * and refills that same list, while search load-more appends to
     * adapter_NotDeal_SearchResult.list_info.
     */
    private FlowApplyAdapter adapter_NotDeal_SearchResult = null;
    private List<FlowApply> list_NotDealData_SearchResult = null;

    private Button btn_SearchResultBack_HasDeal = null;
    /**
     * Panel, list, adapter and result list for page 1, the handled tab, wired the same way as the
     * page 0 set above.
     */
    private LinearLayout ll_SearchResultMain_HasDeal = null;
    private ListView lv_SearchResult_HasDeal = null;
    private FlowApplyAdapter adapter_HasDeal_SearchResult = null;
    private List<FlowApply> list_HasDealData_SearchResult = null;

    private Button btn_SearchResultBack_Draffs = null;
    /**
     * Search set for page 2, the drafts tab, wired like the page 0 set.
     */
    private LinearLayout ll_SearchResultMain_Draffs = null;
    private ListView lv_SearchResult_Draffs = null;
    private FlowApplyAdapter adapter_Draffs_SearchResult = null;
    private List<FlowApply> list_DraffsData_SearchResult = null;

    private Button btn_SearchResultBack_AllInfo = null;
    /**
     * Search set for page 3, the all-information tab, wired like the page 0 set.
     */
    private LinearLayout ll_SearchResultMain_AllInfo = null;
    private ListView lv_SearchResult_AllInfo = null;
    private FlowApplyAdapter adapter_AllInfo_SearchResult = null;
    private List<FlowApply> list_AllInfoData_SearchResult = null;


    // View Views ---------------------------------------------------------
    private View vParentTopBar;

    // Views components ---------------------------------------------------------
    private TextView tv_title, tv_notdeal, tv_hasdeal, tv_draffs, tv_allinfo;
    private HorizontalScrollView horiScroll;
    private ImageView imgTransBg;// 顶部菜单灰色背景
    private int menuTabWidth;
    private int disWidth; // 屏幕宽度
    private Button btn_Search;// 搜索按钮

    /**
     * Main pull-to-refresh lists, one per page. initView leaves them INVISIBLE until
     * checkEmptyDataForListView or a failed first-page reply makes them visible.
     */
    private DLPullToRefreshListView lv_NotDeal = null;// 未处理
    private DLPullToRefreshListView lv_HasDeal = null;// 已处理
    private DLPullToRefreshListView lv_Draffs = null;// 草稿箱
    private DLPullToRefreshListView lv_AllInfo = null;// 全部信息

    /**
     * No-data layouts that serve as each main list's empty view; every successful main-list reply
     * hides its layout through checkEmptyDataForListView.
     */
    private LinearLayout ll_NoData_NotDaal = null;// 未发现数据-未处理
    private LinearLayout ll_NoData_HasDaal = null;// 未发现数据-已处理
    private LinearLayout ll_NoData_Draffs = null;// 未发现数据-草稿箱
    private LinearLayout ll_NoData_AllInfo = null;// 未发现数据-全部信息

    /**
     * Initial backing lists handed to the main adapters. First-page replies call setList_info with
     * a new ArrayList before adding rows, so read rows through the adapter's getList_info rather
     * than these fields.
     */
    private List<FlowApply> list_NotDealData = null;// 未处理数据
    private List<FlowApply> list_HasDealData = null;// 已处理数据
    private List<FlowApply> list_DraffsData = null;// 草稿箱数据
    private List<FlowApply> list_ALLInfoData = null;// 全部信息

    /**
     * Main adapters. Each main-list callback adds rows to getList_info() and then calls
     * notifyDataSetChanged, and item clicks read the tapped row from that same list.
     */
    private FlowApplyAdapter adapter_NotDeal = null;// 未处理的适配数据源
    private FlowApplyAdapter adapter_HasDeal = null;// 已处理的适配数据源
    private FlowApplyAdapter adapter_Draffs = null;// 草稿箱的适配数据源
    private FlowApplyAdapter adapter_ALLInfo = null;// 全部信息适配数据源


    /**
     * 一页显示数量
     */
    private static final int PAGE_SIZE = 10;
    private TextView curTxt;
    private int transparentColor;
    /**
     * 当前的标签
     */
    private MENU_TAG currentMenuTag = MENU_TAG.MENU_NOT_DEAL;

    /**
     * Names the active tab for refresh and search: onRefresh reloads the tab it names and
     * btn_Click_Search searches in it. Only menuChangeTabBg and its old-SDK twin assign it, in
     * step with mCurrentTabIndex in the tv_Click_* handlers.
     */
    private enum MENU_TAG {
        MENU_NOT_DEAL, MENU_HAS_DEAL, MENU_DRAFFS, MENU_ALL_INFO;
    }

    /**
     * Next-page counters for the main lists, starting at 1. A footer tap increments before
     * requesting, a failed reply decrements, and each init method resets to 1. Example: after page
     * 2 a tap asks for 3; if that fails the counter drops back to 2 and the next tap asks for 3
     * again.
     */
    private int mPageIndexNotDeal = 1;//  未处理 -加载更多
    private int mPageIndexHasDeal = 1; // 已处理-加载更多
    private int mPageIndexDraffs = 1; // 草稿箱-加载更多
    private int mPageIndexAllInfo = 1; // 全部信息-加载更多

    //----------------------------------------------------------------------------------------------
    private int mPageIndexNotDealSearch = 1;//  搜索-未处理 -加载更多
    /**
     * Search page counters, including the not-handled one declared just above.
     * searchFlowApplyByMenuTAG resets the tab's counter to 1, the search footers increment it, and
     * failed search load-more replies decrement it. Search item taps pass it as the page index of
     * the detail page.
     */
    private int mPageIndexHasDealSearch = 1; // 搜索-已处理-加载更多
    private int mPageIndexDraffsSearch = 1; // 搜索-草稿箱-加载更多
    private int mPageIndexAllInfoSearch = 1; // 搜索-全部信息-加载更多

    // 用于更新显示
    private View vPagerContent_NotDeal = null;// 未处理
    private View vPagerContent_HasDeal = null;// 已处理
    private View vPagerContent_Draffs = null;// 草稿箱
    private View vPagerContent_AllInfo = null;// 全部信息
    private DLViewPageAdapter vPageAdapter;
    /**
     * Pages in tab-index order 0 to 3; setCurrentItem in the tv_Click_* handlers and the switch in
     * onPageSelected rely on this order.
     */
    private List<View> pageList = new ArrayList<View>();
    private ViewPager vPager_Main;// 主界面

    private int offset = 0;
    private boolean hasOffset = false;

    /**
     * 底部加载更多
     */
    private DLCommonLoadMoreLayout v_LoadMore_NotDeal = null;// 底部加载更多-未处理
    /**
     * Main-list footers (the not-handled one is declared just above). Tapping one increments that
     * tab's page counter and calls its get*FlowApplyData; replies show the footer only when a full
     * page of PAGE_SIZE rows came back.
     */
    private DLCommonLoadMoreLayout v_LoadMore_HasDeal = null;// 底部加载更多-已处理
    private DLCommonLoadMoreLayout v_LoadMore_Draffs = null;// 底部加载更多-草稿
    private DLCommonLoadMoreLayout v_LoadMore_AllInfo = null;// 底部加载更多-全部信息

    /**
     * Search-result footers, created GONE in initLoadMoreViewsSearchResult and shown only after a
     * search page returns PAGE_SIZE rows.
     */
    private DLCommonLoadMoreLayout v_LoadMore_NotDeal_Search = null;// 底部加载更多-搜索结果-未处理
    private DLCommonLoadMoreLayout v_LoadMore_HasDeal_Search = null;// 底部加载更多-搜索结果-已处理
    private DLCommonLoadMoreLayout v_LoadMore_Draffs_Search = null;// 底部加载更多-搜索结果-草稿
    private DLCommonLoadMoreLayout v_LoadMore_AllInfo_Search = null;// 底部加载更多-搜索结果-全部信息


    /**
     * 流程类型
     */
    public static final String FLOW_APPLY_TYPE_RECEIVED = "FlowApplyReceived";// 接收
    public static final String FLOW_APPLY_TYPE_SEND = "FlowApplySend";// 发送

    /**
     * Only stored and returned by its two accessors; none of the requests in this fragment read
     * it.
     */
    private String mFlowApplyTypeKey = FLOW_APPLY_TYPE_RECEIVED;// 流程调用标记 默认接收-接收(FlowApplyReceived)和发送标记(FlowApplySend)

    public String getFlowApplyTypeKey() {
        return mFlowApplyTypeKey;
    }

    public void setFlowApplyTypeKey(String mFlowApplyTypeKey) {
        this.mFlowApplyTypeKey = mFlowApplyTypeKey;
    }

    /**
     * 数据加载进度条
     */
    private ProgressLinearLayout mProgressLinearLayout = null;

    /**
     * Set once a tab's first load has been started, so later clicks on that tab do not repeat it.
     * initListViewsData and onRefresh reload without touching these flags.
     */
    private boolean hasInit_NotDeal = false;
    private boolean hasInit_HasDeal = false;
    private boolean hasInit_Draffs = false;
    private boolean hasInit_AllInfo = false;

    /**
     * Inflates the layout and looks up the shared progress layout, which showCommonLoadingLayout
     * and dismissCommonLoadingLayout skip while it is null; initView then wires every child view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.flowapply_fragment_main, container, false);
        view.setBackgroundResource(R.drawable.common_background);

        mProgressLinearLayout = (ProgressLinearLayout) view.findViewById(R.id.common_profress_wait_flow_apply);

        initView(view);
        return view;
    }

    /**
     * Starts only the not-handled tab's first page behind the spinner. hasInit_NotDeal stops a
     * repeat call from reloading it, and the other three tabs load on their first tab click.
     */
    @Override
    public void initFragmentDatas() {
        super.initFragmentDatas();

        // 加载数据服务----------------------------------------------------------------------------------------------

        // 未处理数据
        if (!hasInit_NotDeal) {
            showCommonLoadingLayout();
            hasInit_NotDeal = true;
            initNotDealFlowApplyData(); // 初始化未处理数据
            // 已处理，草稿箱，全部信息根据switch切换，按需加载数据

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only WEB_BROWSER, the request code listViewOnItemClick opens detail pages with, is acted on;
     * other codes reach the empty default branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SysConstant.WEB_BROWSER:
                Log.e("退出", "系统泄漏浏览器");
                //webbrowser上传成功之后修改表单状态返回重新刷新信息
                resultOperationWithWebrowser(resultCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard for the shared search box when the fragment is hidden; the null
     * check covers a call before initView has run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && et_SearchInput != null) {
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    /**
     * Reloads all four tabs only when the result is RESULT_OK and the extras carry the refresh
     * flag as true; a missing flag reads as false and changes nothing.
     */
    private void resultOperationWithWebrowser(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getBoolean("webrowser_refresh_official_or_transaction_or_flow_apply", false)) {
                // 刷新未处理
                initListViewsData();
            }

        }

    }

    /**
     * 初始化
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void initView(View view) {

        // A bar supplied through setParentTopBar before onCreateView receives the title and search
        // button; otherwise the fragment's own bar is made visible and used. setTitle must also
        // come earlier, since mTitle is applied right below.
        if (vParentTopBar != null) {
            tv_title = (TextView) vParentTopBar.findViewById(R.id.flow_apply_tv_title);
            btn_Search = (Button) vParentTopBar.findViewById(R.id.flow_apply_btn_search);
        } else {
            view.findViewById(R.id.vTopBar).setVisibility(View.VISIBLE);
            tv_title = (TextView) view.findViewById(R.id.flow_apply_tv_title);
            btn_Search = (Button) view.findViewById(R.id.flow_apply_btn_search);
        }
        // 标题
        tv_title.setText(mTitle);

        // 获得屏幕宽 分为4等分做menu宽
        menuTabWidth = DLUIUtil.widthPixelsFromDevice(getActivity()) / 4;
        vPager_Main = (ViewPager) view.findViewById(R.id.flow_apply_vPager_Sc);
        // 顶部菜单灰色背景 默认在 未处理中间
        imgTransBg = (ImageView) view.findViewById(R.id.flow_apply_imgTransBg);

        // 菜单分类
        tv_notdeal = (TextView) view.findViewById(R.id.flow_apply_tv_notdeal);
        tv_hasdeal = (TextView) view.findViewById(R.id.flow_apply_tv_hasdeal);
        tv_draffs = (TextView) view.findViewById(R.id.flow_apply_tv_draffs);
        tv_allinfo = (TextView) view.findViewById(R.id.flow_apply_tv_allinfo);

        // 搜索点击按钮
        btn_SearchClick = (Button) view.findViewById(R.id.flow_apply_bt_search_click);
        // 搜索布局条
        ll_SearchMainView = (LinearLayout) view.findViewById(R.id.flow_apply_ll_search_mainview);
        // 搜索输入框
        et_SearchInput = (EditText) view.findViewById(R.id.flow_apply_et_search_keyword);
        // Must follow the assignment of et_SearchInput above, because setSearchKeywork writes
        // straight into it; the not-handled keyword matches the default tab.
        setSearchKeywork(string_SearchKeyword_NotDeal);

        // 设置EditText可以获取焦点
        et_SearchInput.setFocusable(true);
        et_SearchInput.setFocusableInTouchMode(true);


        /**
         * 菜单点击事件
         */
        tv_notdeal.setOnClickListener(this);
        tv_hasdeal.setOnClickListener(this);
        tv_draffs.setOnClickListener(this);
        tv_allinfo.setOnClickListener(this);
        btn_SearchClick.setOnClickListener(this);
        btn_Search.setOnClickListener(this);

        /**
         * viewpage滑动滚动事件
         */
        vPager_Main.setOnPageChangeListener(this);
        // Page 0 starts selected, matching the MENU_NOT_DEAL default of currentMenuTag and the
        // default mCurrentTabIndex of 0.
        curTxt = tv_notdeal;
        curTxt.setTextColor(getResources().getColor(R.color.black));

        transparentColor = getResources().getColor(android.R.color.transparent);
        // 默认里面第一个为选中
        Drawable selectedTabImg = getResources().getDrawable(R.drawable.base_tab_selected);

        // setBackground exists from API 16 (JELLY_BEAN); older releases only have
        // setBackgroundDrawable, which is deprecated and explains the @SuppressWarnings on this
        // method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {// 新版本才有
            tv_notdeal.setBackground(selectedTabImg);
        } else {
            tv_notdeal.setBackgroundDrawable(selectedTabImg);
        }

        disWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // Creates the footers, lists, panels and adapters that every statement below uses, so it
        // must run before them.
        setViewPageAdapterAndViews();
        // 总控
        lv_NotDeal.setOnRefreshListener(this);
        lv_HasDeal.setOnRefreshListener(this);
        lv_Draffs.setOnRefreshListener(this);
        lv_AllInfo.setOnRefreshListener(this);

        // Only pull-down refresh is enabled; further pages come from the footer button, not from
        // pulling up.
        lv_NotDeal.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_HasDeal.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_Draffs.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_AllInfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);


        // Each no-data layout becomes its list's empty view, shown in the list's place while its
        // adapter has no rows.
        lv_NotDeal.setEmptyView(ll_NoData_NotDaal);
        lv_HasDeal.setEmptyView(ll_NoData_HasDaal);
        lv_Draffs.setEmptyView(ll_NoData_Draffs);
        lv_AllInfo.setEmptyView(ll_NoData_AllInfo);

        // 因为一开始没有任何的数据源，所以要先隐藏 等到加载完之后再进行显示
        lv_NotDeal.setVisibility(View.INVISIBLE);
        lv_HasDeal.setVisibility(View.INVISIBLE);
        lv_Draffs.setVisibility(View.INVISIBLE);
        lv_AllInfo.setVisibility(View.INVISIBLE);


        // Main lists get their own item listeners, which shift positions past the refresh header;
        // the search lists use this fragment's onItemClick instead.
        initListViewClick();
    }

    /**
     * 显示公共的数据进度条
     */
    public void showCommonLoadingLayout() {
        // One spinner serves every tab and every search. The first reply that calls
        // dismissCommonLoadingLayout hides it, even while other requests are still pending.
        if (mProgressLinearLayout != null) {
            Log.e("显示进度条", "显示进度条");
            mProgressLinearLayout.showProgress();
        }
    }

    /**
     * 隐藏公共的数据进度条
     */
    public void dismissCommonLoadingLayout() {
        // Safe to call before onCreateView: with no progress layout yet it does nothing.
        if (mProgressLinearLayout != null) {
            mProgressLinearLayout.hideProgress();
        }
    }

    /**
     * 第一次加载数据
     */
    public void initListViewsData() {
        // 全部流程应用 初始化页码
        mPageIndexNotDeal = 1;
        // These counters are also reset inside each init method below. None of the four init calls
        // set the hasInit flags, so a tab reloaded here still runs its own first load when first
        // clicked.
        mPageIndexHasDeal = 1;
        mPageIndexDraffs = 1;
        mPageIndexAllInfo = 1;

        Log.e("初initview", "初始化list");
        // Four requests start at once under one spinner, so whichever reply arrives first hides
        // it.
        showCommonLoadingLayout();
        // 获取未处理数据
        initNotDealFlowApplyData();
        // 获取已处理数据
        initHasDealFlowApplyData();

        // 获取草稿箱数据
        initDraffsFlowApplyData();

        // 获取全部信息
        initAllInfoFlowApplyData();

    }

    /**
     * 获取未处理的流程申请数据
     */
    private void initNotDealFlowApplyData() {
        // A first-page load restarts paging, whether it comes from initFragmentDatas, a tab click,
        // pull-to-refresh or a full reload.
        mPageIndexNotDeal = 1;
        // mFlag picks which filter carries the flow id and sets the other to -1. Example: mFlag 1
        // and mFlowid 12 give flowidlike 12 and flowId -1; mFlag 0 gives flowId 12 and flowidlike
        // -1.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        // This request sends mHasSubFlow, the same as the other three tabs and its load-more pages.
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        // Page 1 of PAGE_SIZE (10) rows with type code 0, an empty keyword and flag false; the
        // handled, drafts and all-information tabs send code 1 with false, 2 with false and 1 with
        // true.
        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(1, PAGE_SIZE, 0, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            // Retrofit on Android delivers this callback on the main thread, so the views can be
            // changed here directly.
            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                // isSuccessful is true for HTTP 2xx statuses; any other status takes the else
                // branch, which keeps the rows already shown.
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    // 刷新已经完成 但是这里就算加载了数据 也是假的 要进行判断 有数据才显示listview
                    lv_NotDeal.onRefreshComplete();
                    try {
                        // Makes the list visible unless the current tab is in search mode, and
                        // hides the no-data layout before the rows are replaced.
                        checkEmptyDataForListView(adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal, v_LoadMore_NotDeal);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        // A short page marks the end. Example: 10 rows keep the footer visible for
                        // another page, 7 rows hide it. An exactly full last page leaves the
                        // footer showing until a later tap returns fewer rows.
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_NotDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
                        }

                        // A first page replaces the rows instead of appending, so a refresh or
                        // reload does not duplicate items already shown.
                        adapter_NotDeal.setList_info(new ArrayList<FlowApply>());
                        addFlowApplyListToFlowApplyInfoList(adapter_NotDeal.getList_info(), responeFlowApplyDataList);

                        adapter_NotDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        // Only JsonSyntaxException is caught by this block; other exceptions
                        // raised above are not handled here.
                        e.printStackTrace();
                    }


                    // The footer returns to LOAD_MORE_NORMAL after the reply, whether or not the
                    // rows were updated.
                    v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // On an error status the list is made visible so its empty view or earlier
                    // rows show, and the pull indicator is stopped.
                    dismissCommonLoadingLayout();
                    if (lv_NotDeal.getVisibility() != View.VISIBLE) {
                        lv_NotDeal.setVisibility(View.VISIBLE);
                    }
                    lv_NotDeal.onRefreshComplete();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }

            }

            // Network or conversion failures get the same clean-up as an error status and log the
            // throwable's message.
            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_NotDeal.getVisibility() != View.VISIBLE) {
                    lv_NotDeal.setVisibility(View.VISIBLE);
                }
                lv_NotDeal.onRefreshComplete();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 获取已处理数据
     */
    private void initHasDealFlowApplyData() {
        // Same first-page flow as the not-handled tab, with type code 1 and flag false, applied to
        // the handled tab's views.
        mPageIndexHasDeal = 1;
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;

        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(1, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_HasDeal.onRefreshComplete();
                    try {
                        // Same visibility step as the not-handled reply: list shown unless
                        // searching, no-data layout hidden.
                        checkEmptyDataForListView(adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal, v_LoadMore_HasDeal);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_HasDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
                        }

                        // Fresh list for the handled adapter, then page 1 is added in server
                        // order.
                        adapter_HasDeal.setList_info(new ArrayList<FlowApply>());
                        addFlowApplyListToFlowApplyInfoList(adapter_HasDeal.getList_info(), responeFlowApplyDataList);

                        adapter_HasDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Error status: show the list so its empty view or old rows appear, and stop
                    // the pull indicator.
                    dismissCommonLoadingLayout();
                    if (lv_HasDeal.getVisibility() != View.VISIBLE) {
                        lv_HasDeal.setVisibility(View.VISIBLE);
                    }
                    lv_HasDeal.onRefreshComplete();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_HasDeal.getVisibility() != View.VISIBLE) {
                    lv_HasDeal.setVisibility(View.VISIBLE);
                }
                lv_HasDeal.onRefreshComplete();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

            }
        });

    }

    /**
     * 获取草稿箱数据
     */
    private void initDraffsFlowApplyData() {
        // Drafts first page: type code 2 with flag false; resets mPageIndexDraffs so the footer
        // continues from page 2.
        mPageIndexDraffs = 1;
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(1, PAGE_SIZE, 2, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_Draffs.onRefreshComplete();
                    try {
                        // Same visibility step as the other tabs, applied to the drafts list and
                        // its no-data layout.
                        checkEmptyDataForListView(adapter_Draffs, lv_Draffs, ll_NoData_Draffs, v_LoadMore_Draffs);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_Draffs.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs.setVisibility(View.VISIBLE);
                        }

                        // Replaces the drafts rows with page 1 rather than appending.
                        adapter_Draffs.setList_info(new ArrayList<FlowApply>());
                        addFlowApplyListToFlowApplyInfoList(adapter_Draffs.getList_info(), responeFlowApplyDataList);

                        adapter_Draffs.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Error status: show the drafts list and stop its pull indicator, keeping
                    // earlier rows.
                    dismissCommonLoadingLayout();
                    if (lv_Draffs.getVisibility() != View.VISIBLE) {
                        lv_Draffs.setVisibility(View.VISIBLE);
                    }
                    lv_Draffs.onRefreshComplete();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_Draffs.getVisibility() != View.VISIBLE) {
                    lv_Draffs.setVisibility(View.VISIBLE);
                }
                lv_Draffs.onRefreshComplete();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });

    }

    /**
     * 获取全部信息的数据
     */
    private void initAllInfoFlowApplyData() {
        // All-information first page; resets mPageIndexAllInfo so its footer continues from page
        // 2.
        mPageIndexAllInfo = 1;
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        // Type code 1 as for the handled tab, but with the flag set to true, the only argument
        // that differs between the two requests.
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(1, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "true",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_AllInfo.onRefreshComplete();
                    try {
                        // Same visibility step as the other tabs, applied to the all-information
                        // list.
                        checkEmptyDataForListView(adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo, v_LoadMore_AllInfo);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_AllInfo.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
                        }

                        // Replaces the all-information rows with page 1.
                        adapter_ALLInfo.setList_info(new ArrayList<FlowApply>());
                        addFlowApplyListToFlowApplyInfoList(adapter_ALLInfo.getList_info(), responeFlowApplyDataList);

                        adapter_ALLInfo.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // This error branch resets the footer before logging; the visible outcome
                    // matches the other tabs.
                    dismissCommonLoadingLayout();
                    if (lv_AllInfo.getVisibility() != View.VISIBLE) {
                        lv_AllInfo.setVisibility(View.VISIBLE);
                    }
                    lv_AllInfo.onRefreshComplete();
                    v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_AllInfo.getVisibility() != View.VISIBLE) {
                    lv_AllInfo.setVisibility(View.VISIBLE);
                }
                lv_AllInfo.onRefreshComplete();
                v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    /**
     * 获取未处理的流程申请数据-加更多
     *
     * @param pageIndex
     */
    private void getNotDealFlowApplyData(int pageIndex) {

        // Loads page pageIndex for the not-handled list; the footer handler has already advanced
        // mPageIndexNotDeal to that value.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        // Same filters and type code 0 as the first page, but with the caller's page number and no
        // keyword.
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 0, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    // No onRefreshComplete here, since a footer load does not start the pull
                    // indicator.
                    dismissCommonLoadingLayout();
                    try {
                        checkEmptyDataForListView(adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal, v_LoadMore_NotDeal);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_NotDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
                        }

                        // Appends to the existing rows. Example: 10 rows shown, page 2 returns 4,
                        // so the list grows to 14 and the footer hides.
                        addFlowApplyListToFlowApplyInfoList(adapter_NotDeal.getList_info(), responeFlowApplyDataList);

                        adapter_NotDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Rolls the counter back so the next footer tap asks for the same page again.
                    mPageIndexNotDeal--;
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                }

            }

            // A failure rolls the counter back just as an error status does.
            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexNotDeal--;
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_NotDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });

    }

    /**
     * 获取已处理数据-加载更多
     *
     * @param pageIndex
     */
    private void getHasDealFlowApplyData(int pageIndex) {

        // Next page for the handled tab; mPageIndexHasDeal was already advanced by the footer tap.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        // Type code 1 with flag false and the caller's page number.
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        checkEmptyDataForListView(adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal, v_LoadMore_HasDeal);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_HasDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
                        }
                        // Appends to the handled rows, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_HasDeal.getList_info(), responeFlowApplyDataList);

                        adapter_HasDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Undoes the footer's increment so the same page is requested on the next tap.
                    mPageIndexHasDeal--;
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexHasDeal--;
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_HasDeal.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });

    }

    /**
     * 获取草稿箱数据-加载更多
     *
     * @param pageIndex
     */
    private void getDraffsFlowApplyData(int pageIndex) {

        // Next page for the drafts tab; mPageIndexDraffs was already advanced by the footer tap.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        // Type code 2 with flag false and the caller's page number.
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 2, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        checkEmptyDataForListView(adapter_Draffs, lv_Draffs, ll_NoData_Draffs, v_LoadMore_Draffs);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_Draffs.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs.setVisibility(View.VISIBLE);
                        }


                        // Appends to the drafts rows, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_Draffs.getList_info(), responeFlowApplyDataList);

                        adapter_Draffs.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Undoes the footer's increment so the same page is requested on the next tap.
                    mPageIndexDraffs--;
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                    v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexDraffs--;
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
                v_LoadMore_Draffs.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });

    }

    /**
     * 获取全部信息数据-加载更多
     *
     * @param pageIndex
     */
    private void getAllInfoFlowApplyData(int pageIndex) {

        // Next page for the all-information tab; mPageIndexAllInfo was already advanced by the
        // footer tap.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        String searchKeyword = "";

        Call<FlowApplyHttpResult> mCall;
        // Type code 1 with flag true and the caller's page number, matching the all-information
        // first page.
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "true",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        checkEmptyDataForListView(adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo, v_LoadMore_AllInfo);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();
                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_AllInfo.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
                        }
                        // Appends to the all-information rows, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_ALLInfo.getList_info(), responeFlowApplyDataList);

                        adapter_ALLInfo.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Undoes the footer's increment so the same page is requested on the next tap.
                    mPageIndexAllInfo--;
                    dismissCommonLoadingLayout();
                    v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexAllInfo--;
                dismissCommonLoadingLayout();
                v_LoadMore_AllInfo.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    /**
     * 添加列表数据函数
     *
     * @param flowApplyInfos       存储数据集合
     * @param fromFlowApplyInfoSrc 来源数据集合
     */
    private void addFlowApplyListToFlowApplyInfoList(List<FlowApply> flowApplyInfos, List<FlowApply> fromFlowApplyInfoSrc) {
        // Appends every source item in order onto the target list. An empty source adds nothing, a
        // null source throws NullPointerException, and the target is never cleared here, so
        // callers that want replacement clear or swap the list first.
        int length = fromFlowApplyInfoSrc.size();
        for (int i = 0; i < length; i++) {
            flowApplyInfos.add(fromFlowApplyInfoSrc.get(i));
        }
    }

    /**
     * 初始化adapter view 适配器 源 ViewpageAdapter
     */
    private void setViewPageAdapterAndViews() {
        // The footers must exist before the addFooterView calls below.
        initLoadMoreVIews();
        // 未处理初始化-----------------------------------------------------------------------
        vPagerContent_NotDeal = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.flowapply_listview_notdeal);
        lv_NotDeal = (DLPullToRefreshListView) vPagerContent_NotDeal.findViewById(R.id.lv_notDeal);
        // The footer goes onto the inner ListView before setAdapter; Android releases before API
        // 19 accept footers only before an adapter is set.
        lv_NotDeal.getRefreshableView().addFooterView(v_LoadMore_NotDeal);
        // 0 搜索-----------------------------------------------------------------------
        ll_SearchResultMain_NotDeal = (LinearLayout) vPagerContent_NotDeal.findViewById(R.id.ll_search_result_notdeal);
        lv_SearchResult_NotDeal = (ListView) vPagerContent_NotDeal.findViewById(R.id.lv_search_result_notdeal);
        // Same order rule for the search list: its footer is added before its adapter is set
        // below.
        lv_SearchResult_NotDeal.addFooterView(v_LoadMore_NotDeal_Search);

        // 搜索返回事件
        btn_SearchResultBack_NotDeal = (Button) vPagerContent_NotDeal.findViewById(R.id.btn_search_result_back_notdeal);
        // 相对于总体受控的无数据界面
        ll_NoData_NotDaal = (LinearLayout) vPagerContent_NotDeal.findViewById(R.id.ll_notdata_notdeal);

        // The back button is handled in onClick, which swaps this panel for the main list and
        // clears the tab's search flag.
        btn_SearchResultBack_NotDeal.setOnClickListener(this);

        // The field and the search adapter share this list, which the first-page search reply
        // clears and refills.
        list_NotDealData_SearchResult = new ArrayList<FlowApply>();
        adapter_NotDeal_SearchResult = new FlowApplyAdapter(list_NotDealData_SearchResult, getActivity());
        lv_SearchResult_NotDeal.setAdapter(adapter_NotDeal_SearchResult);
        // 0 搜索-----------------------------------------------------------------------

        // 已处理初始化-----------------------------------------------------------------------
        vPagerContent_HasDeal = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.flowapply_listview_hasdeal);
        lv_HasDeal = (DLPullToRefreshListView) vPagerContent_HasDeal.findViewById(R.id.lv_hasDeal);
        lv_HasDeal.getRefreshableView().addFooterView(v_LoadMore_HasDeal);

        // 1 搜索-----------------------------------------------------------------------

        ll_SearchResultMain_HasDeal = (LinearLayout) vPagerContent_HasDeal.findViewById(R.id.ll_search_result_hasdeal);
        lv_SearchResult_HasDeal = (ListView) vPagerContent_HasDeal.findViewById(R.id.lv_search_result_hasdeal);
        lv_SearchResult_HasDeal.addFooterView(v_LoadMore_HasDeal_Search);

        // 搜索返回事件
        btn_SearchResultBack_HasDeal = (Button) vPagerContent_HasDeal.findViewById(R.id.btn_search_result_back_hasdeal);
        // 相对于总体受控的无数据界面
        ll_NoData_HasDaal = (LinearLayout) vPagerContent_HasDeal.findViewById(R.id.ll_notdata_hasdeal);

        btn_SearchResultBack_HasDeal.setOnClickListener(this);

        list_HasDealData_SearchResult = new ArrayList<FlowApply>();
        adapter_HasDeal_SearchResult = new FlowApplyAdapter(list_HasDealData_SearchResult, getActivity());
        lv_SearchResult_HasDeal.setAdapter(adapter_HasDeal_SearchResult);
        // 已处理 搜索-----------------------------------------------------------------------

        // 草稿箱初始化-----------------------------------------------------------------------
        vPagerContent_Draffs = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.flowapply_listview_draffs);
        lv_Draffs = (DLPullToRefreshListView) vPagerContent_Draffs.findViewById(R.id.lv_draffs);
        lv_Draffs.getRefreshableView().addFooterView(v_LoadMore_Draffs);

        // 2 搜索-----------------------------------------------------------------------
        ll_SearchResultMain_Draffs = (LinearLayout) vPagerContent_Draffs.findViewById(R.id.ll_search_result_draffs);
        lv_SearchResult_Draffs = (ListView) vPagerContent_Draffs.findViewById(R.id.lv_search_result_draffs);
        lv_SearchResult_Draffs.addFooterView(v_LoadMore_Draffs_Search);

        // 搜索返回事件
        btn_SearchResultBack_Draffs = (Button) vPagerContent_Draffs.findViewById(R.id.btn_search_result_back_draffs);
        // 相对于总体受控的无数据界面
        ll_NoData_Draffs = (LinearLayout) vPagerContent_Draffs.findViewById(R.id.ll_notdata_draffs);

        btn_SearchResultBack_Draffs.setOnClickListener(this);

        list_DraffsData_SearchResult = new ArrayList<FlowApply>();
        adapter_Draffs_SearchResult = new FlowApplyAdapter(list_DraffsData_SearchResult, getActivity());
        lv_SearchResult_Draffs.setAdapter(adapter_Draffs_SearchResult);
        // 草稿箱 搜索-----------------------------------------------------------------------

        // 全部信息初始化-----------------------------------------------------------------------
        vPagerContent_AllInfo = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.flowapply_listview_allinfo);
        lv_AllInfo = (DLPullToRefreshListView) vPagerContent_AllInfo.findViewById(R.id.lv_allinfo);
        lv_AllInfo.getRefreshableView().addFooterView(v_LoadMore_AllInfo);

        // 3 搜索-----------------------------------------------------------------------
        ll_SearchResultMain_AllInfo = (LinearLayout) vPagerContent_AllInfo.findViewById(R.id.ll_search_result_allinfo);
        lv_SearchResult_AllInfo = (ListView) vPagerContent_AllInfo.findViewById(R.id.lv_search_result_allinfo);
        lv_SearchResult_AllInfo.addFooterView(v_LoadMore_AllInfo_Search);

        // 搜索返回事件
        btn_SearchResultBack_AllInfo = (Button) vPagerContent_AllInfo.findViewById(R.id.btn_search_result_back_allinfo);
        // 相对于总体受控的无数据界面
        ll_NoData_AllInfo = (LinearLayout) vPagerContent_AllInfo.findViewById(R.id.ll_notdata_allinfo);

        btn_SearchResultBack_AllInfo.setOnClickListener(this);

        list_AllInfoData_SearchResult = new ArrayList<FlowApply>();
        adapter_AllInfo_SearchResult = new FlowApplyAdapter(list_AllInfoData_SearchResult, getActivity());
        lv_SearchResult_AllInfo.setAdapter(adapter_AllInfo_SearchResult);
        // 全部信息 搜索-----------------------------------------------------------------------


        // 未处理
        list_NotDealData = new ArrayList<FlowApply>();
        // 已处理
        list_HasDealData = new ArrayList<FlowApply>();
        // 草稿箱
        list_DraffsData = new ArrayList<FlowApply>();
        // 全部信息
        list_ALLInfoData = new ArrayList<FlowApply>();

        // 未处理
        adapter_NotDeal = new FlowApplyAdapter(list_NotDealData, getActivity());
        // 已处理
        adapter_HasDeal = new FlowApplyAdapter(list_HasDealData, getActivity());
        // 草稿箱
        adapter_Draffs = new FlowApplyAdapter(list_DraffsData, getActivity());
        // 全部信息
        adapter_ALLInfo = new FlowApplyAdapter(list_ALLInfoData, getActivity());


        // Adapters are set after the footers were added above, as the older ListView rule
        // requires.
        lv_NotDeal.setAdapter(adapter_NotDeal);
        lv_HasDeal.setAdapter(adapter_HasDeal);
        lv_Draffs.setAdapter(adapter_Draffs);
        lv_AllInfo.setAdapter(adapter_ALLInfo);

        // 列表选择数据
        lv_SearchResult_NotDeal.setOnItemClickListener(this);
        lv_SearchResult_HasDeal.setOnItemClickListener(this);
        lv_SearchResult_Draffs.setOnItemClickListener(this);
        lv_SearchResult_AllInfo.setOnItemClickListener(this);

        // 样式对齐
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_NotDeal);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_HasDeal);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_Draffs);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_AllInfo);

        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_NotDeal);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_HasDeal);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_Draffs);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_AllInfo);

        tv_SeachNoData_NotDeal = vPagerContent_NotDeal.findViewById(R.id.tv_search_nodata_notdeal);
        tv_SeachNoData_HasDeal = vPagerContent_HasDeal.findViewById(R.id.tv_search_nodata_hasdeal);
        tv_SeachNoData_Draffs = vPagerContent_Draffs.findViewById(R.id.tv_search_nodata_draffs);
        tv_SeachNoData_AllInfo = vPagerContent_AllInfo.findViewById(R.id.tv_search_nodata_allinfo);


        // 加入到页上面
        pageList.add(vPagerContent_NotDeal);
        pageList.add(vPagerContent_HasDeal);
        pageList.add(vPagerContent_Draffs);
        pageList.add(vPagerContent_AllInfo);

        // One adapter over the fixed four pages.
        vPageAdapter = new DLViewPageAdapter(pageList);
        vPager_Main.setAdapter(vPageAdapter);
    }

    /**
     * 关闭系统截屏缓存出现的蓝色背景颜色 防止滚动时出现-为每一个List都添加该属性
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void customListViewScrollCacheColor() {
        // Applies OVER_SCROLL_NEVER to all eight lists when DLSystemInfoUtil.getSDKVersionBuild()
        // reports above 9; it needs the lists, so it works only after onCreateView.
        if (DLSystemInfoUtil.getSDKVersionBuild() > 9) {
            lv_NotDeal.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_HasDeal.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_Draffs.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_AllInfo.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

            lv_SearchResult_NotDeal.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_SearchResult_HasDeal.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_SearchResult_Draffs.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            lv_SearchResult_AllInfo.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 顶部背景滚动效果实现
     *
     * @param curTxt
     */
    private void imgTrans(TextView curTxt) {

        // 计算背景从当前标题中心移动到目标标题中心的位置
        int fromX = this.curTxt.getLeft() + this.curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        int toX = curTxt.getLeft() + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;

        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        imgTransBg.startAnimation(animation);

        // 标题超出屏幕左或右时自动滚动使其可见
        int[] location = new int[2];
        curTxt.getLocationOnScreen(location);

        if (location[0] < 0) {
            horiScroll.smoothScrollTo(curTxt.getLeft(), 0);
        } else if (location[0] + curTxt.getWidth() > disWidth) {
            horiScroll.smoothScrollBy((location[0] + curTxt.getWidth() - disWidth), 0);
        } else {
            horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
        }

        this.curTxt.setTextColor(getResources().getColor(R.color.common_item_state_color));
        curTxt.setTextColor(getResources().getColor(R.color.white));
        this.curTxt = curTxt;

    }

    /**
     * 顶部背景滚动效果实现
     *
     * @param curTxt
     */
    private void imgTransMod(TextView curTxt) {

        // 计算背景从当前标题中心移动到目标标题中心的位置
        int fromX = this.curTxt.getLeft() + this.curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        int toX = curTxt.getLeft() + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;

        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        imgTransBg.startAnimation(animation);

        // 处理移动时的视差：xy
        int[] location = new int[2];
        curTxt.getLocationOnScreen(location);

        if (location[0] - offset < 0) {
            // 已经超出屏幕区域
            DLLog.i(TAG_FlowApplyRecievedFragment, "超出左屏幕");
            horiScroll.smoothScrollTo(curTxt.getLeft(), 0);
        } else if (location[0] + curTxt.getWidth() > disWidth) {
            DLLog.i(TAG_FlowApplyRecievedFragment, "超出右屏幕");
            DLLog.i(TAG_FlowApplyRecievedFragment, "移动像素点:" + (location[0] + offset + curTxt.getWidth() - disWidth));
            horiScroll.smoothScrollBy((location[0] + offset + curTxt.getWidth() - disWidth), 0);
        } else {
            horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
        }

        this.curTxt.setTextColor(getResources().getColor(R.color.common_item_state_color));
        curTxt.setTextColor(getResources().getColor(R.color.white));
        this.curTxt = curTxt;

    }


    /**
     * 前景显示效果实现-新版
     *
     * @param view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void menuChangeTabBg(View view) {

        // Each branch gives the tapped tab the selected drawable and black text, sets the other
        // three to normal, and records the tab in currentMenuTag; a view with any other id changes
        // nothing.
        Drawable tvDrawable_Normal = getResources().getDrawable(R.drawable.base_tab_normal);
        Drawable tvDrawable_Select = getResources().getDrawable(R.drawable.base_tab_selected);
        // 颜色
        int tvTextColor_Selected = getResources().getColor(R.color.black);
        int tvTextColor_Normal = getResources().getColor(R.color.common_item_time_color);

        if (view.getId() == R.id.flow_apply_tv_notdeal) {

            tv_notdeal.setBackground(tvDrawable_Select);
            tv_hasdeal.setBackground(tvDrawable_Normal);
            tv_draffs.setBackground(tvDrawable_Normal);
            tv_allinfo.setBackground(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Selected);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            // 当前还是未处理
            currentMenuTag = MENU_TAG.MENU_NOT_DEAL;

        } else if (view.getId() == R.id.flow_apply_tv_hasdeal) {
            tv_notdeal.setBackground(tvDrawable_Normal);
            tv_hasdeal.setBackground(tvDrawable_Select);
            tv_draffs.setBackground(tvDrawable_Normal);
            tv_allinfo.setBackground(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Selected);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            currentMenuTag = MENU_TAG.MENU_HAS_DEAL;

        } else if (view.getId() == R.id.flow_apply_tv_draffs) {
            tv_notdeal.setBackground(tvDrawable_Normal);
            tv_hasdeal.setBackground(tvDrawable_Normal);
            tv_draffs.setBackground(tvDrawable_Select);
            tv_allinfo.setBackground(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Selected);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            currentMenuTag = MENU_TAG.MENU_DRAFFS;

        } else if (view.getId() == R.id.flow_apply_tv_allinfo) {
            tv_notdeal.setBackground(tvDrawable_Normal);
            tv_hasdeal.setBackground(tvDrawable_Normal);
            tv_draffs.setBackground(tvDrawable_Normal);
            tv_allinfo.setBackground(tvDrawable_Select);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Selected);

            currentMenuTag = MENU_TAG.MENU_ALL_INFO;
        }
    }

    /**
     * 前景显示效果实现-老版本支持
     *
     * @param view
     */
    public void menuChangeTabBgForOldSDK(View view) {
        // Same as menuChangeTabBg but through setBackgroundDrawable, for releases before API 16.
        Drawable tvDrawable_Normal = getResources().getDrawable(R.drawable.base_tab_normal);
        Drawable tvDrawable_Select = getResources().getDrawable(R.drawable.base_tab_selected);
        // 颜色
        int tvTextColor_Selected = getResources().getColor(R.color.black);
        int tvTextColor_Normal = getResources().getColor(R.color.common_item_time_color);

        if (view.getId() == R.id.flow_apply_tv_notdeal) {

            tv_notdeal.setBackgroundDrawable(tvDrawable_Select);
            tv_hasdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_draffs.setBackgroundDrawable(tvDrawable_Normal);
            tv_allinfo.setBackgroundDrawable(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Selected);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            // 当前还是未处理
            currentMenuTag = MENU_TAG.MENU_NOT_DEAL;

        } else if (view.getId() == R.id.flow_apply_tv_hasdeal) {
            tv_notdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_hasdeal.setBackgroundDrawable(tvDrawable_Select);
            tv_draffs.setBackgroundDrawable(tvDrawable_Normal);
            tv_allinfo.setBackgroundDrawable(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Selected);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            currentMenuTag = MENU_TAG.MENU_HAS_DEAL;

        } else if (view.getId() == R.id.flow_apply_tv_draffs) {
            tv_notdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_hasdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_draffs.setBackgroundDrawable(tvDrawable_Select);
            tv_allinfo.setBackgroundDrawable(tvDrawable_Normal);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Selected);
            tv_allinfo.setTextColor(tvTextColor_Normal);

            currentMenuTag = MENU_TAG.MENU_DRAFFS;

        } else if (view.getId() == R.id.flow_apply_tv_allinfo) {
            tv_notdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_hasdeal.setBackgroundDrawable(tvDrawable_Normal);
            tv_draffs.setBackgroundDrawable(tvDrawable_Normal);
            tv_allinfo.setBackgroundDrawable(tvDrawable_Select);

            tv_notdeal.setTextColor(tvTextColor_Normal);
            tv_hasdeal.setTextColor(tvTextColor_Normal);
            tv_draffs.setTextColor(tvTextColor_Normal);
            tv_allinfo.setTextColor(tvTextColor_Selected);

            currentMenuTag = MENU_TAG.MENU_ALL_INFO;
        }
    }

    /**
     * 处理为菜单实现
     *
     * @param view
     */
    public void operationForMenuTabBG(View view) {
        // Picks the variant by SDK level; both update currentMenuTag as well as the tab look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // 新版本
            menuChangeTabBg(view);
        } else {
            menuChangeTabBgForOldSDK(view);
        }
    }

    /**
     * 通过 指定标签搜索
     *
     * @param tag
     * @param keyword
     */
    private void searchFlowApplyByMenuTAG(MENU_TAG tag, String keyword) {
        // Stores the keyword for the tab, restarts its search paging at 1 and requests the first
        // result page; exceptions thrown while the request is set up are printed rather than
        // passed on.
        try {

            switch (tag) {
                case MENU_NOT_DEAL:// 未处理
                    string_SearchKeyword_NotDeal = keyword;

                    mPageIndexNotDealSearch = 1;
                    getNotDealSearchResultByKeyword(1, keyword);
                    break;

                case MENU_HAS_DEAL:// 已处理
                    string_SearchKeyword_HasDeal = keyword;

                    mPageIndexHasDealSearch = 1;
                    getHasDealSearchResultByKeyword(1, keyword);
                    break;

                case MENU_DRAFFS:// 草稿箱
                    string_SearchKeyword_Draffs = keyword;

                    mPageIndexDraffsSearch = 1;
                    getDraffsSearchResultByKeyword(1, keyword);
                    break;

                case MENU_ALL_INFO:// 全部信息
                    string_SearchKeyword_AllInfo = keyword;

                    mPageIndexAllInfoSearch = 1;
                    getAllInfoSearchResultByKeyword(1, keyword);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取未处理的流程搜索数据
     *
     * @param pageIndex
     * @param searchKeyword
     */
    private void getNotDealSearchResultByKeyword(int pageIndex, String searchKeyword) {

        // Searches the not-handled tab with the same filters and type code 0 as its main list,
        // plus the keyword.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 0, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    // The spinner is dismissed before the search-mode check, so a reply that is
                    // dropped still clears it.
                    dismissCommonLoadingLayout();

                    // Drops the result when the current tab is not in search mode, such as after
                    // the back button was pressed. The flag is read for mCurrentTabIndex at reply
                    // time, not for the tab that issued the search.
                    if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                        return;
                    }

                    lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
                    tv_SeachNoData_NotDeal.setVisibility(View.GONE);

                    List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                    // Footer rule matches the main lists: fewer than PAGE_SIZE results hide the
                    // search footer, a full page shows it.
                    int length = responeFlowApplyDataList.size();

                    //判断是否有更多数据
                    if (length < PAGE_SIZE) {
                        v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
                    } else {
                        v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
                    }

                    // Clears then refills the shared list, so a new search replaces all earlier
                    // results for this tab.
                    list_NotDealData_SearchResult.clear();
                    addFlowApplyListToFlowApplyInfoList(list_NotDealData_SearchResult, responeFlowApplyDataList);

                    // Points the adapter back at the field's list before notifying, in case
                    // load-more or other code swapped it.
                    adapter_NotDeal_SearchResult.list_info = list_NotDealData_SearchResult;
                    adapter_NotDeal_SearchResult.notifyDataSetChanged();

                    // First result page for this tab: hides lv_NotDeal and shows the search panel
                    // with its list; later searches only refresh the rows.
                    if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
                        changeViewVisibility(lv_NotDeal);
                        changeViewVisibility(ll_SearchResultMain_NotDeal);

                        lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
                        tv_SeachNoData_NotDeal.setVisibility(View.GONE);
                    }

                } else {
                    // On an error status the panel keeps whatever it showed before.
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    /**
     * 获取已处理的流程搜索数据
     *
     * @param pageIndex
     * @param searchKeyword
     */
    private void getHasDealSearchResultByKeyword(int pageIndex, String searchKeyword) {
        // Handled-tab search: type code 1, flag false, same flow as the not-handled search.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {

                        // Same reply-time search-mode check as the not-handled search.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }

                        lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
                        tv_SeachNoData_HasDeal.setVisibility(View.GONE);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();


                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
                        }

                        // Replaces the handled search results with page 1.
                        list_HasDealData_SearchResult.clear();
                        addFlowApplyListToFlowApplyInfoList(list_HasDealData_SearchResult, responeFlowApplyDataList);

                        adapter_HasDeal_SearchResult.list_info = list_HasDealData_SearchResult;
                        adapter_HasDeal_SearchResult.notifyDataSetChanged();

                        // Swaps the handled list for its search panel the first time results
                        // arrive.
                        if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_HasDeal);
                            changeViewVisibility(ll_SearchResultMain_HasDeal);

                            lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
                            tv_SeachNoData_HasDeal.setVisibility(View.GONE);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    /**
     * 获取草稿箱的搜索数据
     *
     * @param pageIndex
     * @param searchKeyword
     */
    private void getDraffsSearchResultByKeyword(int pageIndex, String searchKeyword) {
        // Drafts search: type code 2, flag false.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 2, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {

                        // Same reply-time search-mode check as the other searches.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }

                        lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
                        tv_SeachNoData_Draffs.setVisibility(View.GONE);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_Draffs_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
                        }

                        // Replaces the drafts search results with page 1.
                        list_DraffsData_SearchResult.clear();
                        addFlowApplyListToFlowApplyInfoList(list_DraffsData_SearchResult, responeFlowApplyDataList);

                        adapter_Draffs_SearchResult.list_info = list_DraffsData_SearchResult;
                        adapter_Draffs_SearchResult.notifyDataSetChanged();

                        if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_Draffs);
                            changeViewVisibility(ll_SearchResultMain_Draffs);

                            lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
                            tv_SeachNoData_Draffs.setVisibility(View.GONE);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 获取全部信息的搜索数据
     *
     * @param pageIndex
     * @param searchKeyword
     */
    private void getAllInfoSearchResultByKeyword(int pageIndex, String searchKeyword) {
        // All-information search: type code 1 with flag true.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "true",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {

                        // Same reply-time search-mode check as the other searches.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }

                        lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
                        tv_SeachNoData_AllInfo.setVisibility(View.GONE);

                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
                        }

                        // Replaces the all-information search results with page 1.
                        list_AllInfoData_SearchResult.clear();
                        addFlowApplyListToFlowApplyInfoList(list_AllInfoData_SearchResult, responeFlowApplyDataList);

                        adapter_AllInfo_SearchResult.list_info = list_AllInfoData_SearchResult;
                        adapter_AllInfo_SearchResult.notifyDataSetChanged();

                        if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_AllInfo);
                            changeViewVisibility(ll_SearchResultMain_AllInfo);

                            lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
                            tv_SeachNoData_AllInfo.setVisibility(View.GONE);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });
    }

    // 外部的搜索内容
    public void setSearchKeywork(String searchKeyword) {
        // Null leaves the box unchanged and an empty string clears it. It writes into
        // et_SearchInput, so it works only after initView.
        if (searchKeyword != null) {
            et_SearchInput.setText(searchKeyword);
        }

    }

    // 响应事件------------------------------------------------

    @Override
    public void onClick(View v) {
        // The sliding tab background is hidden before any click is handled, whatever the view.
        imgTransBg.setVisibility(View.GONE);// 首先操作
        if (v.getId() == R.id.flow_apply_tv_notdeal) {
            tv_Click_NotDeal(v);
        } else if (v.getId() == R.id.flow_apply_tv_hasdeal) {
            tv_Click_HasDeal(v);
        } else if (v.getId() == R.id.flow_apply_tv_draffs) {
            tv_Click_Draffs(v);
        } else if (v.getId() == R.id.flow_apply_tv_allinfo) {
            tv_Click_AllInfo(v);
        } else if (v.getId() == R.id.flow_apply_btn_search) {
            btnSearch();

        } else if (v.getId() == R.id.flow_apply_bt_search_click) {
            btn_Click_Search();

        } else if (v.getId() == R.id.btn_search_result_back_notdeal) {
            // Back from search: hide the panel, show the list again and clear the tab's search
            // flag; operationForShowSearchViewByIndex below then hides the search bar.
            changeViewVisibility(ll_SearchResultMain_NotDeal);
            changeViewVisibility(lv_NotDeal);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_NOTDEAL, false);

        } else if (v.getId() == R.id.btn_search_result_back_hasdeal) {
            changeViewVisibility(ll_SearchResultMain_HasDeal);
            changeViewVisibility(lv_HasDeal);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_HASDEAL, false);

        } else if (v.getId() == R.id.btn_search_result_back_draffs) {
            changeViewVisibility(ll_SearchResultMain_Draffs);
            changeViewVisibility(lv_Draffs);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_DRAFFS, false);

        } else if (v.getId() == R.id.btn_search_result_back_allinfo) {
            changeViewVisibility(ll_SearchResultMain_AllInfo);
            changeViewVisibility(lv_AllInfo);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_ALLINFO, false);

        }
        // Runs after the branches so it sees the updated mCurrentTabIndex and search flag, making
        // bar, panel and search icon match the active tab. Example: tapping the drafts tab while
        // drafts is in search mode reopens its bar and panel.
        operationForShowSearchViewByIndex(mCurrentTabIndex);

    }

    /**
     * 通过TabIndex获取搜索状态
     *
     * @param index
     * @return
     */
    private boolean getSearchStatusByTabIndex(int index) {
        // Index 0 to 3 maps to the four flags; any other index reports false.
        return index == TAB_INDEX_NOTDEAL ? mIsSearchingNotDeal : index == TAB_INDEX_HASDEAL ? mIsSearchingHasDeal : index == TAB_INDEX_DRAFFS
                ? mIsSearchingDraffs : index == TAB_INDEX_ALLINFO ? mIsSearchingAllInfo : false;
    }

    private void operationForShowSearchViewByIndex(int index) {
        // Reads the flag once and applies it to the shared bar and this tab's panel and list;
        // unknown indices do nothing.
        boolean status = getSearchStatusByTabIndex(index);
        switch (index) {
            case TAB_INDEX_NOTDEAL:// 0
                operationForShowSearchMainViewAndResult(status, ll_SearchMainView, ll_SearchResultMain_NotDeal, lv_NotDeal);
                break;

            case TAB_INDEX_HASDEAL:// 1
                operationForShowSearchMainViewAndResult(status, ll_SearchMainView, ll_SearchResultMain_HasDeal, lv_HasDeal);
                break;

            case TAB_INDEX_DRAFFS:// 2
                operationForShowSearchMainViewAndResult(status, ll_SearchMainView, ll_SearchResultMain_Draffs, lv_Draffs);
                break;

            case TAB_INDEX_ALLINFO:// 3
                operationForShowSearchMainViewAndResult(status, ll_SearchMainView, ll_SearchResultMain_AllInfo, lv_AllInfo);
                break;

            default:
                break;
        }
    }

    /**
     * 搜索当前界面的结果
     *
     * @param isSearch
     * @param layout_mainView
     * @param layout_resultView
     * @param lv
     */
    private void operationForShowSearchMainViewAndResult(boolean isSearch, View layout_mainView, View layout_resultView, View lv) {
        // While searching: selected search icon, bar shown, and the results panel replaces the
        // list if not already showing. Otherwise the reverse, each step skipped when the view is
        // already in the wanted state.
        if (isSearch) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {// 新版本才有
                btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search_selected));
            } else {
                btn_Search.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_search_selected));
            }

            // changeViewVisibility toggles, so it is guarded to only ever show the bar here.
            if (layout_mainView.getVisibility() != View.VISIBLE) {
                changeViewVisibility(layout_mainView);
            }
            if (layout_resultView.getVisibility() != View.VISIBLE) {
                lv.setVisibility(View.GONE);
                layout_resultView.setVisibility(View.VISIBLE);
            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {// 新版本才有
                btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search));
            } else {
                btn_Search.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_search));
            }
            if (layout_mainView.getVisibility() == View.VISIBLE) {
                changeViewVisibility(layout_mainView);
            }
            if (layout_resultView.getVisibility() == View.VISIBLE) {
                lv.setVisibility(View.VISIBLE);
                layout_resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过索引标示当前页面状态 设置/取消 改变页面
     *
     * @param index
     * @param status
     */
    private void operationForSetSearchStatusByTabIndex(int index, boolean status) {

        // Sets the search flag for index 0 to 3; other indices are ignored.
        switch (index) {
            case TAB_INDEX_NOTDEAL:// 0
                mIsSearchingNotDeal = status;
                break;

            case TAB_INDEX_HASDEAL:// 1
                mIsSearchingHasDeal = status;
                break;

            case TAB_INDEX_DRAFFS:// 2
                mIsSearchingDraffs = status;
                break;

            case TAB_INDEX_ALLINFO:// 3
                mIsSearchingAllInfo = status;
                break;

            default:
                break;
        }
    }

    /**
     * 索引标示常量-click
     */
    private final int TAB_INDEX_NOTDEAL = 0;// 0
    /**
     * These values equal the page positions in pageList, so they double as ViewPager positions in
     * setCurrentItem and onPageSelected.
     */
    private final int TAB_INDEX_HASDEAL = 1;// 1
    private final int TAB_INDEX_DRAFFS = 2;// 2
    private final int TAB_INDEX_ALLINFO = 3;// 3
    /**
     * 当前的索引值 默认是0
     */
    private int mCurrentTabIndex = 0; // 默认是0
    /**
     * 标记是否显示搜索
     */
    private boolean mIsSearchingNotDeal = false;
    /**
     * Per-tab search mode, set by btnSearch and cleared by the search back buttons; first-page
     * search replies are dropped unless the current tab's flag is true.
     */
    private boolean mIsSearchingHasDeal = false;
    private boolean mIsSearchingDraffs = false;
    private boolean mIsSearchingAllInfo = false;

    // 前景未处理,微博标签点击事件
    private void tv_Click_NotDeal(View v) {
        // 处理菜单背景
        operationForMenuTabBG(v);

        // 处理前景跳转
        vPager_Main.setCurrentItem(0);
        // 获取未处理传递进来的查询关键字
        setSearchKeywork(string_SearchKeyword_NotDeal);

        // Only the first visit starts a load; later visits keep rows and paging as they are.
        if (!hasInit_NotDeal) {
            // 刷新已经完成 但是这里就算加载了数据 也是假的 要进行判断 有数据才显示listview
            showCommonLoadingLayout();
            // 获取未处理数据
            initNotDealFlowApplyData();
            hasInit_NotDeal = true;
        }
        // Updated last, so operationForShowSearchViewByIndex in onClick sees the new tab.
        mCurrentTabIndex = TAB_INDEX_NOTDEAL;
    }

    // 前景已处理,微博标签点击事件
    private void tv_Click_HasDeal(View v) {

        // 处理菜单背景
        operationForMenuTabBG(v);
        // 处理前景跳转
        vPager_Main.setCurrentItem(1);
        // 获取已处理传递进来的查询关键字
        setSearchKeywork(string_SearchKeyword_HasDeal);
        // First visit to the handled tab loads page 1; later visits reuse the loaded rows.
        if (!hasInit_HasDeal) {
            // 刷新已经完成 但是这里就算加载了数据 也是假的 要进行判断 有数据才显示listview
            showCommonLoadingLayout();
            // 获取已处理数据
            initHasDealFlowApplyData();

            hasInit_HasDeal = true;
        }

        // Makes the handled tab current for search checks and the search view update in onClick.
        mCurrentTabIndex = TAB_INDEX_HASDEAL;
    }

    // 前景草稿箱,微博标签点击事件
    private void tv_Click_Draffs(View v) {
        // 处理菜单背景
        operationForMenuTabBG(v);
        // 处理前景跳转
        vPager_Main.setCurrentItem(2);
        // 获取草稿箱传递进来的查询关键字
        setSearchKeywork(string_SearchKeyword_Draffs);

        // First visit to the drafts tab loads page 1; later visits reuse the loaded rows.
        if (!hasInit_Draffs) {
            // 刷新已经完成 但是这里就算加载了数据 也是假的 要进行判断 有数据才显示listview
            showCommonLoadingLayout();
            // 获取草稿箱数据
            initDraffsFlowApplyData();

            hasInit_Draffs = true;
        }

        // Makes the drafts tab current for search checks and the search view update in onClick.
        mCurrentTabIndex = TAB_INDEX_DRAFFS;

    }

    // 前景全部信息,微博标签点击事件
    private void tv_Click_AllInfo(View v) {
        // 处理菜单背景
        operationForMenuTabBG(v);
        // 处理前景跳转
        vPager_Main.setCurrentItem(3);
        // 获取全部信息传递进来的查询关键字
        setSearchKeywork(string_SearchKeyword_AllInfo);

        // First visit to the all-information tab loads page 1; later visits reuse the loaded rows.
        if (!hasInit_AllInfo) {
            // 刷新已经完成 但是这里就算加载了数据 也是假的 要进行判断 有数据才显示listview
            showCommonLoadingLayout();
            // 获取全部信息数据
            initAllInfoFlowApplyData();

            hasInit_AllInfo = true;
        }
        // Makes the all-information tab current for search checks and the search view update in
        // onClick.
        mCurrentTabIndex = TAB_INDEX_ALLINFO;

    }

    // 搜索点击事件
    private void btnSearch() {
        // Toggles the shared bar, then derives the tab's search flag from the result.
        changeViewVisibility(ll_SearchMainView);

        // 操作布局

        if (ll_SearchMainView.getVisibility() == View.VISIBLE) {
            // Bar now shown: the tab enters search mode and the box gets focus and the keyboard.
            operationForSetSearchStatusByTabIndex(mCurrentTabIndex, true);

            et_SearchInput.requestFocus();
            // 获取焦点
            DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchInput);
        } else {
            // Bar now hidden: the tab leaves search mode and the keyboard is hidden.
            operationForSetSearchStatusByTabIndex(mCurrentTabIndex, false);
            // 失去焦点-隐藏软键盘
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    // SearchClickButton事件
    private void btn_Click_Search() {

        // The keyboard is hidden before the keyword is checked, so it closes even when the keyword
        // is empty.
        DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);

        // 获取输入内容，进行搜索操作
        mCurrentKeyWord = et_SearchInput.getText().toString().trim();

        // The text was trimmed, so input of only spaces counts as empty and only the toast is
        // shown.
        if (mCurrentKeyWord != null && !mCurrentKeyWord.equals("")) {

            // Searches the tab named by currentMenuTag; the spinner is shown right after, and the
            // reply, delivered later on the main thread, dismisses it.
            searchFlowApplyByMenuTAG(currentMenuTag, mCurrentKeyWord);// 进行搜索操作
            showCommonLoadingLayout();

        } else {
            Toast.makeText(getActivity(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles between VISIBLE and GONE, with INVISIBLE counted as hidden. Example: the main lists
     * start INVISIBLE, so one toggle shows them.
     */
    private void changeViewVisibility(View view) {
        switch (view.getVisibility()) {
            case View.GONE:
                view.setVisibility(View.VISIBLE);
                break;

            case View.VISIBLE:
                view.setVisibility(View.GONE);
                break;

            case View.INVISIBLE:
                view.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    // OnPageChangeListener-----------------------------------------------------------------------
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Swipes and tab taps share one path: the keyboard follows the new page's search flag, then
     * the matching tab is clicked, which runs onClick and its tv_Click_* handler.
     */
    @Override
    public void onPageSelected(int position) {

        if (!getSearchStatusByTabIndex(position)) {
            DLSystemInfoUtil.hideSystemKeyboard(getContext(), et_SearchInput);

        } else {
            DLSystemInfoUtil.showSystemKeyboard(getContext(), et_SearchInput);

        }

        // Positions outside 0 to 3 fall to the default branch and only affect the keyboard above.
        switch (position) {
            case TAB_INDEX_NOTDEAL:
                tv_notdeal.performClick();
                break;

            case TAB_INDEX_HASDEAL:
                tv_hasdeal.performClick();
                break;

            case TAB_INDEX_DRAFFS:
                tv_draffs.performClick();
                break;

            case TAB_INDEX_ALLINFO:
                tv_allinfo.performClick();
                break;

            default:
                break;
        }
    }

    // ListView Item 事件监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Handles taps in the four search lists; the main lists use the listeners set in
        // initListViewClick.
        FlowApplyAdapter selectedAdapter = getCustomAdapter(parent);

        if (selectedAdapter instanceof FlowApplyAdapter) {

            // Search lists have no header, so position is used as the row index; each branch
            // passes that tab's type code, search page counter and flag.
            if (parent.getId() == R.id.lv_search_result_notdeal) {
                listViewOnItemClick(selectedAdapter.getList_info().get(position), 0, mPageIndexNotDealSearch, "false");

            } else if (parent.getId() == R.id.lv_search_result_hasdeal) {
                listViewOnItemClick(selectedAdapter.getList_info().get(position), 1, mPageIndexHasDealSearch, "false");

            } else if (parent.getId() == R.id.lv_search_result_draffs) {
                listViewOnItemClick(selectedAdapter.getList_info().get(position), 2, mPageIndexDraffsSearch, "false");

            } else if (parent.getId() == R.id.lv_search_result_allinfo) {
                // All-information results pass type 1 with flag true, matching their request.
                listViewOnItemClick(selectedAdapter.getList_info().get(position), 1, mPageIndexAllInfoSearch, "true");

            }
        }

    }

    /**
     * 获取当前的自定义Adapter
     *
     * @param mAdapterView
     * @return
     */
    private FlowApplyAdapter getCustomAdapter(AdapterView<?> mAdapterView) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // the wrapped adapter is taken out; any adapter that is not a FlowApplyAdapter fails the
        // cast.
        FlowApplyAdapter selectedAdapter = null;
        if (mAdapterView.getAdapter() instanceof HeaderViewListAdapter) {
            selectedAdapter = (FlowApplyAdapter) ((HeaderViewListAdapter) mAdapterView.getAdapter()).getWrappedAdapter();
        } else {
            selectedAdapter = (FlowApplyAdapter) mAdapterView.getAdapter();
        }
        return selectedAdapter;
    }

    /**
     * 合并Listview操作逻辑代码块
     *
     * @param mAdapterView
     * @param position
     */
    private void listViewOnItem(AdapterView<?> mAdapterView, int position, int mCurrentTabIndex, int allInfoPageIndex, String allInfoFrom) {
        // Shared path for the main lists: unwraps the adapter and opens the row at the
        // already-adjusted position.
        FlowApplyAdapter selectedAdapter = null;

        selectedAdapter = getCustomAdapter(mAdapterView);

        if (selectedAdapter instanceof FlowApplyAdapter) {
            listViewOnItemClick(selectedAdapter.getList_info().get(position), mCurrentTabIndex, allInfoPageIndex, allInfoFrom);
        }
    }

    /**
     * 添加在ListView的OnItemClick方法事件
     */
    public void initListViewClick() {

        // 未处理（下拉刷新列表带头部，位置减1）
        lv_NotDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header, so row 1 maps to item 0; type code 0,
                // the main page counter and flag false are passed on.
                listViewOnItem(parent, position - 1, 0, mPageIndexNotDeal, "false");
            }
        });

        // 已处理
        lv_HasDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handled tab: row index shifted past the header, type code 1, flag false.
                listViewOnItem(parent, position - 1, 1, mPageIndexHasDeal, "false");
            }
        });

        // 草稿箱
        lv_Draffs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drafts tab: row index shifted past the header, type code 2, flag false.
                listViewOnItem(parent, position - 1, 2, mPageIndexDraffs, "false");
            }
        });

        // 全部信息
        lv_AllInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All-information tab: row index shifted past the header, type code 1, flag true.
                listViewOnItem(parent, position - 1, 1, mPageIndexAllInfo, "true");
            }
        });
    }

    /**
     * 流程申请RequestCode
     */
    public static final int FLOW_APPLY_RESULT_REQUESTCODE_DETAIL_WEB = 12310;

    /**
     * 列表项实现点击跳转
     *
     * @param flowApplyInfo
     */
    public void listViewOnItemClick(FlowApply flowApplyInfo, int mCurrentTabIndex, int pageIndex, String allInfoFrom) {
        // The item's URL decides how the page address is built; see the comment below.
        String openUrl = flowApplyInfo.getUrl();

        // Page title, falling back to a fixed label when mTitle is empty.
        String title = mTitle;
        // Items with an empty URL get a detail URL built from their flow id, tab type, work id,
        // page index and all-info flag. Items that carry a URL have it resolved through the server
        // base instead. The page opens with request code WEB_BROWSER, which is the code onActivityResult
        // watches.
        CommUtil.showWebPageForFragment(this, TextUtils.isEmpty(flowApplyInfo.getUrl()) ? ServerUrl.FlowApplyUrl.getInfoUrl(flowApplyInfo.getFlowid(), mCurrentTabIndex, flowApplyInfo.getWorkid(), pageIndex, allInfoFrom) : CommUtil.getServerUrl(openUrl),
                TextUtils.isEmpty(title) ? "流程应用" : title, SysConstant.WEB_BROWSER);
    }

    /**
     * 初始化 底部的加载更多视图
     */
    public void initLoadMoreVIews() {
        // 主界面

        v_LoadMore_NotDeal = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-未处理
        // Footer tap: advance the counter first, then load that page; a failed reply decrements it
        // again.
        v_LoadMore_NotDeal.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                // Example: with page 1 shown the counter becomes 2 and page 2 is requested.
                mPageIndexNotDeal++;
                getNotDealFlowApplyData(mPageIndexNotDeal);
            }
        });

        v_LoadMore_HasDeal = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-已处理
        v_LoadMore_HasDeal.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexHasDeal++;
                getHasDealFlowApplyData(mPageIndexHasDeal);
            }
        });

        v_LoadMore_Draffs = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-草稿箱
        v_LoadMore_Draffs.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexDraffs++;
                getDraffsFlowApplyData(mPageIndexDraffs);
            }
        });

        v_LoadMore_AllInfo = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-全部信息
        v_LoadMore_AllInfo.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexAllInfo++;
                getAllInfoFlowApplyData(mPageIndexAllInfo);
            }
        });

        // Search footers are created in the same pass so setViewPageAdapterAndViews can attach
        // them.
        initLoadMoreViewsSearchResult();
    }

    /**
     * 加载更多视图-分类搜索
     */
    public void initLoadMoreViewsSearchResult() {
        // 未处理
        v_LoadMore_NotDeal_Search = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-搜索-未处理
        // Search footer for the not-handled tab: advance its counter, then fetch that result page.
        v_LoadMore_NotDeal_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexNotDealSearch++;
                // The keyword is read from the input box when tapped, not from the tab's stored
                // keyword.
                getNotDealSearchResultByKeywordLoadMore(mPageIndexNotDealSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_HasDeal_Search = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-搜索-已处理
        v_LoadMore_HasDeal_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexHasDealSearch++;
                getHasDealSearchResultByKeywordLoadMore(mPageIndexHasDealSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_Draffs_Search = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-搜索-草稿箱
        v_LoadMore_Draffs_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexDraffsSearch++;
                getDraffsSearchResultByKeywordLoadMore(mPageIndexDraffsSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_AllInfo_Search = CommUtil.getViewForLoadMore(getActivity());// 底部加载更多-搜索-全部信息
        v_LoadMore_AllInfo_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexAllInfoSearch++;
                getAllInfoSearchResultByKeywordLoadMore(mPageIndexAllInfoSearch, et_SearchInput.getText().toString().trim());
            }
        });

        // All four stay hidden until a search reply returns a full page.
        v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
        v_LoadMore_Draffs_Search.setVisibility(View.GONE);
        v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
        v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
    }

    /**
     * 加载更多 用户搜索未处理数据结果 结果查询加载更多
     *
     * @param pageIndex     分页
     * @param searchKeyword 搜索关键字
     */
    private void getNotDealSearchResultByKeywordLoadMore(int pageIndex, String searchKeyword) {
        // Next search page for the not-handled tab; mPageIndexNotDealSearch was already advanced
        // by the footer tap.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 0, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                // No spinner handling and no search-mode check here, unlike the first-page search
                // reply.
                if (response.isSuccessful()) {
                    try {
                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
                        }


                        // Appends to the adapter's list, keeping earlier result pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_NotDeal_SearchResult.list_info, responeFlowApplyDataList);

                        adapter_NotDeal_SearchResult.notifyDataSetChanged();

                        // Shows the panel if it was hidden, swapping it with the main list.
                        if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_NotDeal);
                            changeViewVisibility(ll_SearchResultMain_NotDeal);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    v_LoadMore_NotDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    // Undoes the footer's increment so the next tap requests the same result page.
                    mPageIndexNotDealSearch--;

                    v_LoadMore_NotDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexNotDealSearch--;
                v_LoadMore_NotDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());


            }
        });

    }

    /**
     * 加载更多 用户搜索已处理数据结果 结果查询加载更多
     *
     * @param pageIndex     分页
     * @param searchKeyword 搜索关键字
     */
    private void getHasDealSearchResultByKeywordLoadMore(int pageIndex, String searchKeyword) {
        // Next search page for the handled tab: type code 1, flag false.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
                        }

                        // Appends to the handled search results, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_HasDeal_SearchResult.list_info, responeFlowApplyDataList);

                        adapter_HasDeal_SearchResult.notifyDataSetChanged();

                        if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_HasDeal);
                            changeViewVisibility(ll_SearchResultMain_HasDeal);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    v_LoadMore_HasDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Undoes the footer's increment so the next tap requests the same result page.
                    mPageIndexHasDealSearch--;

                    v_LoadMore_HasDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexHasDealSearch--;
                v_LoadMore_HasDeal_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());


            }
        });

    }

    /**
     * 加载更多 用户搜索草稿箱数据结果 结果查询加载更多
     *
     * @param pageIndex     分页
     * @param searchKeyword 搜索关键字
     */
    private void getDraffsSearchResultByKeywordLoadMore(int pageIndex, String searchKeyword) {
        // Next search page for the drafts tab: type code 2, flag false.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 2, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "false",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_Draffs_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
                        }


                        // Appends to the drafts search results, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_Draffs_SearchResult.list_info, responeFlowApplyDataList);

                        adapter_Draffs_SearchResult.notifyDataSetChanged();

                        if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_Draffs);
                            changeViewVisibility(ll_SearchResultMain_Draffs);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_Draffs_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Undoes the footer's increment so the next tap requests the same result page.
                    mPageIndexDraffsSearch--;

                    v_LoadMore_Draffs_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "\u8fde\u63a5\u51fa\u93ce");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexDraffsSearch--;
                v_LoadMore_Draffs_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    /**
     * 加载更多 用户搜索全部信息 结果查询加载更多
     *
     * @param pageIndex     分页
     * @param searchKeyword 搜索关键字
     */
    private void getAllInfoSearchResultByKeywordLoadMore(int pageIndex, String searchKeyword) {
        // Next search page for the all-information tab: type code 1, flag true.
        String mFlowId = mFlag > 0 ? "-1" : mFlowid;
        String mflowidlike = mFlag > 0 ? mFlowid : "-1";
        String mHasSubFLow = mHasSubFlow;

        String mSessionKey = CommUtil.getSessionKey(true);

        Call<FlowApplyHttpResult> mCall;
        mCall = HttpUtil.getRequestService(true).docGetWorkFlowListAllWeb(pageIndex, PAGE_SIZE, 1, searchKeyword, mflowidlike, mFlowId, mHasSubFLow, "true",
                mSessionKey);

        // 发起异步请求
        mCall.enqueue(new retrofit2.Callback<FlowApplyHttpResult>() {

            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, retrofit2.Response<FlowApplyHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        List<FlowApply> responeFlowApplyDataList = response.body().getDataList();
                        int length = responeFlowApplyDataList.size();

                        //判断是否有更多数据
                        if (length < PAGE_SIZE) {
                            v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
                        }


                        // Appends to the all-information search results, keeping earlier pages.
                        addFlowApplyListToFlowApplyInfoList(adapter_AllInfo_SearchResult.list_info, responeFlowApplyDataList);

                        adapter_AllInfo_SearchResult.notifyDataSetChanged();

                        if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_AllInfo);
                            changeViewVisibility(ll_SearchResultMain_AllInfo);
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    v_LoadMore_AllInfo_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Undoes the footer's increment so the next tap requests the same result page.
                    mPageIndexAllInfoSearch--;

                    v_LoadMore_AllInfo_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_FlowApplyRecievedFragment, "连接出错");
                }

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {
                mPageIndexAllInfoSearch--;
                v_LoadMore_AllInfo_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_FlowApplyRecievedFragment, t.getMessage());
            }
        });

    }

    // 下拉刷新上拉加载的监听事件
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Stamps the pulled list's last-updated label, then reloads page 1 of the tab named by
        // currentMenuTag.
        String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
        // 更新界面上的显示时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Each init method calls onRefreshComplete on its own list when the reply arrives, which
        // ends the pull started here.
        switch (currentMenuTag) {
            case MENU_NOT_DEAL:// 未处理
                // 刷新 初始化列表 重新加载数据
                initNotDealFlowApplyData();
                break;

            case MENU_HAS_DEAL:// 已处理
                // 刷新 初始化列表 重新加载数据
                initHasDealFlowApplyData();
                break;

            case MENU_DRAFFS:// 草稿箱
                // 刷新 初始化列表 重新加载数据
                initDraffsFlowApplyData();
                break;

            case MENU_ALL_INFO:// 全部信息
                // 刷新 初始化列表 重新加载数据
                initAllInfoFlowApplyData();
                break;

            default:
                break;
        }

    }

    // Get Set 方法
    public void setParentTopBar(View vParentTopBar) {
        // Must be set before onCreateView for initView to use this bar instead of the fragment's
        // own.
        this.vParentTopBar = vParentTopBar;
    }

    public View getParentTopBar() {
        return vParentTopBar;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        // Read by initView when the view is created and by listViewOnItemClick as the page title.
        this.mTitle = mTitle;
    }

    public String getFlowid() {
        return mFlowid;
    }

    public void setFlowid(String mFlowid) {
        // Read by every request when it is built; mFlag decides whether it is sent as the exact or
        // the like filter.
        this.mFlowid = mFlowid;
    }

    public String getHasSubFlow() {
        return mHasSubFlow;
    }

    public void setHasSubFlow(String mHasSubFlow) {
        // Passed unchanged as the sub-flow argument of every request.
        this.mHasSubFlow = mHasSubFlow;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        // Values above 0 send mFlowid as the like filter with -1 as the exact id; 0 or below does
        // the reverse.
        this.mFlag = mFlag;
    }

    // 私有变量
    /**
     * 流程应用标题
     */
    private String mTitle;
    /**
     * 流程ID
     */
    private String mFlowid;
    /**
     * 流程应用是否有子流程标记
     */
    private String mHasSubFlow;
    /**
     * 流程标记 大于0时按mFlowid模糊查询
     */
    private int mFlag;


    /**
     * Registers the flow-apply receiver with the host activity; each broadcast reloads all four
     * tabs through initListViewsData.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        flowApplyReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("注册", "zhjdso");
                initListViewsData();
            }
        });
    }

    @Override
    public void onDetach() {
        // Unregisters with the host activity before super.onDetach, pairing with the registration
        // in onAttach.
        flowApplyReceiver.unRegister(getActivity());
        super.onDetach();
    }

    /**
     * One receiver per fragment, created with it and used by onAttach and onDetach.
     */
    DLOAWebReceiverClass.DLOAFlowApplyReceiver flowApplyReceiver = new DLOAWebReceiverClass.DLOAFlowApplyReceiver();

    /**
     * 非搜索状态下显示列表，并隐藏无数据布局
     *
     * @param adapter  列表的适配器
     * @param list     下拉刷新列表
     * @param noDataLayout 无数据时显示的布局
     * @param vLoadAll 底部加载更多视图
     */
    private void checkEmptyDataForListView(FlowApplyAdapter adapter, DLPullToRefreshListView list, LinearLayout noDataLayout, View vLoadAll) {

        // While the current tab is searching, the list stays hidden behind the results panel.
        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
            list.setVisibility(View.VISIBLE);
        }

        // The no-data layout is hidden whether or not the tab is searching.
        noDataLayout.setVisibility(View.GONE);

    }


}
