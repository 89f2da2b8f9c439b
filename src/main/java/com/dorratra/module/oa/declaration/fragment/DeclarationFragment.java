/*
 * Shows a paged list of announcements fetched with Retrofit, with pull-to-refresh, a load-more
 * footer, and a separate keyword search panel that has its own adapter, footer and page counter.
 * onActivityCreated runs initViews, which looks up the views through the activity and builds both
 * footers, and then initDatas, which wires the listeners, attaches the footers and adapters, and
 * starts the first load. That order matters because initDatas uses the footers that initViews
 * creates. A refresh replaces the main rows and resets pageIndex_Main, while a load-more
 * increments a page counter and appends; each response is converted by addEntityListToInfoList.
 * Tapping a row opens its detail page, either through a registered OnEventDeclarationFragment or
 * directly in a web page.
 */
package com.dorratra.module.oa.declaration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.widgets.DLCommonLoadingLayout;
import com.dorratra.module.oa.declaration.util.DeclarationAdapter;
import com.dorratra.module.oa.declaration.util.DeclarationListInfo;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DeclarationEntity;
import com.dorratra.module.oa.http.beens.DeclarationHttpResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 公告主界面
 */
public class DeclarationFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The main pull-to-refresh list. initListViewRefresh sets PULL_FROM_START, so only a pull down
	 * from the top refreshes it; later pages come from the v_LoadMore_Main footer button.
	 */
	private DLPullToRefreshListView lv_DeclarateInfos = null;
	private Button btn_SearchShow = null;
	private Button btn_SearchClick = null;
	/**
	 * The keyword input bar, shown and hidden by btnSearch.
	 */
	private LinearLayout ll_SearchInputView = null;
	/**
	 * The main list's "no data" panel. It is registered as the list's empty view, and the response
	 * callbacks also set its visibility directly.
	 */
	private LinearLayout ll_NoData = null;
	private LinearLayout ll_SearchNoData = null;
	/**
	 * A plain ListView without a header, so click positions map directly to row indices; only the
	 * load-more footer follows the rows.
	 */
	private ListView lv_SearchResult = null;
	private Button btn_SearchBack = null;
	/**
	 * The search results panel. It is made visible by every successful HTTP search response and
	 * hidden again by btnClick_SearchBack.
	 */
	private LinearLayout ll_SearchMainView = null;

	private EditText et_SearchKeyword = null;

	private List<DeclarationListInfo> list_DeclarationListInfos = null;
	protected DeclarationAdapter declarationAdapter = null;
	/**
	 * Holds the search rows, separate from the main rows, so searching never disturbs the main
	 * list's contents.
	 */
	private DeclarationAdapter declarationSearchAdapter = null;

	// 主View的分页参数：页索引
	private int pageIndex_Main = 1;
	// 主View的分页参数：页大小
	private int pageSize_Main = 10;

	// SearchView的分页参数：页索引
	private int pageIndex_Search = 1;
	// SearchView的分页参数：页大小
	private int pageSize_Search = 10;

	// 主View的LoadMoreView
	private DLCommonLoadMoreLayout v_LoadMore_Main = null;
	// 搜索结果的LoadMoreView
	private DLCommonLoadMoreLayout v_LoadMore_Search = null;

	// 主View界面上被点击的Row索引值
	protected int mSelectedRowPosision = -1;

	/**
	 * When non-null, opening a detail page is handed to this listener instead of being done here.
	 */
	private OnEventDeclarationFragment onEvent;

	/**
	 * The loading indicator, shown during the first main load and during each new search, and
	 * hidden by their callbacks.
	 */
	private DLCommonLoadingLayout mCommonLoadingLayoutSmall = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.declaration_fragment_main, container, false);
		view.setBackgroundResource(R.drawable.common_background);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews finds every view through getActivity().findViewById, so it relies on the
		// fragment's layout already being in the activity's hierarchy at this callback.
		initViews();
		super.onActivityCreated(savedInstanceState);
	}

	private void initDatas() {
		// Kept INVISIBLE (still taking layout space) until the first main-list response makes it
		// visible.
		lv_DeclarateInfos.setVisibility(View.INVISIBLE);
		lv_DeclarateInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉列表带有头部，行索引需减一
				mSelectedRowPosision = position - 1;
				// Rejects the pull header and the footer. Example: with 10 rows, position 1 maps
				// to index 0, position 0 maps to -1, and the footer at position 11 maps to 10;
				// both are ignored.
				if (mSelectedRowPosision < 0 || mSelectedRowPosision >= declarationAdapter.getList_DeclarationListInfos().size()) {
					return;
				}
				openWebviewByListViewInfo(declarationAdapter.getList_DeclarationListInfos().get(mSelectedRowPosision));
			}

		});

		v_LoadMore_Main.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

			@Override
			public void OnMoreButtonClick(View view) {
				// The counter is advanced before the request, and the new value is the page
				// requested. For example, after a refresh sets page 1, the first tap asks for page
				// 2.
				pageIndex_Main++;
				getListViewDataMainView("", pageIndex_Main, pageSize_Main);
			}
		});

		v_LoadMore_Search.setOnEvents(new DLCommonLoadMoreLayout.OnEvents() {

			@Override
			public void OnMoreButtonClick(View view) {
				pageIndex_Search++;
				// The keyword is read from the input field at the moment of the tap and passed
				// with the incremented search page.
				getListViewDataSearchLoadMore("", pageIndex_Search, pageSize_Search, et_SearchKeyword.getText().toString().trim());
			}
		});

		// Both footers are added before the adapters are set; on older Android releases,
		// addFooterView must come before setAdapter.
		lv_DeclarateInfos.getRefreshableView().addFooterView(v_LoadMore_Main);
		lv_SearchResult.addFooterView(v_LoadMore_Search);

		// Both adapters start empty. The callbacks later replace their lists (refresh and new
		// search) or append to them (load-more).
		declarationAdapter = new DeclarationAdapter(new ArrayList<DeclarationListInfo>(), getActivity());
		lv_DeclarateInfos.setAdapter(declarationAdapter);
		declarationSearchAdapter = new DeclarationAdapter(new ArrayList<DeclarationListInfo>(), getActivity());
		lv_SearchResult.setAdapter(declarationSearchAdapter);

		// Stays visible until the first response or failure of initListViewDataMainView hides it.
		mCommonLoadingLayoutSmall.setVisibility(View.VISIBLE);

		initListViewDataMainView();// 数据

		initListViewRefresh();
	}

	private void initListViewRefresh() {
		lv_DeclarateInfos.setEmptyView(ll_NoData);

		// 支持下拉
		lv_DeclarateInfos.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_DeclarateInfos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// 记录刷新的时间
				String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
				// Stamps the pull header with the refresh time and then reloads page 1, which
				// replaces the current rows.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initListViewDataMainView();
			}

		});
	}

	/**
	 * 初始化绑定事件
	 */
	private void initViews() {
		// Every view is looked up through the activity rather than through the fragment's own
		// view.
		mCommonLoadingLayoutSmall = (DLCommonLoadingLayout) getActivity().findViewById(R.id.declaration_common_loading_wait);

		lv_DeclarateInfos = (DLPullToRefreshListView) getActivity().findViewById(R.id.declaration_lv_declarate_info);
		// initDatas later installs its own item listener on this list; this class's onItemClick
		// only acts on the search list's id.
		lv_DeclarateInfos.setOnItemClickListener(this);

		btn_Back = (Button) getActivity().findViewById(R.id.declaration_btn_back);
		initBackButton();
		btn_Back.setOnClickListener(this);

		ll_NoData = (LinearLayout) getActivity().findViewById(R.id.declaration_ll_notdata);

		btn_SearchShow = (Button) getActivity().findViewById(R.id.declaration_btn_search);
		btn_SearchShow.setOnClickListener(this);

		// The footer is built in code rather than taken from the layout; initDatas attaches it to
		// the list.
		v_LoadMore_Main = CommUtil.getViewForLoadMore(getActivity());

		ll_SearchNoData = (LinearLayout) getActivity().findViewById(R.id.declaration_ll_search_notdata);
		et_SearchKeyword = (EditText) getActivity().findViewById(R.id.declaration_et_search_keyword);
		ll_SearchInputView = (LinearLayout) getActivity().findViewById(R.id.declaration_ll_search_mainview);
		btn_SearchClick = (Button) getActivity().findViewById(R.id.declaration_btn_search_click);
		btn_SearchClick.setOnClickListener(this);

		lv_SearchResult = (ListView) getActivity().findViewById(R.id.declaration_lv_search_result);
		lv_SearchResult.setOnItemClickListener(this);

		btn_SearchBack = (Button) getActivity().findViewById(R.id.declaration_btn_search_result_back);
		btn_SearchBack.setOnClickListener(this);

		ll_SearchMainView = (LinearLayout) getActivity().findViewById(R.id.declaration_ll_search_result);
		v_LoadMore_Search = CommUtil.getViewForLoadMore(getActivity());

		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_DeclarateInfos);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult);

		// Runs last because it uses every view and footer assigned above.
		initDatas();
	}

	/**
	 * 初始化主界面上公告信息的列表
	 */
	public void initListViewDataMainView() {
		// A refresh asks for page 1 with pageSize_Main rows and sets pageIndex_Main back to 1, so
		// load-more then continues from page 2.
		HttpUtil.getRequestService().notiGetMemoList("", "", pageSize_Main, pageIndex_Main = 1, CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<DeclarationHttpResult>() {

			@Override
			public void onResponse(Call<DeclarationHttpResult> call, Response<DeclarationHttpResult> response) {
				// isSuccessful checks the HTTP status, while result.isSuccess below is the
				// server's own success flag in the body.
				if (response.isSuccessful()) {
					mCommonLoadingLayoutSmall.setVisibility(View.GONE);
					if (lv_DeclarateInfos.getVisibility() != View.VISIBLE) {
						lv_DeclarateInfos.setVisibility(View.VISIBLE);
					}
					DeclarationHttpResult result = response.body();
					lv_DeclarateInfos.onRefreshComplete();
					// On a server-side failure with nothing shown, installs an empty list and
					// stops, leaving ll_NoData as the list's empty view.
					if (!result.isSuccess() && declarationAdapter.getList_DeclarationListInfos().size() == 0) {
						declarationAdapter.setList_DeclarationListInfos(new ArrayList<DeclarationListInfo>());
						declarationAdapter.notifyDataSetChanged();
						return;
					}

					// On a server failure with rows present, only the footer is hidden; execution
					// continues and the rows are still replaced with getDataList.
					if (!result.isSuccess() && declarationAdapter.getList_DeclarationListInfos().size() > 0) {
						v_LoadMore_Main.setVisibility(View.GONE);
					} else {
						ll_NoData.setVisibility(View.GONE);
						lv_DeclarateInfos.setVisibility(View.VISIBLE);
					}
					List<DeclarationEntity> list_DeclarationEntity = result.getDataList();
					// The threshold is the literal 10, equal to the default page size. A reply of
					// 7 rows hides the footer as the last page; a reply of 10 rows shows it.
					if (list_DeclarationEntity.size() < 10) {
						v_LoadMore_Main.setVisibility(View.GONE);
					} else {
						v_LoadMore_Main.setVisibility(View.VISIBLE);
					}
					// A fresh list replaces the old rows, so a refresh never duplicates entries.
					declarationAdapter.setList_DeclarationListInfos(new ArrayList<DeclarationListInfo>());
					addEntityListToInfoList(list_DeclarationEntity, declarationAdapter.getList_DeclarationListInfos());
					declarationAdapter.notifyDataSetChanged();

					v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				} else {
					// On an HTTP error, the existing rows stay; only the refresh spinner, the
					// visibility and the loading indicator are settled.
					lv_DeclarateInfos.onRefreshComplete();
					if (lv_DeclarateInfos.getVisibility() != View.VISIBLE) {
						lv_DeclarateInfos.setVisibility(View.VISIBLE);
					}
					mCommonLoadingLayoutSmall.setVisibility(View.GONE);

					v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				}
			}

			@Override
			public void onFailure(Call<DeclarationHttpResult> call, Throwable t) {
				// A network failure settles the views the same way as an HTTP error and leaves the
				// rows untouched.
				lv_DeclarateInfos.onRefreshComplete();
				if (lv_DeclarateInfos.getVisibility() != View.VISIBLE) {
					lv_DeclarateInfos.setVisibility(View.VISIBLE);
				}
				mCommonLoadingLayoutSmall.setVisibility(View.GONE);

				v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}
		});
	}

	/**
	 * 获取主界面公告信息列表
	 * 
	 * @param title
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getListViewDataMainView(String title, int pageIndex, int pageSize) {
		// Fetches one more page for the main list and appends it; no loading indicator is shown,
		// as the footer's own state covers it.
		HttpUtil.getRequestService(true).notiGetMemoList(title, "", pageSize, pageIndex, CommUtil.getSessionKey(true))
				.enqueue(new retrofit2.Callback<DeclarationHttpResult>() {
					@Override
					public void onResponse(Call<DeclarationHttpResult> call, Response<DeclarationHttpResult> response) {
						if (response.isSuccessful()) {
							DeclarationHttpResult result = response.body();
							// A server failure with no rows shown leaves an empty list and returns
							// before the footer state is reset.
							if (!result.isSuccess() && declarationAdapter.getList_DeclarationListInfos().size() == 0) {
								declarationAdapter.setList_DeclarationListInfos(new ArrayList<DeclarationListInfo>());
								declarationAdapter.notifyDataSetChanged();
								return;
							}

							if (!result.isSuccess() && declarationAdapter.getList_DeclarationListInfos().size() > 0) {
								v_LoadMore_Main.setVisibility(View.GONE);
							} else {
								ll_NoData.setVisibility(View.GONE);
								lv_DeclarateInfos.setVisibility(View.VISIBLE);
							}

							List<DeclarationEntity> list_DeclarationEntity = result.getDataList();
							if (list_DeclarationEntity.size() < 10) {
								v_LoadMore_Main.setVisibility(View.GONE);
							} else {
								v_LoadMore_Main.setVisibility(View.VISIBLE);
							}

							// Appends to the current rows instead of replacing them; the footer
							// visibility above decides whether another page may be requested.
							addEntityListToInfoList(list_DeclarationEntity, declarationAdapter.getList_DeclarationListInfos());
							declarationAdapter.notifyDataSetChanged();

							v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						} else {
							v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
							// An HTTP error with no rows at all switches the main list to the
							// no-data panel; otherwise the existing rows stay visible.
							if (declarationAdapter.getList_DeclarationListInfos().size() == 0) {
								lv_DeclarateInfos.setVisibility(View.GONE);
								ll_NoData.setVisibility(View.VISIBLE);
								return;
							}
						}
					}

					@Override
					public void onFailure(Call<DeclarationHttpResult> call, Throwable t) {
						v_LoadMore_Main.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						// A network failure follows the same rule: the no-data panel appears only
						// when the main list is empty.
						if (declarationAdapter.getList_DeclarationListInfos().size() == 0) {
							lv_DeclarateInfos.setVisibility(View.GONE);
							ll_NoData.setVisibility(View.VISIBLE);
							return;
						}
					}
				});
	}

	/**
	 * 搜索公告信息列表
	 * 
	 * @param title
	 * @param pageIndex
	 * @param pageSize
	 * @param keyword
	 */
	public void getListViewDataSearch(String title, int pageIndex, int pageSize, String keyword) {
		// Shows the loading indicator for a new search; every callback branch below hides it
		// again.
		mCommonLoadingLayoutSmall.setVisibility(View.VISIBLE);
		HttpUtil.getRequestService(true).notiGetMemoList(title, keyword, pageSize, pageIndex, CommUtil.getSessionKey(true))
				.enqueue(new retrofit2.Callback<DeclarationHttpResult>() {

					@Override
					public void onResponse(Call<DeclarationHttpResult> call, Response<DeclarationHttpResult> response) {
						if (response.isSuccessful()) {
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							DeclarationHttpResult result = response.body();
							// The search panel is shown for any HTTP-successful reply, whether or
							// not there are results.
							ll_SearchMainView.setVisibility(View.VISIBLE);

							// A server failure or an empty result shows ll_SearchNoData; only a
							// non-empty success shows the result list. The main list is hidden in
							// every branch.
							if (!result.isSuccess()) {
								ll_NoData.setVisibility(View.GONE);
								lv_SearchResult.setVisibility(View.GONE);
								ll_SearchNoData.setVisibility(View.VISIBLE);
								lv_DeclarateInfos.setVisibility(View.GONE);
							} else {
								if (result.getDataList().size() == 0) {
									ll_NoData.setVisibility(View.GONE);
									lv_SearchResult.setVisibility(View.GONE);
									ll_SearchNoData.setVisibility(View.VISIBLE);
									lv_DeclarateInfos.setVisibility(View.GONE);
								} else {
									ll_NoData.setVisibility(View.GONE);
									lv_DeclarateInfos.setVisibility(View.GONE);
									lv_SearchResult.setVisibility(View.VISIBLE);
									ll_SearchNoData.setVisibility(View.GONE);
								}
							}

							List<DeclarationEntity> list_DeclarationEntity = result.getDataList();
							if (list_DeclarationEntity.size() == 0) {
								ll_NoData.setVisibility(View.GONE);
								lv_SearchResult.setVisibility(View.GONE);
								ll_SearchNoData.setVisibility(View.VISIBLE);
								lv_DeclarateInfos.setVisibility(View.GONE);
							}
							// Uses the same literal-10 rule as the main list: fewer than 10 rows
							// means there is no further page.
							if (list_DeclarationEntity.size() < 10) {
								v_LoadMore_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_Search.setVisibility(View.VISIBLE);
							}
							// A new search replaces the previous search rows, which matches
							// pageIndex_Search having been reset to 1.
							declarationSearchAdapter.setList_DeclarationListInfos(new ArrayList<DeclarationListInfo>());
							addEntityListToInfoList(list_DeclarationEntity, declarationSearchAdapter.getList_DeclarationListInfos());
							declarationSearchAdapter.notifyDataSetChanged();
						} else {
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							// On an HTTP error, the previous search results stay on screen if
							// there are any; otherwise the search no-data panel is shown.
							if (declarationSearchAdapter.getList_DeclarationListInfos().size() == 0) {
								ll_NoData.setVisibility(View.GONE);
								lv_SearchResult.setVisibility(View.GONE);
								ll_SearchNoData.setVisibility(View.VISIBLE);
								lv_DeclarateInfos.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(Call<DeclarationHttpResult> call, Throwable t) {
						mCommonLoadingLayoutSmall.setVisibility(View.GONE);
						// On a network failure, the no-data panel appears only when there are no
						// earlier search rows.
						if (declarationSearchAdapter.getList_DeclarationListInfos().size() == 0) {
							ll_NoData.setVisibility(View.GONE);
							lv_SearchResult.setVisibility(View.GONE);
							ll_SearchNoData.setVisibility(View.VISIBLE);
							lv_DeclarateInfos.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 滑动加载更多
	 * 
	 * @param title
	 * @param pageIndex
	 * @param pageSize
	 * @param keyword
	 */
	public void getListViewDataSearchLoadMore(String title, int pageIndex, int pageSize, String keyword) {
		// Appends the next search page; the search panel views are not changed here except to make
		// the panel visible.
		HttpUtil.getRequestService(true).notiGetMemoList(title, keyword, pageSize, pageIndex, CommUtil.getSessionKey(true))
				.enqueue(new retrofit2.Callback<DeclarationHttpResult>() {
					@Override
					public void onResponse(Call<DeclarationHttpResult> call, Response<DeclarationHttpResult> response) {
						if (response.isSuccessful()) {
							DeclarationHttpResult result = response.body();
							ll_SearchMainView.setVisibility(View.VISIBLE);

							// A server failure hides the footer and returns before the footer
							// state is reset.
							if (!result.isSuccess()) {
								v_LoadMore_Search.setVisibility(View.GONE);
								return;
							}

							List<DeclarationEntity> list_DeclarationEntity = result.getDataList();
							if (list_DeclarationEntity.size() < 10) {
								v_LoadMore_Search.setVisibility(View.GONE);
							} else {
								v_LoadMore_Search.setVisibility(View.VISIBLE);
							}

							// Appends to the current search rows, so results accumulate page by
							// page.
							addEntityListToInfoList(list_DeclarationEntity, declarationSearchAdapter.getList_DeclarationListInfos());
							declarationSearchAdapter.notifyDataSetChanged();

							v_LoadMore_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						} else {
							// An HTTP error keeps the current rows and only resets the footer so
							// it can be tapped again.
							v_LoadMore_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						}
					}

					@Override
					public void onFailure(Call<DeclarationHttpResult> call, Throwable t) {
						v_LoadMore_Search.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					}
				});
	}

	/**
	 * 将公告信息加入到ListView的Adapter中
	 * 
	 * @param list_DeclarationEntity
	 * @param list_DeclarationListInfos
	 */
	private void addEntityListToInfoList(List<DeclarationEntity> list_DeclarationEntity, List<DeclarationListInfo> list_DeclarationListInfos) {
		// Converts each entity in order and appends it to the given list. The caller decides
		// whether that list was just emptied (refresh, new search) or still holds earlier pages
		// (load-more).
		for (int i = 0; i < list_DeclarationEntity.size(); i++) {
			DeclarationEntity info = list_DeclarationEntity.get(i);
			DeclarationListInfo declarationListInfo = new DeclarationListInfo();
			// The entity's title is stored as the row content, and the row's title is set to the
			// empty string.
			declarationListInfo.getProperty().setContent(info.getTitle());
			declarationListInfo.getProperty().setCreatedTime(info.getCreatetm());
			declarationListInfo.getProperty().setCreater(info.getCreater());
			declarationListInfo.getProperty().setCreatername(info.getCreatername());
			// String concatenation turns the news id into the string form used later to build the
			// detail URL.
			declarationListInfo.getProperty().setNewid("" + info.getNewsid());
			declarationListInfo.getProperty().setTitle("");
			list_DeclarationListInfos.add(declarationListInfo);
		}
	}

	/**
	 * 点击公告项后查看公告详细信息
	 */
	private void openSessionTo(String name, String url) {
		// Uses the inherited context field to open the page through CommUtil, with name as the
		// page title.
		CommUtil.showWebPage(context, url, name);
	}

	/**
	 * 打开WebView
	 */
	private void openWebviewByListViewInfo(DeclarationListInfo info) {
		// Without a registered listener, the detail URL is built from the row's id and opened
		// here; otherwise the listener receives the whole row.
		if (getOnEvent() == null) {
			openSessionTo("公告信息", ServerUrl.Declaration.getDetailURL("" + info.getProperty().getNewid()));
		} else {
			getOnEvent().OnOpenWebview(info);
		}
	}

	public OnEventDeclarationFragment getOnEvent() {
		return onEvent;
	}

	public void setOnEvent(OnEventDeclarationFragment onEvent) {
		this.onEvent = onEvent;
	}

	@Override
	public void onClick(View v) {
		// One handler serves four buttons, dispatched by view id.
		if (v.getId() == R.id.declaration_btn_search) {
			btnSearch();
		} else if (v.getId() == R.id.declaration_btn_back) {
			// The keyboard is hidden before the activity finishes, while et_SearchKeyword is still
			// attached.
			if (et_SearchKeyword != null) {
				DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
			}
			// Back finishes the whole hosting activity, not just this fragment.
			getActivity().finish();
		} else if (v.getId() == R.id.declaration_btn_search_click) {
			btnClick_SearchClick();
		} else if (v.getId() == R.id.declaration_btn_search_result_back) {
			btnClick_SearchBack();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hides the keyboard when the fragment is hidden, so it does not stay open over other
		// screens.
		if (hidden) {
			if (et_SearchKeyword != null) {
				DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
			}
		}
	}

	/**
	 * 点击搜索按钮
	 */
	private void btnSearch() {
		// 控制SearchView的隐藏与非隐藏
		DLUIUtil.changeViewVisibility(ll_SearchInputView);

		// 输入焦点和键盘的自动弹出
		if (ll_SearchInputView.getVisibility() != View.VISIBLE) {
			// Checks the visibility after the toggle: a hidden bar drops the keyboard, and a shown
			// bar takes focus and opens it.
			DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
		} else {
			et_SearchKeyword.requestFocus();
			DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchKeyword);
		}
	}

	/**
	 * 点击搜索按钮后按关键字搜索
	 */
	private void btnClick_SearchClick() {
		// The keyboard is hidden before validating, so it closes even when the keyword is
		// rejected.
		DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
		String keyword = et_SearchKeyword.getText().toString().trim();
		// A blank or whitespace-only keyword, for example "   ", trims to empty; a toast is shown
		// and no request is sent.
		if ((keyword == null) || keyword.equals("")) {
			Toast.makeText(getActivity(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// A new search starts from page 1; earlier load-more clicks advanced pageIndex_Search.
			pageIndex_Search = 1;
			getListViewDataSearch("", pageIndex_Search, pageSize_Search, et_SearchKeyword.getText().toString().trim());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the search list is handled here; main-list clicks go through the listener set in
		// initDatas.
		if (parent.getId() == R.id.declaration_lv_search_result) {
			// The footer row sits at position equal to the row count, so this check skips it. For
			// example, with 10 rows, position 10 is ignored.
			if (position < declarationSearchAdapter.getList_DeclarationListInfos().size()) {
				openWebviewByListViewInfo(declarationSearchAdapter.getList_DeclarationListInfos().get(position));
			}
		}
	}

	/**
	 * 点击SearchView的返回按钮
	 */
	private void btnClick_SearchBack() {
		// Closes the search panel and then restores the main list, or its no-data panel, depending
		// on whether the main list holds any rows.
		ll_SearchMainView.setVisibility(View.GONE);

		// Decided from the adapter's own row list, since the search callbacks hid both the main
		// list and ll_NoData.
		if (declarationAdapter.getList_DeclarationListInfos().size() == 0) {
			ll_NoData.setVisibility(View.VISIBLE);
			lv_DeclarateInfos.setVisibility(View.GONE);
		} else {
			ll_NoData.setVisibility(View.GONE);
			lv_DeclarateInfos.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 打开Fragment的外部事件接口
	 */
	public interface OnEventDeclarationFragment {
		/**
		 * 由外部处理公告详细页面的打开
		 * 
		 * @param info
		 */
		public void OnOpenWebview(DeclarationListInfo info);
	}
}
