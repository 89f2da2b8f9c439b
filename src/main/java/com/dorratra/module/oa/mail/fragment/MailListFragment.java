/*
 * Shows a paged mail list in two panels, a main list and a search result list, each a
 * pull-to-refresh list with a load-more footer, swipe-to-delete and its own MailAdapter.
 * onActivityCreated calls initViews, which finds the views in the activity and then calls
 * initDatas to wire the listeners and adapters and load the first page. Every query goes through
 * HttpUtil's Retrofit service, with its parameters read from the fragment arguments. A refresh
 * replaces an adapter's list, while load more appends to it and moves the shared page counters,
 * which roll back on failure. Edit mode, select-all and batch delete act on whichever panel is
 * visible, and each delete either removes mails for good or moves them to GarbageBox before
 * pruning the lists by mail id.
 */
package com.dorratra.module.oa.mail.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout.OnEvents;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout.STATE_LOAD_MORE;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshWithSwipDeleteListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.Mode;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.OnRefreshListener;
import com.dorratra.androidfwk.widgets.swipe.listview.widgets.DLSwipeListViewDeletePopup;
import com.dorratra.androidfwk.widgets.swipe.listview.widgets.DLSwipeListViewDeletePopup.OnDeleteCallback;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.widgets.DLCommonLoadingLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.dorratra.module.oa.mail.adapter.MailAdapter;
import com.dorratra.module.oa.mail.entity.Mail;
import com.dorratra.module.oa.mail.entity.MailHttpResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the button clicks, the search result row clicks and the select-all checkbox itself, so
 * initViews registers this fragment as the listener on those views.
 */
public class MailListFragment extends OABaseFragment implements OnClickListener, OnItemClickListener,
		OnCheckedChangeListener {

	/**
	 * Main list. Row positions from its click and delete callbacks are one higher than adapter
	 * indices, so every lookup subtracts one.
	 */
	private DLPullToRefreshWithSwipDeleteListView dataListView = null;
	// 搜索按钮
	private Button btn_SearchShow = null;
	// 搜索点击按钮
	private Button btn_SearchClick = null;
	// ll_NoData:无数据；ll_SearchNoData:无搜索结果
	private LinearLayout ll_NoData = null, ll_SearchNoData = null;

	// lv_SearchResult:搜索结果列表
	private DLPullToRefreshWithSwipDeleteListView lv_SearchResult = null;

	// btn_SearchBack:返回按钮
	private Button btn_SearchBack = null;
	// 搜索关键字
	private EditText et_SearchKeyword = null;
	// v_LoadMore_Main:MainView上更多数据View；v_LoadMore_Search:searchView上的更多数据View
	// pageIndex_Main:MainView的pageIndex；pageSize_Main:pageSize
	// pageIndex_Search:searchView的pageIndex；pageSize_Search:pageSize
	private TextView maillist_tv_title = null;
	// maillistAdapter,maillistSearchAdapter:主界面和搜索界面数据适配器
	protected MailAdapter maillistAdapter = null;
	private MailAdapter maillistSearchAdapter = null;

	/**
	 * Page counters start at 1. Load more increments a counter before its request, and a failed
	 * request steps it back only if it still equals the page that was asked for.
	 */
	private int pageIndex_Main = 1, pageSize_Main = 10;
	private int pageIndex_Search = 1, pageSize_Search = 10;
	/**
	 * Load-more footers are built in code by CommUtil and attached in initDatas. A page with fewer
	 * than 10 mails hides its footer.
	 */
	private DLCommonLoadMoreLayout v_LoadMore_Main = null;// MainView的更多
	private DLCommonLoadMoreLayout v_LoadMore_Search = null;// SearchResultView的更多
	/**
	 * Adapter index of the last clicked main row. It stays -1 until a row is clicked.
	 */
	protected int mSelectedRowPosision = -1;
	private DLCommonLoadingLayout mCommonLoadingLayoutSmall = null;// 加载层

	/**
	 * These query fields are overwritten from the fragment arguments on every main-list request.
	 */
	private String externalId = null;
	private String mailType = null;
	private String searchType = null;
	private String orderType = null;
	private String keyWord = null;

	/**
	 * Whether dataPanel is visible decides which adapter select-all and batch delete use. Whether
	 * searchPanel is visible decides whether delete callbacks also prune the search list.
	 */
	FrameLayout dataPanel;
	RelativeLayout searchBar;
	LinearLayout searchPanel;

	/**
	 * Edit-mode controls: btnEdit enters the mode, and btnDelete, btnCancel and checkPanel are
	 * shown only while it is on.
	 */
	Button btnDelete;
	Button btnCancel;
	Button btnEdit;
	RelativeLayout checkPanel;
	TextView tvCheckedNumber;
	CheckBox cbCheckAll;
	/**
	 * When set, opening a mail is handed to this listener instead of a web page.
	 */
	private OnEventMailListFragment onEvent;

	/**
	 * Lets a host take over opening a clicked mail.
	 */
	public interface OnEventMailListFragment {

		void showMail(Mail mail);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.maillist_fragment_main, container, false);
		view.setBackgroundResource(R.drawable.common_background);
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because views are looked up through
		// getActivity().findViewById, which finds them only once the inflated layout is in the
		// activity's hierarchy.
		initViews();
	}

	/**
	 * 初始化视图数据
	 */
	private void initDatas() {

		Bundle infoBundle = this.getArgumentsNonNull();
		// The header title comes from the "title" argument.
		maillist_tv_title.setText(infoBundle.getString("title"));

		// 初始化dataListView
		dataListView.setVisibility(View.INVISIBLE);
		dataListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lv, View v, int position, long id) {

				// Example: the third visible row reports position 3, which maps to adapter index
				// 2.
				mSelectedRowPosision = position - 1;
				Mail mail = maillistAdapter.getMailList().get(mSelectedRowPosision);
				// The mail is marked read and the list redrawn before it opens, so the row shows
				// as read on return.
				mail.setReadflag(true);
				maillistAdapter.notifyDataSetChanged();
				openWebviewByListViewInfo(mail);
			}
		});

		// 添加“更多数据”功能
		v_LoadMore_Main.setOnEvents(new OnEvents() {

			@Override
			public void OnMoreButtonClick(View v) {

				// Incremented first, so the request asks for the next page. Its callback steps
				// this back down on failure.
				pageIndex_Main++;
				getListViewDataMainView("", pageIndex_Main, pageSize_Main);
			}
		});

		v_LoadMore_Search.setOnEvents(new OnEvents() {

			@Override
			public void OnMoreButtonClick(View v) {

				pageIndex_Search++;
				// Search load more queries with the live text of the keyword box, so the keyword
				// must not change between the search and its later pages.
				getListViewDataSearchLoadMore("", pageIndex_Search, pageSize_Search, et_SearchKeyword.getText().toString());
			}
		});

		// Both footers are added before setAdapter, which older ListView versions require.
		dataListView.getRefreshableView().addFooterView(v_LoadMore_Main);
		lv_SearchResult.getRefreshableView().addFooterView(v_LoadMore_Search);

		// Both adapters get the same tvCheckedNumber view, so the counter shows the checks of
		// whichever adapter last changed them.
		maillistAdapter = new com.dorratra.module.oa.mail.adapter.MailAdapter(new ArrayList<Mail>(), getActivity(), tvCheckedNumber);
		dataListView.setAdapter(maillistAdapter);

		// 初始化LisView下拉刷新
		maillistSearchAdapter = new com.dorratra.module.oa.mail.adapter.MailAdapter(new ArrayList<Mail>(), getActivity(),
				tvCheckedNumber);
		lv_SearchResult.setAdapter(maillistSearchAdapter);
		initListViewRefresh();

		// First load: isRefresh is false, so the loading layer shows instead of the pull
		// indicator.
		pageIndex_Main = 1;
		initListViewDataMainView(false, dataListView, v_LoadMore_Main, maillistAdapter, "");
	}

	private void initListViewRefresh() {

		// 初始化DataListView LisView下拉刷新
		dataListView.setEmptyView(ll_NoData);

		// 设置加载模式
		dataListView.setMode(Mode.PULL_FROM_START);
		dataListView.setOnRefreshListener(new OnRefreshListener<DLSwipeListViewDeletePopup>() {

			@Override
			public void onRefresh(PullToRefreshBase<DLSwipeListViewDeletePopup> refreshView) {

				// Update the LastUpdatedLabel
				String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull resets the counter to 1, and initListViewDataMainView replaces the list
				// with page 1.
				pageIndex_Main = 1;
				initListViewDataMainView(true, dataListView, v_LoadMore_Main, maillistAdapter, "");
			}
		});
		// Swipe-delete goes through a confirmation dialog before any request is sent.
		dataListView.getDlSwipeListViewDeletePopup().setOnItemDeleteCallback(new OnDeleteCallback() {

			@Override
			public void onDelete(AdapterView<?> parent, final int position) {

				new AlertDialog.Builder(getActivity())
						.setTitle(getResources().getString(R.string.common_delete_is_sure))
						.setPositiveButton(getString(R.string.common_alert_confirm), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								// The raw list position is passed on, and operationForDeleteMail
								// subtracts one to get the adapter index.
								operationForDeleteMail(maillistAdapter, position);
							}
						}).setNegativeButton(getString(R.string.common_alert_cancel), null).show();
			}
		});

		// 初始化搜索结果LisView下拉刷新
		lv_SearchResult.setEmptyView(ll_SearchNoData);

		// 添加下拉刷新监听器
		lv_SearchResult.setMode(Mode.PULL_FROM_START);
		lv_SearchResult.setOnRefreshListener(new OnRefreshListener<DLSwipeListViewDeletePopup>() {

			@Override
			public void onRefresh(PullToRefreshBase<DLSwipeListViewDeletePopup> refreshView) {

				// Update the LastUpdatedLabel
				String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				pageIndex_Search = 1;
				// The search refresh reuses the main loader with the search list, footer, adapter
				// and current keyword, so it replaces the search results with page 1 for that
				// keyword.
				initListViewDataMainView(true, lv_SearchResult, v_LoadMore_Search, maillistSearchAdapter, et_SearchKeyword.getText()
						.toString());
			}
		});
		lv_SearchResult.getDlSwipeListViewDeletePopup().setOnItemDeleteCallback(new OnDeleteCallback() {

			@Override
			public void onDelete(AdapterView<?> parent, final int position) {

				new AlertDialog.Builder(getActivity())
						.setTitle(getResources().getString(R.string.common_delete_is_sure))
						.setPositiveButton(getString(R.string.common_alert_confirm), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								operationForDeleteMail(maillistSearchAdapter, position);
							}
						}).setNegativeButton(getString(R.string.common_alert_cancel), null).show();
			}
		});

	}

	/**
	 * A mail whose type is GarbageBox is deleted outright, and any other mail is moved to
	 * GarbageBox. Either way MailDeleteCallback drops it from the lists by mail id once the server
	 * reports success. The relation id is turned into a string by appending "".
	 */
	private void operationForDeleteMail(MailAdapter adapter, int position) {

		Mail mail = adapter.getMailList().get(position - 1);
		if ("GarbageBox".equals(mail.getMailtype()))
			HttpUtil.getRequestService(true).mailboxDeleteMails("false", mail.getRelationid() + "", CommUtil.getSessionKey(true))
					.enqueue(new MailDeleteCallback(mail));
		else
			HttpUtil.getRequestService(true)
					.mailboxMoveTo("false", mail.getRelationid() + "", "GarbageBox", CommUtil.getSessionKey(true))
					.enqueue(new MailDeleteCallback(mail));
	}

	/**
	 * 初始化界面视图
	 */
	private void initViews() {

		/*************************************** Main View ***************************************/
		// 初始化加载动画
		mCommonLoadingLayoutSmall = (DLCommonLoadingLayout) getActivity().findViewById(R.id.maillist_common_loading_wait);

		// Every view is found through the activity, so these lookups depend on onActivityCreated
		// having run.
		btnDelete = (Button) this.getActivity().findViewById(R.id.btnDelete);
		btnCancel = (Button) this.getActivity().findViewById(R.id.btnCancel);
		btnEdit = (Button) getActivity().findViewById(R.id.btnEdit);

		checkPanel = (RelativeLayout) this.getActivity().findViewById(R.id.checkPanel);
		searchPanel = (LinearLayout) this.getActivity().findViewById(R.id.searchPanel);
		dataPanel = (FrameLayout) this.getActivity().findViewById(R.id.dataPanel);
		searchBar = (RelativeLayout) this.getActivity().findViewById(R.id.searchBar);
		tvCheckedNumber = (TextView) this.getActivity().findViewById(R.id.tvCheckedNumber);
		cbCheckAll = (CheckBox) this.getActivity().findViewById(R.id.cbCheckAll);

		// 初始化主界面视图
		dataListView = (DLPullToRefreshWithSwipDeleteListView) this.getActivity().findViewById(R.id.maillist_lv_mail_info);
		btn_Back = (Button) this.getActivity().findViewById(R.id.maillist_btn_back);
		initBackButton();
		btn_Back.setOnClickListener(this);
		ll_NoData = (LinearLayout) this.getActivity().findViewById(R.id.maillist_ll_notdata);
		btn_SearchShow = (Button) this.getActivity().findViewById(R.id.maillist_btn_search);
		btn_SearchShow.setOnClickListener(this);

		// The footer is built in code, not taken from the layout, so it can be attached to the
		// list as a footer view.
		v_LoadMore_Main = CommUtil.getViewForLoadMore(getActivity());// 初始化加载更多

		/*************************************** Search View ***************************************/
		// 初始化搜索界面视图
		ll_SearchNoData = (LinearLayout) getActivity().findViewById(R.id.maillist_ll_search_notdata);
		et_SearchKeyword = (EditText) getActivity().findViewById(R.id.maillist_et_search_keyword);
		maillist_tv_title = (TextView) getActivity().findViewById(R.id.maillist_tv_title);
		btn_SearchClick = (Button) getActivity().findViewById(R.id.maillist_btn_search_click);
		btn_SearchClick.setOnClickListener(this);
		lv_SearchResult = (DLPullToRefreshWithSwipDeleteListView) getActivity().findViewById(R.id.maillist_lv_search_result);
		lv_SearchResult.setOnItemClickListener(this);
		btn_SearchBack = (Button) getActivity().findViewById(R.id.maillist_btn_search_result_back);
		btn_SearchBack.setOnClickListener(this);
		// 初始化加载更多view
		v_LoadMore_Search = CommUtil.getViewForLoadMore(getActivity());

		// Select-all and the three edit-mode buttons all route to this fragment's onCheckedChanged
		// and onClick.
		cbCheckAll.setOnCheckedChangeListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnEdit.setOnClickListener(this);

		// 统一化ListView样式
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), dataListView);
		DLUIUtil.styleListViewDefault(getActivity(), lv_SearchResult.getRefreshableView());

		// Called last because it uses every view found above.
		initDatas();
	}

	/**
	 * 获取MainListView列表数据
	 */
	public void initListViewDataMainView(boolean isRefresh, final DLPullToRefreshWithSwipDeleteListView dataListView,
			final DLCommonLoadMoreLayout v_LoadMore_Main, final MailAdapter maillistAdapter, String keyword) {

		// Arguments are read again on each call. Bundle.getInt returns 0 when "pageSize" is
		// missing, and that value becomes pageSize_Main.
		Bundle infoBundle = this.getArgumentsNonNull();
		externalId = infoBundle.getString("externalId");
		mailType = infoBundle.getString("mailType");
		searchType = infoBundle.getString("searchType");
		orderType = infoBundle.getString("orderType");
		pageSize_Main = infoBundle.getInt("pageSize");

		// A pull refresh already shows its own indicator, so the loading layer is used only for
		// the first load.
		if (!isRefresh) {
			// Show the loading animation
			mCommonLoadingLayoutSmall.setVisibility(View.VISIBLE);
		}

		// Always asks for page 1 with the given keyword, which is why callers reset their page
		// counter to 1 first.
		HttpUtil.getRequestService(true)
				.mailboxGetMyList(externalId, mailType, searchType, orderType, keyword, pageSize_Main, 1, CommUtil.getSessionKey(true))
				.enqueue(new Callback<MailHttpResult>() {

					@Override
					public void onResponse(Call<MailHttpResult> arg0, Response<MailHttpResult> response) {

						if (response.isSuccessful()) {
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							// The list stays invisible from initDatas until the first answer
							// arrives.
							if (dataListView.getVisibility() != View.VISIBLE)
								dataListView.setVisibility(View.VISIBLE);

							MailHttpResult httpResult = response.body();
							// Call onRefreshComplete when the list has been refreshed.
							dataListView.onRefreshComplete();

							// When the server reports failure and the adapter is empty, the list
							// is set to a new empty one and the method returns, leaving ll_NoData
							// shown. When the adapter has rows, the footer is hidden and the data
							// list is still applied below.
							if (!httpResult.isSuccess()) {
								if (maillistAdapter.getMailList().size() == 0) {
									maillistAdapter.setMailList(new ArrayList<Mail>());
									maillistAdapter.notifyDataSetChanged();
									return;
								} else if (maillistAdapter.getMailList().size() > 0) {
									v_LoadMore_Main.setVisibility(View.GONE);
								}
							}

							List<Mail> mailList = httpResult.getDataList();
							// The cut-off of 10 is fixed and does not follow pageSize. Example: 7
							// mails hide the footer and 10 show it.
							if (mailList.size() < 10)
								v_LoadMore_Main.setVisibility(View.GONE);
							else
								v_LoadMore_Main.setVisibility(View.VISIBLE);

							// Replaces the list rather than appending, so a refresh drops every
							// page loaded earlier.
							maillistAdapter.setMailList(mailList);
							maillistAdapter.notifyDataSetChanged();
							// Returns the footer to its normal state so its button can be tapped
							// again.
							v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						} else {
							// On an HTTP error status the current list is kept and only the
							// indicators are cleared.
							dataListView.onRefreshComplete();
							if (dataListView.getVisibility() != View.VISIBLE)
								dataListView.setVisibility(View.VISIBLE);
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						}
					}

					@Override
					public void onFailure(Call<MailHttpResult> call, Throwable t) {

						// A network failure gets the same cleanup, and the list keeps what it had.
						dataListView.onRefreshComplete();
						if (dataListView.getVisibility() != View.VISIBLE)
							dataListView.setVisibility(View.VISIBLE);
						mCommonLoadingLayoutSmall.setVisibility(View.GONE);

						v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					}
				});
	}

	/**
	 * 获取MainView列表加载更多数据
	 * 
	 * @param keyword
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getListViewDataMainView(String keyword, final int pageIndex, int pageSize) {

		Bundle infoBundle = this.getArgumentsNonNull();
		externalId = infoBundle.getString("externalId");
		mailType = infoBundle.getString("mailType");
		searchType = infoBundle.getString("searchType");
		orderType = infoBundle.getString("orderType");
		// The query keyword for main-list load more comes from the "keyWord" argument.
		keyWord = infoBundle.getString("keyWord");

		// 获取url
		ServerUrl.Mailbox.getMyList(externalId, mailType, searchType, orderType, keyWord, pageSize, pageIndex);

		// Asks for the given page, which the caller has just incremented.
		HttpUtil.getRequestService(true)
				.mailboxGetMyList(externalId, mailType, searchType, orderType, keyWord, pageSize, pageIndex, CommUtil.getSessionKey(true))
				.enqueue(new Callback<MailHttpResult>() {

					@Override
					public void onResponse(Call<MailHttpResult> arg0, Response<MailHttpResult> response) {

						if (response.isSuccessful()) {
							MailHttpResult httpResult = response.body();
							// Same server-failure handling as the first-page load: stop when
							// empty, otherwise hide the footer and go on.
							if (!httpResult.isSuccess()) {
								if (maillistAdapter.getMailList().size() == 0) {
									maillistAdapter.setMailList(new ArrayList<Mail>());
									maillistAdapter.notifyDataSetChanged();
									return;
								} else if (maillistAdapter.getMailList().size() > 0) {
									v_LoadMore_Main.setVisibility(View.GONE);
								}
							}

							List<Mail> mailList = httpResult.getDataList();
							if (mailList.size() < 10)
								v_LoadMore_Main.setVisibility(View.GONE);
							else
								v_LoadMore_Main.setVisibility(View.VISIBLE);

							// Appends the page to the rows already shown.
							maillistAdapter.getMailList().addAll(mailList);
							maillistAdapter.notifyDataSetChanged();
							v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						} else {
							// Example: the counter is 3 and the request for page 3 fails, so it
							// goes back to 2 and the next tap asks for 3 again. If a refresh reset
							// it to 1 in the meantime, it is left alone.
							if (pageIndex_Main == pageIndex)
								pageIndex_Main--;
							v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
							if (maillistAdapter.getMailList().size() == 0) {
							}
						}
					}

					@Override
					public void onFailure(Call<MailHttpResult> call, Throwable t) {

						// Same rollback when the request fails before any response.
						if (pageIndex_Main == pageIndex)
							pageIndex_Main--;
						v_LoadMore_Main.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						if (maillistAdapter.getMailList().size() == 0) {
						}
					}
				});
	}

	/**
	 * 获取搜索列表数据
	 * 
	 * @param keyword
	 * @param searchKeyWord
	 */
	private void getListViewDataSearch(String keyword, String searchKeyWord) {

		// Show the loading animation
		mCommonLoadingLayoutSmall.setVisibility(View.VISIBLE);

		// The first search page and its size come from the "currentPage" and "pageSize" arguments.
		// They are stored in the search counters so load more continues from them.
		Bundle infoBundle = this.getArgumentsNonNull();
		String externalId = infoBundle.getString("externalId");
		String mailType = infoBundle.getString("mailType");
		String searchType = infoBundle.getString("searchType");
		String orderType = infoBundle.getString("orderType");
		int pageSize = infoBundle.getInt("pageSize");
		int pageIndex = infoBundle.getInt("currentPage");

		// 全局变量赋值
		pageSize_Search = pageSize;
		pageIndex_Search = pageIndex;

		// The trimmed keyword from the search box is sent as the query keyword.
		HttpUtil.getRequestService(true)
				.mailboxGetMyList(externalId, mailType, searchType, orderType, searchKeyWord, pageSize, pageIndex,
						CommUtil.getSessionKey(true))
				.enqueue(new Callback<MailHttpResult>() {

					@Override
					public void onResponse(Call<MailHttpResult> arg0, Response<MailHttpResult> response) {

						if (response.isSuccessful()) {
							// 查询成功后，底部左右两边的界面切换
							btnCancel_onClick();
							MailHttpResult httpResult = response.body();
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							List<Mail> mailList = httpResult.getDataList();
							// Same fixed cut-off of 10 as the main list.
							if (mailList.size() < 10)
								v_LoadMore_Search.setVisibility(View.GONE);
							else
								v_LoadMore_Search.setVisibility(View.VISIBLE);
							v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);// 加载更多按钮初始化

							if (mailList.size() == 0) {
								v_LoadMore_Search.setVisibility(View.GONE);
							}
							// A new search replaces the earlier results.
							maillistSearchAdapter.setMailList(mailList);
							maillistSearchAdapter.notifyDataSetChanged();
						} else {
							// On an error status only the loading layer is hidden, and earlier
							// results stay.
							mCommonLoadingLayoutSmall.setVisibility(View.GONE);
							if (maillistSearchAdapter.getMailList().size() == 0) {
							}
							v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);// 加载更多按钮初始化
						}

					}

					@Override
					public void onFailure(Call<MailHttpResult> call, Throwable t) {

						mCommonLoadingLayoutSmall.setVisibility(View.GONE);
						if (maillistSearchAdapter.getMailList().size() == 0) {
						}
						v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);// 加载更多按钮初始化

					}
				});
	}

	/**
	 * 获取搜索列表加载更多数据
	 * 
	 * @param keyword
	 * @param pageIndex
	 * @param pageSize
	 * @param searchKeyWord
	 */
	private void getListViewDataSearchLoadMore(String keyword, final int pageIndex, int pageSize, String searchKeyWord) {

		// Page and size come from the caller, which passes the search counters.
		Bundle infoBundle = this.getArgumentsNonNull();
		String externalId = infoBundle.getString("externalId");
		String mailType = infoBundle.getString("mailType");
		String searchType = infoBundle.getString("searchType");
		String orderType = infoBundle.getString("orderType");

		HttpUtil.getRequestService(true)
				.mailboxGetMyList(externalId, mailType, searchType, orderType, searchKeyWord, pageSize, pageIndex,
						CommUtil.getSessionKey(true))
				.enqueue(new Callback<MailHttpResult>() {

					@Override
					public void onResponse(Call<MailHttpResult> call, Response<MailHttpResult> response) {

						if (response.isSuccessful()) {
							MailHttpResult httpResult = response.body();
							// When the server reports failure, the footer is hidden and the list
							// is left as it is.
							if (!httpResult.isSuccess()) {
								v_LoadMore_Search.setVisibility(View.GONE);
								return;// 没有更多数据不需要刷新
							}
							List<Mail> mailList = httpResult.getDataList();
							if (mailList.size() < 10) {
								v_LoadMore_Search.setVisibility(View.GONE);
							} else
								v_LoadMore_Search.setVisibility(View.VISIBLE);

							// Appends the page to the current search results.
							maillistSearchAdapter.getMailList().addAll(mailList);
							maillistSearchAdapter.notifyDataSetChanged();

							v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						} else {
							// Same rollback rule as the main load more: step back only if the
							// counter still matches this request's page.
							if (pageIndex_Search == pageIndex)
								pageIndex_Search--;
							v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
						}

					}

					@Override
					public void onFailure(Call<MailHttpResult> call, Throwable t) {

						if (pageIndex_Search == pageIndex)
							pageIndex_Search--;
						v_LoadMore_Search.setState(STATE_LOAD_MORE.LOAD_MORE_NORMAL);
					}
				});
	}

	/**
	 * 打开信息详细界面
	 */
	private void openWebviewByListViewInfo(Mail mail) {

		// Without a listener the mail opens as a web page titled with its subject, HTML tags
		// removed. Drafts use the sendMail URL and all other types use viewMail.
		if (getOnEvent() == null) {
			if ("DraftBox".equals(mail.getMailtype())) {
				String title = DLKJStringUtils.removeHtmlTag(mail.getTitle());
				CommUtil.showWebPage(this, ServerUrl.Mailbox.sendMail(mail.getMailid()), title, "dl_noti_action");
			} else {
				String title = DLKJStringUtils.removeHtmlTag(mail.getTitle());
				CommUtil.showWebPage(this, ServerUrl.Mailbox.viewMail(mail.getMailid()), title, "dl_noti_action");
			}
		} else
			getOnEvent().showMail(mail);
	}

	public OnEventMailListFragment getOnEvent() {
		return onEvent;
	}

	public void setOnEvent(OnEventMailListFragment onEvent) {
		this.onEvent = onEvent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {

		// Buttons are told apart by view id. The search button and the search-result back button
		// both call btnSearch, which toggles between the panels.
		if (v.getId() == R.id.maillist_btn_search) {
			btnSearch();
		} else if (v.getId() == R.id.maillist_btn_back) {
			// Hides the keyboard, sends a local broadcast with action "action_refresh_mail_home"
			// for a receiver to refresh the mail home, then finishes the activity.
			if (et_SearchKeyword != null)
				DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
			// 发送刷新广播，由BroadcastReceiver接收处理相关刷新工作
			Intent mIntent = new Intent();
			mIntent.setAction("action_refresh_mail_home");
			DLBroadcastUtil.sendBroadcastLocal(mIntent);
			getActivity().finish();
		} else if (v.getId() == R.id.maillist_btn_search_click) {
			btnClick_SearchClick();
		} else if (v.getId() == R.id.maillist_btn_search_result_back) {
			btnSearch();
		} else if (v.getId() == R.id.btnEdit) {
			btnEdit_onClick();
		} else if (v.getId() == R.id.btnDelete) {
			btnDelete_onClick();
		} else if (v.getId() == R.id.btnCancel) {
			btnCancel_onClick();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// Hides the keyboard whenever the fragment is hidden, as long as the search box has been
		// found.
		if (hidden && et_SearchKeyword != null) {
			DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
		}
	}

	/**
	 * Batch delete: once confirmed, it acts on the checked mails of the adapter behind the visible
	 * panel.
	 */
	void btnDelete_onClick() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.common_delete_is_sure))
				.setPositiveButton(getString(R.string.common_alert_confirm), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						List<Mail> list;
						if (dataPanel.getVisibility() == View.VISIBLE)
							list = maillistAdapter.getCheckedList();
						else
							list = maillistSearchAdapter.getCheckedList();

						// Relation ids are joined with commas, so ids 12 and 15 become "12,15".
						// The mail type is taken from the first checked mail and decides the
						// request for the whole batch.
						StringBuilder sb = new StringBuilder();
						String mailType = "";
						for (Mail mail : list) {
							if (sb.length() > 0)
								sb.append(",");
							else
								mailType = mail.getMailtype();

							sb.append(mail.getRelationid());
						}
						// GarbageBox mails are deleted outright, and the rest are moved to
						// GarbageBox.
						if ("GarbageBox".equals(mailType))
							HttpUtil.getRequestService(true)
									.mailboxDeleteMails("false", sb.toString(), CommUtil.getSessionKey(true))
									.enqueue(new MailDeleteListCallback(list));
						else
							HttpUtil.getRequestService(true)
									.mailboxMoveTo("false", sb.toString(), "GarbageBox", CommUtil.getSessionKey(true))
									.enqueue(new MailDeleteListCallback(list));
					}
				}).setNegativeButton(getString(R.string.common_alert_cancel), null).show();
	}

	/**
	 * Turns on edit mode in both adapters at once, so check boxes stay shown when the user
	 * switches panels.
	 */
	void btnEdit_onClick() {
		btnEdit.setVisibility(View.GONE);
		btn_SearchShow.setVisibility(View.GONE);
		btnDelete.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		checkPanel.setVisibility(View.VISIBLE);
		maillistAdapter.showCheckBox();
		maillistAdapter.notifyDataSetChanged();
		maillistSearchAdapter.showCheckBox();
		maillistSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode: resets the counter to "0", unchecks select-all and hides the search footer.
	 * The keyword box keeps its text: a search's answer comes through here, and its pull refresh
	 * and Load more read the keyword from the box.
	 */
	void btnCancel_onClick() {
		btnEdit.setVisibility(View.VISIBLE);
		btn_SearchShow.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		checkPanel.setVisibility(View.GONE);
		tvCheckedNumber.setText("0");
		maillistAdapter.hideCheckBox();
		maillistSearchAdapter.hideCheckBox();
		// setChecked(false) fires onCheckedChanged only when the box was checked, which then
		// unchecks the adapter behind the visible panel.
		cbCheckAll.setChecked(false);
		v_LoadMore_Search.setVisibility(View.GONE);
	}

	/**
	 * Click Button of search show button.
	 */
	private void btnSearch() {
		// 取消搜索上次的遗留数据
		maillistSearchAdapter.getMailList().clear();

		// Leaves edit mode and clears the keyword, so a reopened search panel starts empty.
		btnCancel_onClick();
		et_SearchKeyword.setText("");

		// Toggles panels. Opening search hides the main list and shows the keyboard, and closing
		// it shows the main list again and hides the keyboard.
		if (searchPanel.getVisibility() != View.VISIBLE) {
			dataPanel.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			searchPanel.setVisibility(View.VISIBLE);
			DLSystemInfoUtil.showSystemKeyboard(getActivity(), et_SearchKeyword);
		} else {
			dataPanel.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			searchPanel.setVisibility(View.GONE);
			// Focus is requested on the search box before hiding the keyboard for it.
			et_SearchKeyword.requestFocus();
			DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);
		}
	}

	/**
	 * 点击搜索结果界面的开始搜索按钮事件
	 */
	private void btnClick_SearchClick() {
		// 隐藏键盘
		DLSystemInfoUtil.hideSystemKeyboard(getActivity(), et_SearchKeyword);

		// A blank or whitespace-only keyword shows a short toast and sends no request.
		if (et_SearchKeyword.getText().toString().trim() == null || et_SearchKeyword.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "\u641c\u7d22\u5173\u952e\u5b57\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
		} else {
			getListViewDataSearch("", et_SearchKeyword.getText().toString().trim());
		}
	}

	/**
	 * onItemClick:click the event of ListView
	 */
	@Override
	public void onItemClick(AdapterView<?> lv, View v, int pos, long id) {
		// Search list rows are also offset by one, so pos 1 maps to index 0.
		Mail mail = maillistSearchAdapter.getMailList().get(pos - 1);
		mail.setReadflag(true);
		maillistSearchAdapter.notifyDataSetChanged();
		openWebviewByListViewInfo(mail);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		if (isChecked) {
			if (dataPanel.getVisibility() == View.VISIBLE) {
				maillistAdapter.checkAll();
				maillistAdapter.notifyDataSetChanged();
			} else {
				maillistSearchAdapter.checkAll();
				maillistSearchAdapter.notifyDataSetChanged();
			}
		} else {
			if (dataPanel.getVisibility() == View.VISIBLE) {
				maillistAdapter.uncheckAll();
				maillistAdapter.notifyDataSetChanged();
			} else {
				maillistSearchAdapter.uncheckAll();
				maillistSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles the answer to a single swipe delete for the mail it was built with.
	 */
	private class MailDeleteCallback implements Callback<HttpResult> {

		private Mail deletedMail;

		public MailDeleteCallback(Mail deletedMail) {

			this.deletedMail = deletedMail;
		}

		@Override
		public void onResponse(Call<HttpResult> arg0, Response<HttpResult> response) {

			// An HTTP error status leaves both lists and the screen unchanged.
			if (response.isSuccessful()) {
				HttpResult result = response.body();
				if (result.isSuccess()) {
					DLUIUtil.showToastOnCenter(getActivity(), R.string.common_delete_success);
					// The search list is pruned only while its panel is visible. In each list only
					// the first row with a matching mail id is removed.
					if (searchPanel.getVisibility() == View.VISIBLE)
						for (Mail mail : maillistSearchAdapter.getMailList())
							if (deletedMail.getMailid().equals(mail.getMailid())) {
								maillistSearchAdapter.remove(mail);
								break;
							}

					for (Mail mail : maillistAdapter.getMailList())
						if (deletedMail.getMailid().equals(mail.getMailid())) {
							maillistAdapter.remove(mail);
							break;
						}
					if (searchPanel.getVisibility() == View.VISIBLE)
						maillistSearchAdapter.notifyDataSetChanged();
					// The main list is always pruned and redrawn, because a mail deleted from the
					// search results may also be in the main list.
					maillistAdapter.notifyDataSetChanged();
				} else
					DLUIUtil.showToast(getActivity(), result.getMsg());
			}
		}

		@Override
		public void onFailure(Call<HttpResult> call, Throwable t) {
		}
	}

	/**
	 * Handles the answer to a batch delete for the list of checked mails it was built with.
	 */
	private class MailDeleteListCallback implements Callback<HttpResult> {

		private List<Mail> list;

		public MailDeleteListCallback(List<Mail> list) {
			this.list = list;
		}

		@Override
		public void onResponse(Call<HttpResult> arg0, Response<HttpResult> response) {

			if (response.isSuccessful()) {
				HttpResult result = response.body();
				if (result.isSuccess()) {
					DLUIUtil.showToastOnCenter(getActivity(), R.string.common_delete_success);
					// Each deleted mail drops the first row with the same mail id from each list.
					// Example: deleting 2 mails from a 10-row main list leaves 8 rows.
					for (Mail mail : list) {
						if (searchPanel.getVisibility() == View.VISIBLE)
							for (Mail listedMail : maillistSearchAdapter.getMailList())
								if (mail.getMailid().equals(listedMail.getMailid())) {
									maillistSearchAdapter.remove(listedMail);
									break;
								}

						for (Mail listedMail : maillistAdapter.getMailList())
							if (mail.getMailid().equals(listedMail.getMailid())) {
								maillistAdapter.remove(listedMail);
								break;
							}
					}
					// Both lists are redrawn once after the loop rather than once per removed
					// mail.
					if (searchPanel.getVisibility() == View.VISIBLE)
						maillistSearchAdapter.notifyDataSetChanged();
					maillistAdapter.notifyDataSetChanged();
				} else
					DLUIUtil.showToast(getActivity(), result.getMsg());
			}
		}

		@Override
		public void onFailure(Call<HttpResult> call, Throwable t) {
		}
	}
}
