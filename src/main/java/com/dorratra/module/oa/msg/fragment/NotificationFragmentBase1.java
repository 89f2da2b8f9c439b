/*
 * Shows the current user's conversation notifications in a pull-to-refresh list, with a one-line
 * banner above it for the newest reminder. onCreate registers three broadcast receivers and
 * onDestroy unregisters them. onActivityCreated binds the views and starts two asynchronous HTTP
 * requests. The conversation response is turned into list rows on a worker thread by
 * operationForInitializeIMNoti, which passes the sorted rows and the unread total to handler_Main
 * on the main looper; that handler replaces the adapter data. XMPP broadcasts update cached online
 * messages in place and redraw the adapter, while reminder broadcasts request the banner again.
 */
package com.dorratra.module.oa.msg.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.exception.DbException;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.utils.xmpp.utils.comparators.DLIMMessageComparator;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.Mode;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase.OnRefreshListener;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.CommUtil.DLIMMessagFrom;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil.DLClass;
import com.dorratra.module.oa.base.utils.db.DLOAORMUtil;
import com.dorratra.module.oa.base.widgets.DLCommonNoDataLinearLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Noti;
import com.dorratra.module.oa.http.beens.NotiHttpResult;
import com.dorratra.module.oa.http.beens.NotiTransactionEntity;
import com.dorratra.module.oa.http.beens.NotiTrantionHttpResult;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.msg.util.MsgUpdateManager.OnEvent;
import com.dorratra.module.oa.msg.util.NotificationAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host supplies behaviour through the two callback interfaces; without them, clicking the
 * settings button does nothing and row taps have no effect.
 */
public class NotificationFragmentBase1 extends OABaseFragment implements
		OnClickListener, PreferenceStaticValues {

	private DLPullToRefreshListView lv_Users;// 列表
	private NotificationAdapter infoAdapter;// 列表适配器
	private OnEventShow onEventShow;// 需要实现的回调接口
	private OnEventOthers onEventOthers;// 其他回调接口
	private ImageButton imbtn_Setup;// 设置按钮
	private int launcherIcon = R.drawable.ic_launcher;
	private TextView tv_SystemName;// 显示系统名称
	/**
	 * Both parsing paths overwrite this with the server data list; the rows actually shown live in
	 * the adapter, not here.
	 */
	private List<Noti> notiList = new ArrayList<Noti>();// 根据http返回的json串所包含的通知消息collection
	/**
	 * Registered through the XMPP connection manager, while the other two receivers go through the
	 * local broadcast helper.
	 */
	private ContactReceiver contactReceiver = null;// cc接收消息广播
	private ReceiverRefresh mReceiverRefresh;// 刷新cc未读数的广播
	private Button btn_NotiTransaction = null;
	private ImageView iv_Noti_news = null;// 待办提醒标志
	private TextView tv_Noti_title = null;// 待办提醒消息标题
	private TextView tv_Noti_sendTime = null;// 待办提醒时间
	private LinearLayout ll_Noti_Transaction_Main = null;// 待办提醒主布局
	private TextView main_notification_scan;
	/**
	 * -1 means no custom selector; initViews applies getSelectorIDForUserList() only when it
	 * returns something other than -1.
	 */
	private int mSelectorIDForUserList = -1;
	private String firstTime = null;// 分页参数——第一次请求时间（来和第二次请求时间作差）
	private String secondTime = null;// 分页参数——第二次请求时间
	private ReceiverRemind mReceiverRemind;// 接收删除提醒的广播
	private ProgressLinearLayout mProgressLinearLayout = null;// 转圈圈ui

	/**
	 * 设置按钮点击事件
	 * 
	 * @param view
	 */
	private void imbtn_Setup_Click(View view) {
		// Passes key_is_can_edite=false and preference_key_is_show_logout=true to the preference
		// screen.
		Intent intent = new Intent(getActivity(), DLClassUtil.getClass(DLClass.class_preference));
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_is_can_edite", false);
		bundle.putBoolean("preference_key_is_show_logout", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered before any view exists and are removed only in onDestroy, so
		// they run for the fragment's whole lifetime, not just while it is visible.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		// Either device check selects the alternative layout; it needs the same view IDs, since
		// initViews looks them all up without checking which layout was inflated.
		if (DLKJPropertiesUtils.isEBenz(getActivity()) || DLKJPropertiesUtils.isHuaweiPad(getActivity())) {
			view = inflater.inflate(R.layout.ebenz_msg_main_activity_notification, container, false);
		} else {
			view = inflater.inflate(R.layout.msg_main_activity_notification, container, false);
		}

		view.setBackgroundResource(R.drawable.common_background);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Redraws only if a refresh broadcast arrived in the meantime; the flag is cleared first
		// so a later show does not redraw again.
		if (!hidden) {
			if (mIMInfoHasChanged == true) {
				mIMInfoHasChanged = false;

				this.refreshListView();
			}
		}
	}

	/**
	 * Only redraws the rows the adapter already holds; no request is made.
	 */
	private void refreshListView() {
		if (infoAdapter != null)
			infoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same consume-and-redraw rule as onHiddenChanged, for the case where the host activity
		// comes back to the foreground.
		if (this.mIMInfoHasChanged == true) {
			mIMInfoHasChanged = false;

			this.refreshListView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Receivers are removed before the base class tears down, while getActivity() still
		// returns the host for the XMPP unregister call.
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// On recreation from saved state the views are initialised again but the IM cache is
		// not cleared.
		if (savedInstanceState != null) {
			initViews();
            return;
        }
		// On a fresh start the IM cache is cleared before initViews triggers the first load, so
		// these two calls must stay in this order.
		CommUtil.clearImCache();
		initViews();
	}

	private void registerReceiver() {
		{
			contactReceiver = new ContactReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("roster.subscribe");
			intentFilter.addAction("roster.newmessage");
			intentFilter.addAction("action_sys_msg");
			intentFilter.addAction("action_reconnect_state");
			// All four actions go to ContactReceiver, which tells them apart by action string.
			DLXmppConnectionManager.registerReceiver(getActivity(), contactReceiver, intentFilter);
		}
		{
			mReceiverRemind = new ReceiverRemind();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("dl_action_remind_cancel");
			DLBroadcastUtil.registerReceiverLocal(mReceiverRemind, intentFilter);
		}

		{
			mReceiverRefresh = new ReceiverRefresh();
			IntentFilter intentFilter = new IntentFilter();
			// This string, space included, must match the one ReceiverRefresh compares against.
			intentFilter.addAction("dl_action_main_refresh noti_num");
			DLBroadcastUtil.registerReceiverLocal(mReceiverRefresh, intentFilter);
		}

	}

	private void unRegisterReceiver() {
		DLXmppConnectionManager.unRegisterReceiver(getActivity(), contactReceiver);
		DLBroadcastUtil.unRegisterReceiverLocal(mReceiverRemind);
		DLBroadcastUtil.unRegisterReceiverLocal(mReceiverRefresh);
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		imbtn_Setup = (ImageButton) getView().findViewById(R.id.main_notification_navigationbar_imbtn_setup);
		if (this.getOnEventOthers() != null) {
			// The host gets the settings button before the fragment sets its own listener, so any
			// click listener the host sets here is replaced on the next line.
			this.getOnEventOthers().OnInitializeButtonSetup(imbtn_Setup);
		}
		imbtn_Setup.setOnClickListener(this);
		btn_NotiTransaction = (Button) getView().findViewById(R.id.main_notification_btn_noti_transaction);
		btn_NotiTransaction.setOnClickListener(this);

		// 显示返回键设置默认返回动作
		btn_Back = (Button) getView().findViewById(R.id.msg_btn_back);
		btn_Back.setOnClickListener(this);
		initBackButton();

		tv_SystemName = (TextView) getView().findViewById(R.id.main_notification_navigationbar_tv_system_name);

		// When the cached system name is missing or empty, the layout's own text stays.
		String systemName = FwkCommUtil.cache.getAsString("key_local_cache_systemName");
		if (systemName != null && systemName.length() > 0)
			tv_SystemName.setText(systemName);

		iv_Noti_news = (ImageView) getView().findViewById(R.id.main_notification_iv_noti_news);
		tv_Noti_sendTime = (TextView) getView().findViewById(R.id.main_notification_tv_sendtime);
		tv_Noti_title = (TextView) getView().findViewById(R.id.main_notification_tv_title);
		ll_Noti_Transaction_Main = (LinearLayout) getView().findViewById(R.id.main_notification_ll_noti_transaction);
		mProgressLinearLayout = (ProgressLinearLayout) getView().findViewById(R.id.main_notification_progress_wait);
		// Placeholder banner text until getTransactionNoti gets a non-empty answer.
		tv_Noti_title.setText("暂无通知");
		tv_Noti_sendTime.setText("");
		main_notification_scan = (TextView) getView().findViewById(R.id.main_notification_scan);
		infoAdapter = new NotificationAdapter(getActivity());
		lv_Users = (DLPullToRefreshListView) getView().findViewById(R.id.main_notification_listview_userinfo);

		if (getSelectorIDForUserList() != -1)
			lv_Users.getRefreshableView().setSelector(getSelectorIDForUserList());

		// The adapter starts with whatever list it was created with; server rows arrive later
		// through handler_Main.
		lv_Users.setAdapter(infoAdapter);
		// 设置刷新模式
		lv_Users.setMode(Mode.PULL_FROM_START);
		// 无数据时显示无数据视图
		DLCommonNoDataLinearLayout noData = new DLCommonNoDataLinearLayout(getActivity());
		// The empty view shows the no-record string whenever the adapter has no rows.
		TextView tvContent = noData.getTv_Content();
		tvContent.setText(getResources().getString(R.string.module_msg_record_nodata));
		lv_Users.setEmptyView(noData);
		CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_Users);
		click_ListView();

		// Both requests are asynchronous; page 1 with page size 1 asks for just the newest
		// reminder.
		getTransactionNoti(1, 1);
		this.getIMRecentlyMsgs();

		// Redraws the adapter's current rows at once, before either request has answered.
		infoAdapter.notifyDataSetChanged();

	}

	public void click_ListView() {
		lv_Users.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// Row 0 is the pull-to-refresh header, so subtracting 1 gives the zero-based data
				// row.
				noticeListViewItemClick(parent, position - 1);
			}
		});
		lv_Users.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(getActivity())
						.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The raw row position p maps to list index size - p, the same
								// index a tap reaches. Example: 5 messages and a long press on raw
								// row 1 (the first data row) gives index 4, the last element.
								final DLIMMessage imMsg = infoAdapter.getListMsgs().get(infoAdapter.getListMsgs().size() - position);
								DLIMMessage imMsgClear = DLOAORMUtil.getImMessage(String.valueOf(imMsg.getMsgId()), getActivity());
								if (imMsgClear != null) {
									// The stored copy is flagged deleted and written back, so the
									// next rebuild in operationForInitializeIMNoti keeps this
									// message id off the list.
									imMsgClear.setHaveDelete(true);
								}
								// Removes the in-memory row by object, not by index.
								infoAdapter.getListMsgs().remove(imMsg);
								DLOAORMUtil.updateIMRecentlyTalkingMsg(imMsgClear, getActivity());
								infoAdapter.notifyDataSetChanged();
							}
						}).show();
				return true;
			}
		});

		lv_Users.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时的时间
				String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The reload runs after 1000 ms on a Timer thread and only enqueues two requests.
				// The pull indicator stops when the conversation request finishes, through
				// handler_Main or its error paths; the banner request never stops it.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						getIMRecentlyMsgs();
						getTransactionNoti(1, 1);
					}
				}, 1000);

			}
		});

		main_notification_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 单击通知列表中的某一条信息
	 * 
	 * @param parent
	 * @param position
	 */
	private void noticeListViewItemClick(AdapterView<?> parent, int position) {
		// The adapter is taken from the AdapterView because the pull-to-refresh list may wrap it.
		NotificationAdapter adapter = (NotificationAdapter) DLUIUtil.adapterFromAdapterView(parent);
		List<DLIMMessage> listMsgs = adapter.getListMsgs();
		// Index = size - 1 - position, where position already excludes the header. Example: size 3
		// and position 0 give element 2, so the list's last element backs the first row.
		DLIMMessage msg = listMsgs.get(listMsgs.size() - 1 - position);

		if (getOnEventShow() != null) {
			// The host receives the header-adjusted row number, not the list index used above.
			getOnEventShow().OnMsgListItemClick(msg, position, adapter);
		}

	}

	/**
	 * 关联事件回调接口
	 * 
	 * @return
	 */
	public OnEventShow getOnEventShow() {
		return onEventShow;
	}

	public void setOnEventShow(OnEventShow onEventShow) {
		this.onEventShow = onEventShow;
	}

	public OnEventOthers getOnEventOthers() {
		return onEventOthers;
	}

	/**
	 * 设置关联事件回调接口
	 * 
	 * @param onEventOthers
	 */
	public void setOnEventOthers(OnEventOthers onEventOthers) {
		this.onEventOthers = onEventOthers;
	}

	/**
	 * Implemented by the host to act on a tapped row; the position it receives counts data rows
	 * from 0, with the header excluded.
	 */
	public interface OnEventShow {
		/**
		 * 列表中的某一条信息被点击时
		 * 
		 * @param msg
		 *            列表中的某一条通知信息
		 * @param position
		 *            点击的是列表中的第几条
		 * @param adapter
		 *            通知列表的adapter
		 */
		public void OnMsgListItemClick(DLIMMessage msg, int position, NotificationAdapter adapter);

	}

	/**
	 * OnInitializeButtonSetup runs inside initViews before the fragment attaches its own click
	 * listener; OnSetupOnclick is the only action a click on the settings button triggers.
	 */
	public interface OnEventOthers {
		/**
		 * 初始化设置按钮的事件
		 * 
		 * @param imbtnSetup
		 *            设置按钮
		 */
		public void OnInitializeButtonSetup(ImageButton imbtnSetup);

		/**
		 * 设置按钮被点击之后的动作
		 * 
		 * @param view
		 */
		public void OnSetupOnclick(View view);
	}

	/**
	 * 视图点击事件
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Dispatches by view ID. The settings action is left to the host, the transaction button
		// opens the reminder screen, and back finishes the host activity.
		if (view.getId() == R.id.main_notification_navigationbar_imbtn_setup) {
			if (this.getOnEventOthers() != null) {
				this.getOnEventOthers().OnSetupOnclick(view);
			}
		} else if (view.getId() == R.id.main_notification_btn_noti_transaction) {
			Intent intent = new Intent(getActivity(), DLClassUtil.getClass(DLClass.class_noti_transaction));
			startActivity(intent);
		} else if (view.getId() == R.id.msg_btn_back) {
			getActivity().finish();
		}

	}

	/**
	 * 操作Handler
	 */
	private Handler handler_Main = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what=1 is handled. Each such message stops the progress view and the pull
			// indicator, whether it carries data from a parsing path or is the empty message sent
			// from the exception path.
			if (msg.what == 1) {
				hideLoadingDialog();
				lv_Users.onRefreshComplete();
				Bundle bundle = msg.getData();
				if (bundle == null) {
					infoAdapter.notifyDataSetChanged();
				} else {
					// The unread total goes to the news badge layout; the JSON path never sets
					// this key, so there the badge is left alone.
					if (bundle.containsKey("unreadcount")) {
						int nUnReadCount = bundle.getInt("unreadcount");
						CommUtil.getNewsMsgLayout().setMsgCount(nUnReadCount);
					}
					if (bundle.containsKey("noti_list")) {
						// noti_list replaces the adapter data and is tagged with its origin. When
						// the key is absent the adapter list is kept, which is why the empty HTTP
						// result clears it separately.
						ArrayList<DLIMMessage> noti_list = (ArrayList<DLIMMessage>) bundle.getSerializable("noti_list");
						DLIMMessagFrom from = (DLIMMessagFrom) bundle.getSerializable("from");
						infoAdapter.setListMsgs(noti_list, from);
					}
					infoAdapter.notifyDataSetChanged();
				}

			}
		}

	};

	/**
	 * 收到更新事件时重新拉取消息
	 */
	private class OnEventUpdate implements OnEvent {
		/**
		 * Reloads from the server; any exception thrown while building or enqueuing the request is
		 * printed and swallowed.
		 */
		@Override
		public void OnShouldToUpdate() {
			try {
				getIMRecentlyMsgs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showLoadingDialog() {
		mProgressLinearLayout.showProgress();
	}

	private void hideLoadingDialog() {
		// Does nothing when the progress view has not been bound.
		if (mProgressLinearLayout != null)
			mProgressLinearLayout.hideProgress();
	}

	/**
	 * 根据当前用户的id从http拿到现在的聊天消息
	 */
	private void getIMRecentlyMsgs() {
		// The request carries the current user's id and the session key; the response is handled
		// asynchronously in the callback below.
		String userId = CommUtil.getCurUser().getUserid();
		// 回调
		Callback<NotiHttpResult> callback = new Callback<NotiHttpResult>() {

			@Override
			public void onResponse(Call<NotiHttpResult> call, Response<NotiHttpResult> response) {

				if (response.isSuccessful()) {
					// Parsing and database work run on a new thread; results reach the UI only
					// through handler_Main.
					new Thread(new RunnableInitializeIMNoti(response.body())).start();
				} else {
					// A non-2xx status shows a toast and stops both indicators; the list keeps its
					// rows.
					CommUtil.showLongToast("连接出错");
					lv_Users.onRefreshComplete();
					hideLoadingDialog();
				}

			}

			@Override
			public void onFailure(Call<NotiHttpResult> call, Throwable t) {
				// On a network failure the throwable's message is shown as a toast and both
				// indicators stop.
				CommUtil.showLongToast(t.getMessage());
				lv_Users.onRefreshComplete();
				hideLoadingDialog();
			}
		};
		HttpUtil.getRequestService().notiGetMsgHistoryByUserId(userId, CommUtil.getSessionKey()).enqueue(callback);

	}

	/**
	 * 获得最近最后一条提醒数据
	 * 
	 * @param page
	 *            页数
	 * @param pageSize
	 *            每页大小
	 */
	public void getTransactionNoti(int page, int pageSize) {
		// 回调
		Callback<NotiTrantionHttpResult> callback = new Callback<NotiTrantionHttpResult>() {

			@Override
			public void onResponse(Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {

				if (response.isSuccessful()) {
					NotiTrantionHttpResult trantionEntityResult = response.body();
					// A failed result flag, a non-2xx status or a network failure leaves the
					// banner unchanged; only an empty data list resets it to the placeholder, and
					// the send time is left as it was.
					if (!trantionEntityResult.isSuccess()) {
						return;
					}
					List<NotiTransactionEntity> notiList = trantionEntityResult.getDataList();
					if (notiList.size() == 0) {
						tv_Noti_title.setText("暂无通知");
						return;
					}
					// Only the first entity is used, which with page size 1 is the whole page;
					// HTML tags are stripped from its subject before display.
					NotiTransactionEntity entity = notiList.get(0);
					String subject = DLKJStringUtils.removeHtmlTag(entity.getSubject());
					tv_Noti_title.setText(subject);
					tv_Noti_sendTime.setText(entity.getRemindtime());
				}

			}

			@Override
			public void onFailure(Call<NotiTrantionHttpResult> call, Throwable t) {

			}
		};
		// 联网
		HttpUtil.getRequestService().notiGetRemindList(pageSize, page, CommUtil.getSessionKey()).enqueue(callback);

	}

	/**
	 * 在通知中寻找对应id的msg
	 * 
	 * @param userId
	 *            消息发送者的jid
	 * @return
	 */
	private DLIMMessage getDLIMMessageFromInfoAdapter(String userId) {
		// Linear scan that compares the part of each sender JID before '@' with userId; it returns
		// the first match, or null when none matches.
		for (int i = 0; i < infoAdapter.getListMsgs().size(); i++) {
			DLIMMessage msg = infoAdapter.getListMsgs().get(i);
			if (StringUtils.parseName(msg.getFromSubJid()).equals(userId))
				return msg;
		}
		return null;
	}

	/**
	 * 找出该消息发送用户的全名，并在任务完成后更新列表
	 * 
	 * @param msg
	 *            需要设置全名的通知消息
	 */
	private void getUserInfoName(DLIMMessage msg) {
		// Skips the request when both full name and sex are known; if either is empty, a fetch is
		// made.
		if (!TextUtils.isEmpty(msg.getFromUserFullName()) && !TextUtils.isEmpty(msg.getSex()))
			return;

		// 联网获取
		CommUtil.getUserInfoURL(StringUtils.parseName(msg.getFromSubJid()), "userid,username,sex");
		// The callback keeps msg and changes it when the response arrives, so the object passed in
		// must be the one the adapter shows.
		Callback<UserInfoHttpResult> callback = new UserNameCallBack(msg);
		HttpUtil.getRequestService().userGetUserInfo(StringUtils.parseName(msg.getFromSubJid()), "userid,username,sex", CommUtil.getSessionKey()).enqueue(callback);

	}

	/**
	 * http请求获得通知信息，完成后对消息进行处理（http拉取）
	 * 
	 * @param notiHttpResult
	 *            返回的请求结果
	 */
	private void operationForInitializeIMNoti(NotiHttpResult notiHttpResult) {
		try {
			// Records when this parse started; it is overwritten on every reload.
			firstTime = CommUtil.getCurrentTimeFormatSecond();
			notiList = notiHttpResult.getDataList();
			List<DLIMMessage> listviewData = new ArrayList<DLIMMessage>();// 列表所显示的数据
			List<DLIMMessage> recentlyTalkingList = new ArrayList<DLIMMessage>();
			// 非成功返回，或无数据时，返回空数据
			if (!notiHttpResult.isSuccess() || notiHttpResult.getDataList().size() == 0) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("unreadcount", 0);
				bundle.putSerializable("from", DLIMMessagFrom.fromHTTP);
				msg.setData(bundle);
				// The adapter's list is cleared on the main thread before the handler message runs.
				handler_Main.post(new Runnable() {
					@Override
					public void run() {
						infoAdapter.getListMsgs().clear();
					}
				});
				// Sent after the clear Runnable on the same looper, so the handler redraws an
				// already emptied list.
				handler_Main.sendMessage(msg);
				return;
			}
			// 缓存中的在线消息
			List<DLIMMessage> listMsgComplete = CommUtil.getImMsgOnlineList();
			int nUnReadCount = 0;// 未读消息数

			for (int i = 0; i < notiList.size(); i++) {
				Noti noti = notiList.get(i);
				// The sender JID is user id, '@', then the XMPP host; e.g. user id 1001 on host h
				// gives 1001@h.
				String fromSubJid = noti.getUserid() + "@" + DLXmppConnectionManager.getConnection().getHost();
				// 在线消息，存入消息（如果列表中有）
				if (listMsgComplete != null) {
					Log.e("listviewData", "" + listMsgComplete.size());
					for (DLIMMessage msg : listMsgComplete) {
						// Stops at the first cached message with the same from-user; any later
						// duplicates are not updated.
						if (msg.getFromUserID().equals(noti.getFromuserid())) {
							msg.setUserId(noti.getUserid());
							msg.setType(0);
							msg.setTime(noti.getSendtime());
							msg.setContent(noti.getContent());
							msg.setMsgType(0);
							msg.setMsgId("" + noti.getId());
							msg.setUnReadedCount(noti.getUnreadedcnt());
							// An unread count of 0 marks the message read; a nonzero count leaves
							// the read flag as it was.
							if (msg.getUnReadedCount() == 0)
								msg.setReaded(true);
							msg.setFromSubJid(fromSubJid);
							msg.setFromUserID(noti.getFromuserid());
							msg.setToUserID(noti.getTouserid());
							msg.setOnline(noti.getOnline());
							msg.setFromsystemno(noti.getFromsystemno());
							msg.setTosystemno(noti.getTosystemno());
							msg.setDbRemoteUserID(noti.getUserid());
							// 添加内容
							msg.setFromUserFullName(noti.getFromusername());
							msg.setToUserName(noti.getTousername());
							msg.setUserName(noti.getUsername());

							break;
						}
					}
				}
				// A new message object is always built for the list and the database snapshot,
				// separate from any cached message updated above.
				DLIMMessage msgMore = new DLIMMessage();
				msgMore.setUserId(noti.getUserid());
				msgMore.setType(0);
				msgMore.setTime(noti.getSendtime());
				msgMore.setContent(noti.getContent());
				msgMore.setMsgType(0);
				msgMore.setMsgId("" + noti.getId());
				msgMore.setUnReadedCount(noti.getUnreadedcnt());
				if (msgMore.getUnReadedCount() == 0)
					msgMore.setReaded(true);
				msgMore.setFromSubJid(fromSubJid);
				msgMore.setFromUserID(noti.getFromuserid());
				msgMore.setToUserID(noti.getTouserid());
				msgMore.setOnline(noti.getOnline());

				msgMore.setDbRemoteUserID(noti.getUserid());
				msgMore.setFromsystemno(noti.getFromsystemno());
				msgMore.setTosystemno(noti.getTosystemno());
				// 添加内容
				msgMore.setFromUserFullName(noti.getFromusername());
				msgMore.setToUserName(noti.getTousername());
				msgMore.setUserName(noti.getUsername());

				// The unread total covers every notification, including ones later hidden as
				// deleted; e.g. counts 2, 0 and 3 give 5.
				nUnReadCount += noti.getUnreadedcnt();

				// 从本地数据库中寻找最新的消息，如果找不到，则显示该消息，否则根据数据库中的消息判断是否为删除的消息，如果不是，则显示此消息
				DLIMMessage imMsg = DLOAORMUtil.getImMessage(String.valueOf(noti.getId()), getActivity());
				if (imMsg == null) {
					listviewData.add(msgMore);
				} else if (imMsg.getMsgId().equals(String.valueOf(noti.getId()))) {
					// A stored row flagged deleted keeps the item off the list, yet it still goes
					// into recentlyTalkingList with the flag set, so the deletion survives the
					// database rewrite below.
					if (imMsg.isHaveDelete()) {
						msgMore.setHaveDelete(true);

					} else {
						listviewData.add(msgMore);
					}
				} else {
					listviewData.add(msgMore);
				}
				recentlyTalkingList.add(msgMore);

			}

			// 排序列表消息
			Collections.sort(listviewData, new DLIMMessageComparator());// 排序
			// 更新列表
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("unreadcount", nUnReadCount);
			bundle.putSerializable("noti_list", (ArrayList<DLIMMessage>) listviewData);
			bundle.putSerializable("from", DLIMMessagFrom.fromHTTP);
			msg.setData(bundle);
			try {
				// 每次更新数据库之前，先清理数据库的最近会话消息，然后重新插入最近会话消息
				DLOAORMUtil.ClearIMRecentlyMsgsInDataBase(getActivity());
				// The stored recent messages are replaced by this snapshot, hidden ones included.
				DLOAORMUtil.updateIMRecentlyTalkingMsgs(recentlyTalkingList, getActivity());

			} catch (DbException e) {
				e.printStackTrace();
			}
			// A DbException above is printed and does not block this list update.
			handler_Main.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure still sends an empty what=1 message so both indicators stop; the
			// adapter keeps its current rows.
			handler_Main.sendEmptyMessage(1);
		}
	}

	/**
	 * 处理json串形式的通知
	 * 
	 */
	private class RunnableIMNoti implements Runnable {
		private String jsonString;

		public RunnableIMNoti(String jsonString) {
			this.jsonString = jsonString;
		}

		@Override
		public void run() {
			// A null string is ignored, and no handler message is sent.
			if (jsonString != null) {
				operationForIMNotiRefresh(jsonString);
			}
		}
	}

	/**
	 * 初始化通知，完成后对消息进行处理（http拉取）
	 * 
	 */
	private class RunnableInitializeIMNoti implements Runnable {
		private NotiHttpResult notiHttpResult;

		public RunnableInitializeIMNoti(NotiHttpResult notiHttpResult) {
			this.notiHttpResult = notiHttpResult;
		}

		@Override
		public void run() {
			// A null body is ignored; the indicators then stay on until a later message or failure
			// stops them.
			if (notiHttpResult != null) {
				operationForInitializeIMNoti(notiHttpResult);
			}
		}
	}

	/**
	 * 根据json串更新通知列表
	 * 
	 * @param jsonString
	 *            通知消息的json串
	 */
	private void operationForIMNotiRefresh(String jsonString) {

		try {
			// Unlike the HTTP path, this one sets no unread count, message id or read state and
			// does not touch the database; on empty input it sends no noti_list, so the adapter
			// keeps its rows.
			firstTime = CommUtil.getCurrentTimeFormatSecond();
			Gson gson = new Gson();
			NotiHttpResult notiHttpResult = gson.fromJson(jsonString, NotiHttpResult.class);
			notiList = notiHttpResult.getDataList();
			List<DLIMMessage> listviewData = new ArrayList<DLIMMessage>();// 列表所显示的数据
			// 非成功返回，或无数据时，返回空数据
			if (!notiHttpResult.isSuccess() || notiList.size() == 0) {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("from", DLIMMessagFrom.fromHTTP);
				msg.setData(bundle);
				handler_Main.sendMessage(msg);
				return;
			}

			for (int i = 0; i < notiList.size(); i++) {
				Noti noti = notiList.get(i);
				String fromSubJid = noti.getUserid() + "@" + DLXmppConnectionManager.getConnection().getHost();
				DLIMMessage msgMore = new DLIMMessage();
				msgMore.setType(0);
				msgMore.setTime(noti.getSendtime());
				msgMore.setContent(noti.getContent());
				msgMore.setMsgType(0);
				msgMore.setFromSubJid(fromSubJid);
				msgMore.setFromUserID(noti.getFromuserid());
				msgMore.setToUserID(noti.getTouserid());
				msgMore.setOnline(noti.getOnline());

				// An empty user name falls back to the user id.
				if (noti.getUsername().length() == 0)
					msgMore.setToUserName(noti.getUserid());
				else
					msgMore.setToUserName(noti.getUsername());
				listviewData.add(msgMore);
			}

			// 排序列表消息
			Collections.sort(listviewData, new DLIMMessageComparator());// 排序
			// 更新列表
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putSerializable("noti_list", (ArrayList<DLIMMessage>) listviewData);
			bundle.putSerializable("from", DLIMMessagFrom.fromHTTP);
			msg.setData(bundle);
			handler_Main.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by ReceiverRefresh; onResume or onHiddenChanged(false) consumes and clears it, redrawing
	 * once.
	 */
	private boolean mIMInfoHasChanged = false;

	/**
	 * 更新通知未读信息的广播接收器
	 * 
	 */
	private class ReceiverRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("dl_action_main_refresh noti_num")) {
				mIMInfoHasChanged = true;

				// getRunningTasks(1) returns the foreground task. If its top activity's class name
				// contains the host activity's class name, the list is redrawn at once; otherwise
				// the flag waits for the next resume or show.
				final ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				final ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
				if (topActivity.getClassName().contains(getActivity().getClass().getName())) {
					refreshListView();
				}
			}
		}
	}

	/**
	 * cc接受消息和请求接受的处理
	 * 
	 */
	private class ContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("roster.subscribe".equals(action)) {
				DLLog.v("Notification", action);
			} else if ("roster.newmessage".equals(action)) {
				DLIMMessageBody messageBody = (DLIMMessageBody) intent.getExtras().getSerializable("immessagebody.key");

				if (messageBody != null) {
					// Type 0 is a chat message; types 1 to 3 are a reminder change, a contact
					// going online and a contact going offline.
					if (messageBody.getType() == 0) {
						DLIMMessage de_msg = intent.getParcelableExtra("immessage.key");
						de_msg.setOnline(true);
						if (CommUtil.getTalkingUserId() != null) {
							int updateTalkingSystemno = 0;// 需要更新最后会话状态的对端系统号
							// A nonzero from-system number means a peer sent the message; zero
							// means it is the server's receipt for our own message, so the peer is
							// on the to side.
							if (de_msg.getFromsystemno() != 0)// 说明是别人发送的消息，我收到的
								updateTalkingSystemno = de_msg.getFromsystemno();
							else// 说明是自己发送的消息，我收到的是服务器返回的消息回执
								updateTalkingSystemno = de_msg.getTosystemno();
							// A message is marked as talking-now and read only when both the user
							// id and the peer's system number match the open conversation.
							if (CommUtil.getTalkingUserId().equals(de_msg.getUserId()) && CommUtil.getTalkingUserSystemNo() == updateTalkingSystemno) {
								de_msg.setTalkingNow(true);
								de_msg.setReaded(true);
							}
						}

						// The entry returned by the online cache, not de_msg, is the one passed to
						// getUserInfoName.
						DLIMMessage onlineMsg = CommUtil.addImMsgOnlineListItem(de_msg, DLIMMessagFrom.fromXMPP);

						// 查看这个消息是否是首次接受到，如果是，则先联网拿到该用户的name，再显示在消息列表中
						if (de_msg.getUserName() == null) {
							getUserInfoName(onlineMsg);
						}
						infoAdapter.notifyDataSetChanged();
					} else if (1 == messageBody.getType()) {
						// Reloads the banner and shows the body as a toast, except when the body
						// is exactly "删除提醒".
						getTransactionNoti(1, 1);
						if (!TextUtils.equals(messageBody.getBody(), "删除提醒"))
							Toast.makeText(context, messageBody.getBody(), Toast.LENGTH_SHORT).show();

					} else if (2 == messageBody.getType()) {
						String talking = null;
						try {
							// The body is expected to look like name@host, and the part before the
							// first '@' is the user id; e.g. "1001@h" gives "1001". A null body
							// throws, and the broadcast is ignored.
							String[] split = messageBody.getBody().split("@");
							talking = split[0];
						} catch (Exception e) {
							return;
						}

						DLIMMessage msg = CommUtil.getDLIMMessageFromImMsgOnlineList(talking, 0);
						// Only a contact already in the online cache is flagged online; unknown
						// users are ignored.
						if (msg != null) {
							msg.setOnline(true);
							infoAdapter.notifyDataSetChanged();
						}
					} else if (3 == messageBody.getType()) {
						String talking = null;
						try {
							String[] split = messageBody.getBody().split("@");
							talking = split[0];
						} catch (Exception e) {
							return;
						}

						// Same parsing as type 2, but the cached contact is flagged offline.
						DLIMMessage msg = CommUtil.getDLIMMessageFromImMsgOnlineList(talking, 0);
						if (msg != null) {
							msg.setOnline(false);
							infoAdapter.notifyDataSetChanged();
						}
					}
				}

			} else if ("action_reconnect_state".equals(action)) {
				intent.getBooleanExtra("reconnect_state", false);
				DLLog.v("Notification", action);
			} else if ("action_sys_msg".equals(action)) {
				DLLog.v("Notification", action);
			}

		}
	}

	/**
	 * 取消提醒的广播接收器
	 * 
	 */
	private class ReceiverRemind extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			// The banner is reloaded only when the cancel reports success; a missing extra counts
			// as failure.
			boolean remindCancelSuccess = intent.getBooleanExtra("dl_remind_cancel_success", false);
			if (remindCancelSuccess) {
				getTransactionNoti(1, 1);

			}

		}
	}

	/**
	 * 获得用户name的回调类，完成后直接设置对应通知消息的用户name
	 */
	private class UserNameCallBack implements retrofit2.Callback<UserInfoHttpResult> {
		private DLIMMessage msg = null;

		/**
		 * 
		 * @param msg
		 *            需要设置用户name的通知消息
		 */
		public UserNameCallBack(DLIMMessage msg) {
			// The message given here is changed later, on the response.
			this.msg = msg;
		}

		@Override
		public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
			if (response.isSuccessful()) {
				UserInfoHttpResult userInfoHttpResult = response.body();
				// An empty data list leaves the message unchanged and skips the redraw.
				if (userInfoHttpResult.getDataList().size() == 0)
					return;
				UserInfo userInfo = userInfoHttpResult.getDataList().get(0);
				if (msg != null) {
					// The name is stored in ToUserName, with the user id used when the username is
					// empty; sex is copied either way.
					if (userInfo.getUsername().equals(""))
						msg.setToUserName(userInfo.getUserid());
					else
						msg.setToUserName(userInfo.getUsername());
					msg.setSex(userInfo.getSex());
				}
				// Redraws so the row shows the fetched name.
				infoAdapter.notifyDataSetChanged();
			}

		}

		/**
		 * A failed lookup leaves the message without a name; getUserInfoName will request it again
		 * next time it is called for this message.
		 */
		@Override
		public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
			// 可以不做处理
		}
	}

}
