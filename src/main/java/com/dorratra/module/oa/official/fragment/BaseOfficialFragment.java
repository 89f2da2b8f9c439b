/*
 * Runs a five-tab document list screen on a ViewPager: not-dealt, has-deal, favorites, Draffs and
 * all-info pages. Each page has a pull-to-refresh list with a load-more footer, a no-data layout
 * and its own keyword search result panel. Retrofit calls built by getListDataCall or
 * getFavoritesCall return OfficialEntity rows; the callbacks turn them into OfficialInfo rows for
 * OfficialAdapter and then switch view visibility. Per-tab state sits in parallel fields (page
 * counters, search page counters, cached keywords, loaded flags and searching flags), all indexed
 * 0 to 4 in the order the pages are added to the ViewPager. initView, called from
 * onActivityCreated, creates the lists and adapters that every callback writes to, and a subclass
 * supplies getOfficialTypeKey, which picks the request workType and the titles.
 */
package com.dorratra.module.oa.official.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.OfficialEntity;
import com.dorratra.module.oa.http.beens.OfficialHttpResult;
import com.dorratra.module.oa.official.util.OfficialAdapter;
import com.dorratra.module.oa.official.util.OfficialInfo;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base fragment that is its own listener for several kinds of event: tab and button
 * clicks, ViewPager page changes, item clicks on the five search result lists, and pull-to-refresh
 * on the five main lists. A subclass only has to return one of the two type keys declared below.
 */
public abstract class BaseOfficialFragment extends OABaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Type keys a subclass returns from getOfficialTypeKey, compared with equals. In requests and
	 * in the detail page title, any value other than OFFICIALTYPE_RECEIVED is handled the same way
	 * as the send type.
	 */
	public final static String OFFICIALTYPE_RECEIVED = "OfficialReceived";
	public final static String OFFICIALTYPE_SEND = "OfficialSend";
	public final static int OFFICIAL_RESULT_REQUESTCODE_DETAIL_WEB = 12310;

	/**
	 * Log tag used by every request callback in this class, for both received and send subclasses.
	 */
	private static final String TAG_OfficailRecievedFragment = "OfficialFragmentReceived";

	/**
	 * Highlight image that imgTrans and imgTransMod slide under the tabs; onClick sets it to GONE
	 * at the start of every click.
	 */
	private ImageView imgTransBg;
	private TextView tv_notdeal, tv_hasdeal, tv_draffs, tv_allinfo,
			tv_favorites;
	/**
	 * curTxt is the tab label now highlighted for the slide animation. initView starts it at the
	 * not-dealt tab, and imgTrans or imgTransMod move it to the target tab after starting the
	 * animation.
	 */
	private TextView curTxt, tv_title;
	private HorizontalScrollView horiScroll;
	/**
	 * Display width in pixels, used by imgTrans and imgTransMod to find a target tab whose right
	 * edge lies past the screen.
	 */
	private int disWidth;
	private int menuTabWidth;
	private int transparentColor;
	private ViewPager vPager_Main;

	/**
	 * Rows requested per page. A reply with fewer rows than this hides the load-more footer, so 7
	 * rows hide it, while exactly 10 rows keep it visible even when no further page exists and the
	 * next tap returns nothing.
	 */
	private static final int PAGE_SIZE = 10;
	// 搜索
	private EditText et_SearchInput = null;
	private Button btn_Search;
	private Button btn_SearchClick = null;
	private LinearLayout ll_SearchMainView = null;
	/**
	 * Trimmed text of the search box at the last press of the search button; if it is empty, the
	 * search is not sent and a toast is shown instead.
	 */
	private String mCurrentKeyWord = null;

	// 搜索无内容显示控件
	private View tv_SeachNoData_NotDeal = null;
	private View tv_SeachNoData_HasDeal = null;
	private View tv_SeachNoData_Draffs = null;
	private View tv_SeachNoData_AllInfo = null;
	private View tv_SeachNoData_Favorites = null;

	// 各页签搜索关键字缓存
	private String string_SearchKeyword_NotDeal = "";
	/**
	 * Per-tab keyword caches, starting with the not-dealt one above. searchOfficialDocsByMenuTAG
	 * stores into them, and the tab click handlers write them back into the shared search box, so
	 * each tab shows its own last keyword. Their initial value is the empty string, which
	 * setSearchKeywork writes into the box for a tab that has not been searched yet.
	 */
	private String string_SearchKeyword_HasDeal = "";
	private String string_SearchKeyword_Favorites = "";
	private String string_SearchKeyword_Draffs = "";
	private String string_SearchKeyword_AllInfo = "";

	// 未办搜索结果数据
	private Button btn_SearchResultBack_NotDeal = null;
	/**
	 * Search panel of the not-dealt page. It is shown in place of lv_NotDeal while that tab is
	 * searching and holds its own ListView, adapter, result list and back button; the other four
	 * pages below repeat the same set of views.
	 */
	private LinearLayout ll_SearchResultMain_NotDeal = null;
	private ListView lv_SearchResult_NotDeal = null;
	private OfficialAdapter adapter_NotDeal_SearchResult = null;
	private List<OfficialInfo> list_NotDealData_SearchResult = null;

	// 已办搜索结果数据
	private Button btn_SearchResultBack_HasDeal = null;
	private LinearLayout ll_SearchResultMain_HasDeal = null;
	private ListView lv_SearchResult_HasDeal = null;
	private OfficialAdapter adapter_HasDeal_SearchResult = null;
	private List<OfficialInfo> list_HasDealData_SearchResult = null;

	// 草稿搜索结果数据
	private Button btn_SearchResultBack_Draffs = null;
	private LinearLayout ll_SearchResultMain_Draffs = null;
	private ListView lv_SearchResult_Draffs = null;
	private OfficialAdapter adapter_Draffs_SearchResult = null;
	private List<OfficialInfo> list_DraffsData_SearchResult = null;

	// 经办与收藏搜索结果数据
	private Button btn_SearchResultBack_AllInfo = null;
	private Button btn_SearchResultBack_Favorites = null;
	private LinearLayout ll_SearchResultMain_AllInfo = null;
	private LinearLayout ll_SearchResultMain_Favorites = null;
	private ListView lv_SearchResult_AllInfo = null;
	private ListView lv_SearchResult_Favorites = null;
	private OfficialAdapter adapter_AllInfo_SearchResult = null;
	private OfficialAdapter adapter_Favorites_SearchResult = null;
	private List<OfficialInfo> list_AllInfoData_SearchResult = null;
	private List<OfficialInfo> list_FavoritesData_SearchResult = null;

	private DLPullToRefreshListView lv_NotDeal = null;// 5个可滑动的list控件
	private DLPullToRefreshListView lv_HasDeal = null;
	private DLPullToRefreshListView lv_Favorites = null;
	private DLPullToRefreshListView lv_Draffs = null;
	private DLPullToRefreshListView lv_AllInfo = null;

	private LinearLayout ll_NoData_NotDaal = null;// 未办页，可能无数据显示的内容
	private LinearLayout ll_NoData_HasDaal = null;// 已办页，可能无数据显示的内容
	private LinearLayout ll_NoData_Draffs = null;// 草稿页，可能无数据显示的内容
	private LinearLayout ll_NoData_AllInfo = null;// 经办页，可能无数据显示的内容
	private LinearLayout ll_NoData_Favorites = null;// 收藏页，可能无数据显示的内容
	private TextView tv_NoDataAllInfoDetail = null;
	private TextView tv_NoDataFavoritesDetail = null;// 暂时用不上

	/**
	 * Initial row lists given to the five main adapters in setViewPageAdapterAndViews. First-page
	 * loads later give each adapter a fresh ArrayList through setList_info, and load-more appends
	 * to whatever list the adapter holds.
	 */
	private List<OfficialInfo> list_NotDealData = null;

	private List<OfficialInfo> list_HasDealData = null;

	private List<OfficialInfo> list_DraffsData = null;

	private List<OfficialInfo> list_ALLInfoData = null;

	private List<OfficialInfo> list_FavoritesData = null;

	private OfficialAdapter adapter_NotDeal = null;
	private OfficialAdapter adapter_HasDeal = null;
	private OfficialAdapter adapter_Draffs = null;
	private OfficialAdapter adapter_ALLInfo = null;
	private OfficialAdapter adapter_Favorites = null;

	private DLViewPageAdapter vPageAdapter;

	/**
	 * Set by menuChangeTabBg or menuChangeTabBgForOldSDK. Pull-to-refresh, keyword search and the
	 * detail URL read it to pick the tab. It holds the same 0 to 4 values as mCurrentTabIndex, but
	 * a tab click updates it first.
	 */
	private int currentMenuTag = 0;// 当前菜单下表，tag

	/**
	 * Menu tags 0 to 4. Their values equal the TAB_INDEX constants and the ViewPager page
	 * positions, and onPageSelected and the tab click handlers rely on that when they map one to
	 * the other.
	 */
	private final int MENU_NOT_DEAL = 0;
	private final int MENU_HAS_DEAL = 1;
	private final int MENU_FAVORITES = 2;
	private final int MENU_DRAFFS = 3;
	private final int MENU_ALL_INFO = 4;

	// 各tab加载更多的页码
	private int mPageIndexNotDeal = 1;
	/**
	 * A first-page load resets each counter to 1, a load-more tap raises it before its request,
	 * and a failed request lowers it again, so after a failure it points back at the last page
	 * that loaded.
	 */
	private int mPageIndexHasDeal = 1;
	private int mPageIndexFavorites = 1;
	private int mPageIndexDraffs = 1;
	private int mPageIndexAllInfo = 1;

	// 各tab搜索结果加载更多的页码
	private int mPageIndexNotDealSearch = 1;
	/**
	 * Search page counters. searchOfficialDocsByMenuTAG resets them to 1 for each new search, and
	 * the search footers advance them with the same rule: raise first, step back on failure.
	 */
	private int mPageIndexHasDealSearch = 1;
	private int mPageIndexFavoritesSearch = 1;
	private int mPageIndexDraffsSearch = 1;
	private int mPageIndexAllInfoSearch = 1;

	private View vPagerContent_NotDeal = null;
	private View vPagerContent_HasDeal = null;
	private View vPagerContent_Draffs = null;
	private View vPagerContent_AllInfo = null;
	private View vPagerContent_Favorites = null;

	/**
	 * ViewPager pages in tab order; the index of each view here is the position used by
	 * setCurrentItem in the tab handlers and reported to onPageSelected.
	 */
	private List<View> pageList = new ArrayList<View>();

	/**
	 * Horizontal correction that imgTransMod applies to a tab's on-screen x when deciding whether
	 * and how far to scroll the tab strip.
	 */
	private int offset = 0;
	private boolean hasOffset = false;

	/**
	 * Footers under the five main lists. initLoadMoreVIews creates them before the lists are
	 * built, because setViewPageAdapterAndViews adds them as footers right after finding each
	 * list.
	 */
	private DLCommonLoadMoreLayout v_LoadMore_NotDeal = null;
	private DLCommonLoadMoreLayout v_LoadMore_HasDeal = null;
	private DLCommonLoadMoreLayout v_LoadMore_Draffs = null;
	private DLCommonLoadMoreLayout v_LoadMore_AllInfo = null;
	private DLCommonLoadMoreLayout v_LoadMore_Favorites = null;

	/**
	 * Footers under the five search result lists. They start GONE and become visible only when a
	 * search page returns a full PAGE_SIZE rows.
	 */
	private DLCommonLoadMoreLayout v_LoadMore_NotDeal_Search = null;
	private DLCommonLoadMoreLayout v_LoadMore_HasDeal_Search = null;
	private DLCommonLoadMoreLayout v_LoadMore_Draffs_Search = null;
	private DLCommonLoadMoreLayout v_LoadMore_AllInfo_Search = null;
	private DLCommonLoadMoreLayout v_LoadMore_Favorites_Search = null;

	/**
	 * Progress overlay shared by all tabs. Any request callback that finishes hides it, so with
	 * several loads in flight the first reply to arrive removes it for all of them.
	 */
	private ProgressLinearLayout mProgressLinearLayout = null;
	// 各tab是否已载入过数据
	private boolean hasInit_NotDeal = false;
	/**
	 * Each flag is set to true when its tab first starts a load, before the reply arrives.
	 * Selecting the tab again does not send another first-page request, whatever that reply was;
	 * pull-to-refresh still reloads it.
	 */
	private boolean hasInit_HasDeal = false;
	private boolean hasInit_Favorites = false;
	private boolean hasInit_Draffs = false;
	private boolean hasInit_AllInfo = false;

	// 各tab是否是搜索状态
	private boolean mIsSearchingNotDeal = false;
	/**
	 * Searching flags. btnSearch toggles them for the current tab, and getSearchStatusByTabIndex
	 * reads them. A first-page search reply is dropped when the flag of the tab current at that
	 * moment is false.
	 */
	private boolean mIsSearchingHasDeal = false;
	private boolean mIsSearchingFavorites = false;
	private boolean mIsSearchingDraffs = false;
	private boolean mIsSearchingAllInfo = false;

	/**
	 * Tab indexes 0 to 4, with the same values and order as the MENU constants and as pageList.
	 */
	private final int TAB_INDEX_NOTDEAL = 0;
	private final int TAB_INDEX_HASDEAL = 1;
	private final int TAB_INDEX_FAVORITES = 2;
	private final int TAB_INDEX_DRAFFS = 3;
	private final int TAB_INDEX_ALLINFO = 4;
	// 用于辨别是哪个tab调用搜索
	private int mCurrentTabIndex = TAB_INDEX_NOTDEAL;

	/**
	 * Inflates the screen layout without attaching it to the container and keeps only the progress
	 * overlay. initView looks up the other views later, once getView returns this root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.official_activity_official,
				container, false);
		v.setBackgroundResource(R.drawable.common_background);
		mProgressLinearLayout = (ProgressLinearLayout) v
				.findViewById(R.id.common_profress_wait_official);
		return v;
	}

	/**
	 * Loads only the not-dealt tab, and only on the first call, guarded by hasInit_NotDeal. The
	 * other four tabs load when their tab label is first selected.
	 */
	@Override
	public void initFragmentDatas() {
		super.initFragmentDatas();
		if (hasInit_NotDeal == false) {
			showCommonLoadingLayout();
			hasInit_NotDeal = true;
			initNotDealOfficialData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs on every creation, including a restore with saved state, so the view
		// fields are always set for this instance.
		initView(getView());
		if (savedInstanceState != null) {
			return;
		}

	}

	/**
	 * Handles the return from the detail web page opened by listViewOnItemClick through
	 * openSessionTo.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// WEB_BROWSER is the request code that openSessionTo passes when it opens the detail page.
		// OFFICIAL_RESULT_REQUESTCODE_DETAIL_WEB is not this value.
		switch (requestCode) {
		case SysConstant.WEB_BROWSER:// 详情网页返回
			resultOperationWithWebrowser(resultCode, data);
			break;
		}
	}

	/**
	 * Closes the soft keyboard when the fragment is hidden, but only if initView has already found
	 * the search box.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (et_SearchInput != null) {
				DLSystemInfoUtil.hideSystemKeyboard(getActivity(),
						et_SearchInput);
			}
		}
	}

	/**
	 * Reloads all five tabs from page 1 only when the detail page returned RESULT_OK with the
	 * refresh extra set to true; if the extra is missing it reads as false and nothing changes.
	 */
	private void resultOperationWithWebrowser(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bundle mBundle = data.getExtras();
			boolean bol_notifyRefresh = mBundle.getBoolean(
					"webrowser_refresh_official_or_transaction_or_flow_apply", false);
			if (bol_notifyRefresh) {
				initListViewsData();
			}
		}
	}

	/**
	 * Finds the header, tab and search views, then builds the five pages.
	 * setViewPageAdapterAndViews must run before the listener, mode and empty-view calls below,
	 * because it creates the pull lists and their no-data layouts.
	 */
	private void initView(View v) {
		menuTabWidth = DLUIUtil.widthPixelsFromDevice(getActivity()) / 4;
		vPager_Main = (ViewPager) v.findViewById(R.id.official_vPager_Sc);
		imgTransBg = (ImageView) v.findViewById(R.id.official_imgTransBg);
		btn_Back = (Button) v.findViewById(R.id.official_btn_back);
		btn_Back.setOnClickListener(this);
		initBackButton();
		tv_title = (TextView) v.findViewById(R.id.official_tv_title);
		// The title is set only for the two known type keys; any other key keeps the title defined
		// in the layout.
		if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
			tv_title.setText(R.string.offical_recieved_title);
		}
		if (getOfficialTypeKey().equals(OFFICIALTYPE_SEND)) {
			tv_title.setText(R.string.offical_send_title);
		}
		tv_notdeal = (TextView) v.findViewById(R.id.official_tv_notdeal);
		tv_hasdeal = (TextView) v.findViewById(R.id.official_tv_hasdeal);
		tv_favorites = (TextView) v.findViewById(R.id.official_tv_favorites);
		tv_draffs = (TextView) v.findViewById(R.id.official_tv_draffs);
		tv_allinfo = (TextView) v.findViewById(R.id.official_tv_allinfo);
		// 5个tab上的搜索
		btn_SearchClick = (Button) v
				.findViewById(R.id.official_bt_search_click);
		ll_SearchMainView = (LinearLayout) v
				.findViewById(R.id.official_ll_search_mainview);
		btn_Search = (Button) v.findViewById(R.id.official_btn_search);
		et_SearchInput = (EditText) v
				.findViewById(R.id.official_et_search_keyword);
		// Fills the shared search box with the cached keyword of the not-dealt tab, the page shown
		// first.
		setSearchKeywork(string_SearchKeyword_NotDeal);
		et_SearchInput.setFocusable(true);
		et_SearchInput.setFocusableInTouchMode(true);
		// 设置点击监听
		tv_notdeal.setOnClickListener(this);
		tv_hasdeal.setOnClickListener(this);
		tv_favorites.setOnClickListener(this);
		tv_draffs.setOnClickListener(this);
		tv_allinfo.setOnClickListener(this);
		btn_SearchClick.setOnClickListener(this);
		btn_Search.setOnClickListener(this);
		// 设置Viewpager滑动
		vPager_Main.setOnPageChangeListener(this);
		// The not-dealt tab starts selected: curTxt points at it and it gets the selected
		// background, which matches the initial value 0 of both currentMenuTag and
		// mCurrentTabIndex.
		curTxt = tv_notdeal;
		curTxt.setTextColor(getResources().getColor(R.color.black));
		transparentColor = getResources()
				.getColor(android.R.color.transparent);
		Drawable tabSelected = getResources().getDrawable(
				R.drawable.base_tab_selected);
		// View.setBackground exists from API 16 (Jelly Bean); older releases need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tv_notdeal.setBackground(tabSelected);
		} else {
			tv_notdeal.setBackgroundDrawable(tabSelected);
		}
		// Raw display width, for example 1080 on a screen 1080 pixels wide, compared against tab
		// right edges in imgTrans.
		disWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		setViewPageAdapterAndViews();
		// 设置下拉刷新监听
		lv_NotDeal.setOnRefreshListener(this);
		lv_HasDeal.setOnRefreshListener(this);
		lv_Favorites.setOnRefreshListener(this);
		lv_Draffs.setOnRefreshListener(this);
		lv_AllInfo.setOnRefreshListener(this);
		// 滑动状态，下拉刷新
		lv_NotDeal.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_HasDeal.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_Favorites.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_Draffs.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_AllInfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// When its adapter is empty, each pull list shows the no-data layout of its page;
		// setViewPageAdapterAndViews found those layouts above.
		lv_NotDeal.setEmptyView(ll_NoData_NotDaal);
		lv_HasDeal.setEmptyView(ll_NoData_HasDaal);
		lv_Favorites.setEmptyView(ll_NoData_Favorites);
		lv_Draffs.setEmptyView(ll_NoData_Draffs);
		lv_AllInfo.setEmptyView(ll_NoData_AllInfo);
		// 初始不显示因为会有空数据空白View。
		lv_NotDeal.setVisibility(View.INVISIBLE);
		lv_HasDeal.setVisibility(View.INVISIBLE);
		lv_Favorites.setVisibility(View.INVISIBLE);
		lv_Draffs.setVisibility(View.INVISIBLE);
		lv_AllInfo.setVisibility(View.INVISIBLE);
		// Sets item clicks on the pull lists, whose positions include the refresh header row.
		initListViewClick();
	}

	/**
	 * Does nothing until onCreateView has found the overlay.
	 */
	public void showCommonLoadingLayout() {
		if (mProgressLinearLayout != null) {
			mProgressLinearLayout.showProgress();
		}
	}

	public void dismissCommonLoadingLayout() {
		if (mProgressLinearLayout != null) {
			mProgressLinearLayout.hideProgress();
		}
	}

	/**
	 * Resets the five load-more counters and sends five first-page requests at once; whichever
	 * reply arrives first hides the shared overlay. The hasInit flags are not changed here.
	 */
	public void initListViewsData() {
		// 重置各列表加载更多的页码
		mPageIndexNotDeal = 1;
		mPageIndexHasDeal = 1;
		mPageIndexFavorites = 1;
		mPageIndexDraffs = 1;
		mPageIndexAllInfo = 1;
		showCommonLoadingLayout();
		initNotDealOfficialData();
		initHasDealOfficialData();
		initFavoritesOfficialData();
		initDraffsOfficialData();
		initAllInfoOfficialData();
	}

	/**
	 * First-page load of the not-dealt list. The initial load, pull-to-refresh and full reloads
	 * all use it, and it replaces the list's rows instead of appending.
	 */
	private void initNotDealOfficialData() {
		mPageIndexNotDeal = 1;
		// workState "0", an empty keyword and allInfo "false". The has-deal and Draffs first pages
		// differ only in workState.
		Call<OfficialHttpResult> call = getListDataCall(
				"0", mPageIndexNotDeal, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				// Retrofit's isSuccessful is true for a 2xx status. Any other status goes to the
				// else branch, which only ends the refresh, makes the list visible, resets the
				// footer and logs.
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					lv_NotDeal.onRefreshComplete();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						// Runs against the rows the adapter still holds, before this reply
						// replaces them. So an empty reply on a list that shows rows takes the
						// hide-footer branch rather than the empty-view branch.
						checkEmptyDataForListView(officialHttpResult,
								adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal,
								v_LoadMore_NotDeal);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_NotDeal.setVisibility(View.GONE);
						} else {
							v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
						}
						// A new list is installed before filling, so rows from earlier pages are
						// dropped; load-more instead appends to the list already in place.
						adapter_NotDeal.setList_info(new ArrayList<OfficialInfo>());
						addOfficialEntityListToOfficialInfoList(
								adapter_NotDeal.getList_info(), list_Info);
						adapter_NotDeal.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Puts the footer back to its normal state so it can be tapped for the next
					// page; this also runs after a caught JSON error.
					v_LoadMore_NotDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					dismissCommonLoadingLayout();
					// initView leaves the list INVISIBLE. On an error reply it is made visible so
					// that the pull header and empty view can be used to retry.
					if (lv_NotDeal.getVisibility() != View.VISIBLE) {
						lv_NotDeal.setVisibility(View.VISIBLE);
					}
					lv_NotDeal.onRefreshComplete();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_NotDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				dismissCommonLoadingLayout();
				if (lv_NotDeal.getVisibility() != View.VISIBLE) {
					lv_NotDeal.setVisibility(View.VISIBLE);
				}
				lv_NotDeal.onRefreshComplete();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_NotDeal
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);

			}
		});

	}

	/**
	 * First-page load of the has-deal list with workState "1" and allInfo "false". Replies are
	 * handled as in initNotDealOfficialData, but on this list's views.
	 */
	private void initHasDealOfficialData() {
		mPageIndexHasDeal = 1;
		Call<OfficialHttpResult> call = getListDataCall(
				"1", mPageIndexHasDeal, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					lv_HasDeal.onRefreshComplete();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal,
								v_LoadMore_HasDeal);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_HasDeal.setVisibility(View.GONE);
						} else {
							v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
						}
						adapter_HasDeal.setList_info(new ArrayList<OfficialInfo>());
						addOfficialEntityListToOfficialInfoList(
								adapter_HasDeal.getList_info(), list_Info);
						adapter_HasDeal.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_HasDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					dismissCommonLoadingLayout();
					if (lv_HasDeal.getVisibility() != View.VISIBLE) {
						lv_HasDeal.setVisibility(View.VISIBLE);
					}
					lv_HasDeal.onRefreshComplete();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_HasDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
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
				v_LoadMore_HasDeal
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * First-page load of the favorites list, handled like the not-dealt one but requested through
	 * the separate favorites call.
	 */
	private void initFavoritesOfficialData() {
		mPageIndexFavorites = 1;
		// getFavoritesCall with an empty keyword gives the plain favorites list; the search path
		// passes a keyword to the same call.
		Call<OfficialHttpResult> call = getFavoritesCall(mPageIndexFavorites,
				PAGE_SIZE, "");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					lv_Favorites.onRefreshComplete();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_Favorites, lv_Favorites,
								ll_NoData_Favorites, v_LoadMore_Favorites);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Favorites.setVisibility(View.GONE);
						} else {
							v_LoadMore_Favorites.setVisibility(View.VISIBLE);
						}
						adapter_Favorites
								.setList_info(new ArrayList<OfficialInfo>());
						addOfficialEntityListToOfficialInfoList(
								adapter_Favorites.getList_info(), list_Info);
						adapter_Favorites.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Favorites
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					dismissCommonLoadingLayout();
					if (lv_Favorites.getVisibility() != View.VISIBLE) {
						lv_Favorites.setVisibility(View.VISIBLE);
					}
					lv_Favorites.onRefreshComplete();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_Favorites
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				dismissCommonLoadingLayout();
				if (lv_Favorites.getVisibility() != View.VISIBLE) {
					lv_Favorites.setVisibility(View.VISIBLE);
				}
				lv_Favorites.onRefreshComplete();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_Favorites
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * First-page load of the Draffs list with workState "2" and allInfo "false", handled like the
	 * not-dealt one.
	 */
	private void initDraffsOfficialData() {
		mPageIndexDraffs = 1;
		Call<OfficialHttpResult> call = getListDataCall(
				"2", mPageIndexDraffs, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					lv_Draffs.onRefreshComplete();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_Draffs, lv_Draffs, ll_NoData_Draffs,
								v_LoadMore_Draffs);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Draffs.setVisibility(View.GONE);
						} else {
							v_LoadMore_Draffs.setVisibility(View.VISIBLE);
						}
						adapter_Draffs.setList_info(new ArrayList<OfficialInfo>());
						addOfficialEntityListToOfficialInfoList(
								adapter_Draffs.getList_info(), list_Info);
						adapter_Draffs.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Draffs
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					dismissCommonLoadingLayout();
					if (lv_Draffs.getVisibility() != View.VISIBLE) {
						lv_Draffs.setVisibility(View.VISIBLE);
					}
					lv_Draffs.onRefreshComplete();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_Draffs
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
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
				v_LoadMore_Draffs
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * First-page load of the all-info list with workState "1" and allInfo "true". The hasHisPower
	 * flag of the reply decides whether rows or the permission message are shown.
	 */
	private void initAllInfoOfficialData() {
		mPageIndexAllInfo = 1;
		Call<OfficialHttpResult> call = getListDataCall(
				"1", mPageIndexAllInfo, PAGE_SIZE,
				"", "true");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					lv_AllInfo.onRefreshComplete();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo,
								v_LoadMore_AllInfo);
						// With hasHisPower true, the no-data text goes back to the common text,
						// undoing an earlier permission message.
						if (officialHttpResult.isHasHisPower()) {
							List<OfficialEntity> list_Info = officialHttpResult
									.getDataList();
							tv_NoDataAllInfoDetail
									.setText(R.string.common_nodata);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_AllInfo.setVisibility(View.GONE);
							} else {
								v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
							}
							adapter_ALLInfo
									.setList_info(new ArrayList<OfficialInfo>());
							addOfficialEntityListToOfficialInfoList(
									adapter_ALLInfo.getList_info(), list_Info);
							adapter_ALLInfo.notifyDataSetChanged();
						} else {
							// With hasHisPower false, the rows are cleared in place and the
							// no-data text changes, so the empty layout shows the permission
							// message instead of rows.
							adapter_ALLInfo.getList_info().clear();
							adapter_ALLInfo.notifyDataSetChanged();
							tv_NoDataAllInfoDetail.setText("没有权限!");
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_AllInfo
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					dismissCommonLoadingLayout();
					if (lv_AllInfo.getVisibility() != View.VISIBLE) {
						lv_AllInfo.setVisibility(View.VISIBLE);
					}
					lv_AllInfo.onRefreshComplete();
					v_LoadMore_AllInfo
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				dismissCommonLoadingLayout();
				if (lv_AllInfo.getVisibility() != View.VISIBLE) {
					lv_AllInfo.setVisibility(View.VISIBLE);
				}
				lv_AllInfo.onRefreshComplete();
				v_LoadMore_AllInfo
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});

	}

	/**
	 * Builds the favorites request. workType is "105" for the received type and "106" otherwise;
	 * the call takes a fixed first argument "0", the caller's keyword, the page size, the page
	 * number and a session key from CommUtil.
	 */
	private Call<OfficialHttpResult> getFavoritesCall(int pageIndex,
			int pageSize, String keyword) {
		String workType = "105";
		if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
			workType = "105";
		} else {
			workType = "106";
		}
		return HttpUtil.getRequestService(true).docGetFavoritesList(
				"0", keyword, workType,
				pageSize, pageIndex, CommUtil.getSessionKey(true));
	}

	/**
	 * Load-more request of the not-dealt list. The query is the same as for the first page but
	 * with pageIndex, and the rows are appended to the adapter's current list. The footer tap has
	 * already raised mPageIndexNotDeal.
	 */
	private void getNotDealOfficialData(int pageIndex) {
		Call<OfficialHttpResult> call = getListDataCall(
				"0", pageIndex, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					// No onRefreshComplete here, because a load-more tap does not start the pull
					// header.
					dismissCommonLoadingLayout();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_NotDeal, lv_NotDeal, ll_NoData_NotDaal,
								v_LoadMore_NotDeal);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						// A short page ends paging: 4 rows on page 3 leave 24 rows in the list and
						// hide the footer.
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_NotDeal.setVisibility(View.GONE);
						} else {
							v_LoadMore_NotDeal.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_NotDeal.getList_info(), list_Info);
						adapter_NotDeal.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_NotDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					// A failed load-more rolls back the page counter that was already
					// incremented, so the next click asks for the page that failed again.
					mPageIndexNotDeal--;
					dismissCommonLoadingLayout();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_NotDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				// A network failure steps the counter back in the same way as an error status: 3
				// becomes 2, and the next tap asks for page 3 again.
				mPageIndexNotDeal--;
				dismissCommonLoadingLayout();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_NotDeal
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * Load-more of the has-deal list. It appends rows with workState "1" and rolls back
	 * mPageIndexHasDeal when the request fails.
	 */
	private void getHasDealOfficialData(int pageIndex) {
		Call<OfficialHttpResult> call = getListDataCall(
				"1", pageIndex, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_HasDeal, lv_HasDeal, ll_NoData_HasDaal,
								v_LoadMore_HasDeal);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_HasDeal.setVisibility(View.GONE);
						} else {
							v_LoadMore_HasDeal.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_HasDeal.getList_info(), list_Info);
						adapter_HasDeal.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_HasDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexHasDeal--;
					dismissCommonLoadingLayout();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_HasDeal
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexHasDeal--;
				dismissCommonLoadingLayout();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_HasDeal
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * Load-more of the favorites list through getFavoritesCall with an empty keyword; it rolls
	 * back mPageIndexFavorites when the request fails.
	 */
	private void getFavoritesOfficialData(int pageIndex) {
		Call<OfficialHttpResult> call = getFavoritesCall(pageIndex, PAGE_SIZE, "");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_Favorites, lv_Favorites,
								ll_NoData_Favorites, v_LoadMore_Favorites);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Favorites.setVisibility(View.GONE);
						} else {
							v_LoadMore_Favorites.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_Favorites.getList_info(), list_Info);
						adapter_Favorites.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Favorites
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexFavorites--;
					dismissCommonLoadingLayout();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_Favorites
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexFavorites--;
				dismissCommonLoadingLayout();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_Favorites
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * Load-more of the Draffs list with workState "2"; it rolls back mPageIndexDraffs when the
	 * request fails.
	 */
	private void getDraffsOfficialData(int pageIndex) {
		Call<OfficialHttpResult> call = getListDataCall(
				"2", pageIndex, PAGE_SIZE,
				"", "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_Draffs, lv_Draffs, ll_NoData_Draffs,
								v_LoadMore_Draffs);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Draffs.setVisibility(View.GONE);
						} else {
							v_LoadMore_Draffs.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_Draffs.getList_info(), list_Info);
						adapter_Draffs.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Draffs
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexDraffs--;
					dismissCommonLoadingLayout();
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
					v_LoadMore_Draffs
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexDraffs--;
				dismissCommonLoadingLayout();
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
				v_LoadMore_Draffs
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});

	}

	/**
	 * Load-more of the all-info list. Unlike the first-page load, it appends rows without reading
	 * hasHisPower.
	 */
	private void getAllInfoOfficialData(int pageIndex) {
		Call<OfficialHttpResult> call = getListDataCall("1",
				pageIndex, PAGE_SIZE, "", "true");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						OfficialHttpResult officialHttpResult = response.body();
						checkEmptyDataForListView(officialHttpResult,
								adapter_ALLInfo, lv_AllInfo, ll_NoData_AllInfo,
								v_LoadMore_AllInfo);
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_AllInfo.setVisibility(View.GONE);
						} else {
							v_LoadMore_AllInfo.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_ALLInfo.getList_info(), list_Info);
						adapter_ALLInfo.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_AllInfo
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexAllInfo--;
					dismissCommonLoadingLayout();
					v_LoadMore_AllInfo
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexAllInfo--;
				dismissCommonLoadingLayout();
				v_LoadMore_AllInfo
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});

	}

	/**
	 * 将加载出来的OfficialEntity的列表转换为ListView的列表适配数据源
	 * 
	 * @param workInfos
	 *            ListView Adapter的数据源
	 * @param list_Info
	 *            List<OfficialEntity>
	 */
	private void addOfficialEntityListToOfficialInfoList(
			List<OfficialInfo> workInfos, List<OfficialEntity> list_Info) {
		// Appends one OfficialInfo per entity, in order, without clearing workInfos. Callers clear
		// or replace the list first when a page-1 result must not mix with older rows.
		for (int i = 0; i < list_Info.size(); i++) {
			OfficialEntity officalEntity = list_Info.get(i);
			OfficialInfo officialInfo = new OfficialInfo();
			officialInfo.getProperty().setWorkid(officalEntity.getWorkid());
			officialInfo.getProperty().setWorktitle(
					officalEntity.getWorktitle());
			officialInfo.getProperty().setOfficialContent(
					officalEntity.getAxapplytitle());
			officialInfo.getProperty().setReachTime(
					officalEntity.getWorkupdatetm());
			officialInfo.getProperty().setSendingPerson(
					officalEntity.getWorkupdater());
			officialInfo.getProperty().setCreater(
					officalEntity.getWorkcreater());
			officialInfo.getProperty().setCreatedTime(
					officalEntity.getWorkcreatetm());
			officialInfo.getProperty().setByflowname(
					officalEntity.getByflowname());
			officialInfo.getProperty().setUrl(officalEntity.getUrl());
			officialInfo.getProperty().setTitle(officalEntity.getTitle());
			officialInfo.getProperty().setDirname(officalEntity.getDirname());
			officialInfo.getProperty().setCreatetm(officalEntity.getCreatetm());
			// The urgency name is wrapped in brackets for display, so X becomes [X]; a null or
			// empty name gives an empty string.
			String urgetString = officalEntity.getUrgentname();
			officialInfo
					.getProperty()
					.setUrgentname(
							TextUtils.isEmpty(urgetString) ? ""
									: ("[" + urgetString + "]"));
			workInfos.add(officialInfo);
		}
	}

	/**
	 * Creates the five page views and finds, on each page, the pull list, search panel, search
	 * list, back button and no-data layout. It then attaches footers and adapters and hands the
	 * pages to the ViewPager in tab order.
	 */
	private void setViewPageAdapterAndViews() {
		// The footers must exist before the lists below add them.
		initLoadMoreVIews();
		vPagerContent_NotDeal = DLUIUtil.createViewFromResourceID(
				getActivity(), R.layout.official_listview_notdeal);
		lv_NotDeal = (DLPullToRefreshListView) vPagerContent_NotDeal
				.findViewById(R.id.lv_notDeal);
		// Footers are added before setAdapter, because on Android releases before API 19 ListView
		// accepts footers only before an adapter is set. The footer also makes the list wrap the
		// adapter in a HeaderViewListAdapter, which getCustomAdapter unwraps.
		lv_NotDeal.getRefreshableView().addFooterView(v_LoadMore_NotDeal);
		ll_SearchResultMain_NotDeal = (LinearLayout) vPagerContent_NotDeal
				.findViewById(R.id.ll_search_result_notdeal);
		lv_SearchResult_NotDeal = (ListView) vPagerContent_NotDeal
				.findViewById(R.id.lv_search_result_notdeal);
		lv_SearchResult_NotDeal
				.addFooterView(v_LoadMore_NotDeal_Search);
		btn_SearchResultBack_NotDeal = (Button) vPagerContent_NotDeal
				.findViewById(R.id.btn_search_result_back_notdeal);
		ll_NoData_NotDaal = (LinearLayout) vPagerContent_NotDeal
				.findViewById(R.id.ll_notdata_notdeal);
		btn_SearchResultBack_NotDeal.setOnClickListener(this);
		list_NotDealData_SearchResult = new ArrayList<OfficialInfo>();
		// The search callbacks later assign list_NotDealData_SearchResult back to the adapter's
		// list_info, so after a search the adapter reads this field's list.
		adapter_NotDeal_SearchResult = new OfficialAdapter(
				list_NotDealData_SearchResult, context);
		lv_SearchResult_NotDeal
				.setAdapter(adapter_NotDeal_SearchResult);

		vPagerContent_HasDeal = DLUIUtil.createViewFromResourceID(
				getActivity(), R.layout.official_listview_hasdeal);
		lv_HasDeal = (DLPullToRefreshListView) vPagerContent_HasDeal
				.findViewById(R.id.lv_hasDeal);
		lv_HasDeal.getRefreshableView().addFooterView(v_LoadMore_HasDeal);
		ll_SearchResultMain_HasDeal = (LinearLayout) vPagerContent_HasDeal
				.findViewById(R.id.ll_search_result_hasdeal);
		lv_SearchResult_HasDeal = (ListView) vPagerContent_HasDeal
				.findViewById(R.id.lv_search_result_hasdeal);
		lv_SearchResult_HasDeal
				.addFooterView(v_LoadMore_HasDeal_Search);
		btn_SearchResultBack_HasDeal = (Button) vPagerContent_HasDeal
				.findViewById(R.id.btn_search_result_back_hasdeal);
		ll_NoData_HasDaal = (LinearLayout) vPagerContent_HasDeal
				.findViewById(R.id.ll_notdata_hasdeal);
		btn_SearchResultBack_HasDeal.setOnClickListener(this);

		list_HasDealData_SearchResult = new ArrayList<OfficialInfo>();
		adapter_HasDeal_SearchResult = new OfficialAdapter(
				list_HasDealData_SearchResult, getActivity());
		lv_SearchResult_HasDeal.setAdapter(adapter_HasDeal_SearchResult);

		vPagerContent_Favorites = DLUIUtil.createViewFromResourceID(
				getActivity(), R.layout.official_listview_favorites);
		lv_Favorites = (DLPullToRefreshListView) vPagerContent_Favorites
				.findViewById(R.id.lv_favorites);
		lv_Favorites.getRefreshableView().addFooterView(v_LoadMore_Favorites);
		ll_SearchResultMain_Favorites = (LinearLayout) vPagerContent_Favorites
				.findViewById(R.id.ll_search_result_favorites);
		lv_SearchResult_Favorites = (ListView) vPagerContent_Favorites
				.findViewById(R.id.lv_search_result_favorites);
		lv_SearchResult_Favorites
				.addFooterView(v_LoadMore_Favorites_Search);
		btn_SearchResultBack_Favorites = (Button) vPagerContent_Favorites
				.findViewById(R.id.btn_search_result_back_favorites);
		ll_NoData_Favorites = (LinearLayout) vPagerContent_Favorites
				.findViewById(R.id.ll_notdata_favorites);
		tv_NoDataFavoritesDetail = (TextView) vPagerContent_Favorites
				.findViewById(R.id.tv_nodata_detail);
		btn_SearchResultBack_Favorites.setOnClickListener(this);

		list_FavoritesData_SearchResult = new ArrayList<OfficialInfo>();
		// The favorites adapters, here and for the main favorites list, take an extra argument 1
		// that the other adapters do not.
		adapter_Favorites_SearchResult = new OfficialAdapter(
				list_FavoritesData_SearchResult, getActivity(), 1);
		lv_SearchResult_Favorites
				.setAdapter(adapter_Favorites_SearchResult);
		vPagerContent_Draffs = DLUIUtil.createViewFromResourceID(getActivity(),
				R.layout.official_listview_draffs);
		lv_Draffs = (DLPullToRefreshListView) vPagerContent_Draffs
				.findViewById(R.id.lv_draffs);
		lv_Draffs.getRefreshableView().addFooterView(v_LoadMore_Draffs);
		ll_SearchResultMain_Draffs = (LinearLayout) vPagerContent_Draffs
				.findViewById(R.id.ll_search_result_draffs);
		lv_SearchResult_Draffs = (ListView) vPagerContent_Draffs
				.findViewById(R.id.lv_search_result_draffs);
		lv_SearchResult_Draffs
				.addFooterView(v_LoadMore_Draffs_Search);
		btn_SearchResultBack_Draffs = (Button) vPagerContent_Draffs
				.findViewById(R.id.btn_search_result_back_draffs);
		ll_NoData_Draffs = (LinearLayout) vPagerContent_Draffs
				.findViewById(R.id.ll_notdata_draffs);
		btn_SearchResultBack_Draffs.setOnClickListener(this);

		list_DraffsData_SearchResult = new ArrayList<OfficialInfo>();
		adapter_Draffs_SearchResult = new OfficialAdapter(
				list_DraffsData_SearchResult, getActivity());
		lv_SearchResult_Draffs.setAdapter(adapter_Draffs_SearchResult);

		vPagerContent_AllInfo = DLUIUtil.createViewFromResourceID(
				getActivity(), R.layout.official_listview_allinfo);
		lv_AllInfo = (DLPullToRefreshListView) vPagerContent_AllInfo
				.findViewById(R.id.lv_allinfo);
		lv_AllInfo.getRefreshableView().addFooterView(v_LoadMore_AllInfo);
		ll_SearchResultMain_AllInfo = (LinearLayout) vPagerContent_AllInfo
				.findViewById(R.id.ll_search_result_allinfo);
		lv_SearchResult_AllInfo = (ListView) vPagerContent_AllInfo
				.findViewById(R.id.lv_search_result_allinfo);
		lv_SearchResult_AllInfo
				.addFooterView(v_LoadMore_AllInfo_Search);
		btn_SearchResultBack_AllInfo = (Button) vPagerContent_AllInfo
				.findViewById(R.id.btn_search_result_back_allinfo);
		ll_NoData_AllInfo = (LinearLayout) vPagerContent_AllInfo
				.findViewById(R.id.ll_notdata_allinfo);
		tv_NoDataAllInfoDetail = (TextView) vPagerContent_AllInfo
				.findViewById(R.id.tv_nodata_detail);
		btn_SearchResultBack_AllInfo.setOnClickListener(this);

		list_AllInfoData_SearchResult = new ArrayList<OfficialInfo>();
		adapter_AllInfo_SearchResult = new OfficialAdapter(
				list_AllInfoData_SearchResult, getActivity());
		lv_SearchResult_AllInfo.setAdapter(adapter_AllInfo_SearchResult);

		// The main lists start empty; nothing is requested here. initFragmentDatas, the tab clicks
		// and pull-to-refresh do the loading.
		list_NotDealData = new ArrayList<OfficialInfo>();
		list_HasDealData = new ArrayList<OfficialInfo>();
		list_FavoritesData = new ArrayList<OfficialInfo>();
		list_DraffsData = new ArrayList<OfficialInfo>();
		list_ALLInfoData = new ArrayList<OfficialInfo>();

		adapter_NotDeal = new OfficialAdapter(list_NotDealData, getActivity());
		adapter_HasDeal = new OfficialAdapter(list_HasDealData, getActivity());
		adapter_Favorites = new OfficialAdapter(list_FavoritesData,
				getActivity(), 1);
		adapter_Draffs = new OfficialAdapter(list_DraffsData, getActivity());
		adapter_ALLInfo = new OfficialAdapter(list_ALLInfoData, getActivity());

		lv_NotDeal.setAdapter(adapter_NotDeal);
		lv_HasDeal.setAdapter(adapter_HasDeal);
		lv_Favorites.setAdapter(adapter_Favorites);
		lv_Draffs.setAdapter(adapter_Draffs);
		lv_AllInfo.setAdapter(adapter_ALLInfo);

		// Only the search lists use this fragment as item listener. The pull lists get their own
		// listeners in initListViewClick because a header shifts their positions.
		lv_SearchResult_NotDeal.setOnItemClickListener(this);
		lv_SearchResult_HasDeal.setOnItemClickListener(this);
		lv_SearchResult_Favorites.setOnItemClickListener(this);
		lv_SearchResult_Draffs.setOnItemClickListener(this);
		lv_SearchResult_AllInfo.setOnItemClickListener(this);
		// 去除重复分隔线
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_NotDeal);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_HasDeal);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(),
				lv_Favorites);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_Draffs);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_AllInfo);
		// 搜索列表
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_NotDeal);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_HasDeal);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_Favorites);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_Draffs);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult_AllInfo);
		// 无数据显示
		tv_SeachNoData_NotDeal = (View) vPagerContent_NotDeal
				.findViewById(R.id.tv_search_nodata_notdeal);
		tv_SeachNoData_HasDeal = (View) vPagerContent_HasDeal
				.findViewById(R.id.tv_search_nodata_hasdeal);
		tv_SeachNoData_Favorites = (View) vPagerContent_Favorites
		.findViewById(R.id.tv_search_nodata_favorites);
		tv_SeachNoData_Draffs = (View) vPagerContent_Draffs
				.findViewById(R.id.tv_search_nodata_draffs);
		tv_SeachNoData_AllInfo = (View) vPagerContent_AllInfo
				.findViewById(R.id.tv_search_nodata_allinfo);
		// 添加
		pageList.clear();
		pageList.add(vPagerContent_NotDeal);
		pageList.add(vPagerContent_HasDeal);
		pageList.add(vPagerContent_Favorites);
		pageList.add(vPagerContent_Draffs);
		pageList.add(vPagerContent_AllInfo);
		vPageAdapter = new DLViewPageAdapter(pageList);
		vPager_Main.setAdapter(vPageAdapter);
	}

	/**
	 * API Level 9以上关闭各列表的过度滚动效果
	 */
	public void customListViewScrollCacheColor() {
		// Acts only when the SDK level is above 9 and then sets all ten lists, main and search, to
		// OVER_SCROLL_NEVER.
		int curAPILevel = DLSystemInfoUtil.getSDKVersionBuild();
		if (curAPILevel > 9) {
			lv_NotDeal
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_HasDeal
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_Favorites
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_Draffs
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_AllInfo
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_SearchResult_NotDeal
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_SearchResult_HasDeal
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_SearchResult_Favorites
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_SearchResult_Draffs
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
			lv_SearchResult_AllInfo
					.setOverScrollMode(DLPullToRefreshListView.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Slides the highlight image from the centre of the current tab to the centre of the target
	 * tab, scrolls the tab strip so the target is on screen, and swaps text colours. Example:
	 * current tab at left 0, width 200, image width 100 gives start x 50; a target at left 200,
	 * width 200 gives end x 250.
	 */
	private void imgTrans(TextView targetTxt) {// 背景图动画移动
		int getLeft=curTxt.getLeft();
		int groudXStart = getLeft + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;

		int groudXEnd = targetTxt.getLeft() + targetTxt.getWidth() / 2
				- imgTransBg.getWidth() / 2;
		TranslateAnimation translateAnimation = new TranslateAnimation(
				groudXStart, groudXEnd, 0, 0);
		// A 100 ms animation. fillAfter keeps the image drawn at the end position, since a
		// TranslateAnimation does not move the view's layout position.
		translateAnimation.setDuration(100);
		translateAnimation.setFillAfter(true);
		imgTransBg.startAnimation(translateAnimation);
		// 子项目滑动到相应按钮
		int[] location = new int[2];
		targetTxt.getLocationOnScreen(location);
		if (location[0] < 0) {// 超出左屏幕
			horiScroll.smoothScrollTo(targetTxt.getLeft(), 0);
		} else {// 超出右屏幕
			// Scrolls by exactly the overflow: a tab at screen x 900 with width 270 on a
			// 1080-pixel display moves the strip by 90 pixels.
			if ((location[0] + targetTxt.getWidth()) > disWidth) {
				horiScroll
						.smoothScrollBy((location[0] + targetTxt.getWidth())
								- disWidth, 0);
			} else {
				// The target is fully on screen, so scrolling to the current x leaves the strip
				// where it is.
				horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
			}
		}
		// The previous tab gets the item-state colour and the target gets white before curTxt
		// moves on.
		curTxt.setTextColor(getResources()
				.getColor(R.color.common_item_state_color));
		targetTxt.setTextColor(getResources().getColor(R.color.white));
		curTxt = targetTxt;
	}

	/**
	 * Same slide and colour swap as imgTrans, but the left-edge test subtracts offset from the
	 * tab's screen x, the right-edge scroll adds it, and both cases are logged; with offset 0 it
	 * scrolls exactly as imgTrans does.
	 */
	private void imgTransMod(TextView targetTxt) {// 背景图动画移动
		int getLeft=curTxt.getLeft();
		int groudXStart = getLeft + curTxt.getWidth() / 2 - imgTransBg.getWidth() / 2;
		int groudXEnd = targetTxt.getLeft() + targetTxt.getWidth() / 2
				- imgTransBg.getWidth() / 2;
		TranslateAnimation translateAnimation = new TranslateAnimation(
				groudXStart, groudXEnd, 0, 0);
		translateAnimation.setDuration(100);
		translateAnimation.setFillAfter(true);
		imgTransBg.startAnimation(translateAnimation);
		// 子项目滑动到相应按钮
		int[] location = new int[2];
		targetTxt.getLocationOnScreen(location);
		if ((location[0] - offset) < 0) {// 超出左屏幕
			DLLog.i(TAG_OfficailRecievedFragment, "超出左屏幕");
			horiScroll.smoothScrollTo(targetTxt.getLeft(), 0);
		} else {// 超出右屏幕
			if ((location[0] + targetTxt.getWidth()) > disWidth) {
				DLLog.i(TAG_OfficailRecievedFragment, "超出右屏幕");
				DLLog.i(TAG_OfficailRecievedFragment,
						"移动像素点:"
								+ (((location[0] + offset) + targetTxt
										.getWidth()) - disWidth));
				horiScroll.smoothScrollBy(
						(location[0] + offset + targetTxt.getWidth())
								- disWidth, 0);
			} else {
				horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
			}
		}
		curTxt.setTextColor(getResources()
				.getColor(R.color.common_item_state_color));
		targetTxt.setTextColor(getResources().getColor(R.color.white));
		curTxt = targetTxt;
	}

	/**
	 * Gives the tapped tab the selected drawable and black text, resets the other four to the
	 * normal drawable and item-time colour, and records currentMenuTag. An id that matches no tab
	 * changes nothing. It uses setBackground, which needs API 16.
	 */
	public void menuChangeTabBg(View v) {// 改变菜单背景
		// 修改所有tab的背景
		Drawable normalTabDrawable = getResources().getDrawable(
				R.drawable.base_tab_normal);
		Drawable selectedTabDrawable = getResources().getDrawable(
				R.drawable.base_tab_selected);
		int blackColor = getResources().getColor(R.color.black);
		int normalTextColor = getResources().getColor(
				R.color.common_item_time_color);
		if (v.getId() == R.id.official_tv_notdeal) {
			tv_notdeal.setBackground(selectedTabDrawable);
			tv_hasdeal.setBackground(normalTabDrawable);
			tv_favorites.setBackground(normalTabDrawable);
			tv_draffs.setBackground(normalTabDrawable);
			tv_allinfo.setBackground(normalTabDrawable);
			// 修改字体颜色
			tv_notdeal.setTextColor(blackColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_NOT_DEAL;
		} else if (v.getId() == R.id.official_tv_hasdeal) {
			tv_notdeal.setBackground(normalTabDrawable);
			tv_hasdeal.setBackground(selectedTabDrawable);
			tv_favorites.setBackground(normalTabDrawable);
			tv_draffs.setBackground(normalTabDrawable);
			tv_allinfo.setBackground(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(blackColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_HAS_DEAL;
		} else if (v.getId() == R.id.official_tv_favorites) {// 更新收藏列表
			tv_notdeal.setBackground(normalTabDrawable);
			tv_hasdeal.setBackground(normalTabDrawable);
			tv_favorites.setBackground(selectedTabDrawable);
			tv_draffs.setBackground(normalTabDrawable);
			tv_allinfo.setBackground(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(blackColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_FAVORITES;
		} else if (v.getId() == R.id.official_tv_draffs) {
			tv_notdeal.setBackground(normalTabDrawable);
			tv_hasdeal.setBackground(normalTabDrawable);
			tv_favorites.setBackground(normalTabDrawable);
			tv_draffs.setBackground(selectedTabDrawable);
			tv_allinfo.setBackground(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(blackColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_DRAFFS;
		} else if (v.getId() == R.id.official_tv_allinfo) {
			tv_notdeal.setBackground(normalTabDrawable);
			tv_hasdeal.setBackground(normalTabDrawable);
			tv_favorites.setBackground(normalTabDrawable);
			tv_draffs.setBackground(normalTabDrawable);
			tv_allinfo.setBackground(selectedTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(blackColor);
			currentMenuTag = MENU_ALL_INFO;
		}
	}

	/**
	 * The same restyling for releases before API 16, using setBackgroundDrawable. Both versions
	 * set currentMenuTag in the same way, and refresh, search and detail URLs depend on that
	 * value.
	 */
	public void menuChangeTabBgForOldSDK(View v) {// 改变菜单背景
		// 修改所有tab的背景
		Drawable normalTabDrawable = getResources().getDrawable(
				R.drawable.base_tab_normal);
		Drawable selectedTabDrawable = getResources().getDrawable(
				R.drawable.base_tab_selected);
		int blackColor = getResources().getColor(R.color.black);
		int normalTextColor = getResources().getColor(
				R.color.common_item_time_color);
		if (v.getId() == R.id.official_tv_notdeal) {
			tv_notdeal.setBackgroundDrawable(selectedTabDrawable);
			tv_hasdeal.setBackgroundDrawable(normalTabDrawable);
			tv_favorites.setBackgroundDrawable(normalTabDrawable);
			tv_draffs.setBackgroundDrawable(normalTabDrawable);
			tv_allinfo.setBackgroundDrawable(normalTabDrawable);
			// 修改字体颜色
			tv_notdeal.setTextColor(blackColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_NOT_DEAL;
		} else if (v.getId() == R.id.official_tv_hasdeal) {
			tv_notdeal.setBackgroundDrawable(normalTabDrawable);
			tv_hasdeal.setBackgroundDrawable(selectedTabDrawable);
			tv_favorites.setBackgroundDrawable(normalTabDrawable);
			tv_draffs.setBackgroundDrawable(normalTabDrawable);
			tv_allinfo.setBackgroundDrawable(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(blackColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_HAS_DEAL;
		} else if (v.getId() == R.id.official_tv_favorites) {// 更新收藏列表
			tv_notdeal.setBackgroundDrawable(normalTabDrawable);
			tv_hasdeal.setBackgroundDrawable(normalTabDrawable);
			tv_favorites.setBackgroundDrawable(selectedTabDrawable);
			tv_draffs.setBackgroundDrawable(normalTabDrawable);
			tv_allinfo.setBackgroundDrawable(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(blackColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_FAVORITES;
		} else if (v.getId() == R.id.official_tv_draffs) {
			tv_notdeal.setBackgroundDrawable(normalTabDrawable);
			tv_hasdeal.setBackgroundDrawable(normalTabDrawable);
			tv_favorites.setBackgroundDrawable(normalTabDrawable);
			tv_draffs.setBackgroundDrawable(selectedTabDrawable);
			tv_allinfo.setBackgroundDrawable(normalTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(blackColor);
			tv_allinfo.setTextColor(normalTextColor);
			currentMenuTag = MENU_DRAFFS;
		} else if (v.getId() == R.id.official_tv_allinfo) {
			tv_notdeal.setBackgroundDrawable(normalTabDrawable);
			tv_hasdeal.setBackgroundDrawable(normalTabDrawable);
			tv_favorites.setBackgroundDrawable(normalTabDrawable);
			tv_draffs.setBackgroundDrawable(normalTabDrawable);
			tv_allinfo.setBackgroundDrawable(selectedTabDrawable);
			tv_notdeal.setTextColor(normalTextColor);
			tv_hasdeal.setTextColor(normalTextColor);
			tv_favorites.setTextColor(normalTextColor);
			tv_draffs.setTextColor(normalTextColor);
			tv_allinfo.setTextColor(blackColor);
			currentMenuTag = MENU_ALL_INFO;
		}
	}

	/**
	 * 用于决定运用关于菜单不同版本变换背景的方法
	 * 
	 * @param v
	 *            当前菜单项
	 */
	public void operationForMenuTabBG(View v) {
		// JELLY_BEAN is API 16, the first level with View.setBackground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			menuChangeTabBg(v);
		} else {
			menuChangeTabBgForOldSDK(v);
		}
	}

	/**
	 * 搜索相应tab菜单上的内容
	 * 
	 * @param menuTAG
	 *            菜单下表标识
	 * @param keyWord
	 *            搜索的关键字
	 */
	private void searchOfficialDocsByMenuTAG(int menuTAG, String keyWord) {
		// Stores the keyword for the tab before sending, so switching away and back puts it in the
		// search box again. The search page counter restarts at 1 for each new search, and a tag
		// outside 0 to 4 does nothing.
		try {
			switch (menuTAG) {
			case MENU_NOT_DEAL:
				string_SearchKeyword_NotDeal = keyWord;
				mPageIndexNotDealSearch = 1;
				getNotDealSearchResultByKeyword(mPageIndexNotDealSearch,
						keyWord);
				break;
			case MENU_HAS_DEAL:
				string_SearchKeyword_HasDeal = keyWord;
				mPageIndexHasDealSearch = 1;
				getHasDealSearchResultByKeyword(mPageIndexHasDealSearch, keyWord);
				break;
			case MENU_FAVORITES:
				string_SearchKeyword_Favorites = keyWord;
				mPageIndexFavoritesSearch = 1;
				getFavoritesSearchResultByKeyword(mPageIndexFavoritesSearch,
						keyWord);
				break;
			case MENU_DRAFFS:
				string_SearchKeyword_Draffs = keyWord;
				mPageIndexDraffsSearch = 1;
				getDraffsSearchResultByKeyword(mPageIndexDraffsSearch, keyWord);
				break;
			case MENU_ALL_INFO:
				string_SearchKeyword_AllInfo = keyWord;
				mPageIndexAllInfoSearch = 1;
				getAllInfoSearchResultByKeyword(mPageIndexAllInfoSearch,
						keyWord);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用搜索接口，未办列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param keyWord
	 *            关键字
	 */
	private void getNotDealSearchResultByKeyword(int pageIndex, String keyWord) {
		// Same query as the not-dealt first page, with the keyword added.
		Call<OfficialHttpResult> call = getListDataCall(
				"0", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						// The check uses the tab that is current when the reply arrives, which is
						// not necessarily the tab that sent the search.
						if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {// 已关闭搜索则忽略结果
							return;
						}
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						// A search counts as empty when no rows come back or the reply reports
						// failure. checkEmptyDataForListView, by contrast, needs both an empty
						// list and success.
						boolean isNoData = (list_Info.size() == 0 || !officialHttpResult
								.isSuccess()) ? true : false;
						if (isNoData) {
							// changeViewVisibility swaps the two views: a VISIBLE main list
							// becomes GONE, and the GONE panel becomes VISIBLE.
							if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_NotDeal);
								changeViewVisibility(ll_SearchResultMain_NotDeal);
							}
							lv_SearchResult_NotDeal.setVisibility(View.GONE);
							tv_SeachNoData_NotDeal.setVisibility(View.VISIBLE);
							// Clears the rows in place so the panel shows only the no-data text
							// and no results from an earlier search.
							adapter_NotDeal_SearchResult.list_info.clear();
							adapter_NotDeal_SearchResult.notifyDataSetChanged();
						} else {
							lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
							tv_SeachNoData_NotDeal.setVisibility(View.GONE);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
							}
							list_NotDealData_SearchResult.clear();
							addOfficialEntityListToOfficialInfoList(
									list_NotDealData_SearchResult, list_Info);
							// list_info is pointed at the filled list so that later load-more
							// pages append to it.
							adapter_NotDeal_SearchResult.list_info = list_NotDealData_SearchResult;
							adapter_NotDeal_SearchResult.notifyDataSetChanged();
							// Shows the panel if it was hidden, for example on the first search
							// after opening the search bar, and sets the result list and no-data
							// text again after the swap.
							if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_NotDeal);
								changeViewVisibility(ll_SearchResultMain_NotDeal);
								lv_SearchResult_NotDeal.setVisibility(View.VISIBLE);
								tv_SeachNoData_NotDeal.setVisibility(View.GONE);
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				} else {
					// On an error status only the overlay is hidden; the panel keeps what it
					// showed before.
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
	 * 调用搜索接口，已办列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param keyWord
	 *            关键字
	 */
	private void getHasDealSearchResultByKeyword(int pageIndex, String keyWord) {
		// Has-deal search: workState "1" with the keyword. The reply is handled as in the
		// not-dealt search, but on this tab's panel.
		Call<OfficialHttpResult> call = getListDataCall(
				"1", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
							return;
						}
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						boolean isNoData = (list_Info.size() == 0 || !officialHttpResult
								.isSuccess()) ? true : false;
						if (isNoData) {
							if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_HasDeal);
								changeViewVisibility(ll_SearchResultMain_HasDeal);
							}
							lv_SearchResult_HasDeal.setVisibility(View.GONE);
							tv_SeachNoData_HasDeal.setVisibility(View.VISIBLE);
							adapter_HasDeal_SearchResult.list_info.clear();
							adapter_HasDeal_SearchResult.notifyDataSetChanged();
						} else {
							lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
							tv_SeachNoData_HasDeal.setVisibility(View.GONE);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
							}
							list_HasDealData_SearchResult.clear();
							addOfficialEntityListToOfficialInfoList(
									list_HasDealData_SearchResult, list_Info);
							adapter_HasDeal_SearchResult.list_info = list_HasDealData_SearchResult;
							adapter_HasDeal_SearchResult.notifyDataSetChanged();
							if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_HasDeal);
								changeViewVisibility(ll_SearchResultMain_HasDeal);
								lv_SearchResult_HasDeal.setVisibility(View.VISIBLE);
								tv_SeachNoData_HasDeal.setVisibility(View.GONE);
							}
						}
					} catch (JsonSyntaxException e) {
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
	 * 调用搜索接口，收藏列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param keyWord
	 *            关键字
	 */
	private void getFavoritesSearchResultByKeyword(int pageIndex, String keyWord) {
		// Favorites search uses the favorites call with the keyword; the rest matches the
		// not-dealt search.
		Call<OfficialHttpResult> call = getFavoritesCall(pageIndex, PAGE_SIZE,
				keyWord);
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
							return;
						}
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						boolean isNoData = (list_Info.size() == 0 || !officialHttpResult
								.isSuccess()) ? true : false;
						if (isNoData) {
							if (ll_SearchResultMain_Favorites.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_Favorites);
								changeViewVisibility(ll_SearchResultMain_Favorites);
							}
							lv_SearchResult_Favorites.setVisibility(View.GONE);
							tv_SeachNoData_Favorites.setVisibility(View.VISIBLE);
							adapter_Favorites_SearchResult.list_info.clear();
							adapter_Favorites_SearchResult
									.notifyDataSetChanged();
						} else {
							lv_SearchResult_Favorites.setVisibility(View.VISIBLE);
							tv_SeachNoData_Favorites.setVisibility(View.GONE);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_Favorites_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_Favorites_Search.setVisibility(View.VISIBLE);
							}
							list_FavoritesData_SearchResult.clear();
							addOfficialEntityListToOfficialInfoList(
									list_FavoritesData_SearchResult, list_Info);
							adapter_Favorites_SearchResult.list_info = list_FavoritesData_SearchResult;
							adapter_Favorites_SearchResult
									.notifyDataSetChanged();
							if (ll_SearchResultMain_Favorites.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_Favorites);
								changeViewVisibility(ll_SearchResultMain_Favorites);
								lv_SearchResult_Favorites.setVisibility(View.VISIBLE);
								tv_SeachNoData_Favorites.setVisibility(View.GONE);
							}
						}
					} catch (JsonSyntaxException e) {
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
	 * 调用搜索接口，草稿列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param keyWord
	 *            关键字
	 */
	private void getDraffsSearchResultByKeyword(int pageIndex, String keyWord) {
		// Draffs search: workState "2" with the keyword, handled like the not-dealt search on the
		// Draffs panel.
		Call<OfficialHttpResult> call = getListDataCall(
				"2", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
							return;
						}
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						boolean isNoData = (list_Info.size() == 0 || !officialHttpResult
								.isSuccess()) ? true : false;
						if (isNoData) {
							if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_Draffs);
								changeViewVisibility(ll_SearchResultMain_Draffs);
							}
							lv_SearchResult_Draffs.setVisibility(View.GONE);
							tv_SeachNoData_Draffs.setVisibility(View.VISIBLE);
							adapter_Draffs_SearchResult.list_info.clear();
							adapter_Draffs_SearchResult.notifyDataSetChanged();
						} else {
							lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
							tv_SeachNoData_Draffs.setVisibility(View.GONE);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_Draffs_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
							}
							list_DraffsData_SearchResult.clear();
							addOfficialEntityListToOfficialInfoList(
									list_DraffsData_SearchResult, list_Info);
							adapter_Draffs_SearchResult.list_info = list_DraffsData_SearchResult;
							adapter_Draffs_SearchResult.notifyDataSetChanged();
							if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_Draffs);
								changeViewVisibility(ll_SearchResultMain_Draffs);
								lv_SearchResult_Draffs.setVisibility(View.VISIBLE);
								tv_SeachNoData_Draffs.setVisibility(View.GONE);
							}
						}
					} catch (JsonSyntaxException e) {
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
	 * 调用搜索接口，经办列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param keyWord
	 *            关键字
	 */
	private void getAllInfoSearchResultByKeyword(int pageIndex, String keyWord) {
		// All-info search keeps workState "1" and allInfo "true" from the all-info first page;
		// hasHisPower is not read here.
		Call<OfficialHttpResult> call = getListDataCall(
				"1", pageIndex, PAGE_SIZE,
				keyWord, "true");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					dismissCommonLoadingLayout();
					try {
						if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
							return;
						}
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						boolean isNoData = (list_Info.size() == 0 || !officialHttpResult
								.isSuccess()) ? true : false;
						if (isNoData) {
							if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_AllInfo);
								changeViewVisibility(ll_SearchResultMain_AllInfo);
							}
							lv_SearchResult_AllInfo.setVisibility(View.GONE);
							tv_SeachNoData_AllInfo.setVisibility(View.VISIBLE);
							adapter_AllInfo_SearchResult.list_info.clear();
							adapter_AllInfo_SearchResult
									.notifyDataSetChanged();
						} else {
							lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
							tv_SeachNoData_AllInfo.setVisibility(View.GONE);
							if (list_Info.size() < PAGE_SIZE) {
								v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
							}
							list_AllInfoData_SearchResult.clear();
							addOfficialEntityListToOfficialInfoList(
									list_AllInfoData_SearchResult, list_Info);
							adapter_AllInfo_SearchResult.list_info = list_AllInfoData_SearchResult;
							adapter_AllInfo_SearchResult
									.notifyDataSetChanged();
							if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
								changeViewVisibility(lv_AllInfo);
								changeViewVisibility(ll_SearchResultMain_AllInfo);
								lv_SearchResult_AllInfo.setVisibility(View.VISIBLE);
								tv_SeachNoData_AllInfo.setVisibility(View.GONE);
							}
						}
					} catch (JsonSyntaxException e) {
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
	 * {@link #et_SearchInput}中设置显示的关键字内容
	 * 
	 * @param keyWord
	 *            关键字
	 */
	public void setSearchKeywork(String keyWord) {
		// A null keyword leaves the box unchanged; any other value, including an empty one,
		// replaces its text.
		if (keyWord != null) {
			et_SearchInput.setText(keyWord);
		}
	}

	/**
	 * Routes clicks by view id to the back, tab, search-toggle, search-submit or result-panel back
	 * handlers. After any of them, operationForShowSearchViewByIndex applies the search bar and
	 * result panel state for mCurrentTabIndex, which a tab handler has just updated.
	 */
	@Override
	public void onClick(View v) {
		imgTransBg.setVisibility(View.GONE);
		if (v.getId() == R.id.official_btn_back) {
			if (et_SearchInput != null) {
				DLSystemInfoUtil.hideSystemKeyboard(getActivity(),
						et_SearchInput);
			}
			// Back closes the keyboard first, then finishes the hosting activity.
			getActivity().finish();
		} else if (v.getId() == R.id.official_tv_notdeal) {
			tv_Click_NotDeal(v);
		} else if (v.getId() == R.id.official_tv_hasdeal) {
			tv_Click_HasDeal(v);
		} else if (v.getId() == R.id.official_tv_favorites) {
			tv_Click_Favorites(v);
		} else if (v.getId() == R.id.official_tv_draffs) {
			tv_Click_Draffs(v);
		} else if (v.getId() == R.id.official_tv_allinfo) {
			tv_Click_AllInfo(v);
		} else if (v.getId() == R.id.official_btn_search) {// 弹出搜索子菜单
			btnSearch();
		} else if (v.getId() == R.id.official_bt_search_click) {// 搜索,不管那个列表都可用
			btn_Click_Search();
		} else if (v.getId() == R.id.btn_search_result_back_notdeal) {
			// The result-panel back buttons swap the panel and the main list with
			// changeViewVisibility. The call after the chain then applies the tab's searching flag
			// to the panel again.
			changeViewVisibility(ll_SearchResultMain_NotDeal);
			changeViewVisibility(lv_NotDeal);
		} else if (v.getId() == R.id.btn_search_result_back_hasdeal) {
			changeViewVisibility(ll_SearchResultMain_HasDeal);
			changeViewVisibility(lv_HasDeal);
		} else if (v.getId() == R.id.btn_search_result_back_favorites) {
			changeViewVisibility(ll_SearchResultMain_Favorites);
			changeViewVisibility(lv_Favorites);
		} else if (v.getId() == R.id.btn_search_result_back_draffs) {
			changeViewVisibility(ll_SearchResultMain_Draffs);
			changeViewVisibility(lv_Draffs);
		} else if (v.getId() == R.id.btn_search_result_back_allinfo) {
			changeViewVisibility(ll_SearchResultMain_AllInfo);
			changeViewVisibility(lv_AllInfo);
		}
		// Runs for every click, so even a tab tap brings the search button background, search bar
		// and result panel in line with the new tab's flag.
		operationForShowSearchViewByIndex(mCurrentTabIndex);
	}

	/**
	 * 根据索引判断当前tab是否处于搜索状态
	 * 
	 * @param position
	 *            tab页索引
	 * @return true是，false否
	 */
	private boolean getSearchStatusByTabIndex(int position) {
		// An index outside 0 to 4 reports false, as if that tab were not searching.
		boolean result = false;
		switch (position) {
		case TAB_INDEX_NOTDEAL:
			result = mIsSearchingNotDeal;
			break;
		case TAB_INDEX_HASDEAL:
			result = mIsSearchingHasDeal;
			break;
		case TAB_INDEX_FAVORITES:
			result = mIsSearchingFavorites;
			break;
		case TAB_INDEX_DRAFFS:
			result = mIsSearchingDraffs;
			break;
		case TAB_INDEX_ALLINFO:
			result = mIsSearchingAllInfo;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * 根据索引显示各tab下搜索相应条件的View
	 * 
	 * @param tabIndex
	 *            tab索引
	 */
	private void operationForShowSearchViewByIndex(int tabIndex) {
		// Reads the tab's flag once and passes the shared search bar, that tab's panel and its
		// main list to operationForShowSearchMainViewAndResult.
		boolean isSearching = getSearchStatusByTabIndex(tabIndex);
		switch (tabIndex) {
		case TAB_INDEX_NOTDEAL:
			operationForShowSearchMainViewAndResult(isSearching,
					ll_SearchMainView, ll_SearchResultMain_NotDeal,
					lv_NotDeal);
			break;
		case TAB_INDEX_HASDEAL:
			operationForShowSearchMainViewAndResult(isSearching,
					ll_SearchMainView, ll_SearchResultMain_HasDeal,
					lv_HasDeal);
			break;
		case TAB_INDEX_FAVORITES:
			operationForShowSearchMainViewAndResult(isSearching,
					ll_SearchMainView, ll_SearchResultMain_Favorites,
					lv_Favorites);
			break;
		case TAB_INDEX_DRAFFS:
			operationForShowSearchMainViewAndResult(isSearching,
					ll_SearchMainView, ll_SearchResultMain_Draffs, lv_Draffs);
			break;
		case TAB_INDEX_ALLINFO:
			operationForShowSearchMainViewAndResult(isSearching,
					ll_SearchMainView, ll_SearchResultMain_AllInfo, lv_AllInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否进入搜索状态的切换主搜索界面与搜索结果界面
	 * 
	 * @param isSearching
	 *            是否在搜索状态
	 * @param mainView
	 *            主界面View
	 * @param searchResultMainView
	 *            搜索结果界面View
	 * @param listView
	 *            列表View
	 */
	private void operationForShowSearchMainViewAndResult(boolean isSearching,
			View mainView, View searchResultMainView,
			View listView) {
		// When searching: the selected search-button background, the search bar shown if hidden,
		// and, if the result panel is hidden, the main list set GONE and the panel VISIBLE. When
		// not searching, each step is reversed. The bar is toggled only when its state differs;
		// the panel and list are set directly.
		if (isSearching) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				btn_Search.setBackground(getResources().getDrawable(
						R.drawable.common_button_search_selected));
			} else {
				btn_Search.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.common_button_search_selected));
			}
			// 主搜索界面显示
			if (mainView.getVisibility() != View.VISIBLE) {
				changeViewVisibility(mainView);
			}
			if (searchResultMainView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.GONE);
				searchResultMainView.setVisibility(View.VISIBLE);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				btn_Search.setBackground(getResources().getDrawable(
						R.drawable.common_button_search));
			} else {
				btn_Search
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.common_button_search));
			}
			if (mainView.getVisibility() == View.VISIBLE) {
				changeViewVisibility(mainView);
			}
			if (searchResultMainView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				searchResultMainView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置各tab的搜索状态，用于判断当前tab是处于搜索还是正常显示列表状态
	 * 
	 * @param position
	 *            索引
	 * @param isSearching
	 *            是否搜索中
	 */
	private void operationForSetSearchStatusByTabIndex(int position,
			boolean isSearching) {
		// An index outside 0 to 4 is ignored.
		switch (position) {
		case TAB_INDEX_NOTDEAL:
			mIsSearchingNotDeal = isSearching;
			break;
		case TAB_INDEX_HASDEAL:
			mIsSearchingHasDeal = isSearching;
			break;
		case TAB_INDEX_FAVORITES:
			mIsSearchingFavorites = isSearching;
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
	 * Tab click path: restyle the tabs and set currentMenuTag, show page 0, restore the tab's
	 * keyword, and start the first load once. mCurrentTabIndex is set last, so the flag that
	 * onClick reads afterwards belongs to this tab.
	 */
	private void tv_Click_NotDeal(View v) {
		operationForMenuTabBG(v);
		vPager_Main.setCurrentItem(0);
		setSearchKeywork(string_SearchKeyword_NotDeal);
		// The loaded flag is checked before the request and set right after queueing it, so a
		// second tap does not queue another first page.
		if (hasInit_NotDeal == false) {
			showCommonLoadingLayout();
			initNotDealOfficialData();
			hasInit_NotDeal = true;
		}
		mCurrentTabIndex = TAB_INDEX_NOTDEAL;
	}

	/**
	 * Same steps as tv_Click_NotDeal for the has-deal tab on page 1.
	 */
	private void tv_Click_HasDeal(View v) {
		operationForMenuTabBG(v);
		vPager_Main.setCurrentItem(1);
		setSearchKeywork(string_SearchKeyword_HasDeal);
		if (hasInit_HasDeal == false) {
			showCommonLoadingLayout();
			initHasDealOfficialData();
			hasInit_HasDeal = true;
		}
		mCurrentTabIndex = TAB_INDEX_HASDEAL;
	}

	/**
	 * Same steps for the favorites tab on page 2.
	 */
	private void tv_Click_Favorites(View v) {
		operationForMenuTabBG(v);
		vPager_Main.setCurrentItem(2);
		setSearchKeywork(string_SearchKeyword_Favorites);
		if (hasInit_Favorites == false) {
			showCommonLoadingLayout();
			initFavoritesOfficialData();
			hasInit_Favorites = true;
		}
		mCurrentTabIndex = TAB_INDEX_FAVORITES;
	}

	/**
	 * Same steps for the Draffs tab on page 3.
	 */
	private void tv_Click_Draffs(View v) {
		operationForMenuTabBG(v);
		vPager_Main.setCurrentItem(3);
		setSearchKeywork(string_SearchKeyword_Draffs);
		if (hasInit_Draffs == false) {
			showCommonLoadingLayout();
			initDraffsOfficialData();
			hasInit_Draffs = true;
		}
		mCurrentTabIndex = TAB_INDEX_DRAFFS;
	}

	/**
	 * Same steps for the all-info tab on page 4.
	 */
	private void tv_Click_AllInfo(View v) {
		operationForMenuTabBG(v);
		vPager_Main.setCurrentItem(4);
		setSearchKeywork(string_SearchKeyword_AllInfo);
		if (hasInit_AllInfo == false) {
			showCommonLoadingLayout();
			initAllInfoOfficialData();
			hasInit_AllInfo = true;
		}
		mCurrentTabIndex = TAB_INDEX_ALLINFO;
	}

	/**
	 * Toggles the shared search bar and stores the resulting state as the searching flag of the
	 * current tab; the keyboard opens or closes with the bar. onClick then shows or hides the
	 * tab's result panel from that flag.
	 */
	private void btnSearch() {
		// 切换搜索栏显示
		changeViewVisibility(ll_SearchMainView);
		if (ll_SearchMainView.getVisibility() != View.VISIBLE) {
			operationForSetSearchStatusByTabIndex(mCurrentTabIndex, false);
			DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchInput);
		} else {
			operationForSetSearchStatusByTabIndex(mCurrentTabIndex, true);
			et_SearchInput.requestFocus();
			DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchInput);
		}
	}

	/**
	 * Searches the current tab with the trimmed box text; currentMenuTag picks the tab. Input made
	 * only of spaces trims to empty and shows the toast instead of a request.
	 */
	private void btn_Click_Search() {
		// 按关键字搜索当前tab
		DLSystemInfoUtil
				.hideSystemKeyboard(getActivity(), et_SearchInput);
		mCurrentKeyWord = et_SearchInput.getText().toString().trim();
		if (mCurrentKeyWord != null && !mCurrentKeyWord.equals("")) {
			searchOfficialDocsByMenuTAG(currentMenuTag, mCurrentKeyWord);
			// The overlay is shown after the request is queued. The reply arrives later through
			// the callback, which then hides it.
			showCommonLoadingLayout();
		} else {
			Toast.makeText(getActivity(), "搜索关键字不能为空！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 切换View的可视性
	 * 
	 * @param view
	 * @see View#GONE
	 * @see View#VISIBLE
	 */
	private void changeViewVisibility(View view) {
		// Flips visibility: VISIBLE becomes GONE, and both INVISIBLE and GONE become VISIBLE, so
		// this method never hides a view by making it INVISIBLE.
		switch (view.getVisibility()) {
		case View.VISIBLE:
			view.setVisibility(View.GONE);
			break;
		case View.INVISIBLE:
			view.setVisibility(View.VISIBLE);
			break;
		case View.GONE:
			view.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Scroll progress is not used; only onPageSelected reacts to swipes.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 切换tab后到相应的参数，以及相应tab的加载
	 */
	@Override
	public void onPageSelected(int position) {
		// Shows the keyboard when the new page's tab is searching and hides it otherwise. It then
		// taps that tab's label, so a swipe goes through the same click path as a tab tap.
		if (!getSearchStatusByTabIndex(position)) {
			DLSystemInfoUtil.hideSystemKeyboard(getContext(), et_SearchInput);
		} else {
			DLSystemInfoUtil.showSystemKeyboard(getContext(), et_SearchInput);
		}
		switch (position) {
		case TAB_INDEX_NOTDEAL:
			// performClick reaches onClick, which also calls setCurrentItem for the page that is
			// already current.
			tv_notdeal.performClick();
			break;
		case TAB_INDEX_HASDEAL:
			tv_hasdeal.performClick();
			break;
		case TAB_INDEX_FAVORITES:
			tv_favorites.performClick();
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

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Handles only the five search result lists. They have no header, so position maps straight to
	 * the adapter row; with 10 rows the footer is position 10 and is skipped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OfficialAdapter adapter = getCustomAdapter(parent);
		// the load-more footer row follows the rows
		if (adapter instanceof OfficialAdapter && position < adapter.list_info.size()) {
			if (parent.getId() == R.id.lv_search_result_notdeal) {
				listViewOnItemClick(adapter.list_info.get(position));
			} else if (parent.getId() == R.id.lv_search_result_hasdeal) {
				listViewOnItemClick(adapter.list_info.get(position));
			} else if (parent.getId() == R.id.lv_search_result_favorites) {
				listViewOnItemClick(adapter.list_info.get(position));
			} else if (parent.getId() == R.id.lv_search_result_draffs) {
				listViewOnItemClick(adapter.list_info.get(position));
			} else if (parent.getId() == R.id.lv_search_result_allinfo) {
				listViewOnItemClick(adapter.list_info.get(position));
			}
		}
	}

	/**
	 * @param parent
	 *            AdapterView，用于判断有无HeaderView
	 * @return parent中 {@link OfficialAdapter}
	 */
	private OfficialAdapter getCustomAdapter(AdapterView<?> parent) {
		// A list with a header or footer exposes a HeaderViewListAdapter wrapper, so the
		// OfficialAdapter is taken from getWrappedAdapter; a plain adapter is cast directly.
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter hvAdapter = (HeaderViewListAdapter) parent
					.getAdapter();
			return (OfficialAdapter) hvAdapter.getWrappedAdapter();
		} else {
			return (OfficialAdapter) parent.getAdapter();
		}
	}

	/**
	 * Shared by the five pull lists after they subtract their header row. With 10 rows the footer
	 * arrives here as 10 and is skipped.
	 */
	private void listViewOnItem(AdapterView<?> parent, int position) {
		OfficialAdapter adapter = getCustomAdapter(parent);
		// the load-more footer row follows the rows
		if (adapter instanceof OfficialAdapter && position < adapter.list_info.size()) {
			listViewOnItemClick(adapter.list_info.get(position));
		}
	}

	public void initListViewClick() {
		// 下拉刷新列表带有头部，位置需减一
		lv_NotDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first data row is reported as position 1 and becomes index 0.
				listViewOnItem(parent, position - 1);
			}
		});
		lv_HasDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewOnItem(parent, position - 1);
			}
		});
		lv_Favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewOnItem(parent, position - 1);
			}
		});
		lv_Draffs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewOnItem(parent, position - 1);
			}
		});
		lv_AllInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewOnItem(parent, position - 1);
			}
		});
	}

	/**
	 * Opens a document's detail page. A row without a url gets a detail URL from ServerUrl, built
	 * from the workType of the type key, currentMenuTag as text (for example "2" on the favorites
	 * tab) and the work id. A row with a url has it resolved by CommUtil.getServerUrl. The page
	 * title depends on the type key.
	 */
	public void listViewOnItemClick(OfficialInfo info) {
		String officialUrl = info.getProperty().getUrl();
		String url = "";
		if (TextUtils.isEmpty(officialUrl)) {
			if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
				url = ServerUrl.Official.getDetailURL("105",
						currentMenuTag + "", info.getProperty().getWorkid() + "");
			} else {
				url = ServerUrl.Official.getDetailURL("106",
						currentMenuTag + "", info.getProperty().getWorkid() + "");
			}
		} else {
			url = CommUtil.getServerUrl(officialUrl);
		}

		openSessionTo(getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED) ? "收文管理"
				: "发文管理", url);
	}

	/**
	 * Opens the page with request code SysConstant.WEB_BROWSER, the code that onActivityResult
	 * matches before deciding on a reload.
	 */
	private void openSessionTo(String title, String url) {
		CommUtil.showWebPageForFragment(this, url, title, SysConstant.WEB_BROWSER);
	}

	/**
	 * 获取公文收发文类型
	 * 
	 * @return {@link #OFFICIALTYPE_SEND}(发文)或
	 *         {@link #OFFICIALTYPE_RECEIVED}(收文)
	 */
	protected abstract String getOfficialTypeKey();

	/**
	 * 初始化各列表加载更多的view
	 */
	public void initLoadMoreVIews() {
		// Creates the five main footers; a tap on one raises its tab's page counter and requests
		// that page. It then builds the search footers.
		v_LoadMore_NotDeal = CommUtil.getViewForLoadMore(getActivity());
		v_LoadMore_NotDeal
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						// The page counter is incremented before the request, so the first "more"
						// click asks for page 2; a failed page steps it back.
						mPageIndexNotDeal++;
						getNotDealOfficialData(mPageIndexNotDeal);
					}
				});
		v_LoadMore_HasDeal = CommUtil.getViewForLoadMore(getActivity());
		v_LoadMore_HasDeal
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexHasDeal++;
						getHasDealOfficialData(mPageIndexHasDeal);
					}
				});
		v_LoadMore_Favorites = CommUtil.getViewForLoadMore(getActivity());
		v_LoadMore_Favorites
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexFavorites++;
						getFavoritesOfficialData(mPageIndexFavorites);
					}
				});
		v_LoadMore_Draffs = CommUtil.getViewForLoadMore(getActivity());
		v_LoadMore_Draffs.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

			@Override
			public void OnMoreButtonClick(View moreButton) {
				mPageIndexDraffs++;
				getDraffsOfficialData(mPageIndexDraffs);
			}
		});
		v_LoadMore_AllInfo = CommUtil.getViewForLoadMore(getActivity());
		v_LoadMore_AllInfo.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

			@Override
			public void OnMoreButtonClick(View moreButton) {
				mPageIndexAllInfo++;
				getAllInfoOfficialData(mPageIndexAllInfo);
			}
		});
		initLoadMoreViewsSearchResult();
	}

	/**
	 * 初始化搜索结果列表加载更多的view
	 */
	public void initLoadMoreViewsSearchResult() {
		// The search footers read the keyword from the search box at tap time, not from the tab's
		// cached keyword, so text edited but not submitted is used for the next page.
		v_LoadMore_NotDeal_Search = CommUtil
				.getViewForLoadMore(getActivity());
		v_LoadMore_NotDeal_Search
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						// The first tap after a search requests page 2, since
						// searchOfficialDocsByMenuTAG reset the counter to 1.
						mPageIndexNotDealSearch++;
						getNotDealSearchResultByKeywordLoadMore(
								mPageIndexNotDealSearch, et_SearchInput
										.getText().toString().trim());
					}
				});
		v_LoadMore_HasDeal_Search = CommUtil
				.getViewForLoadMore(getActivity());
		v_LoadMore_HasDeal_Search
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexHasDealSearch++;
						getHasDealSearchResultByKeywordLoadMore(
								mPageIndexHasDealSearch, et_SearchInput
										.getText().toString().trim());
					}
				});
		v_LoadMore_Favorites_Search = CommUtil
				.getViewForLoadMore(getActivity());
		v_LoadMore_Favorites_Search
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexFavoritesSearch++;
						getFavoritesSearchResultByKeywordLoadMore(
								mPageIndexFavoritesSearch, et_SearchInput
										.getText().toString().trim());
					}
				});
		v_LoadMore_Draffs_Search = CommUtil
				.getViewForLoadMore(getActivity());
		v_LoadMore_Draffs_Search
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexDraffsSearch++;
						getDraffsSearchResultByKeywordLoadMore(
								mPageIndexDraffsSearch, et_SearchInput
										.getText().toString().trim());
					}
				});
		v_LoadMore_AllInfo_Search = CommUtil
				.getViewForLoadMore(getActivity());
		v_LoadMore_AllInfo_Search
				.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

					@Override
					public void OnMoreButtonClick(View moreButton) {
						mPageIndexAllInfoSearch++;
						getAllInfoSearchResultByKeywordLoadMore(
								mPageIndexAllInfoSearch, et_SearchInput
										.getText().toString().trim());
					}
				});
		// 默认隐藏显示
		v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
		v_LoadMore_Draffs_Search.setVisibility(View.GONE);
		v_LoadMore_Favorites_Search.setVisibility(View.GONE);
		v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
		v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
	}

	/**
	 * 根据tab未办搜索页加载更多
	 */
	private void getNotDealSearchResultByKeywordLoadMore(int pageIndex,
			String keyWord) {
		// Appends the next search page to the adapter's list and does not touch the overlay.
		// Unlike the first search page, it does not check the searching flag.
		Call<OfficialHttpResult> call = getListDataCall(
				"0", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					try {
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_NotDeal_Search.setVisibility(View.GONE);
						} else {
							v_LoadMore_NotDeal_Search.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_NotDeal_SearchResult.list_info,
								list_Info);
						adapter_NotDeal_SearchResult.notifyDataSetChanged();
						// Shows the panel again if it was closed while the page was loading.
						if (ll_SearchResultMain_NotDeal.getVisibility() != View.VISIBLE) {
							changeViewVisibility(lv_NotDeal);
							changeViewVisibility(ll_SearchResultMain_NotDeal);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_NotDeal_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					// Steps the search counter back, for example from 3 to 2, so the next tap asks
					// for page 3 again.
					mPageIndexNotDealSearch--;
					v_LoadMore_NotDeal_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexNotDealSearch--;
				v_LoadMore_NotDeal_Search
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});
	}

	/**
	 * Has-deal search load-more with workState "1"; it appends rows and rolls back
	 * mPageIndexHasDealSearch when the request fails.
	 */
	private void getHasDealSearchResultByKeywordLoadMore(int pageIndex,
			String keyWord) {
		Call<OfficialHttpResult> call = getListDataCall(
				"1", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					try {
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_HasDeal_Search.setVisibility(View.GONE);
						} else {
							v_LoadMore_HasDeal_Search.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_HasDeal_SearchResult.list_info,
								list_Info);
						adapter_HasDeal_SearchResult.notifyDataSetChanged();
						if (ll_SearchResultMain_HasDeal.getVisibility() != View.VISIBLE) {
							changeViewVisibility(lv_HasDeal);
							changeViewVisibility(ll_SearchResultMain_HasDeal);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_HasDeal_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexHasDealSearch--;
					v_LoadMore_HasDeal_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexHasDealSearch--;
				v_LoadMore_HasDeal_Search
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});
	}

	/**
	 * Favorites search load-more through getFavoritesCall with the keyword; it rolls back
	 * mPageIndexFavoritesSearch when the request fails.
	 */
	private void getFavoritesSearchResultByKeywordLoadMore(int pageIndex,
			String keyWord) {
		Call<OfficialHttpResult> call = getFavoritesCall(pageIndex, PAGE_SIZE, keyWord);
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					try {
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Favorites_Search.setVisibility(View.GONE);
						} else {
							v_LoadMore_Favorites_Search.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_Favorites_SearchResult.list_info,
								list_Info);
						adapter_Favorites_SearchResult.notifyDataSetChanged();
						if (ll_SearchResultMain_Favorites.getVisibility() != View.VISIBLE) {
							changeViewVisibility(lv_Favorites);
							changeViewVisibility(ll_SearchResultMain_Favorites);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Favorites_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexFavoritesSearch--;
					v_LoadMore_Favorites_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexFavoritesSearch--;
				v_LoadMore_Favorites_Search
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});
	}

	/**
	 * Draffs search load-more with workState "2"; it rolls back mPageIndexDraffsSearch when the
	 * request fails.
	 */
	private void getDraffsSearchResultByKeywordLoadMore(int pageIndex,
			String keyWord) {
		Call<OfficialHttpResult> call = getListDataCall(
				"2", pageIndex, PAGE_SIZE,
				keyWord, "false");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					try {
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_Draffs_Search.setVisibility(View.GONE);
						} else {
							v_LoadMore_Draffs_Search.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_Draffs_SearchResult.list_info,
								list_Info);
						adapter_Draffs_SearchResult.notifyDataSetChanged();
						if (ll_SearchResultMain_Draffs.getVisibility() != View.VISIBLE) {
							changeViewVisibility(lv_Draffs);
							changeViewVisibility(ll_SearchResultMain_Draffs);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_Draffs_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexDraffsSearch--;
					v_LoadMore_Draffs_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexDraffsSearch--;
				v_LoadMore_Draffs_Search
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});
	}

	/**
	 * All-info search load-more with allInfo "true"; it rolls back mPageIndexAllInfoSearch when
	 * the request fails.
	 */
	private void getAllInfoSearchResultByKeywordLoadMore(int pageIndex,
			String keyWord) {
		Call<OfficialHttpResult> call = getListDataCall(
				"1", pageIndex, PAGE_SIZE,
				keyWord, "true");
		call.enqueue(new Callback<OfficialHttpResult>() {

			@Override
			public void onResponse(Call<OfficialHttpResult> call,
					Response<OfficialHttpResult> response) {
				if (response.isSuccessful()) {
					try {
						OfficialHttpResult officialHttpResult = response.body();
						List<OfficialEntity> list_Info = officialHttpResult
								.getDataList();
						if (list_Info.size() < PAGE_SIZE) {
							v_LoadMore_AllInfo_Search.setVisibility(View.GONE);
						} else {
							v_LoadMore_AllInfo_Search.setVisibility(View.VISIBLE);
						}
						addOfficialEntityListToOfficialInfoList(
								adapter_AllInfo_SearchResult.list_info,
								list_Info);
						adapter_AllInfo_SearchResult.notifyDataSetChanged();
						if (ll_SearchResultMain_AllInfo.getVisibility() != View.VISIBLE) {
							changeViewVisibility(lv_AllInfo);
							changeViewVisibility(ll_SearchResultMain_AllInfo);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					v_LoadMore_AllInfo_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					mPageIndexAllInfoSearch--;
					v_LoadMore_AllInfo_Search
							.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					DLLog.i(TAG_OfficailRecievedFragment, "连接出错");
				}
			}

			@Override
			public void onFailure(Call<OfficialHttpResult> call, Throwable t) {
				mPageIndexAllInfoSearch--;
				v_LoadMore_AllInfo_Search
						.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				DLLog.i(TAG_OfficailRecievedFragment, t.getMessage());
			}
		});
	}

	/**
	 * Shared by all five pull lists. It stamps the header's last-updated label from CommUtil, then
	 * reloads page 1 of the tab given by currentMenuTag; that load's callback ends the refresh on
	 * the tab's own list.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String dateString = CommUtil
				.stringForRefreshingDate(getActivity().getApplicationContext());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateString);
		switch (currentMenuTag) {
		case MENU_NOT_DEAL:
			initNotDealOfficialData();
			break;
		case MENU_HAS_DEAL:
			initHasDealOfficialData();
			break;
		case MENU_FAVORITES:
			initFavoritesOfficialData();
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
	 * 包含无数据页加载时工作流数据为空的处理，包括非处理情况下和在搜索状态中优先显示下方的处理
	 * 
	 * @param officialHttpResult
	 * @param adapter
	 * @param listView
	 * @param noDataLayout
	 * @param loadMoreView
	 */
	private void checkEmptyDataForListView(
			OfficialHttpResult officialHttpResult, OfficialAdapter adapter,
			DLPullToRefreshListView listView, LinearLayout noDataLayout,
			View loadMoreView) {
		// Empty means a successful reply with zero rows; a zero-row reply that reports failure
		// takes the else branch, which hides the no-data layout.
		boolean isNoData = (officialHttpResult.getDataList().size() == 0 && officialHttpResult
				.isSuccess());
		if (isNoData) {
			// Nothing shown yet: the list becomes visible with an empty adapter, so setEmptyView
			// displays the no-data layout.
			if (adapter.getList_info().size() == 0) {
				adapter.getList_info().clear();
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				// Rows are already shown, for example when a load-more reached the end, so only
				// the footer is hidden.
				loadMoreView.setVisibility(View.GONE);
			}
		} else {
			// While the current tab is searching, the main list stays hidden behind the result
			// panel; the check uses mCurrentTabIndex, not the tab that owns this list.
			if (!getSearchStatusByTabIndex(mCurrentTabIndex)) {
				listView.setVisibility(View.VISIBLE);
			}
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the workflow list request. workType is "105" for the received type and "106"
	 * otherwise, followed by the caller's workState, a fixed empty string, the keyword, the
	 * allInfo flag, the page size, the page number and a session key. In this class, workState is
	 * "0", "1" or "2", and only the all-info tab passes allInfo "true".
	 */
	private Call<OfficialHttpResult> getListDataCall(String workState,
			int pageIndex, int pageSize, String keyWord, String allInfo) {
		String workType = "105";
		if (getOfficialTypeKey().equals(OFFICIALTYPE_RECEIVED)) {
			workType = "105";
		} else {
			workType = "106";
		}
		return HttpUtil.getRequestService(true).docGetWorkFlowListAd(workType, workState, "",
				keyWord, allInfo, pageSize, pageIndex,
				CommUtil.getSessionKey(true));
	}
}
