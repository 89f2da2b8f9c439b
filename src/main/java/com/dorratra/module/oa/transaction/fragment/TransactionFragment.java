/*
 * Shows a four-tab list of workflow items in a ViewPager. The tabs are not-dealt, dealt, drafts
 * and all. Each page has a pull-to-refresh list with a load-more footer, plus a keyword search
 * result list that can replace that list. Every request goes through getLsitDataCall with a type
 * code ("0", "1" or "2"), a history flag, the keyword, PAGE_SIZE, the page number and the selected
 * transaction type drpType. Each answer is converted by addTransactionListToTransactionInfoList
 * into TransactionInfo rows held by one of eight TransactionAdapter instances. Per-tab state is
 * kept in parallel fields: page counters, hasInit flags, search flags and saved keywords.
 * currentMenuTag and mCurrentTabIndex record the selected tab. onAttach registers two receivers; a
 * type-selection broadcast reloads the lists through updateDataBySelecteTypeIndex, and a web
 * broadcast reloads them through initListViewsData. onActivityCreated builds every view before any
 * load can use it.
 */
package com.dorratra.module.oa.transaction.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout.STATE_LOAD_MORE;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleActionItem;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.Mode;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.OnRefreshListener;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.SysConstant;
import com.dorratra.module.oa.base.widgets.DLCommonLoadingLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.OfficialEntity;
import com.dorratra.module.oa.http.beens.OfficialHttpResult;
import com.dorratra.module.oa.transaction.activity.TsTypeSelectedActivity;
import com.dorratra.module.oa.transaction.entity.TransactionTypeEntity;
import com.dorratra.module.oa.transaction.entity.TransactionTypeHttpResult;
import com.dorratra.module.oa.transaction.util.TransactionAdapter;
import com.dorratra.module.oa.transaction.util.TransactionInfo;
import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 事务流程Fragment
 */
public class TransactionFragment extends OABaseFragment implements OnClickListener, OnPageChangeListener, OnItemClickListener,
        OnRefreshListener<ListView> {
    /**
     * Page size sent with every list request. A page shorter than this hides the load-more footer:
     * 7 rows < 10 gives GONE, while exactly 10 rows keeps the footer visible even when the server
     * has nothing further.
     */
    private static final int PAGE_SIZE = 10;
    public static final int transaction_RESULT_REQUESTCODE_DETAIL_WEB = 0x3016;
    /**
     * Log tag shared by every failure and debug message in this fragment.
     */
    private static final String TAG_OfficailRecievedFragment = "OfficialFragmentReceived";
    /**
     * Selected tab as the search and pull-refresh dispatch sees it. It is set by menuChangeTabBg
     * or its old-SDK twin, in parallel with the int mCurrentTabIndex that the tab click handlers
     * set.
     */
    private enum MENU_TAG {
        MENU_NOT_DEAL, MENU_HAS_DEAL, MENU_DRAFFS, MENU_ALL_INFO
    }

    // 发文类型
    public static final String OFFICIALTYPE_SEND = "OfficialSend";
    // 收文类型
    public static final String OFFICIALTYPE_RECEIVED = "OfficialReceived";

    // 查询结果及ListView相关
    private EditText et_SearchInput = null;
    private Button btn_SearchClick = null;
    private Button btn_Search;
    private LinearLayout ll_SearchMainView = null;
    /**
     * Trimmed text of the search box at the last search button press. An empty value stops the
     * search with a toast before any request is sent.
     */
    private String mCurrentKeyWord = null;
    private View tv_SeachNoData_NotDeal = null;
    private View tv_SeachNoData_HasDeal = null;
    private View tv_SeachNoData_Draffs = null;
    private View tv_SeachNoData_AllInfo = null;

    /**
     * Keyword last searched on each tab. It is written only when a search starts on that tab and
     * is put back into the shared search box when the tab is clicked, so every tab shows its own
     * last query.
     */
    private String string_SearchKeyword_NotDeal = "";
    private String string_SearchKeyword_HasDeal = "";
    private String string_SearchKeyword_Draffs = "";
    private String string_SearchKeyword_AllInfo = "";

    /**
     * Each page has its own search result container. The container holds a result list, an adapter
     * and a back button, and it is swapped with the pull list when searching.
     */
    private Button btn_SearchResultBack_NotDeal = null;
    private LinearLayout ll_SearchResultMain_NotDeal = null;
    private ListView lv_SearchResult_NotDeal = null;
    private TransactionAdapter adapter_NotDeal_SearchResult = null;
    /**
     * Replaced by a new list on every successful first-page search and handed to the adapter
     * through setList_info. Search load-more then appends to whatever list the adapter holds at
     * that moment.
     */
    private List<TransactionInfo> list_NotDealData_SearchResult = null;

    private Button btn_SearchResultBack_HasDeal = null;
    private LinearLayout ll_SearchResultMain_HasDeal = null;
    private ListView lv_SearchResult_HasDeal = null;
    private TransactionAdapter adapter_HasDeal_SearchResult = null;
    private List<TransactionInfo> list_HasDealData_SearchResult = null;

    private Button btn_SearchResultBack_Draffs = null;
    private LinearLayout ll_SearchResultMain_Draffs = null;
    private ListView lv_SearchResult_Draffs = null;
    private TransactionAdapter adapter_Draffs_SearchResult = null;
    private List<TransactionInfo> list_DraffsData_SearchResult = null;

    private Button btn_SearchResultBack_AllInfo = null;
    private LinearLayout ll_SearchResultMain_AllInfo = null;
    private ListView lv_SearchResult_AllInfo = null;
    private TransactionAdapter adapter_AllInfo_SearchResult = null;
    private List<TransactionInfo> list_AllInfoData_SearchResult = null;

    /**
     * Main lists, one per page. They start INVISIBLE in initView and become visible once a load
     * answers, either through checkEmptyDataForListView or through the failure branches of the
     * first-page loaders.
     */
    private DLPullToRefreshListView lv_NotDeal = null;
    private DLPullToRefreshListView lv_HasDeal = null;
    private DLPullToRefreshListView lv_Draffs = null;
    private DLPullToRefreshListView lv_AllInfo = null;

    /**
     * Empty-state layouts that initView attaches with setEmptyView. checkEmptyDataForListView sets
     * them GONE whenever an answer carries rows or is flagged unsuccessful.
     */
    private LinearLayout ll_NoData_NotDaal = null;
    private LinearLayout ll_NoData_HasDaal = null;
    private LinearLayout ll_NoData_Draffs = null;
    private LinearLayout ll_NoData_AllInfo = null;

    // 暂无权限内容显示
    private TextView tv_NoDataAllInfoDetail = null;

    /**
     * Lists given to the main adapters at construction. Every first-page loader later hands its
     * adapter a fresh ArrayList, so after the first load these fields no longer hold the rows on
     * screen.
     */
    private List<TransactionInfo> list_NotDealData = null;
    private List<TransactionInfo> list_HasDealData = null;
    private List<TransactionInfo> list_DraffsData = null;
    private List<TransactionInfo> list_ALLInfoData = null;

    /**
     * Main adapters; they are read back through getList_info() for appending, clearing and item
     * clicks.
     */
    private TransactionAdapter adapter_NotDeal = null;
    private TransactionAdapter adapter_HasDeal = null;
    private TransactionAdapter adapter_Draffs = null;
    private TransactionAdapter adapter_ALLInfo = null;

    // 菜单及标签相关
    private MENU_TAG currentMenuTag = MENU_TAG.MENU_NOT_DEAL;
    /**
     * 1-based page numbers of the main lists. Each first-page loader resets its counter to 1, a
     * footer tap increments it before requesting, and a failed load-more steps it back. Example: a
     * request for page 3 fails, the counter returns to 2, and the next tap asks for page 3 again.
     */
    private int mPageIndexNotDeal = 1;
    private int mPageIndexHasDeal = 1;
    private int mPageIndexDraffs = 1;
    private int mPageIndexAllInfos = 1;

    /**
     * 1-based page numbers of the search result lists. searchOfficialDocsByMenuTAG resets them to
     * 1 and the search footers advance them, with the same rollback on failure.
     */
    private int mPageIndexNotDealSearch = 1;
    private int mPageIndexHasDealSearch = 1;
    private int mPageIndexDraffsSearch = 1;
    private int mPageIndexAllInfosSearch = 1;

    /**
     * Pager pages are stored in the order NotDeal, HasDeal, Draffs, AllInfo. Positions 0 to 3
     * match the TAB_INDEX constants and the switch in onPageSelected.
     */
    private ViewPager vPager_Main;
    private DLViewPageAdapter vPageAdapter;
    private View vPagerContent_NotDeal = null;
    private View vPagerContent_HasDeal = null;
    private View vPagerContent_Draffs = null;
    private View vPagerContent_AllInfo = null;
    /**
     * Filled exactly once by setViewPageAdapterAndViews, in pager order.
     */
    private List<View> pageList = new ArrayList<View>();

    /**
     * Tab indicator image. imgTrans and imgTransMod animate it, and onClick sets it GONE on every
     * click.
     */
    private ImageView imgTransBg;
    private TextView tv_notdeal;
    private TextView tv_hasdeal;
    private TextView tv_draffs;
    private TextView tv_allinfo;
    private TextView tv_title;
    /**
     * Tab text currently highlighted. imgTrans and imgTransMod read it as the start position and
     * then move it to the new tab.
     */
    private TextView curTxt;
    /**
     * A quarter of the device width in pixels, e.g. 1080 / 4 = 270.
     */
    private int menuTabWidth;
    /**
     * Extra shift read only by imgTransMod; with the 0 it holds here, the left and right checks
     * there reduce to those of imgTrans.
     */
    private int offset = 0;// 动画图片偏移量
    private int transparentColor;
    /**
     * Display width in pixels, taken from the default display in initView. Tab scrolling compares
     * a tab's right edge against it.
     */
    private int disWidth;
    private boolean hasOffset = false;
    // 获取菜单的ScrollView
    private HorizontalScrollView horiScroll;

    // 加载更多视图
    private DLCommonLoadMoreLayout v_LoadMore_NotDeal = null;
    /**
     * Footers of the main lists. initLoadMoreVIews must create them before
     * setViewPageAdapterAndViews adds them to the lists.
     */
    private DLCommonLoadMoreLayout v_LoadMore_HasDeal = null;
    private DLCommonLoadMoreLayout v_LoadMore_Draffs = null;
    private DLCommonLoadMoreLayout v_LoadMore_AllInfo = null;

    /**
     * Footers of the search result lists. They start GONE and appear only after a search page
     * returns a full PAGE_SIZE rows.
     */
    private DLCommonLoadMoreLayout v_LoadMore_NotDeal_Search = null;
    private DLCommonLoadMoreLayout v_LoadMore_HasDeal_Search = null;
    private DLCommonLoadMoreLayout v_LoadMore_Draffs_Search = null;
    private DLCommonLoadMoreLayout v_LoadMore_AllInfo_Search = null;

    // 事务流程类型标识TAG 默认为 OfficialReceived 收文类型TAG;
    private String officialTypeKey = OFFICIALTYPE_RECEIVED;

    /**
     * Shared loading overlay. It is shown before first-page loads and searches, and it is hidden
     * by the success, error and failure paths of those requests and of main load-more; search
     * load-more never touches it.
     */
    private DLCommonLoadingLayout mCommonLoadingLayout = null;

    /**
     * Marks a tab whose first load has been issued. The flag is set without waiting for the
     * answer, and a tab click loads only when it is false. updateDataBySelecteTypeIndex clears all
     * four so each tab reloads with the new type.
     */
    private boolean hasInit_NotDeal = false;
    private boolean hasInit_HasDeal = false;
    private boolean hasInit_Draffs = false;
    private boolean hasInit_AllInfo = false;

    // 申请按钮
    private Button btn_Apply = null;
    /**
     * Title-bar menu button. Its listener opens mCommonPopupTitleMenu below itself, so
     * initPopupTitle must run first.
     */
    private Button btnPopMenu;
    private DLCommonPopupTitleMenu mCommonPopupTitleMenu;
    // 是否在执行搜索
    private boolean mIsSearchingNotDeal = false;
    /**
     * Per-tab search mode. A flag is true while the search bar is opened on that tab. It decides
     * whether search answers are shown at all and whether results or the main list are visible.
     */
    private boolean mIsSearchingHasDeal = false;
    private boolean mIsSearchingDraffs = false;
    private boolean mIsSearchingAllInfo = false;

    /**
     * 设置SearchKey
     *
     * @param keyWord
     */
    public void setSearchKeywork(String keyWord) {
        // A null keyword leaves the box unchanged and an empty string clears it. et_SearchInput
        // must already be bound by initView.
        if (keyWord != null) {
            et_SearchInput.setText(keyWord);
        }
    }

    /**
     * Type key kept for callers. No request or view in this class reads it.
     */
    public String getOfficialTypeKey() {
        return officialTypeKey;
    }

    public void setOfficialTypeKey(String officialTypeKey) {
        this.officialTypeKey = officialTypeKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it. Views are looked up later through
        // getActivity().findViewById, so they can only be found once this view is part of the
        // activity.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.transaction_fragment_transaction, container, false);
        v.setBackgroundResource(R.drawable.common_background);
        return v;
    }

    @Override
    public void initFragmentDatas() {
        super.initFragmentDatas();
        // Lazy first load. Only the NotDeal tab loads here; the other tabs load on their first
        // click, guarded by their own hasInit flags.
        if (!hasInit_NotDeal) {
            showCommonLoadingLayout();
            hasInit_NotDeal = true;
            // 初始化刷新
            initNotDealOfficialData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before the superclass call, so every field it binds is already set when
        // that call runs.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Web页面返回
        if (requestCode == SysConstant.WEB_BROWSER) {
            resultOperationWithWebrowser(resultCode, data);
        }
    }

    /**
     * Fragment隐藏状态改变回调函数
     * hidden = true 表示Fragment已隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //隐藏软件盘
        if (hidden && et_SearchInput != null) {
            // The null check covers a hide that arrives before initView has bound the search box.
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    /**
     * 接收WEB结果
     */
    private void resultOperationWithWebrowser(int resultCode, Intent data) {
        // Only an OK result whose extras carry the refresh flag as true reloads the lists. In that
        // case all four lists are reset to page 1 through initListViewsData.
        if (resultCode == Activity.RESULT_OK) {
            boolean refreshWebViewData = data.getExtras().getBoolean("webrowser_refresh_official_or_transaction_or_flow_apply", false);
            if (refreshWebViewData) {
                initListViewsData();
            }
        }
    }

    private void initView() {
        // The popup menu is built first because the menu button listener set in
        // initPopMenuFunction opens it. initTypeListData only queues a request; arrTypeEntity
        // fills in later when the answer arrives.
        initPopupTitle();
        initTypeListData();
        // Splits the screen width into four, one share per tab.
        menuTabWidth = DLUIUtil.widthPixelsFromDevice(getActivity()) / 4;// 宽度四等分
        vPager_Main = (ViewPager)getActivity().findViewById(R.id.transaction_vPager_Sc);
        imgTransBg = (ImageView)getActivity().findViewById(R.id.transaction_imgTransBg);

        btn_Back = (Button)getActivity().findViewById(R.id.transaction_btn_back);
        initBackButton();
        btn_Back.setOnClickListener(this);
        tv_title = (TextView)getActivity().findViewById(R.id.transaction_tv_title);
        // The initial title names the "所有" type. That matches the empty drpType sent with requests
        // until a type is chosen.
        tv_title.setText("事务流程[所有]");
        tv_notdeal = (TextView)getActivity().findViewById(R.id.transaction_tv_notdeal);
        tv_hasdeal = (TextView)getActivity().findViewById(R.id.transaction_tv_hasdeal);
        tv_draffs = (TextView)getActivity().findViewById(R.id.transaction_tv_draffs);
        tv_allinfo = (TextView)getActivity().findViewById(R.id.transaction_tv_allinfo);
        btn_SearchClick = (Button)getActivity().findViewById(R.id.transaction_bt_search_click);
        ll_SearchMainView = (LinearLayout)getActivity().findViewById(R.id.transaction_ll_search_mainview);
        btn_Search = (Button)getActivity().findViewById(R.id.transaction_btn_search);
        et_SearchInput = (EditText)getActivity().findViewById(R.id.transaction_et_search_keyword);
        // Restores NotDeal's saved keyword, which is empty at first, because NotDeal is the
        // starting tab.
        setSearchKeywork(string_SearchKeyword_NotDeal);
        et_SearchInput.setFocusable(true);
        et_SearchInput.setFocusableInTouchMode(true);
        tv_notdeal.setOnClickListener(this);
        tv_hasdeal.setOnClickListener(this);
        tv_draffs.setOnClickListener(this);
        tv_allinfo.setOnClickListener(this);
        btn_SearchClick.setOnClickListener(this);
        btn_Search.setOnClickListener(this);
        vPager_Main.setOnPageChangeListener(this);
        // NotDeal starts as the selected tab: curTxt, black text and the selected background. This
        // agrees with the default currentMenuTag and mCurrentTabIndex.
        curTxt = tv_notdeal;
        curTxt.setTextColor(getResources().getColor(R.color.black));

        transparentColor = getResources().getColor(android.R.color.transparent);
        Drawable btn_base_tab_selected = getResources().getDrawable(R.drawable.base_tab_selected);
        tv_notdeal.setBackgroundDrawable(btn_base_tab_selected);

        // Screen width used by imgTrans and imgTransMod to detect a tab sticking out on the right.
        disWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mCommonLoadingLayout = (DLCommonLoadingLayout)getActivity().findViewById(R.id.transaction_common_loading_wait);

        // Must run before the listener setup below, because this call creates the lv_* lists,
        // their footers and all adapters.
        setViewPageAdapterAndViews();
        /**
         * 初始化菜单
         */
        initPopMenuFunction();

        // ListView Pull刷新监听
        lv_NotDeal.setOnRefreshListener(this);
        lv_HasDeal.setOnRefreshListener(this);
        lv_Draffs.setOnRefreshListener(this);
        lv_AllInfo.setOnRefreshListener(this);

        // 设置ListView Pull方向从上至下
        lv_NotDeal.setMode(Mode.PULL_FROM_START);
        lv_HasDeal.setMode(Mode.PULL_FROM_START);
        lv_Draffs.setMode(Mode.PULL_FROM_START);
        lv_AllInfo.setMode(Mode.PULL_FROM_START);

        // Once visible, a list with no rows shows its no-data layout instead.
        lv_NotDeal.setEmptyView(ll_NoData_NotDaal);
        lv_HasDeal.setEmptyView(ll_NoData_HasDaal);
        lv_Draffs.setEmptyView(ll_NoData_Draffs);
        lv_AllInfo.setEmptyView(ll_NoData_AllInfo);

        // 默认ListView不可见
        lv_NotDeal.setVisibility(View.INVISIBLE);
        lv_HasDeal.setVisibility(View.INVISIBLE);
        lv_Draffs.setVisibility(View.INVISIBLE);
        lv_AllInfo.setVisibility(View.INVISIBLE);

        // 添加AdapterView ItemClick 监听器
        initListViewClick();
    }

    /**
     * 初始化菜单
     */
    public void initPopMenuFunction() {
        // The menu button is looked up in the activity like the other title-bar views.
        btnPopMenu = (Button)getActivity().findViewById(R.id.transaction_btn_menu);
        btnPopMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the two-entry popup built by initPopupTitle, anchored under the button.
                mCommonPopupTitleMenu.showBelow(v);
            }
        });
    }

    /**
     * 显示CommonLoadingLayout,请务必在Request 前调用该方法
     */
    public void showCommonLoadingLayout() {
        // Does nothing until initView binds mCommonLoadingLayout.
        if (mCommonLoadingLayout != null) {
            mCommonLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏CommonLoadingLayout， 请务必在 Request 回调里面调用该方法
     */
    public void dismissCommonLoadingLayout() {
        // Every first-page loader and search calls this from each of its callback branches.
        if (mCommonLoadingLayout != null) {
            mCommonLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载ListViews无参数方法
     */
    public void initListViewsData() {
        // Resets all four main page counters; each loader below resets its own counter again.
        mPageIndexNotDeal = 1;
        mPageIndexHasDeal = 1;
        mPageIndexDraffs = 1;
        mPageIndexAllInfos = 1;
        //默认加载NOTDEAL数据
        showCommonLoadingLayout();
        initNotDealOfficialData();

        //回调函数dismiss Loading
        initHasDealOfficialData();
        initDraffsOfficialData();
        initAllInfoOfficialData();
    }

    /**
     * 加载未处理公文数据
     */
    private void initNotDealOfficialData() {
        // Shows the pull header. Each callback branch below calls onRefreshComplete so the header
        // always closes.
        lv_NotDeal.setRefreshing();
        mPageIndexNotDeal = 1;
        // First NotDeal page: type "0", page 1, no keyword, history flag "false".
        Call<OfficialHttpResult> call = getLsitDataCall("0", mPageIndexNotDeal, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    // Both the overlay and the pull header close before the body is processed.
                    dismissCommonLoadingLayout();
                    lv_NotDeal.onRefreshComplete();
                    try {
                        OfficialHttpResult httpResult = response.body();
                        //显示空数据页
                        checkEmptyDataForListView(httpResult, adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal,
                                v_LoadMore_NotDeal);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        // Example: 4 rows < 10 hides the footer; 10 rows shows it.
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_NotDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
                        }
                        // A fresh list replaces the old rows, so a refresh starts over instead of
                        // appending to earlier pages.
                        adapter_NotDeal.setList_info(new ArrayList<TransactionInfo>());
                        addTransactionListToTransactionInfoList(adapter_NotDeal.getList_info(), mData);
                        adapter_NotDeal.notifyDataSetChanged();
                        // Marks the adapter as loaded after its first page has been applied.
                        adapter_NotDeal.setHasInit(true);
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    // Returns the footer to its idle state after both the data and exception
                    // paths.
                    v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    dismissCommonLoadingLayout();
                    // On an error status the list is made visible so its empty view shows, rather
                    // than leaving the INVISIBLE start state. The page counter is left alone
                    // because it is already 1.
                    if (lv_NotDeal.getVisibility() != View.VISIBLE) {
                        lv_NotDeal.setVisibility(View.VISIBLE);
                    }
                    lv_NotDeal.onRefreshComplete();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                // A network failure ends the same way as an error status: the list becomes
                // visible, the header closes and the footer goes idle.
                if (lv_NotDeal.getVisibility() != View.VISIBLE) {
                    lv_NotDeal.setVisibility(View.VISIBLE);
                }
                lv_NotDeal.onRefreshComplete();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 加载已处理公文数据
     */
    private void initHasDealOfficialData() {
        // Same flow as the NotDeal loader, with type "1" and the HasDeal widgets.
        lv_HasDeal.setRefreshing();
        mPageIndexHasDeal = 1;
        // First HasDeal page: type "1", page 1, no keyword, history flag "false".
        Call<OfficialHttpResult> call = getLsitDataCall("1", mPageIndexHasDeal, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_HasDeal.onRefreshComplete();
                    try {
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal,
                                v_LoadMore_HasDeal);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_HasDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
                        }
                        // The fresh list drops rows from earlier pages before page 1 is appended.
                        adapter_HasDeal.setList_info(new ArrayList<TransactionInfo>());
                        addTransactionListToTransactionInfoList(adapter_HasDeal.getList_info(), mData);
                        adapter_HasDeal.notifyDataSetChanged();
                        adapter_HasDeal.setHasInit(true);
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    dismissCommonLoadingLayout();
                    if (lv_HasDeal.getVisibility() != View.VISIBLE) {
                        lv_HasDeal.setVisibility(View.VISIBLE);
                    }
                    lv_HasDeal.onRefreshComplete();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_HasDeal.getVisibility() != View.VISIBLE) {
                    lv_HasDeal.setVisibility(View.VISIBLE);
                }
                lv_HasDeal.onRefreshComplete();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 加载草稿箱数据
     */
    private void initDraffsOfficialData() {
        // Same flow as the NotDeal loader, with type "2" and the Draffs widgets.
        lv_Draffs.setRefreshing();
        mPageIndexDraffs = 1;
        // First Draffs page: type "2", page 1, no keyword, history flag "false".
        Call<OfficialHttpResult> call = getLsitDataCall("2", mPageIndexDraffs, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_Draffs.onRefreshComplete();
                    try {
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_Draffs, lv_Draffs, ll_NoData_Draffs,
                                v_LoadMore_Draffs);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_Draffs.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs.setVisibility(View.VISIBLE);
                        }
                        // The fresh list drops rows from earlier pages before page 1 is appended.
                        adapter_Draffs.setList_info(new ArrayList<TransactionInfo>());
                        addTransactionListToTransactionInfoList(adapter_Draffs.getList_info(), mData);
                        adapter_Draffs.notifyDataSetChanged();
                        adapter_Draffs.setHasInit(true);
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    dismissCommonLoadingLayout();
                    if (lv_Draffs.getVisibility() != View.VISIBLE) {
                        lv_Draffs.setVisibility(View.VISIBLE);
                    }
                    lv_Draffs.onRefreshComplete();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_Draffs.getVisibility() != View.VISIBLE) {
                    lv_Draffs.setVisibility(View.VISIBLE);
                }
                lv_Draffs.onRefreshComplete();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 加载所有公文信息
     */
    private void initAllInfoOfficialData() {
        // The AllInfo tab queries type "1" with the history flag "true". The answer also says
        // whether the user may see this list at all.
        mPageIndexAllInfos = 1;
        Call<OfficialHttpResult> call = getLsitDataCall("1", mPageIndexAllInfos, PAGE_SIZE, "", "true");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    lv_AllInfo.onRefreshComplete();
                    try {
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo,
                                v_LoadMore_AllInfo);
                        // isHasHisPower false clears the rows and sets the no-permission text in
                        // the no-data layout. The footer visibility is left as it was.
                        if(httpResult.isHasHisPower()) {
                            List<OfficialEntity> mData = httpResult.getDataList();
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_AllInfo.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
                            }
                            // With permission, the fresh list drops rows from earlier pages before
                            // page 1 is appended.
                            adapter_ALLInfo.setList_info(new ArrayList<TransactionInfo>());
                            addTransactionListToTransactionInfoList(adapter_ALLInfo.getList_info(), mData);
                            adapter_ALLInfo.notifyDataSetChanged();
                        }else{
                            adapter_ALLInfo.getList_info().clear();
                            adapter_ALLInfo.notifyDataSetChanged();
                            tv_NoDataAllInfoDetail.setText("没有权限!");
                        }
                        // Set in both the permitted and the refused case, once the answer has been
                        // applied.
                        adapter_ALLInfo.setHasInit(true);
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    dismissCommonLoadingLayout();
                    // 打开ListView
                    if (lv_AllInfo.getVisibility() != View.VISIBLE) {
                        lv_AllInfo.setVisibility(View.VISIBLE);
                    }
                    // 数据刷新完成
                    lv_AllInfo.onRefreshComplete();
                    v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                if (lv_AllInfo.getVisibility() != View.VISIBLE) {
                    lv_AllInfo.setVisibility(View.VISIBLE);
                }
                // 数据刷新完成
                lv_AllInfo.onRefreshComplete();
                v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });

        // The refresh header starts after the request is queued. Every callback branch above
        // closes it.
        lv_AllInfo.setRefreshing();
    }

    /**
     * Arguments reach the service in a different order from the parameters: type, drpType,
     * keyword, isHis, page size, page, session key. Example: ("0", 2, 10, "", "false") asks for
     * rows 11 to 20 of not-dealt items of the current type.
     */
    private Call<OfficialHttpResult> getLsitDataCall(String typeName, int page, int sp, String keyword,
                                                     String isHis) {
        return HttpUtil.getRequestService(true).docGetCommWordList(typeName, drpType, keyword, isHis, sp, page,
                CommUtil.getSessionKey(true));
    }

    /**
     * Builds a history-list URL from a date range and keyword, always adding the current drpType.
     */
    private String getURLStringHistoryLsitData(String data_Start, String data_End, String keyword) {
        return ServerUrl.Transaction.getHistoryListDataURL(data_Start, data_End, keyword, drpType);
    }

    /**
     * 未处理事务加载
     *
     * @param page
     */
    private void getNotDealOfficialData(int page) {
        // Load-more for NotDeal. The page number comes from the footer handler, which has already
        // advanced mPageIndexNotDeal.
        Call<OfficialHttpResult> call = getLsitDataCall("0", page, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        // Same empty check as the first page. With rows already shown, an empty
                        // successful page only hides the footer.
                        checkEmptyDataForListView(httpResult, adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal,
                                v_LoadMore_NotDeal);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_NotDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
                        }
                        // Appends to the adapter's current list, so page 2 follows page 1 without
                        // clearing.
                        addTransactionListToTransactionInfoList(adapter_NotDeal.getList_info(), mData);
                        adapter_NotDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    dismissCommonLoadingLayout();
                    // Steps the counter back so the next footer tap asks for the same page again.
                    mPageIndexNotDeal--;
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                // A network failure rolls the counter back just like an error status.
                mPageIndexNotDeal--;
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_NotDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 已处理事务加载
     *
     * @param page
     */
    private void getHasDealOfficialData(int page) {
        // Load-more for HasDeal; it mirrors the NotDeal version, with type "1".
        Call<OfficialHttpResult> call = getLsitDataCall("1", page, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal,
                                v_LoadMore_HasDeal);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_HasDeal.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
                        }
                        // Appends to the rows already shown.
                        addTransactionListToTransactionInfoList(adapter_HasDeal.getList_info(), mData);
                        adapter_HasDeal.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Rollback of the page advanced by the footer tap.
                    mPageIndexHasDeal--;
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexHasDeal--;
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_HasDeal.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 草稿箱事务加载
     *
     * @param page
     */
    private void getDraffsOfficialData(int page) {
        // Load-more for Draffs; it mirrors the NotDeal version, with type "2".
        Call<OfficialHttpResult> call = getLsitDataCall("2", page, PAGE_SIZE, "", "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_Draffs, lv_Draffs, ll_NoData_Draffs,
                                v_LoadMore_Draffs);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_Draffs.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Draffs.setVisibility(View.VISIBLE);
                        }
                        // Appends to the rows already shown.
                        addTransactionListToTransactionInfoList(adapter_Draffs.getList_info(), mData);
                        adapter_Draffs.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Rollback of the page advanced by the footer tap.
                    mPageIndexDraffs--;
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                    v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexDraffs--;
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
                v_LoadMore_Draffs.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });
    }

    /**
     * 所有事务加载
     *
     * @param page
     */
    private void getAllInfoOfficialData(int page) {
        // Load-more for AllInfo, with type "1" and history flag "true". The permission check is
        // repeated for every page.
        Call<OfficialHttpResult> call = getLsitDataCall("1", page, PAGE_SIZE, "",  "true");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        checkEmptyDataForListView(httpResult, adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo,
                                v_LoadMore_AllInfo);
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if(httpResult.isHasHisPower()) {
                            // Puts the common no-data text back, which a refused first load may
                            // have replaced with the permission message.
                            tv_NoDataAllInfoDetail.setText(getString(R.string.common_nodata));
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_AllInfo.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
                            }
                            // Appends the permitted page to the rows already shown.
                            addTransactionListToTransactionInfoList(adapter_ALLInfo.getList_info(), mData);
                            adapter_ALLInfo.notifyDataSetChanged();
                        } else {
                            // Losing permission on a later page clears the rows already loaded and
                            // shows the refusal text.
                            adapter_ALLInfo.getList_info().clear();
                            adapter_ALLInfo.notifyDataSetChanged();
                            tv_NoDataAllInfoDetail.setText("没有权限!");
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Rollback of the page advanced by the footer tap.
                    mPageIndexAllInfos--;
                    dismissCommonLoadingLayout();
                    v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexAllInfos--;
                dismissCommonLoadingLayout();
                v_LoadMore_AllInfo.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 转换添加数据
     *
     * @param info
     * @param data
     */
    private void addTransactionListToTransactionInfoList(List<TransactionInfo> info, List<OfficialEntity> data) {
        // Appends one TransactionInfo per entity, in server order, to the given list in place.
        // Empty data adds nothing. Three fields are renamed on the way: axapplytitle becomes
        // itemContent, workupdatetm becomes reachTime and workupdater becomes sendingPerson.
        TransactionInfo infos;
        OfficialEntity old;
        for (int i = 0; i < data.size(); i++) {
            old = data.get(i);
            infos = new TransactionInfo();
            infos.getProperty().setWorkid(old.getWorkid());
            infos.getProperty().setWorktitle(old.getWorktitle());
            infos.getProperty().setItemContent(old.getAxapplytitle());
            infos.getProperty().setReachTime(old.getWorkupdatetm());
            infos.getProperty().setSendingPerson(old.getWorkupdater());
            infos.getProperty().setCreater(old.getWorkcreater());
            infos.getProperty().setCreatedTime(old.getWorkcreatetm());
            infos.getProperty().setType(old.getType());
            infos.getProperty().setFlowname(old.getFlowname());
            infos.getProperty().setUrl(old.getUrl());
            info.add(infos);
        }
    }

    /**
     * 初始化界面对象
     */
    private void setViewPageAdapterAndViews() {

        /*
        	添加列表加载更多
		 */
        initLoadMoreVIews();

        /*
            Content Of Page NotDeal
         */
        vPagerContent_NotDeal = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.transaction_listview_notdeal);
        // Each page is inflated from its own layout, and its children are looked up inside that
        // page view rather than in the activity.
        lv_NotDeal = (DLPullToRefreshListView)vPagerContent_NotDeal.findViewById(R.id.lv_notDeal);
        // The footer made by initLoadMoreVIews at the top of this method goes on the inner
        // ListView. Adding a footer wraps the adapter in a HeaderViewListAdapter, which
        // getCustomAdapter later unwraps.
        lv_NotDeal.getRefreshableView().addFooterView(v_LoadMore_NotDeal);
        ll_SearchResultMain_NotDeal = (LinearLayout)vPagerContent_NotDeal.findViewById(R.id.ll_search_result_notdeal);
        lv_SearchResult_NotDeal = (ListView)vPagerContent_NotDeal.findViewById(R.id.lv_search_result_notdeal);
        // The search list has its own footer, which pages through search results independently of
        // the main list.
        lv_SearchResult_NotDeal.addFooterView(v_LoadMore_NotDeal_Search);
        btn_SearchResultBack_NotDeal = (Button)vPagerContent_NotDeal.findViewById(R.id.btn_search_result_back_notdeal);
        ll_NoData_NotDaal = (LinearLayout)vPagerContent_NotDeal.findViewById(R.id.ll_notdata_notdeal);
        // The back buttons of all four pages route to onClick, which swaps results and list back.
        btn_SearchResultBack_NotDeal.setOnClickListener(this);

        list_NotDealData_SearchResult = new ArrayList<TransactionInfo>();
        // The search adapter starts with this empty list; the first successful search replaces it
        // through setList_info.
        adapter_NotDeal_SearchResult = new TransactionAdapter(list_NotDealData_SearchResult, getActivity());
        lv_SearchResult_NotDeal.setAdapter(adapter_NotDeal_SearchResult);

        /*
            Content Of Page HasDeal
         */
        vPagerContent_HasDeal = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.transaction_listview_hasdeal);
        // HasDeal page, wired the same way as NotDeal.
        lv_HasDeal = (DLPullToRefreshListView)vPagerContent_HasDeal.findViewById(R.id.lv_hasDeal);
        lv_HasDeal.getRefreshableView().addFooterView(v_LoadMore_HasDeal);
        ll_SearchResultMain_HasDeal = (LinearLayout)vPagerContent_HasDeal.findViewById(R.id.ll_search_result_hasdeal);
        lv_SearchResult_HasDeal = (ListView)vPagerContent_HasDeal.findViewById(R.id.lv_search_result_hasdeal);
        lv_SearchResult_HasDeal.addFooterView(v_LoadMore_HasDeal_Search);
        btn_SearchResultBack_HasDeal = (Button)vPagerContent_HasDeal.findViewById(R.id.btn_search_result_back_hasdeal);
        ll_NoData_HasDaal = (LinearLayout)vPagerContent_HasDeal.findViewById(R.id.ll_notdata_hasdeal);
        btn_SearchResultBack_HasDeal.setOnClickListener(this);

        list_HasDealData_SearchResult = new ArrayList<TransactionInfo>();
        adapter_HasDeal_SearchResult = new TransactionAdapter(list_HasDealData_SearchResult, getActivity());
        lv_SearchResult_HasDeal.setAdapter(adapter_HasDeal_SearchResult);

        /*
            Content Of Page Draffs
         */
        vPagerContent_Draffs = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.transaction_listview_draffs);
        // Draffs page, wired the same way as NotDeal.
        lv_Draffs = (DLPullToRefreshListView)vPagerContent_Draffs.findViewById(R.id.lv_draffs);
        lv_Draffs.getRefreshableView().addFooterView(v_LoadMore_Draffs);
        ll_SearchResultMain_Draffs = (LinearLayout)vPagerContent_Draffs.findViewById(R.id.ll_search_result_draffs);
        lv_SearchResult_Draffs = (ListView)vPagerContent_Draffs.findViewById(R.id.lv_search_result_draffs);
        lv_SearchResult_Draffs.addFooterView(v_LoadMore_Draffs_Search);
        btn_SearchResultBack_Draffs = (Button)vPagerContent_Draffs.findViewById(R.id.btn_search_result_back_draffs);
        ll_NoData_Draffs = (LinearLayout)vPagerContent_Draffs.findViewById(R.id.ll_notdata_draffs);
        btn_SearchResultBack_Draffs.setOnClickListener(this);

        list_DraffsData_SearchResult = new ArrayList<TransactionInfo>();
        adapter_Draffs_SearchResult = new TransactionAdapter(list_DraffsData_SearchResult, getActivity());
        lv_SearchResult_Draffs.setAdapter(adapter_Draffs_SearchResult);

        /*
            Content Of Page AllInfo
         */
        vPagerContent_AllInfo = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.transaction_listview_allinfo);
        // AllInfo page, wired the same way as NotDeal.
        lv_AllInfo = (DLPullToRefreshListView)vPagerContent_AllInfo.findViewById(R.id.lv_allinfo);
        lv_AllInfo.getRefreshableView().addFooterView(v_LoadMore_AllInfo);
        ll_SearchResultMain_AllInfo = (LinearLayout)vPagerContent_AllInfo.findViewById(R.id.ll_search_result_allinfo);
        lv_SearchResult_AllInfo = (ListView)vPagerContent_AllInfo.findViewById(R.id.lv_search_result_allinfo);
        lv_SearchResult_AllInfo.addFooterView(v_LoadMore_AllInfo_Search);
        btn_SearchResultBack_AllInfo = (Button)vPagerContent_AllInfo.findViewById(R.id.btn_search_result_back_allinfo);
        ll_NoData_AllInfo = (LinearLayout)vPagerContent_AllInfo.findViewById(R.id.ll_notdata_allinfo);
        // Only the AllInfo page has this detail text, because only that tab can be refused
        // permission.
        tv_NoDataAllInfoDetail = (TextView)vPagerContent_AllInfo.findViewById(R.id.tv_nodata_detail);
        btn_SearchResultBack_AllInfo.setOnClickListener(this);

        list_AllInfoData_SearchResult = new ArrayList<TransactionInfo>();
        adapter_AllInfo_SearchResult = new TransactionAdapter(list_AllInfoData_SearchResult, getActivity());
        lv_SearchResult_AllInfo.setAdapter(adapter_AllInfo_SearchResult);

        /*
            Data Adapters And Data Lists
         */
        list_NotDealData = new ArrayList<TransactionInfo>();
        list_HasDealData = new ArrayList<TransactionInfo>();
        list_DraffsData = new ArrayList<TransactionInfo>();
        list_ALLInfoData = new ArrayList<TransactionInfo>();

        // Main adapters start empty. Rows arrive through the loaders, which then replace these
        // lists.
        adapter_NotDeal = new TransactionAdapter(list_NotDealData, getActivity());
        adapter_HasDeal = new TransactionAdapter(list_HasDealData, getActivity());
        adapter_Draffs = new TransactionAdapter(list_DraffsData, getActivity());
        adapter_ALLInfo = new TransactionAdapter(list_ALLInfoData, getActivity());

        // Each pull list gets its own adapter; the footer wrapping happens around this adapter.
        lv_NotDeal.setAdapter(adapter_NotDeal);
        lv_HasDeal.setAdapter(adapter_HasDeal);
        lv_Draffs.setAdapter(adapter_Draffs);
        lv_AllInfo.setAdapter(adapter_ALLInfo);

        // 搜索结果Item点击监听
        lv_SearchResult_NotDeal.setOnItemClickListener(this);
        lv_SearchResult_HasDeal.setOnItemClickListener(this);
        lv_SearchResult_Draffs.setOnItemClickListener(this);
        lv_SearchResult_AllInfo.setOnItemClickListener(this);

        // listview样式
        Drawable ListViewDivider = getResources().getDrawable(R.drawable.transparent);
        // listView分割线
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_NotDeal);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_HasDeal);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_Draffs);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_AllInfo);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_NotDeal);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_HasDeal);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_Draffs);
        DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_AllInfo);

        // Shown in place of a search list when a search returns an empty list that is also flagged
        // unsuccessful.
        tv_SeachNoData_NotDeal = vPagerContent_NotDeal.findViewById(R.id.tv_search_nodata_notdeal);
        tv_SeachNoData_HasDeal = vPagerContent_HasDeal.findViewById(R.id.tv_search_nodata_hasdeal);
        tv_SeachNoData_Draffs = vPagerContent_Draffs.findViewById(R.id.tv_search_nodata_draffs);
        tv_SeachNoData_AllInfo = vPagerContent_AllInfo.findViewById(R.id.tv_search_nodata_allinfo);

        // 创建ViewPager内容内容，并设置适配器
        pageList.add(vPagerContent_NotDeal);
        pageList.add(vPagerContent_HasDeal);
        pageList.add(vPagerContent_Draffs);
        pageList.add(vPagerContent_AllInfo);
        // The adapter is built from the finished pageList, so the pager starts with all four
        // pages.
        vPageAdapter = new DLViewPageAdapter(pageList);
        vPager_Main.setAdapter(vPageAdapter);
    }

    /**
     * 关闭各ListView的OverScroll效果
     *
     */
    public void customListViewScrollCacheColor() {
        // SDK_INT > 9 means API 10 and up. There, overscroll is turned off on all eight lists:
        // four main and four search.
        int SDK_INT = DLSystemInfoUtil.getSDKVersionBuild();
        if (SDK_INT > 9) {
            lv_NotDeal.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_HasDeal.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_Draffs.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_AllInfo.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_SearchResult_NotDeal.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_SearchResult_HasDeal.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_SearchResult_Draffs.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv_SearchResult_AllInfo.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 底部TAB标签动画
     *
     * @param currentTxt
     */
    private void imgTrans(TextView currentTxt) {
        // Centres the indicator under the old and new tabs. Example: old tab left 0 width 200,
        // indicator 40 gives one = 0 + 100 - 20 = 80; new tab left 200 gives two = 280.
        // setFillAfter keeps the indicator at 280 when the 100 ms animation ends.
        int one = curTxt.getLeft() + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        int two = currentTxt.getLeft() + currentTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        TranslateAnimation animation = new TranslateAnimation(one, two, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        imgTransBg.startAnimation(animation);
        int[] location = new int[2];
        currentTxt.getLocationOnScreen(location);
        // Scrolls the tab strip so the new tab is fully on screen. If the tab starts left of the
        // screen, the strip scrolls to its left edge. Example for the right side: x 1000, width
        // 200, screen 1080 scrolls by 120.
        if (location[0] < 0) {
            horiScroll.smoothScrollTo(currentTxt.getLeft(), 0);
        } else if (location[0] + currentTxt.getWidth() > disWidth) {
            horiScroll.smoothScrollBy(location[0] + currentTxt.getWidth() - disWidth, 0);
        } else {
            horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
        }
        // curTxt is replaced only after the colours change, because the start position above needs
        // the old tab.
        curTxt.setTextColor(getResources().getColor(R.color.common_item_state_color));
        currentTxt.setTextColor(getResources().getColor(R.color.white));
        curTxt = currentTxt;
    }

    /**
     * 顶部 TAB标签动画
     *
     * @param currentTxt
     */
    private void imgTransMod(TextView currentTxt) {
        // Same as imgTrans, except that offset shifts the bounds checks and the right-side scroll
        // amount.
        int one = curTxt.getLeft() + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        int two = currentTxt.getLeft() + currentTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
        TranslateAnimation animation = new TranslateAnimation(one, two, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        imgTransBg.startAnimation(animation);
        int[] location = new int[2];
        currentTxt.getLocationOnScreen(location);
        // Left overflow check with offset subtracted from the tab's screen x.
        if ((location[0] - offset) < 0) {
            DLLog.i(TAG_OfficailRecievedFragment, "超出左屏幕");
            horiScroll.smoothScrollTo(currentTxt.getLeft(), 0);
        } else if (location[0] + currentTxt.getWidth() > disWidth) {
            DLLog.i(TAG_OfficailRecievedFragment, "超出右屏幕");
            DLLog.i(TAG_OfficailRecievedFragment, "移动像素点:" + (location[0] + offset + currentTxt.getWidth() - disWidth));
            // Scroll amount grows by offset. With offset 0 this equals the imgTrans amount.
            horiScroll.smoothScrollBy((location[0] + offset + currentTxt.getWidth() - disWidth), 0);
        } else {
            horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
        }
        curTxt.setTextColor(getResources().getColor(R.color.common_item_state_color));
        currentTxt.setTextColor(getResources().getColor(R.color.white));
        curTxt = currentTxt;
    }

    /**
     * 改变menu的背景和字体颜色 高版本SDK新增背景Api
     *
     * @param view
     */
    @TargetApi(16)
    public void menuChangeTabBg(View view) {
        // 默认背景
        Drawable btn_base_tab_normal = getResources().getDrawable(R.drawable.base_tab_normal);
        // 选中背景
        Drawable btn_base_tab_selected = getResources().getDrawable(R.drawable.base_tab_selected);

        // 选中字体颜色
        int color_selected = getResources().getColor(R.color.black);
        // 默认字体颜色
        int color_normal = getResources().getColor(R.color.common_item_time_color);

        // Chooses by view id: the chosen tab gets the selected background and black text, the
        // other three get normal ones, and currentMenuTag follows. An unknown id changes nothing.
        // setBackground needs API 16, hence the TargetApi annotation.
        if (view.getId() == R.id.transaction_tv_notdeal) {

            tv_notdeal.setBackground(btn_base_tab_selected);
            tv_hasdeal.setBackground(btn_base_tab_normal);
            tv_draffs.setBackground(btn_base_tab_normal);
            tv_allinfo.setBackground(btn_base_tab_normal);

            tv_notdeal.setTextColor(color_selected);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_NOT_DEAL;
        } else if (view.getId() == R.id.transaction_tv_hasdeal) {
            tv_notdeal.setBackground(btn_base_tab_normal);
            tv_hasdeal.setBackground(btn_base_tab_selected);
            tv_draffs.setBackground(btn_base_tab_normal);
            tv_allinfo.setBackground(btn_base_tab_normal);

            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_selected);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_HAS_DEAL;
        } else if (view.getId() == R.id.transaction_tv_draffs) {
            tv_notdeal.setBackground(btn_base_tab_normal);
            tv_hasdeal.setBackground(btn_base_tab_normal);
            tv_draffs.setBackground(btn_base_tab_selected);
            tv_allinfo.setBackground(btn_base_tab_normal);

            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_selected);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_DRAFFS;
        } else if (view.getId() == R.id.transaction_tv_allinfo) {
            tv_notdeal.setBackground(btn_base_tab_normal);
            tv_hasdeal.setBackground(btn_base_tab_normal);
            tv_draffs.setBackground(btn_base_tab_normal);
            tv_allinfo.setBackground(btn_base_tab_selected);

            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_selected);
            currentMenuTag = MENU_TAG.MENU_ALL_INFO;
        }
    }

    /**
     * API 16 以下系统调用该方法设置标签背景颜色
     *
     * @param view
     */
    public void menuChangeTabBgForOldSDK(View view) {
        // 默认背景
        Drawable btn_base_tab_normal = getResources().getDrawable(R.drawable.base_tab_normal);
        // 选中背景
        Drawable btn_base_tab_selected = getResources().getDrawable(R.drawable.base_tab_selected);

        // 选中字体颜色
        int color_selected = getResources().getColor(R.color.black);
        // 默认字体颜色
        int color_normal = getResources().getColor(R.color.common_item_time_color);

        // Same selection logic as menuChangeTabBg, using setBackgroundDrawable, which is available
        // before API 16.
        if (view.getId() == R.id.transaction_tv_notdeal) {
            tv_notdeal.setBackgroundDrawable(btn_base_tab_selected);
            tv_hasdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_draffs.setBackgroundDrawable(btn_base_tab_normal);
            tv_allinfo.setBackgroundDrawable(btn_base_tab_normal);

            tv_notdeal.setTextColor(color_selected);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_NOT_DEAL;
        } else if (view.getId() == R.id.transaction_tv_hasdeal) {
            tv_notdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_hasdeal.setBackgroundDrawable(btn_base_tab_selected);
            tv_draffs.setBackgroundDrawable(btn_base_tab_normal);
            tv_allinfo.setBackgroundDrawable(btn_base_tab_normal);
            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_selected);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_HAS_DEAL;
        } else if (view.getId() == R.id.transaction_tv_draffs) {
            tv_notdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_hasdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_draffs.setBackgroundDrawable(btn_base_tab_selected);
            tv_allinfo.setBackgroundDrawable(btn_base_tab_normal);

            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_selected);
            tv_allinfo.setTextColor(color_normal);
            currentMenuTag = MENU_TAG.MENU_DRAFFS;
        } else if (view.getId() == R.id.transaction_tv_allinfo) {
            tv_notdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_hasdeal.setBackgroundDrawable(btn_base_tab_normal);
            tv_draffs.setBackgroundDrawable(btn_base_tab_normal);
            tv_allinfo.setBackgroundDrawable(btn_base_tab_selected);

            tv_notdeal.setTextColor(color_normal);
            tv_hasdeal.setTextColor(color_normal);
            tv_draffs.setTextColor(color_normal);
            tv_allinfo.setTextColor(color_selected);
            currentMenuTag = MENU_TAG.MENU_ALL_INFO;
        }

    }

    /**
     * 切换标签才参数 判断SDK版本调用不同的切换背景方法
     *
     * @param view
     */
    public void operationForMenuTabBG(View view) {
        // Picks the background call that the running API level offers.
        if (Build.VERSION.SDK_INT >= 16) {
            // API 16及以上系统调用
            menuChangeTabBg(view);
        } else {
            // API 16以下版本
            menuChangeTabBgForOldSDK(view);
        }
    }

    /**
     * 根据当前Menu执行搜索
     */
    private void searchOfficialDocsByMenuTAG(MENU_TAG menuTag, String keywordString) {
        // Saves the keyword for the tab, resets its search page to 1 and requests page 1. The
        // catch only covers the synchronous part; callback errors are not caught here.
        try {
            switch (menuTag) {
                case MENU_NOT_DEAL:
                    string_SearchKeyword_NotDeal = keywordString;
                    mPageIndexNotDealSearch = 1;
                    getNotDealSearchResultByKeyword(1, keywordString);
                    break;

                case MENU_HAS_DEAL:
                    string_SearchKeyword_HasDeal = keywordString;
                    mPageIndexHasDealSearch = 1;
                    getHasDealSearchResultByKeyword(1, keywordString);
                    break;

                case MENU_DRAFFS:
                    string_SearchKeyword_Draffs = keywordString;
                    mPageIndexDraffsSearch = 1;
                    getDraffsSearchResultByKeyword(1, keywordString);
                    break;

                case MENU_ALL_INFO:
                    string_SearchKeyword_AllInfo = keywordString;
                    mPageIndexAllInfosSearch = 1;
                    getAllInfoSearchResultByKeyword(1, keywordString);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未处理事务根据KEYWORD默认查询
     *
     * @param pageIndex
     * @param keyword
     */
    private void getNotDealSearchResultByKeyword(int pageIndex, String keyword) {
        // First search page for NotDeal: type "0" with the keyword, history flag "false".
        Call<OfficialHttpResult> call = getLsitDataCall("0", pageIndex, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        // The answer is dropped unless the tab current at answer time is in search
                        // mode. This is mCurrentTabIndex now, not the tab that sent the request.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        // "No result" needs both an empty list and isSuccess false. An empty
                        // successful answer goes to the else branch and shows an empty result list
                        // with its footer hidden (0 < 10).
                        if (httpResult.getDataList().size() == 0 && !httpResult.isSuccess()) {
                            if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
                                // Toggles hide the main list and show the result container, only
                                // when the container is not yet shown.
                                changeViewVisibility(lv_NotDeal);
                                changeViewVisibility(ll_SearchResultMain_NotDeal);
                            }
                            lv_SearchResult_NotDeal.setVisibility(View.GONE);
                            tv_SeachNoData_NotDeal.setVisibility(View.VISIBLE);
                            // Clears old results so a failed query does not leave rows from the
                            // previous keyword.
                            adapter_NotDeal_SearchResult.getList_info().clear();
                            adapter_NotDeal_SearchResult.notifyDataSetChanged();
                        } else {
                            lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
                            tv_SeachNoData_NotDeal.setVisibility(View.GONE);
                            List<OfficialEntity> mData = httpResult.getDataList();
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
                            }
                            // A new list replaces earlier results before page 1 is added.
                            list_NotDealData_SearchResult = new ArrayList<TransactionInfo>();
                            addTransactionListToTransactionInfoList(list_NotDealData_SearchResult, mData);
                            adapter_NotDeal_SearchResult.setList_info(list_NotDealData_SearchResult);
                            adapter_NotDeal_SearchResult.notifyDataSetChanged();
                            // A first search swaps the main list out for the results. A repeat
                            // search while results are showing skips this.
                            if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_NotDeal);
                                changeViewVisibility(ll_SearchResultMain_NotDeal);
                                lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
                                tv_SeachNoData_NotDeal.setVisibility(View.GONE);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                } else {
                    // An error status or a network failure only hides the overlay; earlier results
                    // stay as they were.
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 已处理事务根据KEYWORD默认查询
     *
     * @param pageIndex
     * @param keyword
     */
    private void getHasDealSearchResultByKeyword(int pageIndex, String keyword) {
        // First search page for HasDeal, same flow as NotDeal with type "1".
        Call<OfficialHttpResult> call = getLsitDataCall("1", pageIndex, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        // Dropped unless the tab current at answer time is in search mode.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        // An empty, unsuccessful answer shows the no-result text; an empty
                        // successful one shows an empty list.
                        if (httpResult.getDataList().size() == 0 && !httpResult.isSuccess()) {
                            if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_HasDeal);
                                changeViewVisibility(ll_SearchResultMain_HasDeal);
                            }
                            lv_SearchResult_HasDeal.setVisibility(View.GONE);
                            tv_SeachNoData_HasDeal.setVisibility(View.VISIBLE);
                            adapter_HasDeal_SearchResult.getList_info().clear();
                            adapter_HasDeal_SearchResult.notifyDataSetChanged();
                        } else {
                            lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
                            tv_SeachNoData_HasDeal.setVisibility(View.GONE);
                            List<OfficialEntity> mData = httpResult.getDataList();
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
                            }
                            // New result list replaces the previous keyword's rows.
                            list_HasDealData_SearchResult = new ArrayList<TransactionInfo>();
                            addTransactionListToTransactionInfoList(list_HasDealData_SearchResult, mData);
                            adapter_HasDeal_SearchResult.setList_info(list_HasDealData_SearchResult);
                            adapter_HasDeal_SearchResult.notifyDataSetChanged();
                            if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_HasDeal);
                                changeViewVisibility(ll_SearchResultMain_HasDeal);
                                lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
                                tv_SeachNoData_HasDeal.setVisibility(View.GONE);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 草稿箱事务根据KEYWORD默认查询
     *
     * @param pageIndex
     * @param keyword
     */
    private void getDraffsSearchResultByKeyword(int pageIndex, String keyword) {
        // First search page for Draffs, same flow as NotDeal with type "2".
        Call<OfficialHttpResult> call = getLsitDataCall("2", pageIndex, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        // Dropped unless the tab current at answer time is in search mode.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        if (httpResult.getDataList().size() == 0 && !httpResult.isSuccess()) {
                            if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_Draffs);
                                changeViewVisibility(ll_SearchResultMain_Draffs);
                            }
                            lv_SearchResult_Draffs.setVisibility(View.GONE);
                            tv_SeachNoData_Draffs.setVisibility(View.VISIBLE);
                            adapter_Draffs_SearchResult.getList_info().clear();
                            adapter_Draffs_SearchResult.notifyDataSetChanged();
                        } else {
                            lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
                            tv_SeachNoData_Draffs.setVisibility(View.GONE);
                            List<OfficialEntity> mData = httpResult.getDataList();
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_Draffs_Search.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
                            }
                            // New result list replaces the previous keyword's rows.
                            list_DraffsData_SearchResult = new ArrayList<TransactionInfo>();
                            addTransactionListToTransactionInfoList(list_DraffsData_SearchResult, mData);
                            adapter_Draffs_SearchResult.setList_info(list_DraffsData_SearchResult);
                            adapter_Draffs_SearchResult.notifyDataSetChanged();
                            if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_Draffs);
                                changeViewVisibility(ll_SearchResultMain_Draffs);
                                lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
                                tv_SeachNoData_Draffs.setVisibility(View.GONE);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 所有事务根据KEYWORD默认查询
     *
     * @param pageIndex
     * @param keyword
     */
    private void getAllInfoSearchResultByKeyword(int pageIndex, String keyword) {
        // First search page for AllInfo, type "1" with history flag "true". Unlike the main
        // AllInfo loader, the permission flag is not checked here.
        Call<OfficialHttpResult> call = getLsitDataCall("1", pageIndex, PAGE_SIZE, keyword, "true");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    dismissCommonLoadingLayout();
                    try {
                        // Dropped unless the tab current at answer time is in search mode.
                        if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                            return;
                        }
                        //显示空数据页
                        OfficialHttpResult httpResult = response.body();
                        if (httpResult.getDataList().size() == 0 && !httpResult.isSuccess()) {
                            if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_AllInfo);
                                changeViewVisibility(ll_SearchResultMain_AllInfo);
                            }
                            lv_SearchResult_AllInfo.setVisibility(View.GONE);
                            tv_SeachNoData_AllInfo.setVisibility(View.VISIBLE);
                            adapter_AllInfo_SearchResult.getList_info().clear();
                            adapter_AllInfo_SearchResult.notifyDataSetChanged();
                        } else {
                            lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
                            tv_SeachNoData_AllInfo.setVisibility(View.GONE);
                            List<OfficialEntity> mData = httpResult.getDataList();
                            if (mData.size() < PAGE_SIZE) {
                                v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
                            } else {
                                v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
                            }
                            // New result list replaces the previous keyword's rows.
                            list_AllInfoData_SearchResult = new ArrayList<TransactionInfo>();
                            addTransactionListToTransactionInfoList(list_AllInfoData_SearchResult, mData);
                            adapter_AllInfo_SearchResult.setList_info(list_AllInfoData_SearchResult);
                            adapter_AllInfo_SearchResult.notifyDataSetChanged();

                            if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
                                changeViewVisibility(lv_AllInfo);
                                changeViewVisibility(ll_SearchResultMain_AllInfo);
                                lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
                                tv_SeachNoData_AllInfo.setVisibility(View.GONE);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                } else {
                    dismissCommonLoadingLayout();
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                dismissCommonLoadingLayout();
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        // The indicator is hidden on every click routed here, including tab, search and back
        // buttons.
        imgTransBg.setVisibility(View.GONE);
        if (v.getId() == R.id.transaction_btn_back) {
            if (et_SearchInput != null) {
                // Closes the keyboard before the activity is finished.
                DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
            }
            getActivity().finish();
        } else if (v.getId() == R.id.transaction_tv_notdeal) {
            tv_Click_NotDeal(v);
        } else if (v.getId() == R.id.transaction_tv_hasdeal) {
            tv_Click_HasDeal(v);
        } else if (v.getId() == R.id.transaction_tv_draffs) {
            tv_Click_Draffs(v);
        } else if (v.getId() == R.id.transaction_tv_allinfo) {
            tv_Click_AllInfo(v);
        } else if (v.getId() == R.id.transaction_btn_search) {
            // Toggles the search bar and the search flag; the views are synced by the call at the
            // end of this method.
            btnSearch();
        } else if (v.getId() == R.id.transaction_bt_search_click) {
            // Sends a search for the typed keyword on the current tab.
            btn_Click_Search();
        } else if (v.getId() == R.id.btn_search_result_back_notdeal) {
            // Back from results: the two toggles swap the results out and the list in, and the tab
            // leaves search mode.
            changeViewVisibility(ll_SearchResultMain_NotDeal);
            changeViewVisibility(lv_NotDeal);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_NOTDEAL, false);
        } else if (v.getId() == R.id.btn_search_result_back_hasdeal) {
            changeViewVisibility(ll_SearchResultMain_HasDeal);
            changeViewVisibility(lv_HasDeal);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_HASDEAL, false);
        } else if (v.getId() == R.id.btn_search_result_back_hasdeal) {
            changeViewVisibility(ll_SearchResultMain_HasDeal);
            changeViewVisibility(lv_HasDeal);
        } else if (v.getId() == R.id.btn_search_result_back_draffs) {
            changeViewVisibility(ll_SearchResultMain_Draffs);
            changeViewVisibility(lv_Draffs);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_DRAFFS, false);
        } else if (v.getId() == R.id.btn_search_result_back_allinfo) {
            changeViewVisibility(ll_SearchResultMain_AllInfo);
            changeViewVisibility(lv_AllInfo);
            operationForSetSearchStatusByTabIndex(TAB_INDEX_ALLINFO, false);
        }
        // Runs after every click. Tab handlers have already updated mCurrentTabIndex, so the newly
        // selected tab's search flag decides whether the shared search bar and its results are
        // shown.
        operationForShowSearchViewByIndex(mCurrentTabIndex);
    }

    /**
     * 根据TAB INDEX 获取搜索状态
     *
     * @param tabIndex
     * @return
     */
    private boolean getSearchStatusByTabIndex(int tabIndex) {
        // Any index outside 0 to 3 reads as not searching.
        switch (tabIndex) {
            case TAB_INDEX_NOTDEAL:
                return mIsSearchingNotDeal;
            case TAB_INDEX_HASDEAL:
                return mIsSearchingHasDeal;
            case TAB_INDEX_DRAFFS:
                return mIsSearchingDraffs;
            case TAB_INDEX_ALLINFO:
                return mIsSearchingAllInfo;
            default:
                break;
        }
        return false;
    }

    /**
     * 根据不同的tabIndex 选择性的显示 searchView RrsultView、MainListView
     *
     * @param tabIndex
     */
    private void operationForShowSearchViewByIndex(int tabIndex) {
        // 是否在搜索
        boolean isInSearch = getSearchStatusByTabIndex(tabIndex);
        // Applies the search flag to the shared bar and to the given tab's result and list views.
        // Unknown indexes change nothing.
        switch (tabIndex) {
            case TAB_INDEX_NOTDEAL:
                operationForShowSearchMainViewAndResult(isInSearch, ll_SearchMainView, ll_SearchResultMain_NotDeal,
                        lv_NotDeal);
                break;
            case TAB_INDEX_HASDEAL:
                operationForShowSearchMainViewAndResult(isInSearch, ll_SearchMainView, ll_SearchResultMain_HasDeal,
                        lv_HasDeal);
                break;
            case TAB_INDEX_DRAFFS:
                operationForShowSearchMainViewAndResult(isInSearch, ll_SearchMainView, ll_SearchResultMain_Draffs,
                        lv_Draffs);
                break;
            case TAB_INDEX_ALLINFO:
                operationForShowSearchMainViewAndResult(isInSearch, ll_SearchMainView, ll_SearchResultMain_AllInfo,
                        lv_AllInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 操作对应TAB Index 的搜索状态
     *
     * @param tabIndex
     * @param isSearching
     */
    private void operationForSetSearchStatusByTabIndex(int tabIndex, boolean isSearching) {
        // Unknown indexes are ignored.
        switch (tabIndex) {
            case TAB_INDEX_NOTDEAL:
                mIsSearchingNotDeal = isSearching;
                break;
            case TAB_INDEX_HASDEAL:
                mIsSearchingHasDeal = isSearching;
                break;
            case TAB_INDEX_DRAFFS:
                mIsSearchingDraffs = isSearching;
                break;
            case TAB_INDEX_ALLINFO:
                mIsSearchingAllInfo = isSearching;
                break;
            default:
                break;
        }
    }

    /**
     * 根参数设置 searchViewMain和SearchViewREsult
     * 以及listView的可见情况
     *
     * @param isInSearch
     * @param mainView
     * @param resultView
     */
    private void operationForShowSearchMainViewAndResult(boolean isInSearch, View mainView, View resultView,
                                                         View listView) {
        // Search on: the button gets the selected look, the shared bar is opened if hidden, and
        // the list is replaced by results if they are hidden. Search off reverses each step.
        // Because each step checks current visibility first, repeated calls are harmless.
        if (isInSearch) {
            if (Build.VERSION.SDK_INT >= 16) {
                btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search_selected));
            } else {
                btn_Search.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_search_selected));
            }

            // toolsbar上的按钮
            if (mainView.getVisibility() != View.VISIBLE) {
                changeViewVisibility(mainView);
            }
            if (resultView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search));
            } else {
                btn_Search.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_search));
            }

            if (mainView.getVisibility() == View.VISIBLE) {
                changeViewVisibility(mainView);
            }
            if (resultView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A click that changes the page runs this handler twice. It runs once directly, then again
     * through onPageSelected's performClick. The second run calls setCurrentItem on the page
     * already shown, which ViewPager does not report again, and the hasInit flag keeps the load to
     * one request.
     */
    private void tv_Click_NotDeal(View v) {
        operationForMenuTabBG(v);
        vPager_Main.setCurrentItem(0);
        setSearchKeywork(string_SearchKeyword_NotDeal);
        if (!hasInit_NotDeal) {
            showCommonLoadingLayout();
            initNotDealOfficialData();
            hasInit_NotDeal = true;
        }
        // The tab index is set last. Search callbacks and the onClick view sync read it
        // afterwards.
        mCurrentTabIndex = TAB_INDEX_NOTDEAL;
    }

    /**
     * HasDeal tab, same flow as NotDeal at pager position 1.
     */
    private void tv_Click_HasDeal(View v) {
        operationForMenuTabBG(v);
        vPager_Main.setCurrentItem(1);
        setSearchKeywork(string_SearchKeyword_HasDeal);
        if (!hasInit_HasDeal) {
            showCommonLoadingLayout();
            initHasDealOfficialData();
            hasInit_HasDeal = true;
        }
        mCurrentTabIndex = TAB_INDEX_HASDEAL;
    }

    /**
     * Draffs tab, same flow as NotDeal at pager position 2.
     */
    private void tv_Click_Draffs(View v) {
        operationForMenuTabBG(v);
        vPager_Main.setCurrentItem(2);
        setSearchKeywork(string_SearchKeyword_Draffs);
        if (!hasInit_Draffs) {
            showCommonLoadingLayout();
            initDraffsOfficialData();
            hasInit_Draffs = true;
        }
        mCurrentTabIndex = TAB_INDEX_DRAFFS;
    }

    /**
     * AllInfo tab, same flow as NotDeal at pager position 3.
     */
    private void tv_Click_AllInfo(View v) {
        operationForMenuTabBG(v);
        vPager_Main.setCurrentItem(3);
        setSearchKeywork(string_SearchKeyword_AllInfo);
        if (!hasInit_AllInfo) {
            showCommonLoadingLayout();
            initAllInfoOfficialData();
            hasInit_AllInfo = true;
        }
        mCurrentTabIndex = TAB_INDEX_ALLINFO;
    }

    /**
     * search按钮点击事件处理
     */
    private void btnSearch() {
        // The bar's visibility after the toggle becomes the tab's search flag: open means
        // searching, with focus and keyboard; closed means not searching, with the keyboard
        // hidden.
        changeViewVisibility(ll_SearchMainView);
        if (ll_SearchMainView.getVisibility() != View.VISIBLE) {
            // 关闭MainView显示
            operationForSetSearchStatusByTabIndex(mCurrentTabIndex, false);
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        } else {
            operationForSetSearchStatusByTabIndex(mCurrentTabIndex, true);
            et_SearchInput.requestFocus();
            DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    /**
     * 开始搜索
     */
    private void btn_Click_Search() {
        // The keyboard closes before the keyword is read. An empty keyword after trimming only
        // shows a toast.
        DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        mCurrentKeyWord = et_SearchInput.getText().toString().trim();
        if (mCurrentKeyWord == null || mCurrentKeyWord.equals("")) {
            Toast.makeText(getActivity(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // The request is queued first; its callback arrives later, so the overlay shown next
            // is up before the answer hides it.
            searchOfficialDocsByMenuTAG(currentMenuTag, mCurrentKeyWord);
            showCommonLoadingLayout();
        }
    }

    /**
     * Toggles visibility: GONE and INVISIBLE become VISIBLE, VISIBLE becomes GONE. Callers check
     * the current state first or rely on it, because two calls restore the start.
     */
    private void changeViewVisibility(View view) {
        switch (view.getVisibility()) {
            case View.GONE:
                view.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
            case View.VISIBLE:
                view.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Tab positions. They match the pager page order, the pager positions in the click handlers
     * and the cases in onPageSelected.
     */
    private final int TAB_INDEX_NOTDEAL = 0;
    private final int TAB_INDEX_HASDEAL = 1;
    private final int TAB_INDEX_DRAFFS = 2;
    private final int TAB_INDEX_ALLINFO = 3;
    /**
     * Set by the tab click handlers. Search callbacks, checkEmptyDataForListView, btnSearch and
     * type changes all read it.
     */
    private int mCurrentTabIndex = TAB_INDEX_NOTDEAL;

    /**
     * A swipe follows the same path as a tap. The keyboard follows the new page's search flag,
     * then the matching tab is clicked programmatically.
     */
    @Override
    public void onPageSelected(int index) {
        // 根据不同的index显示不同的search操作界面
        if (!getSearchStatusByTabIndex(index)) {
            //键盘隐藏
            DLSystemInfoUtil.hideSystemKeyboard(getContext(), et_SearchInput);
        } else {
            //键盘显示
            DLSystemInfoUtil.showSystemKeyboard(getContext(), et_SearchInput);
        }
        switch (index) {
            case 0:
                tv_notdeal.performClick();
                break;
            case 1:
                tv_hasdeal.performClick();
                break;
            case 2:
                tv_draffs.performClick();
                break;
            case 3:
                tv_allinfo.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    /**
     * Click on a search result row. The position needs no correction because search lists have no
     * header, only a footer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 根据不同的SearchListView显示不同的结果
        TransactionAdapter adapter = getCustomAdapter(parent);
        // Holds for any non-null adapter, since getCustomAdapter already cast to
        // TransactionAdapter.
        if (adapter instanceof TransactionAdapter) {
            if (parent.getId() == R.id.lv_search_result_notdeal) {
                // 搜索未处理事务结果点击事件
                TransactionInfo info = adapter.getList_info().get(position);
                listViewOnItemClick(info);
            } else if (parent.getId() == R.id.lv_search_result_hasdeal) {
                // 搜索已处理事务结果点击事件
                TransactionInfo info = adapter.getList_info().get(position);
                listViewOnItemClick(info);
            } else if (parent.getId() == R.id.lv_search_result_draffs) {
                // 搜索草稿箱事务结果点击事件
                TransactionInfo info = adapter.getList_info().get(position);
                listViewOnItemClick(info);
            } else if (parent.getId() == R.id.lv_search_result_allinfo) {
                // 搜索所有事务结果点击事件
                TransactionInfo info = adapter.getList_info().get(position);
                listViewOnItemClick(info);
            }
        }
    }

    /**
     * 获取自定义适配器 TransactionAdapter
     *
     * @return TransactionAdapter
     */
    private TransactionAdapter getCustomAdapter(AdapterView<?> parent) {
        // Footers make ListView wrap its adapter, so the TransactionAdapter is unwrapped before
        // its rows are read. A list with any other adapter type fails the cast.
        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)parent.getAdapter();
            return (TransactionAdapter)headerAdapter.getWrappedAdapter();
        } else {
            return (TransactionAdapter)parent.getAdapter();
        }
    }

    /**
     * Shared by the four main lists after their position correction.
     */
    private void listViewOnItem(AdapterView<?> parent, int position) {
        TransactionAdapter adapter = getCustomAdapter(parent);
        if (adapter instanceof TransactionAdapter) {
            TransactionInfo info = adapter.getList_info().get(position);
            listViewOnItemClick(info);
        }
    }

    /**
     * 初始化ListView ItemClick Listener
     */
    public void initListViewClick() {
        // 设置ListView Item Click Listener
        lv_NotDeal.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // 这里position 比实际位置大1 (headview)
                position--;
                // Example: the first data row arrives as 1 and becomes row 0 of the adapter.
                listViewOnItem(parent, position);
            }
        });
        lv_HasDeal.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // 这里position 比实际位置大1 (headview)
                position--;
                listViewOnItem(parent, position);
            }
        });
        lv_Draffs.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // 这里position 比实际位置大1 (headview)
                position--;
                listViewOnItem(parent, position);
            }
        });
        lv_AllInfo.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // 这里position 比实际位置大1 (headview)
                position--;
                listViewOnItem(parent, position);
            }
        });
    }

    /**
     * ListView按下跳转详细信息界面
     *
     * @param info
     */
    public void listViewOnItemClick(TransactionInfo info) {
        // An item without its own url opens the detail URL built from its workid; otherwise its
        // url is resolved through CommUtil.getServerUrl. The title is always the same fixed label.
        String info_url = info.getProperty().getUrl();
        String title = "事务流程";
        String url = TextUtils.isEmpty(info_url) ? ServerUrl.Transaction.getDetailURL(info.getProperty().getWorkid() + "") : CommUtil.getServerUrl(info_url);
        openSessionTo(title, url);
    }

    /**
     * 打开功能视图
     *
     * @param title 页面标题
     * @param url   页面URL
     */
    private void openSessionTo(String title, String url) {
        // Uses the WEB_BROWSER request code, so the page's result comes back to onActivityResult
        // and can trigger a reload.
        CommUtil.showWebPageForFragment(this, url, title, SysConstant.WEB_BROWSER);
    }

    /**
     * 初始化上述加载更多视图
     */
    public void initLoadMoreVIews() {

        // Each footer advances its own tab's page counter and asks for that page.
        v_LoadMore_NotDeal = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_NotDeal.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                // The counter advances before the request is sent. onFailure and non-success
                // responses step it back.
                mPageIndexNotDeal++;
                getNotDealOfficialData(mPageIndexNotDeal);
            }
        });

        v_LoadMore_HasDeal = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_HasDeal.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                // Example: with HasDeal on page 1, the first tap requests page 2.
                mPageIndexHasDeal++;
                getHasDealOfficialData(mPageIndexHasDeal);
            }
        });

        v_LoadMore_Draffs = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_Draffs.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexDraffs++;
                getDraffsOfficialData(mPageIndexDraffs);
            }
        });

        v_LoadMore_AllInfo = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_AllInfo.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexAllInfos++;
                getAllInfoOfficialData(mPageIndexAllInfos);
            }
        });

        // Search footers are created in the same pass, before setViewPageAdapterAndViews adds them
        // to the search lists.
        initLoadMoreViewsSearchResult();
    }

    /**
     * 初始化加载搜索结果更多VIew
     */
    public void initLoadMoreViewsSearchResult() {

        v_LoadMore_NotDeal_Search = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_NotDeal_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexNotDealSearch++;
                // The query for later pages is whatever the box holds now, not the saved keyword.
                // Editing the box between taps changes what is appended.
                getNotDealSearchResultByKeywordLoadMore(mPageIndexNotDealSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_HasDeal_Search = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_HasDeal_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexHasDealSearch++;
                getHasDealSearchResultByKeywordLoadMore(mPageIndexHasDealSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_Draffs_Search = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_Draffs_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexDraffsSearch++;
                getDraffsSearchResultByKeywordLoadMore(mPageIndexDraffsSearch, et_SearchInput.getText().toString().trim());
            }
        });

        v_LoadMore_AllInfo_Search = CommUtil.getViewForLoadMore(getActivity());
        v_LoadMore_AllInfo_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

            @Override
            public void OnMoreButtonClick(View v) {
                mPageIndexAllInfosSearch++;
                getAllInfoSearchResultByKeywordLoadMore(mPageIndexAllInfosSearch, et_SearchInput.getText().toString().trim());
            }
        });

        // All four search footers start hidden; a first search page with PAGE_SIZE rows shows
        // them.
        v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
        v_LoadMore_Draffs_Search.setVisibility(View.GONE);
        v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
        v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
    }

    /**
     * 未处理搜索 加载更多
     *
     * @param pageIndexSearch
     * @param keyword
     */
    private void getNotDealSearchResultByKeywordLoadMore(int pageIndexSearch, String keyword) {
        // Appends the next search page. There is no search-mode check and no overlay handling,
        // because footer taps never show the overlay.
        Call<OfficialHttpResult> call = getLsitDataCall("0", pageIndexSearch, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        OfficialHttpResult httpResult = response.body();
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
                        }
                        addTransactionListToTransactionInfoList(adapter_NotDeal_SearchResult.getList_info(), mData);
                        adapter_NotDeal_SearchResult.notifyDataSetChanged();
                        // If the user went back to the main list meanwhile, the toggles show the
                        // results again.
                        if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_NotDeal);
                            changeViewVisibility(ll_SearchResultMain_NotDeal);
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_NotDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    // Rollback so the next tap asks for the same page.
                    mPageIndexNotDealSearch--;
                    v_LoadMore_NotDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexNotDealSearch--;
                v_LoadMore_NotDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 已处理搜索加载更多
     *
     * @param pageIndexSearch
     * @param keyword
     */
    private void getHasDealSearchResultByKeywordLoadMore(int pageIndexSearch, String keyword) {
        // HasDeal search load-more, same flow as NotDeal with type "1".
        Call<OfficialHttpResult> call = getLsitDataCall("1", pageIndexSearch, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        OfficialHttpResult httpResult = response.body();
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
                        }
                        // Appends after the rows already in the result list.
                        addTransactionListToTransactionInfoList(adapter_HasDeal_SearchResult.getList_info(), mData);
                        adapter_HasDeal_SearchResult.notifyDataSetChanged();
                        if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_HasDeal);
                            changeViewVisibility(ll_SearchResultMain_HasDeal);
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_HasDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    mPageIndexHasDealSearch--;
                    v_LoadMore_HasDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexHasDealSearch--;
                v_LoadMore_HasDeal_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 草稿箱搜索加载更多
     *
     * @param pageIndexSearch
     * @param keyword
     */
    private void getDraffsSearchResultByKeywordLoadMore(int pageIndexSearch, String keyword) {
        // Draffs search load-more, same flow as NotDeal with type "2".
        Call<OfficialHttpResult> call = getLsitDataCall("2", pageIndexSearch, PAGE_SIZE, keyword, "false");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    OfficialHttpResult httpResult = response.body();
                    List<OfficialEntity> mData = httpResult.getDataList();
                    if (mData.size() < PAGE_SIZE) {
                        v_LoadMore_Draffs_Search.setVisibility(View.GONE);
                    } else {
                        v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
                    }
                    // Appends after the rows already in the result list.
                    addTransactionListToTransactionInfoList(adapter_Draffs_SearchResult.getList_info(), mData);
                    adapter_Draffs_SearchResult.notifyDataSetChanged();
                    if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
                        changeViewVisibility(lv_Draffs);
                        changeViewVisibility(ll_SearchResultMain_Draffs);
                    }
                    v_LoadMore_Draffs_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    mPageIndexDraffsSearch--;
                    v_LoadMore_Draffs_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexDraffsSearch--;
                v_LoadMore_Draffs_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    /**
     * 所有搜索加载更多
     *
     * @param pageIndexSearch
     * @param keyword
     */
    private void getAllInfoSearchResultByKeywordLoadMore(int pageIndexSearch, String keyword) {
        // AllInfo search load-more with history flag "true".
        Call<OfficialHttpResult> call = getLsitDataCall("1", pageIndexSearch, PAGE_SIZE, keyword, "true");
        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        OfficialHttpResult httpResult = response.body();
                        List<OfficialEntity> mData = httpResult.getDataList();
                        if (mData.size() < PAGE_SIZE) {
                            v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
                        } else {
                            v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
                        }
                        // Appends after the rows already in the result list.
                        addTransactionListToTransactionInfoList(adapter_AllInfo_SearchResult.getList_info(), mData);
                        adapter_AllInfo_SearchResult.notifyDataSetChanged();
                        if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
                            changeViewVisibility(lv_AllInfo);
                            changeViewVisibility(ll_SearchResultMain_AllInfo);
                        }
                    } catch (JsonSyntaxException e) {
                        // 添加失败请重试
                        e.printStackTrace();
                    }
                    v_LoadMore_AllInfo_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                } else {
                    mPageIndexAllInfosSearch--;
                    v_LoadMore_AllInfo_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
                mPageIndexAllInfosSearch--;
                v_LoadMore_AllInfo_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The "last updated" label is refreshed on the pulled view before the reload starts.
        String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Reloads page 1 of the selected tab, which resets its counter and replaces its rows.
        switch (currentMenuTag) {
            case MENU_NOT_DEAL:// 未处理
                initNotDealOfficialData();
                break;

            case MENU_HAS_DEAL:// 已处理
                initHasDealOfficialData();
                break;

            case MENU_DRAFFS:
                initDraffsOfficialData();
                break;

            case MENU_ALL_INFO:
                initAllInfoOfficialData();
                break;

            default:
                break;

        }

    }

    /**
     * AdapterView 空列表判断
     */
    private void checkEmptyDataForListView(OfficialHttpResult httpResult, TransactionAdapter adapter,
                                        DLPullToRefreshListView listView, LinearLayout ll_NoData, View v_LoadMore) {
        // Empty and successful: if the adapter is also empty, the list becomes visible so its
        // empty view appears; if rows are already shown, only the footer is hidden. Any other
        // answer shows the list (unless the current tab is searching) and hides the no-data
        // layout.
        if (httpResult.getDataList().size() == 0 && httpResult.isSuccess()) {
            // 暂无数据
            if (adapter.getList_info().size() == 0) {
                adapter.getList_info().clear();
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                v_LoadMore.setVisibility(View.GONE);
            }
        } else {
            // Uses the current tab's search flag, not the flag of the tab this list belongs to.
            if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
                listView.setVisibility(View.VISIBLE);
            }
            ll_NoData.setVisibility(View.GONE);
        }
    }


    /*---------------------------------------------------------------------selte type*/

    public class TsTypeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying the selected-index extra are acted on. The index is then
            // used directly as a position in arrTypeEntity.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(TsTypeSelectedFragment.TSTYPE_SELECTED_INDEX)) {
                int index = bundle.getInt(TsTypeSelectedFragment.TSTYPE_SELECTED_INDEX);
                updateDataBySelecteTypeIndex(index);
            }

        }

    }

    /**
     * Registered with LocalBroadcastManager in onAttach and unregistered in onDetach.
     */
    TsTypeBroadcastReceiver tsTypeReceiver = new TsTypeBroadcastReceiver();
    /**
     * Id of the selected transaction type, sent with every list request. It starts empty, matching
     * the "所有" entry's id.
     */
    private String drpType = "";

    /**
     * Type list for the selector. Index 0 is the "所有" entry with an empty id, and the server's
     * types follow in order. It stays empty until initTypeListData gets an answer.
     */
    private ArrayList<TransactionTypeEntity> arrTypeEntity = new ArrayList<TransactionTypeEntity>();

    public void initTypeListData() {
        // Fetches the type list once, when initView runs. Error statuses and failures leave
        // arrTypeEntity as it was.
        Call<TransactionTypeHttpResult> call = HttpUtil.getRequestService(true).docGetSubFlowAll(CommUtil.getSessionKey(
                true));
        call.enqueue(new Callback<TransactionTypeHttpResult>() {
            @Override
            public void onResponse(Call<TransactionTypeHttpResult> call, Response<TransactionTypeHttpResult> response) {
                if (response.isSuccessful()) {
                    try {
                        TransactionTypeHttpResult httpResult = response.body();
                        // Collections.copy requires the destination to be at least as long as the
                        // source, so a list of nulls of the same size is built first and then
                        // overwritten.
                        arrTypeEntity = new ArrayList<TransactionTypeEntity>(Arrays.asList(new TransactionTypeEntity[httpResult.getDataList().size()]));
                        Collections.copy(arrTypeEntity, httpResult.getDataList());
                        //添加一个所有类型
                        TransactionTypeEntity typeEntity = new TransactionTypeEntity();
                        typeEntity.setFlowname("所有");
                        typeEntity.setId("");
                        // Inserting at 0 shifts every server type up by one, so selector indexes
                        // must count the "所有" entry.
                        arrTypeEntity.add(0, typeEntity);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<TransactionTypeHttpResult> call, Throwable t) {}
        });
    }

    public void initPopupTitle() {
        // Menu positions: 0 opens the apply page, 1 opens the type selector.
        String[] jsonStrings = {"申请", "选择类型"};
        mCommonPopupTitleMenu = new DLCommonPopupTitleMenu(getActivity());
        DLCommonPopupTitleActionItem actionItem;
        CommUtil.styleForDLCommonPopuoTitleMenu(mCommonPopupTitleMenu);
        for (int i = 0; i < jsonStrings.length; i++) {
            actionItem = new DLCommonPopupTitleActionItem(jsonStrings[i], getResources().getColor(R.color.white));
            mCommonPopupTitleMenu.addAction(actionItem);
        }
        mCommonPopupTitleMenu.setItemOnClickListener(new DLCommonPopupTitleMenu.OnItemOnClickListener() {
            @Override
            public void onItemClick(DLCommonPopupTitleActionItem item, int position) {
                switch (position) {
                    case 0:
                        // Opens the apply page through openSessionTo, so its result also returns
                        // through onActivityResult.
                        openSessionTo("事务申请", ServerUrl.Transaction.geApplyURL());
                        break;
                    case 1:
                        // Passes the list as it stands; before the type request answers, the list
                        // is still empty.
                        operationShowTypeSelectedActivity(arrTypeEntity);
                        break;
                    default:
                        break;
                }
            }

        });
    }


    public void initApplyFunction() {}

    /**
     * Receiver for web-page broadcasts. It is registered in onAttach and removed in onDetach.
     */
    DLOAWebReceiverClass.DLOATransactionReceiver transactionReceiver = new DLOAWebReceiverClass.DLOATransactionReceiver();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any broadcast this receiver gets reloads all four lists from page 1.
        transactionReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                /*******************************************************
                 * 更新数据列表数据
                 ******************************************************/
                initListViewsData();
            }
        });

        //事务类型动态接收广播消息
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The filter matches only the type-selection action that TsTypeSelectedFragment sends.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TsTypeSelectedFragment.TSTYPE_BROADCAST_ACTION_SELETED);
        localBroadcastManager.registerReceiver(tsTypeReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        // Both receivers are removed before super.onDetach, while getActivity still returns the
        // activity they were registered with.
        transactionReceiver.unRegister(getActivity());
        //事务类型动态接收广播消息
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(tsTypeReceiver);
        super.onDetach();
    }

    /**
     * 显示事务类型选择类型
     *
     * @param arrayList
     */
    public void operationShowTypeSelectedActivity(ArrayList<TransactionTypeEntity> arrayList) {

        Intent intent = new Intent(DLOAApplication.getApplication(), TsTypeSelectedActivity.class);
        Bundle bundle = new Bundle();
        // The type list is nested inside a one-element outer list, so the receiving activity reads
        // element 0 of "datalist" to get it.
        ArrayList dataList = new ArrayList();
        dataList.add(arrayList);
        bundle.putParcelableArrayList("datalist", dataList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示选的项目列表，并动态刷新数据
     *
     * @param items
     */
    public void operationShowTypeSelectedAlert(String[] items) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("类型");
        // The tapped position goes straight to updateDataBySelecteTypeIndex, so items must be in
        // arrTypeEntity order.
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateDataBySelecteTypeIndex(which);
            }
        });
        dialog.show();
    }

    /**
     * Switches the type filter. The index must be within arrTypeEntity, or get throws. Only the
     * current tab reloads at once; the other tabs keep their old rows until clicked, when their
     * cleared hasInit flags trigger a reload.
     */
    public void updateDataBySelecteTypeIndex(int which) {
        TransactionTypeEntity entity = arrTypeEntity.get(which);
        drpType = entity.getId();
        //修改标题
        tv_title.setText("事务流程[" + entity.getFlowname() + "]");
        hasInit_NotDeal = false;
        hasInit_HasDeal = false;
        hasInit_Draffs = false;
        hasInit_AllInfo = false;
        // No default case, so a tab index outside 0 to 3 reloads nothing.
        switch (mCurrentTabIndex) {
            case 0:
                initNotDealOfficialData();
                break;
            case 1:
                initHasDealOfficialData();
                break;
            case 2:
                initDraffsOfficialData();
                break;
            case 3:
                initAllInfoOfficialData();
                break;
        }
        // All tabs leave search mode at once, because old results belong to the previous type.
        mIsSearchingNotDeal = mIsSearchingHasDeal = mIsSearchingDraffs = mIsSearchingAllInfo = false;
        // The first call closes the shared search bar if it is open; the later calls find it
        // closed. Each call puts its tab's main list back in place of its results.
        operationForShowSearchMainViewAndResult(false, ll_SearchMainView, ll_SearchResultMain_NotDeal, lv_NotDeal);
        operationForShowSearchMainViewAndResult(false, ll_SearchMainView, ll_SearchResultMain_HasDeal, lv_HasDeal);
        operationForShowSearchMainViewAndResult(false, ll_SearchMainView, ll_SearchResultMain_Draffs, lv_Draffs);
        operationForShowSearchMainViewAndResult(false, ll_SearchMainView, ll_SearchResultMain_AllInfo, lv_AllInfo);

        // Clears every search result list so no tab keeps rows from the previous type.
        adapter_AllInfo_SearchResult.getList_info().clear();
        adapter_AllInfo_SearchResult.notifyDataSetChanged();
        adapter_Draffs_SearchResult.getList_info().clear();
        adapter_Draffs_SearchResult.notifyDataSetChanged();
        adapter_HasDeal_SearchResult.getList_info().clear();
        adapter_HasDeal_SearchResult.notifyDataSetChanged();
        adapter_NotDeal_SearchResult.getList_info().clear();
        adapter_NotDeal_SearchResult.notifyDataSetChanged();
        // The box is emptied; the saved per-tab keywords remain and come back on the next tab
        // click.
        et_SearchInput.setText("");
        DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
    }


}
