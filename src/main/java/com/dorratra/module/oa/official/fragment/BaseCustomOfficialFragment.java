/*
 * Shows official documents in a pager with one tab per flow menu, each tab holding a paged
 * pull-to-refresh list and a keyword search panel. The menus come from a server request and fall
 * back to a bundled raw JSON file when that yields none. initData then sizes the parallel per-tab
 * arrays, builds the tabs and pages through initView, and requests page 1 for every tab. Loading,
 * load-more, search, tab switching and item clicks all share these arrays, indexed by tab
 * position, which is also the pager position. The arrays exist only after the menu request
 * returns, so the handlers that index them depend on that request having finished.
 */
package com.dorratra.module.oa.official.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.FlowMenu;
import com.dorratra.module.oa.http.beens.FlowMenuHttpResult;
import com.dorratra.module.oa.http.beens.OfficialEntity;
import com.dorratra.module.oa.http.beens.OfficialHttpResult;
import com.dorratra.module.oa.official.util.OfficialAdapter;
import com.dorratra.module.oa.official.util.OfficialInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses pick the mode through getOfficialTypeKey. Any key other than OFFICIALTYPE_RECEIVED is
 * treated as the send mode for the menu code, the default config, the detail URL and the web page
 * title. The screen title is set only for the two known keys.
 */
public abstract class BaseCustomOfficialFragment extends OABaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<ListView> {


    /**
     * Compared with getOfficialTypeKey() wherever the code must choose between received and send
     * behaviour.
     */
    public static final String OFFICIALTYPE_RECEIVED = "OfficialReceived";
    public static final String OFFICIALTYPE_SEND = "OfficialSend";

    /**
     * Read anew at each decision point rather than stored, so every request and URL uses whatever
     * value it returns at that moment.
     */
    protected abstract String getOfficialTypeKey();

    /*********
     * 主界面
     *****/
    private ProgressLinearLayout mProgressLinearLayout;
    private Button btn_SearchClick;//点击搜索按钮
    private Button btn_Search;//切换搜索框是否显示的按钮
    private EditText et_SearchInput;//输入搜索关键字
    private LinearLayout ll_SearchMainView;
    /**
     * Updated only by tab clicks. It selects which tab's mIsSearchings flag and search panel
     * operationForShowSearchViewByIndex applies.
     */
    private int mCurrentTabIndex;//当前选中的tab
    /**
     * Written only by btn_Click_Search, as the trimmed input text.
     */
    private String mCurrentKeyWord;//当前搜索栏中的关键字

    private ViewPager vPager_Main;    //滑动的视图
    private DLViewPageAdapter vPageAdapter;
    /**
     * Holds one page view per tab, in flowMenus order. It is handed to DLViewPageAdapter.
     */
    private List<View> pageList = new ArrayList<View>();    //存放视图的链表
    /**
     * One backing list per tab, created empty and given to that tab's OfficialAdapter
     * constructors.
     */
    private List<List<OfficialInfo>> list_Data_SearchResults = new ArrayList<>();
    private List<List<OfficialInfo>> list_Datas = new ArrayList<>();
    /**********标题**********/
    private TextView tv_title; //标题
    private LinearLayout ll_tab_titels;
    private TextView[] tv_tab_titles; //标签
    /**
     * Screen width divided by the number of tabs, computed in initView.
     */
    private int menuTabWidth;
    /**
     * Set only by menuChangeTabBg, to the highlighted tab. Pull refresh, keyword search and the
     * detail URL all use it as the selected tab.
     */
    private int currentMenuTag;

    private ImageView imgTransBg;

    /**
     * Each per-tab array is created in initData with length flowMenus.size() and filled during
     * view setup. Slot i always belongs to the tab whose title is flowMenus.get(i).getTitle().
     */
    private LinearLayout[] ll_NoDatas;
    private View[] tv_SeachNoDatas;//搜索数据无结果
    private DLPullToRefreshListView[] listViews;
    private DLCommonLoadMoreLayout[] v_LoadMores;
    private DLCommonLoadMoreLayout[] v_LoadMore_Searchs;
    private View[] vPagerContents;
    private LinearLayout[] ll_SearchResultMains;
    private Button[] btn_SearchResultBacks;
    private ListView[] lv_SearchResults;

    private OfficialAdapter[] adapters;
    private OfficialAdapter[] adapter_SearchResults;

    /**
     * Holds the last search page that arrived for each tab. searchOfficialDocsByMenuTAG resets it
     * to 1 for each new keyword.
     */
    private int[] mPageIndexSearchs;
    /**
     * initData sets every slot to 1, and the private initTabOfficialDatas resets it to 1 on
     * reload.
     */
    int[] mPageIndeies;


    /**
     * Set for a tab on its first click. initData has already asked for page 1 of every tab, so
     * only that first click requests page 1 again, with the loading layout shown.
     */
    private boolean[] hasInits;
    /**
     * Set for a tab while its search bar is open. It decides whether that tab shows the search bar
     * and result panel or its normal list.
     */
    private boolean[] mIsSearchings;
    /**
     * Holds the last searched keyword per tab, restored into the input on tab switch. It is null
     * until a search runs, and setSearchKeywork ignores null.
     */
    private String[] string_SearchKeywords;

    /**
     * A page shorter than this hides the load-more footer.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Starts empty. Its size fixes the tab count and every per-tab array length.
     */
    private List<FlowMenu> flowMenus = new ArrayList<FlowMenu>();


    /**
     * Only onPageSelected reacts to paging. The two scroll callbacks that
     * ViewPager.OnPageChangeListener requires do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.official_activity_custom_official, container, false);
        view.setBackgroundResource(R.drawable.common_background);
        mProgressLinearLayout = (ProgressLinearLayout) view.findViewById(R.id.common_profress_wait_official);
        // Only starts the asynchronous menu request. The tabs are built into this view later, when
        // initData runs in the callback.
        initTabOfficialDatas(view);
        return view;
    }

    /**
     * Runs the whole setup again, including a new menu request. initView clears the old tab titles
     * before adding the new ones.
     */
    public void initListViewsData(View view) {
        showCommonLoadingLayout();
        initTabOfficialDatas(view);
    }

    /**
     * 刷新数据
     */
    public void initListViewsData() {
        // Reloads page 1 of the existing tabs only. The menus are not fetched again.
        showCommonLoadingLayout();
        initTabOfficialDatas();
    }

    public void showCommonLoadingLayout() {
        // The layout exists only after onCreateView, so calls made before it do nothing.
        if (mProgressLinearLayout != null) {
            mProgressLinearLayout.showProgress();
        }
    }

    public void dismissCommonLoadingLayout() {
        if (mProgressLinearLayout != null) {
            mProgressLinearLayout.hideProgress();
        }
    }

    private void initTabOfficialDatas(final View view) {
        Call<FlowMenuHttpResult> flowMenuCall;
        // The received mode requests menu code "105" and every other key requests "106". The
        // session key is sent with both.
        if (TextUtils.equals(OFFICIALTYPE_RECEIVED, getOfficialTypeKey())) {
            flowMenuCall = HttpUtil.getRequestService(true).workGetFlowMenu("105", CommUtil.getSessionKey(true));
        } else {
            flowMenuCall = HttpUtil.getRequestService(true).workGetFlowMenu("106", CommUtil.getSessionKey(true));
        }
        flowMenuCall.enqueue(new Callback<FlowMenuHttpResult>() {
            @Override
            public void onResponse(Call<FlowMenuHttpResult> call, Response<FlowMenuHttpResult> response) {
                // On an unsuccessful response flowMenus keeps its previous content. On a
                // successful response it is replaced, and initData falls back to the bundled
                // config if the new list is empty.
                if (response.isSuccessful()) {
                    flowMenus = response.body().getDataList();
                } else {
                    Log.v("DLOA", "FlowMenu " + "获取失败");
                }
                // Both the response path and the failure path end in initData, so the tabs are
                // always built, from the server menus or from the fallback.
                initData(view);
            }

            @Override
            public void onFailure(Call<FlowMenuHttpResult> call, Throwable t) {
                Log.v("DLOA", "FlowMenu " + "获取失败");
                initData(view);
            }
        });
    }

    private void initData(final View view) {
        // Returns if the fragment is no longer attached to an activity while the request ran,
        // since getResources below needs an attached fragment.
        if (getActivity() == null) {
            return;
        }
        // The fallback reads a bundled raw file in the same JSON shape as the server's menu
        // response, chosen by the same mode test. An IOException is only printed, which leaves the
        // menu list empty.
        if (flowMenus.size() == 0) {
            int localFileResourceID;
            if (TextUtils.equals(OFFICIALTYPE_RECEIVED, getOfficialTypeKey())) {
                localFileResourceID = R.raw.offcial_default_config_105;
            } else {
                localFileResourceID = R.raw.offcial_default_config_106;

            }
            InputStream is = getResources().openRawResource(localFileResourceID);
            BufferedSource bufferedSource;
            try {
                bufferedSource = Okio.buffer(Okio.source(is));
                // Reads the whole raw file into one UTF-8 string before Gson parses it.
                String s = bufferedSource.readUtf8();

                Gson gson = new Gson();
                FlowMenuHttpResult result = gson.fromJson(s, FlowMenuHttpResult.class);
                List<FlowMenu> flowMenuList = result.getDataList();
                flowMenus.addAll(flowMenuList);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // The arrays are sized after the fallback, so with three menus every per-tab array has
        // length 3 and indexes 0 to 2.
        mPageIndeies = new int[flowMenus.size()];

        listViews = new DLPullToRefreshListView[flowMenus.size()];
        adapters = new OfficialAdapter[flowMenus.size()];

        v_LoadMores = new DLCommonLoadMoreLayout[flowMenus.size()];
        v_LoadMore_Searchs = new DLCommonLoadMoreLayout[flowMenus.size()];
        ll_NoDatas = new LinearLayout[flowMenus.size()];

        mIsSearchings = new boolean[flowMenus.size()];

        tv_tab_titles = new TextView[flowMenus.size()];

        string_SearchKeywords = new String[flowMenus.size()];
        mPageIndexSearchs = new int[flowMenus.size()];

        hasInits = new boolean[flowMenus.size()];

        adapter_SearchResults = new OfficialAdapter[flowMenus.size()];

        ll_SearchResultMains = new LinearLayout[flowMenus.size()];
        vPagerContents = new View[flowMenus.size()];
        lv_SearchResults = new ListView[flowMenus.size()];
        btn_SearchResultBacks = new Button[flowMenus.size()];
        tv_SeachNoDatas = new View[flowMenus.size()];


        // Page numbering starts at 1, so a later load-more asks for page 2.
        for (int i = 0; i < flowMenus.size(); i++) {
            mPageIndeies[i] = 1;
        }
        // Views, adapters and footers are created before any page request is made, so the
        // callbacks find them in their array slots.
        initView(view);

        for (int i = 0; i < flowMenus.size(); i++) {
            getOfficialData(i, 1);
        }
    }

    /**
     * 刷新数据
     */
    private void initTabOfficialDatas() {
        // With no menus yet this loop runs zero times. Otherwise it relies on the arrays from an
        // earlier initData.
        for (int i = 0; i < flowMenus.size(); i++) {
            mPageIndeies[i] = 1;
            getOfficialData(i, 1);
        }
    }


    /**
     * Loads one page of a tab's list. pageIndex is stored when the page arrives, so a later
     * load-more continues from it and, after a failed page, asks for that page again. Page 1
     * replaces the adapter's list, and higher pages append to it.
     */
    private void getOfficialData(final int index, final int pageIndex) {
        final FlowMenu flowMenu = flowMenus.get(index);

        // An empty keyword asks for the unfiltered list. Search goes through the same call with
        // its keyword.
        Call<OfficialHttpResult> call = getListDataCall(flowMenu.getUrl(), pageIndex, PAGE_SIZE, "");


        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    mPageIndeies[index] = pageIndex;
                    // Every outcome hides the shared loading layout, whether the load came from
                    // the first load, a tab click or a refresh.
                    dismissCommonLoadingLayout();
                    listViews[index].onRefreshComplete();
                    try {
                        OfficialHttpResult officialHttpResult = response.body();
                        // This runs before page 1 resets the adapter list. On a refresh it
                        // therefore sees the rows shown so far, not the new ones.
                        checkEmptyDataForListView(officialHttpResult, adapters[index], listViews[index],
                                ll_NoDatas[index], v_LoadMores[index]);
                        List<OfficialEntity> dataList = officialHttpResult.getDataList();
                        // With PAGE_SIZE 10, a page of 7 rows hides the footer because no later
                        // page can exist. A page of exactly 10 keeps the footer, even if the next
                        // page turns out to be empty.
                        if (dataList.size() < PAGE_SIZE) {
                            v_LoadMores[index].setVisibility(View.GONE);
                        } else {
                            v_LoadMores[index].setVisibility(View.VISIBLE);
                        }
                        if (pageIndex == 1) {
                            adapters[index].setList_info(new ArrayList<OfficialInfo>());
                        }
                        addOfficialEntityListToOfficialInfoList(adapters[index].getList_info(), dataList);
                        adapters[index].notifyDataSetChanged();

                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }
                    // Each outcome, success or not, ends with the footer set to LOAD_MORE_NORMAL.
                    v_LoadMores[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

                } else {
                    dismissCommonLoadingLayout();
                    // initView starts every list INVISIBLE. Showing it here after an error keeps
                    // the pull-to-refresh list on screen even when no page has arrived.
                    if (listViews[index].getVisibility() != View.VISIBLE) {
                        listViews[index].setVisibility(View.VISIBLE);
                    }
                    listViews[index].onRefreshComplete();
                    v_LoadMores[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable throwable) {
                dismissCommonLoadingLayout();
                if (listViews[index].getVisibility() != View.VISIBLE) {
                    listViews[index].setVisibility(View.VISIBLE);
                }
                listViews[index].onRefreshComplete();
                v_LoadMores[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            }
        });

        final Call<ResponseBody> call1 = getListDataCall1(flowMenu.getUrl(), pageIndex, PAGE_SIZE, "");

        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    body.string();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Follows the same paging rules as getOfficialData, but it fills the search adapter and the
     * search footer of tab index and never touches the normal list.
     */
    private void getSearchResultByKeyword(final int index, final int pageIndex, final String keyword) {
        final FlowMenu flowMenu = flowMenus.get(index);

        Call<OfficialHttpResult> call = getListDataCall(flowMenu.getUrl(), pageIndex, PAGE_SIZE, keyword);


        call.enqueue(new Callback<OfficialHttpResult>() {
            @Override
            public void onResponse(Call<OfficialHttpResult> call, Response<OfficialHttpResult> response) {
                if (response.isSuccessful()) {
                    // The page number is stored only on success, so the next search load-more asks
                    // again for a page that failed.
                    mPageIndexSearchs[index] = pageIndex;
                    try {
                        OfficialHttpResult officialHttpResult = response.body();
                        List<OfficialEntity> dataList = officialHttpResult.getDataList();
                        // Uses the same short-page rule as the normal list. With 10 per page, 4
                        // results leave the search footer hidden.
                        if (dataList.size() < PAGE_SIZE) {
                            v_LoadMore_Searchs[index].setVisibility(View.GONE);
                        } else {
                            v_LoadMore_Searchs[index].setVisibility(View.VISIBLE);
                        }

                        if (pageIndex == 1) {
                            adapter_SearchResults[index].setList_info(new ArrayList<OfficialInfo>());
                        }
                        addOfficialEntityListToOfficialInfoList(adapter_SearchResults[index].list_info, dataList);
                        adapter_SearchResults[index].notifyDataSetChanged();

                        // The first time results arrive for a tab, the result panel is hidden, so
                        // the tab title and the panel are both toggled through
                        // changeViewVisibility. Later pages skip this step.
                        if (ll_SearchResultMains[index].getVisibility() != View.VISIBLE) {
                            changeViewVisibility(tv_tab_titles[index]);
                            changeViewVisibility(ll_SearchResultMains[index]);
                        }
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }

                    v_LoadMore_Searchs[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    dismissCommonLoadingLayout();
                } else {
                    v_LoadMore_Searchs[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                    dismissCommonLoadingLayout();
                }
            }

            @Override
            public void onFailure(Call<OfficialHttpResult> call, Throwable throwable) {
                v_LoadMore_Searchs[index].setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                dismissCommonLoadingLayout();
            }
        });
    }

    /**
     * The service takes the page size before the page number, the reverse of this method's order.
     * Page 2 of size 10 is sent as pageSize 10, pageIndex 2. The second argument is always an
     * empty string.
     */
    private Call<OfficialHttpResult> getListDataCall(String url, int pageIndex, int pageSize, String keyword) {
        return HttpUtil.getRequestService(true).docGetWorkFlowListAd(url, "", keyword, pageSize, pageIndex, CommUtil.getSessionKey(true));
    }
    private Call<ResponseBody> getListDataCall1(String url, int pageIndex, int pageSize, String keyword) {
        return HttpUtil.getRequestService(true).docGetWorkFlowListAd1(url, "", keyword, pageSize, pageIndex, CommUtil.getSessionKey(true));
    }

    private void initView(View view) {
        // Integer division by the tab count. With an empty menu list the length is zero and the
        // division throws ArithmeticException.
        menuTabWidth = DLUIUtil.widthPixelsFromDevice(getActivity()) / listViews.length;
        vPager_Main = (ViewPager) view.findViewById(R.id.official_vPager_Sc);
        imgTransBg = (ImageView) view.findViewById(R.id.official_imgTransBg);

        btn_Back = (Button) view.findViewById(R.id.official_btn_back);
        btn_Back.setOnClickListener(this);

        initBackButton();

        tv_title = (TextView) view.findViewById(R.id.official_tv_title);
        // The title is set only for the two known keys. Any other key leaves the layout's default
        // text.
        if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
            tv_title.setText(R.string.offical_recieved_title);
        }
        if (getOfficialTypeKey().equals(OFFICIALTYPE_SEND)) {
            tv_title.setText(R.string.offical_send_title);
        }

        ll_tab_titels = (LinearLayout) view.findViewById(R.id.ll_tab_titels);
        tv_tab_titles = new TextView[flowMenus.size()];

        LayoutInflater menufl = LayoutInflater.from(view.getContext());
        // Clears old tab titles so that rebuilding through initListViewsData(View) does not
        // duplicate them.
        ll_tab_titels.removeAllViews();

        for (int i = 0; i < flowMenus.size(); i++) {
            tv_tab_titles[i] = (TextView) menufl.inflate(R.layout.official_tab_title, ll_tab_titels, false);
            tv_tab_titles[i].setText(flowMenus.get(i).getTitle());
            ll_tab_titels.addView(tv_tab_titles[i]);
            // Each title gets the same handler. tv_tab_title_Click finds the clicked tab's index
            // through getViewIndex instead of capturing i.
            tv_tab_titles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_tab_title_Click(v);
                }
            });
        }

        /******* 顶部 *******/
        //搜索框
        btn_SearchClick = (Button) view.findViewById(R.id.official_bt_search_click);
        ll_SearchMainView = (LinearLayout) view.findViewById(R.id.official_ll_search_mainview);
        btn_Search = (Button) view.findViewById(R.id.official_btn_search);
        et_SearchInput = (EditText) view.findViewById(R.id.official_et_search_keyword);
        // Starts with an empty search box.
        setSearchKeywork("");
        et_SearchInput.setFocusable(true);
        et_SearchInput.setFocusableInTouchMode(true);

        btn_SearchClick.setOnClickListener(this);
        btn_Search.setOnClickListener(this);
        vPager_Main.setOnPageChangeListener(this);

        //下方tab切换
        menuChangeTabBg(0);

        // This call creates the footers, pages, lists and adapters. The loop below needs the
        // listViews and ll_NoDatas slots it fills.
        setViewPageAdapterAndViews();
        for (int i = 0; i < flowMenus.size(); i++) {
            listViews[i].setOnRefreshListener(this);
            listViews[i].setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listViews[i].setEmptyView(ll_NoDatas[i]);
            // Lists stay hidden until a page arrives or a request fails. The callbacks and
            // checkEmptyDataForListView make them visible.
            listViews[i].setVisibility(View.INVISIBLE);
        }
        initListViewClick();
    }

    private void checkEmptyDataForListView(OfficialHttpResult result, OfficialAdapter adapter,
                                        DLPullToRefreshListView plistView, final LinearLayout ll_NoData, View mVloadMore) {
        // A successful empty page on an empty adapter shows the list, so its empty view takes
        // over. A successful empty page after earlier rows only hides the footer. Any non-empty or
        // unsuccessful result hides the no-data view.
        if (result.getDataList().size() == 0 && result.isSuccess()) {
            //没有数据时显示空白界面
            if (adapter.getList_info().size() == 0) {
                adapter.getList_info().clear();
                plistView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                mVloadMore.setVisibility(View.GONE);
            }
        } else {
            // The list stays hidden while the currently selected tab is in search mode.
            if (!mIsSearchings[mCurrentTabIndex]) {
                plistView.setVisibility(View.VISIBLE);
            }
            ll_NoData.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one new OfficialInfo per entity and appends it in server order, never removing rows.
     * Page 1 gets an empty list first from its caller.
     */
    private void addOfficialEntityListToOfficialInfoList(List<OfficialInfo> officialInfoList, List<OfficialEntity> officialEntityList) {
        OfficialEntity oOfficialEntity;
        OfficialInfo oOfficialInfo;

        for (int iLoop = 0; iLoop < officialEntityList.size(); iLoop++) {
            oOfficialEntity = officialEntityList.get(iLoop);
            oOfficialInfo = new OfficialInfo();

            oOfficialInfo.getProperty().setWorkid(oOfficialEntity.getWorkid());
            oOfficialInfo.getProperty().setWorktitle(oOfficialEntity.getWorktitle());
            // Some fields are renamed on the way: axapplytitle becomes officialContent,
            // workupdatetm becomes reachTime and workupdater becomes sendingPerson.
            oOfficialInfo.getProperty().setOfficialContent(oOfficialEntity.getAxapplytitle());
            oOfficialInfo.getProperty().setReachTime(oOfficialEntity.getWorkupdatetm());
            oOfficialInfo.getProperty().setSendingPerson(oOfficialEntity.getWorkupdater());
            oOfficialInfo.getProperty().setCreater(oOfficialEntity.getWorkcreater());
            oOfficialInfo.getProperty().setCreatedTime(oOfficialEntity.getWorkcreatetm());
            oOfficialInfo.getProperty().setByflowname(oOfficialEntity.getByflowname());
            oOfficialInfo.getProperty().setUrl(oOfficialEntity.getUrl());
            oOfficialInfo.getProperty().setTitle(oOfficialEntity.getTitle());
            oOfficialInfo.getProperty().setDirname(oOfficialEntity.getDirname());
            oOfficialInfo.getProperty().setCreatetm(oOfficialEntity.getCreatetm());
            String urgentName = oOfficialEntity.getUrgentname();
            // The urgency name is wrapped in brackets, so "high" becomes "[high]". A null or empty
            // name becomes "".
            oOfficialInfo.getProperty().setUrgentname(TextUtils.isEmpty(urgentName) ? "" : "[" + urgentName + "]");
            officialInfoList.add(oOfficialInfo);
        }
    }

    //搜索框输入内容
    public void setSearchKeywork(String keyword) {
        // A null keyword leaves the current text. This happens when a tab has not been searched
        // yet. et_SearchInput must already exist, which holds once initView has run.
        if (keyword != null) {
            et_SearchInput.setText(keyword);
        }
    }

    private void tv_tab_title_Click(View btnClick) {
        // Swipes also arrive here, through performClick in onPageSelected. When a tap changes the
        // page, ViewPager reports onPageSelected, which clicks this title again before this call
        // reaches the hasInits check. The nested pass sets hasInits first, so one tap makes one
        // page-1 request.
        int index = this.getViewIndex(tv_tab_titles, btnClick);
        menuChangeTabBg(index);
        vPager_Main.setCurrentItem(index);
        // Restores the keyword last searched on this tab, or keeps the box as it is if there is
        // none.
        setSearchKeywork(string_SearchKeywords[index]);
        if (!hasInits[index]) {
            showCommonLoadingLayout();
            getOfficialData(index, 1);
            hasInits[index] = true;
        }
        // Updated before applying the search state, so the tab being switched to gets its own bar
        // and panel visibility.
        mCurrentTabIndex = index;
        operationForShowSearchViewByIndex(mCurrentTabIndex);
    }

    /**
     * Returns the first slot whose view is, or contains, child. It returns -1 when nothing
     * matches. For example, a footer stored in v_LoadMores[2] yields 2.
     */
    private int getViewIndex(View[] parent, View child) {
        for (int iLoop = 0; iLoop < parent.length; iLoop++) {
            if (findChildView(parent[iLoop], child)) {
                return iLoop;
            }
        }
        return -1;
    }

    /**
     * A depth-first search over descendants. A non-group parent matches only itself.
     */
    private boolean findChildView(View parent, View child) {
        if (parent == child) {
            return true;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup pg = (ViewGroup) parent;
            for (int iLoop = 0; iLoop < pg.getChildCount(); iLoop++) {
                View v = pg.getChildAt(iLoop);
                if (v == child) {
                    return true;
                }
                if (v instanceof ViewGroup)
                    if (findChildView(v, child)) return true;
            }
        } else
            return false;

        return false;
    }

    /**
     * 实现 Tab 的切换背景操作
     * index 当前操作的位置
     */
    public void menuChangeTabBg(int index) {
        Drawable bg_normal = getResources().getDrawable(R.drawable.base_tab_normal);
        Drawable bg_selected = getResources().getDrawable(R.drawable.base_tab_selected);
        int txColor_normal = getResources().getColor(R.color.black);
        int txColor_selected = getResources().getColor(R.color.common_item_time_color);

        // Apart from styling, this is the only place that sets currentMenuTag. An index outside 0
        // to size-1 styles every tab as unselected and leaves currentMenuTag unchanged.
        for (int iLoop = 0; iLoop < flowMenus.size(); iLoop++) {
            if (iLoop == index) {
                tv_tab_titles[iLoop].setBackground(bg_selected);
                tv_tab_titles[iLoop].setTextColor(txColor_normal);
                currentMenuTag = iLoop;
            } else {
                tv_tab_titles[iLoop].setBackground(bg_normal);
                tv_tab_titles[iLoop].setTextColor(txColor_selected);
            }
        }
    }

    /**
     * 初始化下拉列表
     */
    @SuppressWarnings("unchecked")
    private void setViewPageAdapterAndViews() {
        // The footers must exist before the loop adds them to the lists.
        initLoadMoreVIews();
        // The shared lists are cleared first, so a rebuild starts from empty lists instead of
        // appending a second set.
        pageList.clear();
        list_Data_SearchResults.clear();
        list_Datas.clear();

        for (int iLoop = 0; iLoop < flowMenus.size(); iLoop++) {
            vPagerContents[iLoop] = DLUIUtil.createViewFromResourceID(getActivity(), R.layout.official_listview_custom);
            listViews[iLoop] = (DLPullToRefreshListView) vPagerContents[iLoop].findViewById(R.id.lv_custom);
            // Footers are added before setAdapter. ListView then wraps the adapter in a
            // HeaderViewListAdapter, which getCustomAdapter unwraps.
            listViews[iLoop].getRefreshableView().addFooterView(v_LoadMores[iLoop]);
            ll_SearchResultMains[iLoop] = (LinearLayout) vPagerContents[iLoop].findViewById(R.id.ll_search_result_custom);
            lv_SearchResults[iLoop] = (ListView) vPagerContents[iLoop].findViewById(R.id.lv_search_result_custom);//搜索结果
            lv_SearchResults[iLoop].addFooterView(v_LoadMore_Searchs[iLoop]);
            btn_SearchResultBacks[iLoop] = (Button) vPagerContents[iLoop].findViewById(R.id.btn_search_result_back_custom);
            ll_NoDatas[iLoop] = (LinearLayout) vPagerContents[iLoop].findViewById(R.id.ll_notdata_custom);
            // 返回
            btn_SearchResultBacks[iLoop].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tab whose result panel contains the pressed button.
                    final int index = getViewIndex(ll_SearchResultMains, v);
                    //隐藏搜索结果区域
                    changeViewVisibility(ll_SearchResultMains[index]);

                    //显示正常 列表区域
                    changeViewVisibility(listViews[index]);
                    // Leaves search mode for that tab. The call below then applies the selected
                    // tab's state to the shared search bar and button.
                    mIsSearchings[index] = false;

                    operationForShowSearchViewByIndex(mCurrentTabIndex);
                }
            });
            list_Data_SearchResults.add(new ArrayList<OfficialInfo>());
            // A menu whose title equals this fixed string gets OfficialAdapter's three-argument
            // constructor with 1. All other menus use the two-argument one.
            if (TextUtils.equals("关注", flowMenus.get(iLoop).getTitle())) {
                adapter_SearchResults[iLoop] = new OfficialAdapter(list_Data_SearchResults.get(iLoop), context, 1);
            } else {
                adapter_SearchResults[iLoop] = new OfficialAdapter(list_Data_SearchResults.get(iLoop), context);
            }
            lv_SearchResults[iLoop].setAdapter(adapter_SearchResults[iLoop]);
            list_Datas.add(new ArrayList<OfficialInfo>());
            if (TextUtils.equals("关注", flowMenus.get(iLoop).getTitle())) {
                adapters[iLoop] = new OfficialAdapter(list_Data_SearchResults.get(iLoop), context, 1);
            } else {
                adapters[iLoop] = new OfficialAdapter(list_Data_SearchResults.get(iLoop), context);
            }
            listViews[iLoop].setAdapter(adapters[iLoop]);

            //搜索的Item跳转
            lv_SearchResults[iLoop].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This plain ListView has no refresh header, so unlike the pull lists the
                    // position needs no shift.
                    OfficialAdapter customAdapter = getCustomAdapter(parent);
                    // the load-more footer row follows the rows
                    if (position >= customAdapter.list_info.size()) {
                        return;
                    }
                    OfficialInfo oOfficialInfo = customAdapter.list_info.get(position);
                    listViewOnItemClick(oOfficialInfo);
                }
            });

            CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), listViews[iLoop]);
            DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResults[iLoop]);

            tv_SeachNoDatas[iLoop] = vPagerContents[iLoop].findViewById(R.id.tv_search_nodata_custom);
            // Shows the no-result view whenever the search adapter is empty.
            lv_SearchResults[iLoop].setEmptyView(tv_SeachNoDatas[iLoop]);
            // pageList is cleared above, so the pager pages follow the order of flowMenus, also
            // when the view is made again.
            pageList.add(vPagerContents[iLoop]);
        }

        // A new adapter is made on each rebuild, over the page list refilled above.
        vPageAdapter = new DLViewPageAdapter(pageList);
        vPager_Main.setAdapter(vPageAdapter);
    }


    /**
     * 添加listview 底部的POP_UP的操作
     */
    public void initLoadMoreVIews() {
        // Makes one footer per tab. Its click finds the tab again through getViewIndex rather than
        // a captured index.
        for (int i = 0; i < flowMenus.size(); i++) {
            v_LoadMores[i] = CommUtil.getViewForLoadMore(getActivity());
            //设置处理 加载更多事件
            v_LoadMores[i].setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {
                @Override
                public void OnMoreButtonClick(View itemViwe) {
                    OnLoadMoreButtonClickF(itemViwe);
                }
            });
        }
        initLoadMoreViewsSearchResult();
    }


    private void OnLoadMoreButtonClickF(View itemViwe) {
        // The load-more click arrives from a child view, so its parent is the load-more layout,
        // and its position in v_LoadMores is the tab index. getOfficialData receives the page after
        // the last one that arrived, for example page 2 after the first load.
        final int index = getViewIndex(v_LoadMores, (View) itemViwe.getParent());
        getOfficialData(index, mPageIndeies[index] + 1);
    }

    public void initLoadMoreViewsSearchResult() {
        for (int i = 0; i < flowMenus.size(); i++) {
            v_LoadMore_Searchs[i] = CommUtil.getViewForLoadMore(getActivity());
            //设置处理 加载更多事件
            v_LoadMore_Searchs[i].setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {
                @Override
                public void OnMoreButtonClick(View itemViwe) {
                    OnLoadMoreButtonClickSearchResultF(itemViwe);
                }
            });
            // Search footers start hidden and appear only after a search page arrives full.
            v_LoadMore_Searchs[i].setVisibility(View.GONE);
        }
    }

    private void OnLoadMoreButtonClickSearchResultF(View itemViwe) {
        int index = getViewIndex(v_LoadMore_Searchs, (View) itemViwe.getParent());
        // The next page uses the text now in the box, trimmed, rather than string_SearchKeywords.
        getSearchResultByKeyword(index, mPageIndexSearchs[index] + 1, et_SearchInput.getText().toString().trim());
    }

    //切换视图的显示与隐藏
    private void changeViewVisibility(View v) {
        // Both INVISIBLE and GONE become VISIBLE, and VISIBLE always becomes GONE, never
        // INVISIBLE. A list that starts INVISIBLE therefore turns VISIBLE on its first toggle.
        switch (v.getVisibility()) {
            case View.VISIBLE:
                v.setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                v.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                v.setVisibility(View.VISIBLE);
                break;
        }
    }

    /***
     * 收文管理  listview 设置 item 点击事件
     */
    public void initListViewClick() {
        for (int iLoop = 0; iLoop < flowMenus.size(); iLoop++) {
            listViews[iLoop].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 去掉addheaderview -1
                    listViewOnItem(parent, position - 1);
                }
            });
        }
    }

    private void listViewOnItem(AdapterView<?> parent, int position) {
        // Receives a position that is already shifted past the refresh header. The size check
        // keeps taps on the footer row from reaching list_info.
        OfficialAdapter customAdapter = getCustomAdapter(parent);
        // the load-more footer row follows the rows
        if (customAdapter instanceof OfficialAdapter && position < customAdapter.list_info.size()) {
            OfficialInfo oOfficialInfo = customAdapter.list_info.get(position);
            listViewOnItemClick(oOfficialInfo);
        }
    }

    private OfficialAdapter getCustomAdapter(AdapterView<?> parent) {
        // Once a header or footer has been added, ListView returns a HeaderViewListAdapter, so the
        // wrapped OfficialAdapter is taken out of it.
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (OfficialAdapter) adapter;

    }

    /**
     * 收文管理  listview 设置 item 点击事件的方法主体
     */
    public void listViewOnItemClick(OfficialInfo officialInfo) {
        String detailUrl = officialInfo.getProperty().getUrl();
        String url;
        // A row without its own URL gets one built from the mode's menu code, the selected tab and
        // the work id. In received mode, tab 2 and work id 57 give getDetailURL("105", "2", "57").
        // A row with a URL passes it through CommUtil.getServerUrl.
        if (TextUtils.isEmpty(detailUrl)) {
            if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
                url = ServerUrl.Official.getDetailURL("105", "" + currentMenuTag, "" + officialInfo.getProperty().getWorkid());
            } else {
                url = ServerUrl.Official.getDetailURL("106", "" + currentMenuTag, "" + officialInfo.getProperty().getWorkid());
            }
        } else {
            url = CommUtil.getServerUrl(detailUrl);
        }
        String tagString = null;
        // The web page title depends only on the mode, not on the tab.
        if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
            tagString = "收文管理";
        } else {
            tagString = "发文管理";
        }
        openSessionTo(tagString, url);
    }

    private void openSessionTo(String activity_title, String mURL) {
        // The request code WEB_BROWSER must match the check in onActivityResult, because only that
        // result can trigger a reload.
        CommUtil.showWebPageForFragment(this, mURL, activity_title, SysConstant.WEB_BROWSER);
    }

    @Override
    public void onClick(View v) {
        // 半透明背景只要点击页面即可取消自己
        imgTransBg.setVisibility(View.GONE);
        // Hides the keyboard before finishing the activity.
        if (v.getId() == R.id.official_btn_back) {
            if (et_SearchInput != null) {
                DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
            }
            getActivity().finish();
        } else if (v.getId() == R.id.official_btn_search) {
            btnSearch();
        } else if (v.getId() == R.id.official_bt_search_click) {
            btn_Click_Search();
        }
        // Runs after every click, so the flag change made by btnSearch is applied to the bar, the
        // panel and the search button.
        operationForShowSearchViewByIndex(mCurrentTabIndex);
    }


    private void btn_Click_Search() {
        // An empty or blank input only shows the toast and sends no request. Otherwise the
        // selected tab is searched from page 1.
        DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        mCurrentKeyWord = et_SearchInput.getText().toString().trim();
        if (mCurrentKeyWord != null && !mCurrentKeyWord.equals("")) {
            searchOfficialDocsByMenuTAG(currentMenuTag, mCurrentKeyWord);
            showCommonLoadingLayout();
        } else {
            Toast.makeText(getActivity(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
        }
    }

    private void btnSearch() {
        // The tab's search flag follows the bar's new visibility. Opening the bar focuses the
        // input and shows the keyboard, and closing it hides the keyboard.
        changeViewVisibility(ll_SearchMainView);
        if (ll_SearchMainView.getVisibility() != View.VISIBLE) {
            mIsSearchings[mCurrentTabIndex] = false;
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        } else {
            mIsSearchings[mCurrentTabIndex] = true;
            et_SearchInput.requestFocus();
            DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    private void operationForShowSearchViewByIndex(int index) {
        operationForShowSearchMainViewAndResult(mIsSearchings[index], ll_SearchMainView, ll_SearchResultMains[index], listViews[index]);
    }

    /**
     * In search mode the search button shows its selected background and the bar opens; if the
     * result panel is hidden, it is shown and the list is set to GONE. Outside search mode the
     * reverse happens: the bar closes and, if the result panel is visible, it is hidden and the
     * list is shown again.
     */
    private void operationForShowSearchMainViewAndResult(boolean boolIsSearching, View viewSearchMain, View viewResultMain, View listViews) {
        if (boolIsSearching) {
            btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search_selected));
            if (viewSearchMain.getVisibility() != View.VISIBLE) {
                changeViewVisibility(viewSearchMain);
            }
            if (viewResultMain.getVisibility() != View.VISIBLE) {
                listViews.setVisibility(View.GONE);
                viewResultMain.setVisibility(View.VISIBLE);
            }
        } else {
            btn_Search.setBackground(getResources().getDrawable(R.drawable.common_button_search));
            if (viewSearchMain.getVisibility() == View.VISIBLE) {
                changeViewVisibility(viewSearchMain);
            }

            if (viewResultMain.getVisibility() == View.VISIBLE) {
                listViews.setVisibility(View.VISIBLE);
                viewResultMain.setVisibility(View.GONE);
            }
        }
    }

    private void searchOfficialDocsByMenuTAG(int menuTAG, String keyword) {
        try {
            // Stores the keyword for the tab and resets its search page, so a new keyword always
            // starts at page 1.
            string_SearchKeywords[menuTAG] = keyword;
            mPageIndexSearchs[menuTAG] = 1;
            getSearchResultByKeyword(menuTAG, 1, keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The keyboard follows the new page's search flag. performClick then runs the same path as
        // tapping that tab's title.
        if (!mIsSearchings[position]) {
            DLSystemInfoUtil.hideSystemKeyboard(getContext(), et_SearchInput);
        } else {
            DLSystemInfoUtil.showSystemKeyboard(getContext(), et_SearchInput);
        }
        tv_tab_titles[position].performClick();
    }

    //主界面刷新操作
    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Updates the last-updated label, then reloads page 1 of the tab in currentMenuTag.
        String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getOfficialData(currentMenuTag, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by openSessionTo is handled here.
        if (requestCode == SysConstant.WEB_BROWSER) {
            resultOperationWithWebrowser(resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the keyboard when the fragment is hidden, if the search input has been created.
        if (hidden && et_SearchInput != null) {
            DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
        }
    }

    private void resultOperationWithWebrowser(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK with this boolean extra set to true reloads page 1 of every tab. The
            // menus are kept as they are.
            boolean isRefreshOfficial = data.getExtras().getBoolean("webrowser_refresh_official_or_transaction_or_flow_apply", false);
            if (isRefreshOfficial) {
                initListViewsData();
            }
        }
    }
}
