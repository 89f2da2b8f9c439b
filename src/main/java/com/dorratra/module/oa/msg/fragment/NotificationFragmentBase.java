package com.dorratra.module.oa.msg.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.db.DLOAORMUtil;
import com.dorratra.module.oa.base.widgets.DLCommonNoDataLinearLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Noti;
import com.dorratra.module.oa.http.beens.NotiHttpResult;
import com.dorratra.module.oa.http.beens.NotiTransactionEntity;
import com.dorratra.module.oa.http.beens.NotiTrantionHttpResult;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.msg.util.MsgUpdateManager;
import com.dorratra.module.oa.msg.util.NotificationAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

import retrofit2.Response;

/**
 * Fragment showing the notification header (latest reminder) above a pull-to-refresh list of
 * recent IM conversations. Host screens plug behaviour in through OnEventShow and OnEventOthers;
 * broadcast receivers live from onCreate to onDestroy, so they can fire while the fragment is
 * hidden or before views exist.
 */
public class NotificationFragmentBase extends OABaseFragment implements View.OnClickListener, PreferenceStaticValues {

    private NotificationAdapter         infoAdapter;
    private DLPullToRefreshListView     lv_Users;
    private TextView                    tv_SystemName;
    private ImageButton                 imbtn_Setup;
    private int                         buf                   = R.drawable.ic_launcher;
    private List<Noti>                  notiList              = new ArrayList<Noti>();
    private ContactReceiver             contactReceiver       = null;
    private Button                      btn_NotiTransaction   = null;
    private ImageView                   iv_Noti_news          = null;
    private TextView                    tv_Noti_title         = null;
    private TextView                    tv_Noti_sendTime      = null;
    private LinearLayout                ll_Noti_Transaction_Main = null;
    private int                         mSelectorIDForUserList  = -1;
    private ReceiverRefresh             mReceiverRefresh        = null;
    private ReceiverRemind              mReceiverRemind         = null;
    private String firstTime = null;
    private String secondTime = null;

    private OnEventUpdate               mOnEventUpdate          = new OnEventUpdate(); 
    private ProgressLinearLayout              mProgressLinearLayout               = null;

    public interface OnEventShow {
        void OnMsgListItemClick(DLIMMessage item, int position, NotificationAdapter adapter);
    }

    public interface OnEventOthers {
        void OnSetupOnclick(View v);
        void OnInitializeButtonSetup(ImageButton imageButton);
    }

    private OnEventShow  onEventShow;
    private OnEventOthers onEventOthers;

    /**
     * Every list or badge update from a worker thread is posted here with what == 1 so adapter and
     * view changes happen on the main thread. Other values of what are ignored.
     */
    private Handler mainUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hideLoadingDialog();

                lv_Users.onRefreshComplete();

                Bundle bundle = msg.getData();
                // A message with no data bundle only redraws; with a bundle, "unreadcount" updates
                // the badge and "noti_list" replaces the adapter rows before the redraw.
                if (bundle == null) {
                    infoAdapter.notifyDataSetChanged();
                } else {
                    if (bundle.containsKey("unreadcount")) {
                        int unreadcount = bundle.getInt("unreadcount");
                        CommUtil.getNewsMsgLayout().setMsgCount(unreadcount);
                    }
                    if (bundle.containsKey("noti_list")) {
                        @SuppressWarnings("unchecked")
                        ArrayList<DLIMMessage> msgs = (ArrayList<DLIMMessage>) bundle.getSerializable("noti_list");
                        CommUtil.DLIMMessagFrom from = (CommUtil.DLIMMessagFrom) bundle.getSerializable("from");
                        infoAdapter.setListMsgs(msgs, from);
                    }
                    infoAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Set by ReceiverRefresh when a refresh broadcast arrives; consumed by onResume or
     * onHiddenChanged so a hidden or paused fragment redraws once it is visible again.
     */
    private boolean mIMInfoHasChanged = false;

    private void imbtn_Setup_Click(View v) {
        // Show Preference
        Intent intent = new Intent(getActivity(), DLClassUtil.getClass(DLClassUtil.DLClass.class_preference));
        Bundle extras = new Bundle();
        extras.putBoolean("key_is_can_edite", false);

        extras.putBoolean("preference_key_is_show_logout", true);

        intent.putExtras(extras);

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * Tablet-style devices get a separate layout. Both layouts must hold every view id that
     * initViews looks up, or initViews throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v;
        if (DLKJPropertiesUtils.isEBenz(getActivity()) || DLKJPropertiesUtils.isHuaweiPad(getActivity())) {
            v = inflater.inflate(R.layout.ebenz_msg_main_activity_notification, container, false);
        } else {
            v = inflater.inflate(R.layout.msg_main_activity_notification, container, false);
        }
        v.setBackgroundResource(R.drawable.common_background);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (mIMInfoHasChanged) {
                mIMInfoHasChanged = false;
                refreshListView();
            }
        }
    }

    private void refreshListView() {
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIMInfoHasChanged) {
            mIMInfoHasChanged = false;
            refreshListView();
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
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a restored instance the in-memory IM list is kept and only the views are set up again.
        if (savedInstanceState != null) {
            initViews();
            return;
        }
        // The in-memory IM list is cleared before the first fetch so old conversations are not
        // merged with the fresh server result.
        CommUtil.clearImCache();
        initViews();
    }

    /**
     * Registered in onCreate, before any view exists, and removed in onDestroy. Each receiver must
     * stay registered exactly once; a second registerReceiver call without an unregister would
     * deliver every broadcast twice.
     */
    private void registerReceiver() {
        contactReceiver = new ContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.subscribe");
        filter.addAction("roster.newmessage");
        filter.addAction("action_sys_msg");
        filter.addAction("action_reconnect_state");
        DLXmppConnectionManager.registerReceiver(getActivity(), contactReceiver, filter);
        
        mReceiverRemind = new ReceiverRemind();
        IntentFilter remindFilter = new IntentFilter();
        remindFilter.addAction("dl_action_remind_cancel");
        DLBroadcastUtil.registerReceiverLocal(mReceiverRemind, remindFilter);
        
        mReceiverRefresh = new ReceiverRefresh();
        IntentFilter refreshFilter = new IntentFilter();
        // The space inside this action string is part of the action name; the sender must use
        // exactly the same string.
        refreshFilter.addAction("dl_action_main_refresh noti_num");
        DLBroadcastUtil.registerReceiverLocal(mReceiverRefresh, refreshFilter);
    }

    private void unRegisterReceiver() {
        DLXmppConnectionManager.unRegisterReceiver(getActivity(), contactReceiver);
        DLBroadcastUtil.unRegisterReceiverLocal(mReceiverRemind);
        DLBroadcastUtil.unRegisterReceiverLocal(mReceiverRefresh);
    }

    /**
     * Needs getView(), so it can only run after onCreateView has returned a view. The listener for
     * the settings button is attached after OnInitializeButtonSetup, so a host that replaces it
     * there is overridden by this fragment's onClick.
     */
    private void initViews() {
        imbtn_Setup = (ImageButton) getView().findViewById(R.id.main_notification_navigationbar_imbtn_setup);
        if (getOnEventOthers() != null) {
            getOnEventOthers().OnInitializeButtonSetup(imbtn_Setup);
        }
        imbtn_Setup.setOnClickListener(this);

        btn_NotiTransaction = (Button) getView().findViewById(R.id.main_notification_btn_noti_transaction);
        btn_NotiTransaction.setOnClickListener(this);

        btn_Back = (Button) getView().findViewById(R.id.msg_btn_back);
        btn_Back.setOnClickListener(this);
        initBackButton();

        tv_SystemName = (TextView) getView().findViewById(R.id.main_notification_navigationbar_tv_system_name);
        String systemName = FwkCommUtil.cache.getAsString("key_local_cache_systemName");
        if (systemName != null && systemName.length() > 0) {
            tv_SystemName.setText(systemName);
        }
        
        iv_Noti_news         = (ImageView)   getView().findViewById(R.id.main_notification_iv_noti_news);      
        tv_Noti_sendTime      = (TextView)    getView().findViewById(R.id.main_notification_tv_sendtime);
        tv_Noti_title       = (TextView)    getView().findViewById(R.id.main_notification_tv_title);
        ll_Noti_Transaction_Main       = (LinearLayout)    getView().findViewById(R.id.main_notification_ll_noti_transaction);
        mProgressLinearLayout   = (ProgressLinearLayout)   getView().findViewById(R.id.main_notification_progress_wait);
        
        tv_Noti_title.setText("暂无通知");
        tv_Noti_sendTime.setText("");

        infoAdapter = new NotificationAdapter(getActivity());
        lv_Users = (DLPullToRefreshListView) getView().findViewById(R.id.main_notification_listview_userinfo);

        // -1 means no custom selector; setSelectorIDForUserList applies the value later if it is
        // set after the list exists.
        if (getSelectorIDForUserList() != -1) {
            lv_Users.getRefreshableView().setSelector(getSelectorIDForUserList());
        }
        lv_Users.setAdapter(infoAdapter);
        lv_Users.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        DLCommonNoDataLinearLayout noDataLl = new DLCommonNoDataLinearLayout(getActivity());
        noDataLl.getTv_Content().setText(getResources().getString(R.string.module_msg_record_nodata));
        lv_Users.setEmptyView(noDataLl);

        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), lv_Users);

        click_ListView();

        // Page 1 with page size 1 fetches only the newest reminder, which is all the header shows.
        getTransactionNoti(1,1);
        
        getIMRecentlyMsgs();
        infoAdapter.notifyDataSetChanged();
        
    }

    /**
     * List positions from the pull-to-refresh view include a header row at 0, so the data position
     * is one less.
     */
    public void click_ListView() {
        lv_Users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listview List header view index from one
                noticeListViewItemClick(parent, position - 1);
            }
        });

        lv_Users.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The reload is delayed by a second so the refresh animation is visible. Both
                // requests are queued from the timer thread; their callbacks come back through
                // Retrofit, and the IM list result then reaches the UI through mainUIHandler.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        getIMRecentlyMsgs();
                        getTransactionNoti(1, 1);
                    }
                }, 1000L);
            }

        });
    }

    /**
     * The adapter shows its list in reverse, so position 0 is the last element. With 5 messages,
     * position 1 maps to index 5 - 1 - 1 = 3. The listener still receives the displayed position,
     * not the list index.
     */
    private void noticeListViewItemClick(AdapterView<?> adapterView, int position) {
        NotificationAdapter adapter = (NotificationAdapter) DLUIUtil.adapterFromAdapterView(adapterView);
        List<DLIMMessage> imMessages = adapter.getListMsgs();
        // the list is shown in reverse order
        int index = imMessages.size() - 1 - position;
        DLIMMessage dlim = imMessages.get(index);

        if (getOnEventShow() != null) {
            getOnEventShow().OnMsgListItemClick(dlim, position, adapter);
        }
    }

    public OnEventShow getOnEventShow() {
        return onEventShow;
    }

    public void setOnEventShow(OnEventShow onEventShow) {
        this.onEventShow = onEventShow;
    }

    public OnEventOthers getOnEventOthers() {
        return onEventOthers;
    }

    public void setOnEventOthers(OnEventOthers onEventOthers) {
        this.onEventOthers = onEventOthers;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.main_notification_navigationbar_imbtn_setup ){
            if (getOnEventOthers() != null) {
                getOnEventOthers().OnSetupOnclick(v);
            }
        }else if (v.getId() == R.id.main_notification_btn_noti_transaction) {
            startActivity(new Intent(getActivity(), DLClassUtil.getClass(DLClassUtil.DLClass.class_noti_transaction)));
        }else if (v.getId() == R.id.msg_btn_back) {
            getActivity().finish();
        }
    }

    private void showLoadingDialog() {
        mProgressLinearLayout.showProgress();
    }

    private void hideLoadingDialog() {
        if (mProgressLinearLayout != null) {
            mProgressLinearLayout.hideProgress();
        }
    }

    /**
     * A successful HTTP response is converted on a new background thread. On an HTTP error or a
     * network failure the spinner and the refresh indicator are stopped here directly.
     */
    private void getIMRecentlyMsgs() {
        retrofit2.Call<NotiHttpResult> call = HttpUtil.getRequestService().notiGetMsgHistoryByUserId(
                CommUtil.getCurUser().getUserid(), CommUtil.getSessionKey());
        call.enqueue(new retrofit2.Callback<NotiHttpResult>() {
            @Override
            public void onResponse(retrofit2.Call<NotiHttpResult> call, Response<NotiHttpResult> response) {
                if (response.isSuccessful()) {
                    new Thread(new RunnableInitializeIMNoti(response.body())).start();
                } else {
                    CommUtil.showLongToast("连接出错");
                    lv_Users.onRefreshComplete();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<NotiHttpResult> call, Throwable t) {
                CommUtil.showLongToast(t.getMessage());
                lv_Users.onRefreshComplete();
                hideLoadingDialog();
            }
        });
    }

    /**
     * The argument order is swapped on purpose for the service call: pagesize comes first, then
     * current. Only the first entry of the result is shown. A failed call leaves the header text
     * unchanged.
     */
    public void getTransactionNoti(int current,int pagesize) {
        retrofit2.Call<NotiTrantionHttpResult> call = HttpUtil.getRequestService().notiGetRemindList(pagesize,current, CommUtil.getSessionKey());
        call.enqueue(new retrofit2.Callback<NotiTrantionHttpResult>() {
            @Override
            public void onResponse(retrofit2.Call<NotiTrantionHttpResult> call, Response<NotiTrantionHttpResult> response) {
                if (response.isSuccessful()) {
                    NotiTrantionHttpResult result = response.body();

                    // A result flagged unsuccessful leaves the previous header as it is; only an
                    // empty list resets it to the "no notification" text, without a send time.
                    if (!result.isSuccess()) {
                        return;
                    }
                    List<NotiTransactionEntity> list = result.getDataList();
                    if (list.size() == 0) {
                        tv_Noti_title.setText("暂无通知");
                        tv_Noti_sendTime.setText("");
                        return;
                    }
                    NotiTransactionEntity entity = list.get(0);
                    
                    tv_Noti_title.setText(DLKJStringUtils.removeHtmlTag(entity.getSubject()));
                    tv_Noti_sendTime.setText(entity.getRemindtime());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<NotiTrantionHttpResult> call, Throwable t) {

            }
        });

    }
    

    
    /**
     * Returns the first adapter message whose sender JID local part equals name, or null when none
     * matches.
     */
    private DLIMMessage getDLIMMessageFromInfoAdapter(String name) {
        DLIMMessage dlimMessage = null;
        for (int i = 0; i < infoAdapter.getListMsgs().size(); i++) {
            dlimMessage = infoAdapter.getListMsgs().get(i);
            if (StringUtils.parseName(dlimMessage.getFromSubJid()).equals(name)) {
                return dlimMessage;
            }
        }
        return null;
    }

    /**
     * A user-info lookup is sent only when the name or the sex is missing. The callback fills
     * in the message object in place and redraws the list.
     */
    private void getUserInfoName(DLIMMessage dlimMessage) {
        if (TextUtils.isEmpty(dlimMessage.getUserName()) || TextUtils.isEmpty(dlimMessage.getSex())) {
            String cache_url = CommUtil.getUserInfoURL(StringUtils.parseName(dlimMessage.getFromSubJid()),
                    "userid,username,sex");

            retrofit2.Call<UserInfoHttpResult> call = HttpUtil.getRequestService().userGetUserInfo(
                    StringUtils.parseName(dlimMessage.getFromSubJid()), "userid,username,sex", CommUtil.getSessionKey());
            call.enqueue(new UserNameCallBack(dlimMessage));
        }
    }
    
    private class UserNameCallBack implements retrofit2.Callback<UserInfoHttpResult>{

        private DLIMMessage msg = null;

        public UserNameCallBack(DLIMMessage msg){
            this.msg = msg;
        }
        
        @Override
        public void onResponse(retrofit2.Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
            if(response.isSuccessful()){
                UserInfoHttpResult result = response.body();
                if(result.getDataList().size() == 0)
                    return;
                UserInfo userInfo = result.getDataList().get(0);
                if (msg != null) {
                    // An empty user name falls back to the user id, so the row never shows a blank
                    // name.
                    if (userInfo.getUsername().equals("")) {
                        msg.setUserName(userInfo.getUserid());
                    } else {
                        msg.setUserName(userInfo.getUsername());
                    }
                    msg.setSex(userInfo.getSex());
                }
                infoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(retrofit2.Call<UserInfoHttpResult> call, Throwable t) {
            
        }
        
    }

    private class RunnableInitializeIMNoti implements Runnable {
        private NotiHttpResult notiHttpResult;

        public RunnableInitializeIMNoti(NotiHttpResult notiHttpResult) {
            this.notiHttpResult = notiHttpResult;
        }

        @Override
        public void run() {
            if (notiHttpResult != null) {
                operationForInitializeIMNoti(notiHttpResult);
            }
        }
    }

    /**
     * Runs on a worker thread. The database cache of recent conversations is cleared first, then
     * rebuilt from this response. Any exception, including one from the cache update, is logged
     * and the list redrawn, so the spinner and the pull-to-refresh stop in that case too.
     */
    private void operationForInitializeIMNoti(NotiHttpResult notiHttpResult) {
        try {
            DLOAORMUtil.ClearIMRecentlyMsgsInDataBase(getActivity());
            firstTime = CommUtil.getCurrentTimeFormatSecond();
            notiList = notiHttpResult.getDataList();
            ArrayList<DLIMMessage> messages = new ArrayList<DLIMMessage>();
            // When the result is unsuccessful or empty, the unread badge is reset to 0 and the
            // adapter list is cleared. No "noti_list" is sent, so the list redraws empty.
            if (!notiHttpResult.isSuccess() || notiHttpResult.getDataList().size() == 0) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("unreadcount", 0);
                bundle.putSerializable("from", CommUtil.DLIMMessagFrom.fromHTTP);
                msg.setData(bundle);
                mainUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        infoAdapter.getListMsgs().clear();
                    }
                });
                mainUIHandler.sendMessage(msg);
                return;
            }

            List<DLIMMessage> parList = CommUtil.getImMsgOnlineList();
            int unreadcount = 0;
            for (int i = 0; i < notiList.size(); i++) {
                Noti noti = notiList.get(i);
                // Builds the sender JID from the user id and the current XMPP host, giving a value
                // such as "42@host".
                String fromSubJid = noti.getUserid() + "@" + DLXmppConnectionManager.getConnection().getHost();

                // update the matching cached online message as well
                if (parList != null) {
                    for (DLIMMessage dlimMessage : parList) {
                        if (dlimMessage.getFromUserID().equals(noti.getFromuserid())) {
                            dlimMessage.setUserId(noti.getUserid());
                            dlimMessage.setType(0);
                            dlimMessage.setTime(noti.getSendtime());
                            dlimMessage.setContent(noti.getContent());
                            dlimMessage.setMsgType(0);
                            dlimMessage.setMsgId("" + noti.getId());
                            dlimMessage.setUnReadedCount(noti.getUnreadedcnt());
                            if (dlimMessage.getUnReadedCount() == 0) {
                                dlimMessage.setReaded(true);
                            }

                            dlimMessage.setFromSubJid(fromSubJid);
                            dlimMessage.setFromUserID(noti.getFromuserid());
                            dlimMessage.setToUserID(noti.getTouserid());
                            dlimMessage.setOnline(noti.getOnline());
                            dlimMessage.setFromsystemno(noti.getFromsystemno());
                            dlimMessage.setTosystemno(noti.getTosystemno());
                            dlimMessage.setDbRemoteUserID(noti.getUserid());

                            dlimMessage.setFromUserFullName(noti.getFromusername());
                            dlimMessage.setToUserName(noti.getTousername());
                            dlimMessage.setUserName(noti.getUsername());

                            break;
                        }
                    }
                }

                DLIMMessage dlimMessage = new DLIMMessage();
                dlimMessage.setUserId(noti.getUserid());
                dlimMessage.setType(0);
                dlimMessage.setTime(noti.getSendtime());
                dlimMessage.setContent(noti.getContent());
                dlimMessage.setMsgType(0);
                dlimMessage.setMsgId("" + noti.getId());
                dlimMessage.setUnReadedCount(noti.getUnreadedcnt());
                if (dlimMessage.getUnReadedCount() == 0) {
                    dlimMessage.setReaded(true);
                }

                dlimMessage.setFromSubJid(fromSubJid);
                dlimMessage.setFromUserID(noti.getFromuserid());
                dlimMessage.setToUserID(noti.getTouserid());
                dlimMessage.setOnline(noti.getOnline());
                dlimMessage.setDbRemoteUserID(noti.getUserid());

                dlimMessage.setFromsystemno(noti.getFromsystemno());
                dlimMessage.setTosystemno(noti.getTosystemno());

                dlimMessage.setFromUserFullName(noti.getFromusername());
                dlimMessage.setToUserName(noti.getTousername());
                dlimMessage.setUserName(noti.getUsername());

                // The badge shows the sum of unread counts over all conversations: for example, 2
                // + 0 + 3 gives 5.
                unreadcount = unreadcount + noti.getUnreadedcnt();

                messages.add(dlimMessage);
            }
            Collections.sort(messages, new DLIMMessageComparator());


            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("unreadcount", unreadcount);
            bundle.putSerializable("noti_list", messages);
            bundle.putSerializable("from", CommUtil.DLIMMessagFrom.fromHTTP);
            msg.setData(bundle);
            // A database write failure is only logged; the list is still sent to the UI.
            try {
                DLOAORMUtil.updateIMRecentlyTalkingMsgs(messages, getActivity());
            } catch (DbException e) {
                e.printStackTrace();
            }
            mainUIHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            mainUIHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Parses a JSON string into the same result type. Unlike the initial load, this path does not
     * touch the database, does not reset the unread badge, and does not clear the adapter when the
     * result is empty.
     */
    private void operationForIMNotiRefresh(String jsonString) {
        try {
            firstTime = CommUtil.getCurrentTimeFormatSecond();
            NotiHttpResult notiHttpResult = new Gson().fromJson(jsonString, NotiHttpResult.class);
            notiList = notiHttpResult.getDataList();
            ArrayList<DLIMMessage> messages = new ArrayList<DLIMMessage>();
            if (!notiHttpResult.isSuccess() || notiList.size() == 0) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("from", CommUtil.DLIMMessagFrom.fromHTTP);
                msg.setData(bundle);
                mainUIHandler.sendMessage(msg);
                return;
            }

            for (int i = 0; i < notiList.size(); i++) {
                Noti noti = notiList.get(i);
                String fromSubJid = noti.getUserid() + "@" + DLXmppConnectionManager.getConnection().getHost();

                DLIMMessage dlimMessage = new DLIMMessage();
                dlimMessage.setType(0);
                dlimMessage.setTime(noti.getSendtime());
                dlimMessage.setContent(noti.getContent());
                dlimMessage.setMsgType(0);
                dlimMessage.setFromSubJid(fromSubJid);
                dlimMessage.setFromUserID(noti.getFromuserid());
                dlimMessage.setToUserID(noti.getTouserid());
                dlimMessage.setOnline(noti.getOnline());
                // When the user name is empty, the user id is shown in its place.
                if (noti.getUsername().length() != 0) {
                    dlimMessage.setToUserName(noti.getUsername());
                } else {
                    dlimMessage.setToUserName(noti.getUserid());
                }
                messages.add(dlimMessage);

            }
            Collections.sort(messages, new DLIMMessageComparator());
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("noti_list", messages);
            bundle.putSerializable("from", CommUtil.DLIMMessagFrom.fromHTTP);
            msg.setData(bundle);
            mainUIHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RunnableIMNoti implements Runnable {
        private String jsonString;

        public RunnableIMNoti(String jsonString) {
            this.jsonString = jsonString;
        }

        @Override
        public void run() {
            if (jsonString != null) {
                operationForIMNotiRefresh(jsonString);
            }
        }
    }

    private class ContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("roster.subscribe".equals(action)) {
                DLLog.v("Notification", action);
            } else if ("roster.newmessage".equals(action)) {
                // A message body type of 0 means a chat message, 1 a reminder change, 2 a user
                // online, and 3 a user offline, as handled below.
                DLIMMessageBody imMessageBody = (DLIMMessageBody) intent.getExtras().getSerializable(
                        "immessagebody.key");
                if (imMessageBody == null) {
                    return;
                }

                if (imMessageBody.getType() == 0) {
                    DLIMMessage imMessage = intent.getParcelableExtra("immessage.key");
                    imMessage.setOnline(true);

                    // A message from the conversation currently open, matched by the same user id
                    // and system number, is marked read at once. The system number is
                    // fromsystemno, or tosystemno when fromsystemno is 0.
                    if (CommUtil.getTalkingUserId() != null) {
                        int talkingSystemNo = imMessage.getFromsystemno() != 0 ? imMessage.getFromsystemno() : imMessage
                                .getTosystemno();
                        if (CommUtil.getTalkingUserId().equals(imMessage.getUserId())
                                && CommUtil.getTalkingUserSystemNo() == talkingSystemNo) {
                            imMessage.setTalkingNow(true);
                            imMessage.setReaded(true);
                        }
                    }

                    DLIMMessage dlimMessage = CommUtil.addImMsgOnlineListItem(imMessage, CommUtil.DLIMMessagFrom.fromXMPP);
                    // The sender name is looked up only when the incoming message has none; the
                    // lookup uses the merged list item, not the incoming object.
                    if (imMessage.getUserName() == null) {
                        getUserInfoName(dlimMessage);
                    }
                    infoAdapter.notifyDataSetChanged();
                } else if (1 == imMessageBody.getType()) {
                    getTransactionNoti(1, 1);
                    // Every reminder event refreshes the header, but a toast is shown only when
                    // the body is not the delete text.
                    if (!TextUtils.equals(imMessageBody.getBody(), "删除提醒")) {
                        Toast.makeText(context, imMessageBody.getBody(), Toast.LENGTH_SHORT).show();
                    }
                } else if (2 == imMessageBody.getType()) {
                    String from = null;
                     try {
                     // For presence events the body holds a JID; only the part before "@" is
                     // matched. A null body makes split throw, and the event is then ignored.
                     from = imMessageBody.getBody().split("@")[0];
                     } catch(Exception e) {
                     return;
                     }

                    DLIMMessage dlimMessage = CommUtil.getDLIMMessageFromImMsgOnlineList(from, 0);
                    if (dlimMessage != null) {
                        dlimMessage.setOnline(true);
                        infoAdapter.notifyDataSetChanged();
                    }
                } else if (3 == imMessageBody.getType()) {
                    String from = null;
                     try {
                     from = imMessageBody.getBody().split("@")[0];
                     } catch(Exception e) {
                     return;
                     }

                    DLIMMessage dlimMessage = CommUtil.getDLIMMessageFromImMsgOnlineList(from, 0);
                    if (dlimMessage != null) {
                        dlimMessage.setOnline(false);
                        infoAdapter.notifyDataSetChanged();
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

    public int getSelectorIDForUserList() {
        return mSelectorIDForUserList;
    }

    public void setSelectorIDForUserList(int selectorIDForUserList) {
        this.mSelectorIDForUserList = selectorIDForUserList;
        if (lv_Users != null && mSelectorIDForUserList != -1) {
            lv_Users.getRefreshableView().setSelector(mSelectorIDForUserList);
        }
    }
    
    private class ReceiverRemind extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra("dl_remind_cancel_success", false)){
                getTransactionNoti(1, 1);
            }
        }
    }
    
    private class ReceiverRefresh extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("dl_action_main_refresh noti_num")){
                
                mIMInfoHasChanged = true;
                
                // The list is redrawn at once only when this activity's class is the top of the
                // current task. Otherwise the flag above defers the redraw to the next resume or
                // show.
                ActivityManager aManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);  
                ActivityManager.RunningTaskInfo runningTaskInfo = aManager.getRunningTasks(1).get(0);  
                  
                if (runningTaskInfo.topActivity.getClassName().contains(getActivity().getClass().getName())) {
                    refreshListView();
                }
            }
        }
    }

    /**
     * Update hook for MsgUpdateManager. It reloads the IM list, and any exception raised while
     * starting the request is only logged.
     */
    private class OnEventUpdate implements MsgUpdateManager.OnEvent {

        @Override
        public void OnShouldToUpdate() {
            try {
                getIMRecentlyMsgs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
