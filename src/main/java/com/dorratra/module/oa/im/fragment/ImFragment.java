/*
 * Shows one instant-messaging conversation with a single contact, named by the sender id and
 * external system number in the fragment arguments. Start-up runs as a chain: onActivityCreated
 * requests the contact's profile, and that callback builds the message adapter, loads the newest
 * page of history, opens an XMPP chat in the background and fetches the unsigned-message count,
 * with three flags deciding when the progress overlay goes away. Sending first appends a
 * placeholder record, then posts to the mobile server, and only after the server answers forwards
 * the message over XMPP for system "0". Incoming messages arrive by broadcast and are merged on
 * the main thread, and every message-list refresh goes through one handler keyed by small integer
 * codes.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ImAttachHttpResult;
import com.dorratra.module.oa.http.beens.Record;
import com.dorratra.module.oa.http.beens.RecordHttpResult;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.im.activity.ImRecordActivity;
import com.dorratra.module.oa.im.activity.ImUserInfoActivity;
import com.dorratra.module.oa.im.adapter.MsgsAdapter;
import com.dorratra.module.oa.im.entity.SignedMsgids;
import com.dorratra.module.oa.support.web.model.FileInfoUpload;
import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.support.web.util.SocketHttpRequester;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * IM会话界面
 */
public class ImFragment extends OABaseFragment implements
        View.OnClickListener, MsgsAdapter.OnClickedListener, AdapterView.OnItemLongClickListener {

    /**
     * Argument keys read in onActivityCreated and passed on to the records screen; a missing
     * system number is treated as "0".
     */
    public static final String KEY_EXTERNAL_SYSTEM_NO = "externalSystemNo";
    public static final String KEY_SENDER_SEX = "senderSex";

    /**
     * Request code used when opening the records screens; any result under this code re-applies
     * signed status to the loaded records.
     */
    protected static final int REQUEST_RECORDS = 1;

    /**
     * Lets a host intercept navigation; each open method and close fall back to starting an
     * activity or finishing the activity when no delegate is reachable, since the delegate is held
     * only weakly.
     */
    public static interface Delegate {

        void onOpenUserInfo(ImFragment sender, Bundle data, String senderId);

        void onOpenSms(ImFragment sender, Bundle data, String senderId);

        void onOpenRecords(ImFragment sender, Bundle data, String senderId);

        void onOpenNoSignRecords(ImFragment sender, Bundle data, String senderId);

        void onClose(ImFragment sender);

    }

    /**
     * When set, supplies the record list that loadData returns instead of the fragment's own
     * mRecords; every read and write of the conversation goes through loadData, so the returned
     * list is changed in place.
     */
    public static interface DataSource {

        List<Record> onLoadData(ImFragment sender, String senderId);

    }

    /**
     * Upload states stored on each attachment: UPLOADED hides the row's progress bar and is the
     * only state the properties dialog renders; UPLOADING shows the bar.
     */
    static final byte UPLOADING = 1, UPLOADED = 2;

    /**
     * Broadcast action sent with extras userid, msg and msgTime whenever this conversation gains a
     * sent message or a received one shown while visible.
     */
    public static final String ACTION_UPDATE_USERS = "oa.im.update.users.action";

    public static final String KEY_SENDER_ID = "senderId";

    public static final String KEY_SENDER_NAME = "senderName";

    /**
     * Argument key for the unsigned count; an absent value is read as -1, which makes the profile
     * callback fetch the count from the server instead.
     */
    public static final String KEY_NO_SIGN_COUNT = "noSignCount";
    protected String mSenderId;
    protected String mSenderName;
    protected String mExternalSystemNo;
    String mSenderSex;
    String mMobile;
    String mPhones;
    TextView mTitleTextView, mInfoTitleTextView;
    boolean mAllowCall;

    List<Record> mRecords;
    MsgsAdapter mMsgAdapter;
    /**
     * Maps each send callback to the placeholder record it created, so the callback finds its own
     * record by looking itself up; onFailure removes the entry and drops the record from the list.
     */
    Map<retrofit2.Callback<RecordHttpResult>, Record> mSendRecords;

    /**
     * textWillSend holds the unsent draft and textWillSendKey the cache key it is stored under,
     * built from the cached system number and the contact id so each conversation keeps its own
     * draft.
     */
    String textWillSend, textWillSendKey;
    /**
     * Count of unsigned messages from the contact; -1 until known, decremented per signed message
     * and reset to 0 by sign-all or by opening the unsigned list.
     */
    int mNoSignCount;

    /**
     * Set when the history page, the unsigned count and the profile have each loaded; checkInited
     * needs all three before the progress overlay is hidden.
     */
    boolean mInitedPreviousRecords, mInitedNoSignCount, mInitedUserInfo;

    WeakReference<Delegate> mDelegateReference;
    WeakReference<DataSource> mDataSourceReference;

    Button mBackButton, mSMSButton, mUserInfoButtonInTop, mRecordButton, mNoSignButton, mUploadButton,
            mSignAllButton, mCallButton;
    Button mSendButton, btnMenu;
    LinearLayout bottomMenu;
    Button mUserInfoButton;
    ProgressLinearLayout mContentLayout;
    Handler mMsgHandler;
    View mLineView;
    DLPullToRefreshListView mListView;
    private CustomListAdapter attachmentAdapter;
    /**
     * Attachments picked for the next message; the attachment adapter holds this same list, so its
     * delete button and handler code 4 both change what gets sent.
     */
    private ArrayList<FileInfoUpload> uploadInfoList;
    private String canNotSendMsg = "";
    ListView lvAttachments;
    int uploadIndex = 0;
    public int fileCount = 0;
    public String fileIdStr = null;
    protected EditText etMessage;
    protected SignedMsgids mSignedMsgids;
    /**
     * XMPP chat with the contact, created on a background thread for system "0" only; while it is
     * null, sending to a system-"0" contact is refused as a connection failure.
     */
    protected Chat sender;

    /**
     * Delegate and data source start as empty weak references so later get calls return null
     * rather than failing, and mPhones starts empty so callPhone can trim it before the profile
     * arrives.
     */
    public ImFragment() {
        mSendRecords = new HashMap<retrofit2.Callback<RecordHttpResult>, Record>();
        mDelegateReference = new WeakReference<ImFragment.Delegate>(null);
        mDataSourceReference = new WeakReference<ImFragment.DataSource>(null);
        mPhones = "";
    }

    /**
     * Inflates the layout, binds every button to this fragment's onClick and sets up the
     * pull-to-refresh list; data loading waits for onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSignedMsgids = SignedMsgids.getInstance();
        View view = inflater.inflate(R.layout.im_fragment, container, false);
        mLineView = view.findViewById(R.id.line);
        bottomMenu = (LinearLayout) view.findViewById(R.id.bottomMenu);
        btnMenu = (Button) view.findViewById(R.id.btnMenu);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mInfoTitleTextView = (TextView) view.findViewById(R.id.infoTitle);
        etMessage = (EditText) view.findViewById(R.id.etMessage);
        // Tapping the input field brings the keyboard back and closes the bottom menu, undoing
        // what the menu button does when it opens the menu.
        etMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow();
                btnMenu.setBackgroundResource(R.drawable.im_bottombar_menu1);
                bottomMenu.setVisibility(View.GONE);
            }
        });
        mListView = (DLPullToRefreshListView) view.findViewById(R.id.list);
        mSendButton = (Button) view.findViewById(R.id.btnSend);
        mUserInfoButton = (Button) view.findViewById(R.id.btnUserInfo);
        mBackButton = (Button) view.findViewById(R.id.btnBack);
        mSMSButton = (Button) view.findViewById(R.id.btnSMS);
        mUserInfoButtonInTop = (Button) view.findViewById(R.id.btnUserInfoInTop);
        mRecordButton = (Button) view.findViewById(R.id.btnRecord);
        mNoSignButton = (Button) view.findViewById(R.id.button_nosign);
        mSignAllButton = (Button) view.findViewById(R.id.button_sign_all);
        lvAttachments = (ListView) view.findViewById(R.id.lvAttachments);
        mUploadButton = (Button) view.findViewById(R.id.btnUpload);
        mContentLayout = (ProgressLinearLayout) view.findViewById(R.id.layout_content);
        mCallButton = (Button) view.findViewById(R.id.btnCall);

        mUserInfoButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        mSMSButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mUserInfoButtonInTop.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mNoSignButton.setOnClickListener(this);
        mSignAllButton.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
        mCallButton.setOnClickListener(this);
        mSignAllButton.setOnClickListener(this);

        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), mListView);
        // Always-scroll transcript mode keeps the list pinned to the newest message as rows are
        // added; the handler switches to normal mode whenever the user is reading older rows.
        mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.getRefreshableView().setSelector(new ColorDrawable());

        initListViewRefresh();

        return view;

    }

    /**
     * Reads the arguments, restores any cached draft, registers the contact as the current talking
     * user and starts the profile request that drives the rest of initialization.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContentLayout.showProgress();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mSenderId = getArgumentsNonNull().getString(KEY_SENDER_ID);
        final String externalSystemNo = getArgumentsNonNull().getString(KEY_EXTERNAL_SYSTEM_NO);
        // A missing system number becomes "0"; code below calls Integer.parseInt on this value, so
        // it must hold digits.
        mExternalSystemNo = externalSystemNo != null ? externalSystemNo : "0";
        mNoSignCount = getArgumentsNonNull().getInt(KEY_NO_SIGN_COUNT, -1);
        mSenderName = getArgumentsNonNull().getString(KEY_SENDER_NAME);
        if (mSenderName == null) {
            mSenderName = "";
            mTitleTextView.setText("正在加载...");
        } else {
            mTitleTextView.setText(mSenderName);
        }
        // The draft survives leaving the screen: each text change writes it to the shared cache,
        // and an empty field removes the entry instead of storing an empty string.
        textWillSendKey = "ImFragment.textWillSendKey-"
                + FwkCommUtil.cache.getAsString("key_local_cache_systemNo")
                + "-"
                + mSenderId;
        textWillSend = FwkCommUtil.cache.getAsString(textWillSendKey);
        if (textWillSend != null) {
            etMessage.setText(textWillSend);
        }
        etMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textWillSend = etMessage.getText().toString();
                if (textWillSend.length() == 0) {
                    FwkCommUtil.cache.remove(textWillSendKey);
                } else {
                    FwkCommUtil.cache.put(textWillSendKey, textWillSend);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        CommUtil.setTalkingUserId(mSenderId);
        CommUtil.setTalkingUserSystemNo(Integer.parseInt(mExternalSystemNo));

        // mRecords must exist before loadUserInfo, since the profile callback hands loadData's
        // list to the adapter.
        mRecords = new ArrayList<Record>();
        loadUserInfo();
    }

    /**
     * Contacts in system "0" use the local user-info call; other systems use a call that also
     * sends the system number. Both ask for the same field list and share one callback.
     */
    void loadUserInfo() {
        if (TextUtils.equals(mExternalSystemNo, "0")) {
            HttpUtil.getRequestService().userGetUserInfo(mSenderId,
                    "userid,hidmobile,phone,username,branchname,deptname,duty,sex",
                    CommUtil.getSessionKey())
                    .enqueue(new UserInfoCallBack());
        } else {

            HttpUtil.getRequestService().getUserInfo(mSenderId,
                    "userid,hidmobile,phone,username,branchname,deptname,duty,sex",
                    mExternalSystemNo,
                    CommUtil.getSessionKey())
                    .enqueue(new UserInfoCallBack());

        }
    }

    /**
     * Toggles between the keyboard and the bottom menu, swapping the menu button's icon so only
     * one of the two is shown at a time.
     */
    private void btnMenu_click(View v) {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            showSoftInputFromWindow();
            btnMenu.setBackgroundResource(R.drawable.im_bottombar_menu1);
            bottomMenu.setVisibility(View.GONE);
        } else {
            hideSoftInputFromWindow();
            btnMenu.setBackgroundResource(R.drawable.im_bottombar_menu2);
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideSoftInputFromWindow() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showSoftInputFromWindow() {
        // 显示软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sends the typed text, or a generated list of attachment names when the text is blank, and
     * drives the whole send: placeholder row, server post, then XMPP forwarding and user-list
     * update on success.
     */
    private void btnSend_click(View v) {

        // 过滤Emer字符
        String emerStr = etMessage.getText().toString();
        StringBuilder sb = new StringBuilder();
        char me;
        int codepoint;
        // Keeps only characters allowed in XML. For a character outside the Basic Multilingual
        // Plane, codePointAt at the high surrogate returns the full code point, above 0xFFFD, and
        // at the low surrogate returns a value in 0xDC00–0xDFFF; both fail the test, so both
        // halves are dropped. Example: "ok" followed by an emoji becomes "ok".
        for (int i = 0; i < emerStr.length(); i++) {
            me = emerStr.charAt(i);
            codepoint = emerStr.codePointAt(i);
            // 只保留XML允许的字符，代理对（大部分表情）被过滤掉
            if (codepoint == 0x0000 || codepoint == 0x0009 || codepoint == 0x000A || codepoint == 0x000D ||
                    (codepoint >= 0x0020 && codepoint <= 0xD7FF) ||
                    (codepoint >= 0xE000 && codepoint <= 0xFFFD)) {
                sb.append(me);
            }
        }
        // The filtered text is written back to the field so the draft cache and the failure path
        // see the same text that is sent.
        etMessage.setText(sb.toString());
        final String typedText = sb.toString();
        StringBuilder content = new StringBuilder(etMessage.getText().toString());
        // Refuses to send when the system-"0" chat has not been created yet or the application's
        // login-success flag is false; the field keeps its text in that case.
        if ((sender == null && TextUtils.equals(mExternalSystemNo, "0")) ||
                !dlApplication.get("IS_LOGIN_SUCCESS", false)) {
            Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Blank text is allowed only with attachments; the body then becomes the label followed by
        // one file name per line, so files a.doc and b.pdf give the label, a newline, "a.doc", a
        // newline and "b.pdf".
        if (content.toString().trim().length() == 0) {
            if (uploadInfoList == null || uploadInfoList.size() == 0) {
                Toast.makeText(getActivity(), "请输入发送的内容！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                content = new StringBuilder("附件：");
                for (int i = 0; i < uploadInfoList.size(); i++) {
                    content.append("\n");
                    content.append(uploadInfoList.get(i).getFileName());
                }
            }
        }

        // Clearing the field also removes the cached draft through the text watcher; onFailure
        // puts the sent text back if the field is still empty.
        etMessage.setText("");
        final DLIMMessageBody msg = new DLIMMessageBody();
        msg.setBody(content.toString().trim());
        msg.setHasAttachs(uploadInfoList != null && uploadInfoList.size() > 0);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        bottomMenu.setVisibility(View.GONE);

        // Created before the send so it can be the key for the placeholder record in mSendRecords;
        // the same instance goes to both showSendMsg and the request.
        final retrofit2.Callback<RecordHttpResult> callback = new retrofit2.Callback<RecordHttpResult>() {
            @Override
            public void onResponse(Call<RecordHttpResult> call, Response<RecordHttpResult> response) {

                if (response.isSuccessful()) {
                    final RecordHttpResult result = response.body();
                    // A server-side refusal leaves the placeholder row in the list and only shows
                    // the returned message.
                    if (result.isSuccess()) {
                        Record record = mSendRecords.get(this);

                        String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                        // The server's own id and send time win when it returns a record;
                        // otherwise the message id is taken from the msg field and the local
                        // minute-precision time is kept.
                        if (result.getDataList() != null && result.getDataList().size() > 0) {
                            Record r = result.getDataList().get(0);
                            sendTime = r.getSendtime();
                            msg.setMsgId(r.getId() + "");
                        } else {
                            final String msgId = result.getMsg();
                            msg.setMsgId(msgId);// msg字段返回msgId
                        }
                        record.setSendtime(sendTime);
                        msg.setSendtime(sendTime);
                        msg.setFromUserName(CommUtil.getCurUser().getUsername());
                        sendMsg(msg, record);
                        // Attaches the pending files to the last record in the list, which relies
                        // on the sent record still being last when the response arrives; handler
                        // code 4 then empties the pending list.
                        putFileList(loadData().size() - 1);
                        // 通知更新用户列表
                        updateUserList(mSenderId, msg.getBody(), sendTime);
                    } else {
                        canNotSendMsg = result.getMsg();
                        DLUIUtil.showToast(context, canNotSendMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<RecordHttpResult> call, Throwable t) {
                // Undoes the placeholder insert: the record leaves both the map and the list, and
                // code 2 stops auto-scrolling before the list is redrawn.
                Record record = mSendRecords.remove(this);
                if (record != null) {
                    loadData().remove(record);
                }
                if (etMessage.getText().length() == 0) {
                    etMessage.setText(typedText);
                }
                mMsgAdapterHandler.sendEmptyMessage(2);
                DLUIUtil.showToast(context, "发送失败！");
            }
        };

        showSendMsg(msg, callback);
        sendToMobileServer(msg, callback);
    }

    /**
     * Called after a successful send and for each received message merged while the fragment is
     * visible.
     */
    private void updateUserList(String userid, String msg, String msgTime) {
        // The user lists register their receivers on the activity (not locally), so the update
        // goes out as an ordinary broadcast.
        Intent intent = new Intent(ACTION_UPDATE_USERS);
        intent.putExtra("userid", userid);
        intent.putExtra("msg", msg);
        intent.putExtra("msgTime", msgTime);
        getActivity().sendBroadcast(intent);
    }

    // 先在列表中显示待发送的消息
    private void showSendMsg(DLIMMessageBody msg, retrofit2.Callback<RecordHttpResult> callback) {

        // The placeholder carries id "-1", no attachments, the local time and a read flag of 1,
        // with from-system fixed at 0; sendMsg later overwrites these fields on the same object
        // once the server answers.
        Record record = new Record();

        record.setFromsystemno(0);
        record.setTosystemno(Integer.parseInt(mExternalSystemNo));

        record.setSendBySelf(true);
        record.setFromuserid(CommUtil.getCurUser().getUserid());
        record.setTouserid(mSenderId);
        record.setContent(msg.getBody());
        record.setHasfile(false);
        record.setId("-1");
        String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        record.setSendtime(sendTime);
        record.setReadflag(1);
        loadData().add(record);

        // Registering the record under its callback is what lets the response and failure handlers
        // find it later.
        mSendRecords.put(callback, record);

        mMsgAdapterHandler.sendEmptyMessage(1);
    }

    // 服务端保存成功后更新记录并通过XMPP发送
    private void sendMsg(final DLIMMessageBody msg, Record record) {

        // Updates the placeholder in place, so the row already shown changes without being
        // inserted again and keeps its list position.
        try {
            record.setSendBySelf(true);
            record.setFromuserid(CommUtil.getCurUser().getUserid());
            record.setTouserid(mSenderId);
            record.setContent(msg.getBody());
            record.setHasfile(msg.getHasAttachs());
            record.setId(msg.getMsgId());
            record.setReadflag(1);

            mMsgAdapterHandler.sendEmptyMessage(1);

            // Only system-"0" contacts receive the message over XMPP, as the Gson JSON of the
            // message body; other systems rely on the server post alone.
            if (TextUtils.equals(mExternalSystemNo, "0")) {
                sender.sendMessage(new Gson().toJson(msg));
            }

            String sendTime = msg.getSendtime();
            // Builds the entry for the online conversation list, addressed to the contact's id at
            // the configured XMPP host.
            DLIMMessage m = new DLIMMessage(msg.getBody(), sendTime,
                    mSenderId + "@" + CommUtil.getLoginConfig().getXmppHost(), 1, null,
                    null);

            m.setFromUserID(CommUtil.getCurUser().getUserid());
            m.setToUserID(mSenderId);
            m.setUserId(mSenderId);
            m.setUserName(mSenderName);
            m.setToUserName(mSenderName);
            m.setFromUserFullName(CommUtil.getCurUser().getUsername());
            m.setReaded(true);
            m.setMsgId(msg.getMsgId());

            m.setFromsystemno(0);
            m.setTosystemno(Integer.parseInt(mExternalSystemNo));

            CommUtil.addImMsgOnlineListItem(m, CommUtil.DLIMMessagFrom.fromSelfSend);
            // 刷新通知数
            DLBroadcastUtil.sendBroadcastLocal(new Intent("dl_action_main_refresh noti_num"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送到移动服务端
    private void sendToMobileServer(final DLIMMessageBody msg, retrofit2.Callback<RecordHttpResult> callback) {

        // Joins the attachment file ids with commas, so ids 12 and 15 give "12,15"; with no
        // attachments an empty string is sent.
        StringBuilder files = new StringBuilder();
        if (uploadInfoList != null) {
            for (int i = 0; i < uploadInfoList.size(); i++) {
                FileInfoUpload tempFileInfo = uploadInfoList.get(i);
                if (i > 0) {
                    files.append(",");
                }
                files.append(tempFileInfo.getFileId());
            }
        }

        HttpUtil.getRequestService().notiSend(mSenderId,
                "false",
                mExternalSystemNo,
                files.toString(),
                msg.getBody(),
                CommUtil.getSessionKey())
                .enqueue(callback);
    }

    /**
     * Creating the chat goes through the XMPP connection, so it runs on a new thread; sender stays
     * null until it finishes and is set only for system "0".
     */
    void initOnBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(mExternalSystemNo, "0")) {
                    sender = DLXmppConnectionManager.getConnection().getChatManager()
                            .createChat(mSenderId + "@"
                                    + DLXmppConnectionManager.getConnection().getHost(), null);
                }
            }
        }).start();
    }

    /**
     * Dispatches every button by view id; the SMS, user-info and records branches build a Bundle
     * and hand it to the matching open method, which uses the delegate or starts an activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMenu) {
            btnMenu_click(v);
        } else if (v.getId() == R.id.btnSend) {
            btnSend_click(v);
        } else if (v.getId() == R.id.btnBack) {
            close();
        } else if (v.getId() == R.id.btnSMS) {
            // SMS needs the mobile number from the profile; a null, empty or blank value stops
            // here with a toast.
            if (mMobile == null || mMobile.trim().length() == 0) {
                Toast.makeText(getActivity(), "没有手机号码！", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle data = new Bundle();
            data.putString("userid", mSenderId);
            data.putString("content", etMessage.getText().toString());
            // The system number is included only when it is not zero or empty, so system-"0"
            // contacts send no systemNo extra.
            if (!DLKJStringUtils.isZeroOrEmpty(mExternalSystemNo)) {
                data.putString("systemNo", mExternalSystemNo);
            }

            openSms(data, mSenderId);
        } else if (v.getId() == R.id.btnUserInfo || v.getId() == R.id.btnUserInfoInTop) {
            Bundle data = new Bundle();
            data.putString("userid", mSenderId);
            data.putBoolean("isFromIM", true); // 表示是从im主界面进入个人详情的
            if (!DLKJStringUtils.isZeroOrEmpty(mExternalSystemNo)) {
                data.putString("systemNo", mExternalSystemNo);
            }
            openUserInfo(data, mSenderId);
        } else if (v.getId() == R.id.btnRecord) {

            Bundle data = new Bundle();
            data.putString(KEY_SENDER_ID, mSenderId);
            data.putString(KEY_SENDER_NAME, mSenderName);
            data.putString(KEY_SENDER_SEX, mSenderSex);
            data.putString(KEY_EXTERNAL_SYSTEM_NO, mExternalSystemNo);
            data.putInt("requestCode", REQUEST_RECORDS);

            openRecords(data, mSenderId);
        } else if (v.getId() == R.id.button_nosign) {

            // Opening the unsigned list clears the local count and hides the banner straight away;
            // signed state is re-applied when that screen returns under REQUEST_RECORDS.
            mNoSignCount = 0;
            mNoSignButton.setVisibility(View.GONE);
            mSignAllButton.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            Bundle data = new Bundle();
            data.putString(KEY_SENDER_ID, mSenderId);
            data.putString(KEY_SENDER_NAME, mSenderName);
            data.putString(KEY_EXTERNAL_SYSTEM_NO, mExternalSystemNo);
            data.putBoolean("isNoSign", true);
            data.putInt("requestCode", REQUEST_RECORDS);

            openNoSignRecords(data, mSenderId);
        } else if (v.getId() == R.id.btnUpload) {
            btnAdds_OnClick();
        } else if (v.getId() == R.id.btnCall) {
            callPhone(mPhones);
        } else if (v.getId() == R.id.button_sign_all) {
            signAll();
        }
    }

    // 一键签阅
    void signAll() {
        // Collects the ids of every loaded record from the contact whose read flag is 0 and stores
        // them as signed in the shared SignedMsgids, then zeroes the unread counts; the records'
        // own read flags are not changed here.
        Set<String> ids = new HashSet<String>();
        for (Record r : loadData()) {
            if (r.getFromuserid().equals(mSenderId) && r.getReadflag() == 0) {
                ids.add(r.getId());
            }
        }
        SignedMsgids.getInstance().sign(mSenderId, ids);

        mNoSignCount = 0;
        mNoSignButton.setVisibility(View.GONE);
        mSignAllButton.setVisibility(View.GONE);

        // Takes the contact's unread count from the online-list entry and passes it to the news
        // layout's release call, so the global badge drops by exactly this conversation's count.
        DLIMMessage m = CommUtil.getDLIMMessageFromImMsgOnlineList(mSenderId, Integer.parseInt(mExternalSystemNo));
        int unReadCount = m.getUnReadedCount();
        m.setUnReadedCount(0);
        // 更新未读消息数
        CommUtil.getNewsMsgLayout().releaseMsgCount(unReadCount);
    }

    /**
     * Requests the newest page: empty message id, page size 10, page 1; RecordCallBack sorts and
     * prepends the results.
     */
    void loadLastPageRecords() {
        HttpUtil.getRequestService().notiTalkToUserList("",
                mExternalSystemNo,
                mSenderId,
                "",
                10,
                1,
                CommUtil.getSessionKey())
                .enqueue(new RecordCallBack());
    }

    // 加载未签阅记录数
    protected void loadNoSignRecords() {
        // Only the record count of the reply is used, so a page size of 1 is enough.
        mContentLayout.showProgress();
        HttpUtil.getRequestService().notiGetMyNotReadMessageListToUserId(mExternalSystemNo,
                mSenderId,
                "",
                1,
                1, CommUtil.getSessionKey()).enqueue(new NoSignRecordCallBack());

    }

    /**
     * Handles two results: returning from the records screens re-applies signed status, and
     * request code 3 with RESULT_OK brings a picked file (path, name, size) that is added to the
     * pending list and uploaded at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_RECORDS) {
            updateSignedStatus();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            Bundle bundle = data.getExtras();
            String filePath = bundle.getString("filepath");
            final String fileName = bundle.getString("filename");
            final long fileSize = bundle.getLong("filesize");
            // The limit is 10 MB, as 10 × 1024 × 1024 = 10485760 bytes; a larger file is rejected
            // before anything is added.
            if (fileSize > 10485760) {
                Toast.makeText(getActivity(), "文件不能大于" + 10 + "MB", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                final FileInfoUpload fileInfo = new FileInfoUpload();
                fileInfo.setFileName(fileName);
                fileInfo.setPath(filePath);
                fileInfo.setFileSize(fileSize);
                fileInfo.setUploadState(UPLOADING);

                if (uploadInfoList == null) {
                    uploadInfoList = new ArrayList<FileInfoUpload>();
                }
                uploadInfoList.add(fileInfo);
                // 显示文件列表
                showFileList();
                // Send and upload stay hidden until the upload callback runs, so no message can be
                // sent while a file has no server id yet.
                mSendButton.setVisibility(View.GONE);
                mUploadButton.setVisibility(View.GONE);

                // 上传附件
                File file = new File(filePath);

                // The multipart request carries a text part with the value "upload" and the file
                // under form field "uploadfile" with its own name.
                RequestBody rbType = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
                RequestBody rbBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("uploadfile", file.getName(), rbBody);
                HttpUtil.getRequestService().uploadFile(rbType, part, CommUtil.getSessionKey()).enqueue(
                        new retrofit2.Callback<ImAttachHttpResult>() {
                            @Override
                            public void onResponse(Call<ImAttachHttpResult> call, Response<ImAttachHttpResult> response) {
                                if (response.isSuccessful()) {
                                    mSendButton.setVisibility(View.VISIBLE);
                                    mUploadButton.setVisibility(View.VISIBLE);
                                    final ImAttachHttpResult r = response.body();
                                    if (r.isSuccess()) {
                                        // A successful upload stores the server file id that
                                        // sendToMobileServer later joins into the request, and
                                        // redraws the row without its progress bar.
                                        fileInfo.setFileId(r.getFileid());
                                        fileInfo
                                                .setUploadState(UPLOADED);
                                        showFileList();
                                    } else {
                                        removeFailedUpload(fileInfo);
                                    }
                                } else {
                                    mSendButton.setVisibility(View.VISIBLE);
                                    mUploadButton.setVisibility(View.VISIBLE);
                                    removeFailedUpload(fileInfo);
                                }
                            }

                            @Override
                            public void onFailure(Call<ImAttachHttpResult> call, Throwable t) {
                                mSendButton.setVisibility(View.VISIBLE);
                                mUploadButton.setVisibility(View.VISIBLE);
                                removeFailedUpload(fileInfo);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 上传失败时移除待发送的附件
    private void removeFailedUpload(FileInfoUpload fileInfo) {
        // Drops the attachment from the shared pending list, refreshes the rows and hides the list
        // once it is empty, then reports the failure.
        uploadInfoList.remove(fileInfo);
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (uploadInfoList.isEmpty()) {
            lvAttachments.setVisibility(ListView.GONE);
        }
        DLUIUtil.showToast(context, "上传失败！");
    }

    // 刷新签阅状态
    void updateSignedStatus() {
        // Marks as read every loaded record whose id is in the shared signed-id set, then code 2
        // redraws without jumping to the bottom.
        for (Record r : loadData()) {
            if (mSignedMsgids.contains(r.getId())) {
                r.setReadflag(1);
            }
        }
        mMsgAdapterHandler.sendEmptyMessage(2);
    }

    // 是否隐藏菜单
    public boolean hideMenu() {
        // Returns true when it closed the bottom menu, so a caller can consume a back press; false
        // means the menu was already hidden.
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            btnMenu.setBackgroundResource(R.drawable.im_bottombar_menu1);
            bottomMenu.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Called by the adapter after one record is signed: stops auto-scroll so the list stays where
     * the user tapped, then lowers the count and refreshes the banner with code 3.
     */
    @Override
    public void signedButtonOnClicked(Record record) {
        mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mMsgAdapterHandler.sendEmptyMessage(2);
        mNoSignCount--;
        mMsgAdapterHandler.sendEmptyMessage(3);
    }

    /**
     * Applies message-list updates on the main thread. Codes: 1 scroll to newest, 2 keep position,
     * 3 refresh the unsigned banner, 4 clear pending attachments, 5 keep position after older rows
     * were prepended. All codes but 5 end with a data-set refresh, and nothing happens before the
     * list and adapter exist.
     */
    protected Handler mMsgAdapterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mListView == null || mMsgAdapter == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    lvAttachments.setVisibility(ListView.GONE);
                    uploadInfoList.clear();
                    attachmentAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    break;
                case 1:
                    mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    break;
                case 5:
                    // 根据加载的条数设置
                    mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    // After a pull-to-refresh prepends a page of 10, selecting index 10 keeps the
                    // row that was on top before the load in view; with 10 or fewer rows nothing
                    // is redrawn here.
                    if (loadData().size() > 10) {
                        mMsgAdapter.notifyDataSetChanged();
                        mListView.getRefreshableView().setSelection(10);
                    }
                    return;

                case 3:
                    // For a conversation with oneself, pending records are signed at once instead
                    // of showing the banner.
                    if (mNoSignCount > 0) {
                        // 与自己的会话直接全部签阅
                        if (mSenderId.equals(CommUtil.getCurUser().getUserid())) {
                            signAll();
                            mNoSignButton.setVisibility(View.GONE);
                            mSignAllButton.setVisibility(View.GONE);
                            mLineView.setVisibility(View.GONE);
                        } else {
                            mNoSignButton.setText("你有" + mNoSignCount + "条记录未签阅");
                            mNoSignButton.setVisibility(View.VISIBLE);
                            mSignAllButton.setVisibility(View.VISIBLE);
                            mLineView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNoSignButton.setVisibility(View.GONE);
                        mSignAllButton.setVisibility(View.GONE);
                        mLineView.setVisibility(View.GONE);
                    }
                    break;
            }

            mMsgAdapter.notifyDataSetChanged();

            // Only code 1 jumps to the last row, so sending or receiving scrolls to the newest
            // message.
            if (loadData() != null && loadData().size() > 0 && msg.what == 1) {
                mListView.getRefreshableView().setSelection(loadData().size() - 1);
            }
        }
    };

    /**
     * Runs on the main looper and merges a received record into the conversation. When the list is
     * non-empty, a record whose id matches an existing one, or whose id is "-1", is not added.
     * Signing, scrolling and the user-list broadcast happen only while the fragment is not hidden.
     */
    class MsgHandler extends Handler {
        public MsgHandler() {
            super();
        }

        public MsgHandler(Callback callback) {
            super(callback);
        }

        public MsgHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Record r = (Record) msg.getData().get("record");

            boolean needAddMsg = true;

            List<Record> list = loadData();
            for (int i = 0; i < list.size(); i++) {
                Record tmp = list.get(i);
                if (r.getId().equals(tmp.getId()) || r.getId().equals("-1")) {
                    needAddMsg = false;
                    break;
                }
            }

            if (needAddMsg) {
                loadData().add(r);
            }

            // A hidden fragment leaves the message unsigned and the list is not refreshed here.
            if (!isHidden()) {
                mSignedMsgids.sign(r.getId());
                mMsgAdapterHandler.sendEmptyMessage(1);

                // 通知更新用户列表
                updateUserList(mSenderId, r.getContent(), r.getSendtime());
            }
        }

    }

    /**
     * Turns an XMPP new-message broadcast into a Record and posts it to MsgHandler; only TYPE_IM
     * bodies from this contact, matched by the name part of the sender JID, get through.
     */
    BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("roster.newmessage".equals(intent.getAction())) {
                Bundle data = intent.getExtras();
                DLIMMessageBody body = (DLIMMessageBody) data.getSerializable("immessagebody.key");
                // Only chat messages (TYPE_IM) are handled here; other types are ignored.
                if (body == null || body.getType() != DLIMMessageBody.TYPE_IM) {
                    return;
                }
                final DLIMMessage message = intent.getParcelableExtra("immessage.key");
                String jid = message.getFromSubJid();

                if (!TextUtils.equals(StringUtils.parseName(jid), mSenderId)) {
                    return;
                }

                String sendTime = body.getSendtime();

                // Re-formats the time to minute precision; trailing parts such as seconds are
                // ignored by the parse, and if parsing fails the raw value is kept.
                try {
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sendTime);
                    sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Record r = new Record();

                r.setReceiveBySelf(true);
                r.setTouserid(CommUtil.getCurUser().getUserid());
                r.setFromuserid(mSenderId);
                // "-1" stays as the id if reading the message id throws.
                r.setId("-1");
                try {
                    r.setId(body.getMsgId());
                } catch (Exception e) {
                }
                r.setContent(body.getBody());
                r.setSendtime(sendTime);
                r.setHasfile(body.getHasAttachs());
                Message msg = new Message();
                Bundle recData = new Bundle();
                recData.putSerializable("record", r);

                msg.setData(recData);
                // The handler is created lazily on the main looper so merging always happens on
                // the UI thread.
                if (mMsgHandler == null) {
                    mMsgHandler = new MsgHandler(getActivity().getMainLooper());
                }
                mMsgHandler.sendMessage(msg);
            }
        }

    };

    /**
     * Closes any open upload socket, asks the server to delete the files of attachments still
     * pending, and unregisters the receiver added in onAttach.
     */
    @Override
    public void onDetach() {
        try {
            if (SocketHttpRequester.uploadSocket != null &&
                    SocketHttpRequester.uploadSocket.isConnected() &&
                    !SocketHttpRequester.uploadSocket.isClosed()) {
                SocketHttpRequester.uploadSocket.shutdownOutput();
                SocketHttpRequester.uploadSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 删除上传到服务器端的文件
        if (uploadInfoList != null) {
            for (FileInfoUpload f : uploadInfoList) {
                removeUploadedFiles(f.getFileId() + "");
            }
        }

        DLXmppConnectionManager.unRegisterReceiver(getActivity(), mMsgReceiver);

        super.onDetach();
    }

    // 显示文件列表
    public void showFileList() {
        // Makes the attachment list visible and, on first use, creates its adapter over
        // uploadInfoList and wires a tap to the properties dialog; later calls only refresh the
        // rows.
        if (lvAttachments.getVisibility() == View.GONE) {
            lvAttachments.setVisibility(ListView.VISIBLE);
        }
        if (attachmentAdapter == null) {
            attachmentAdapter = new CustomListAdapter(getActivity(), uploadInfoList);
            lvAttachments.setAdapter(attachmentAdapter);
            lvAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.dorratra.androidfwk.System.out.println(position + "," + id + "," + view.getClass().getName());
                    initOptionMenuDialog(UPLOADED, uploadInfoList.get(position));
                }
            });
            // Long presses are consumed so they do nothing.
            lvAttachments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });

        } else {
            attachmentAdapter.notifyDataSetChanged();
        }

    }

    // 发送后把上传文件列表追加到相应的Record实例中
    void putFileList(int recordIndex) {
        // Copies the pending attachments into the record at recordIndex before code 4 clears them;
        // the order matters because the clear empties the same list.
        if (uploadInfoList == null)
            return;
        Record r = loadData().get(recordIndex);
        r.getFileInfoUploads().addAll(uploadInfoList);

        mMsgAdapterHandler.sendEmptyMessage(4);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes; both streams are
     * closed only when no exception occurs.
     */
    byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    // 删除上传的文件
    private void removeUploadedFiles(String fileId) {
        // Asks the server to delete an uploaded file by id. The reply is URL-decoded and split on
        // "|": an empty or zero first part means success, and any second part is the message, so
        // "1|busy" shows a dialog with "busy" while "0|x" shows nothing. A null reply counts as a
        // failure.
        HttpUtil.getBody(CommUtil.getMobileOAUrl("/DeleteOnlineFile.ashx?fileid=" + fileId))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        boolean isError = true;
                        String msg = "删除失败";
                        if (result != null) {
                            String resultStr = new String(result);
                            try {
                                resultStr = URLDecoder.decode(resultStr, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String[] temps = resultStr.split("\\|");
                            if (DLKJStringUtils.isZeroOrEmpty(temps[0])) {
                                isError = false;
                            }
                            if (temps != null && temps.length > 1) {
                                msg = temps[1];
                            }
                        }
                        if (isError) {
                            // The dialog is skipped when the fragment is no longer attached, as
                            // can happen for deletions started from onDetach.
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("删除失败")
                                        .setMessage(msg)
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                        }
                    }
                });
    }

    // 显示附件属性对话框
    protected void initOptionMenuDialog(byte uploadState, FileInfoUpload fileInfo) {
        // Shows a popup with the file's name, size, folder and modification time, read from the
        // local file, for the UPLOADED state; any other state only logs. Cancel always dismisses,
        // OK only in the UPLOADED case.
        final OptionMenuDialog dialog = new OptionMenuDialog(getActivity(), R.layout.support_common_alertdialog);
        View layout = dialog.getContentView();
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView message = (TextView) layout.findViewById(R.id.message);
        Button okBtn = (Button) layout.findViewById(R.id.okbut);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbut);

        if (fileInfo != null) {
            com.dorratra.androidfwk.System.out.println(fileInfo.getFileName());
        } else {
            com.dorratra.androidfwk.System.out.println("Error:fileInfo is null");
        }

        switch (uploadState) {
            case UPLOADED:
                title.setText("属性");
                message.setText("文件名:" + fileInfo.getFileName());
                message.append("\n");
                File file = new File(fileInfo.getPath());
                message.append("大小:" + FileUtils.fileSizetoString(fileInfo.getFileSize()));
                message.append("\n");
                message.append("位置:" + file.getParent());
                message.append("\n");
                Date date = new Date(file.lastModified());
                message.append("修改日期:"
                        + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date));
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                break;
            default:
                com.dorratra.androidfwk.System.out.println("错误的类型");
                break;
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.showAtLocation(lvAttachments.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Popup whose content is inflated from the given layout during construction.
     */
    class OptionMenuDialog extends PopupWindow {
        private Context context;
        private int generalLlayout;

        public OptionMenuDialog(Context context, int generalLlayout) {
            super(context);
            this.context = context;
            this.generalLlayout = generalLlayout;
            // The content view is still null at this point, and passing that null is what makes
            // the override below inflate the layout.
            setContentView(getContentView());
            setFocusable(true);
            getBackground().setAlpha(0);
        }

        @Override
        public void setContentView(View view) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (view == null) {
                view = layoutInflater.inflate(generalLlayout, null);
            }
            super.setContentView(view);
        }

        @Override
        public View getContentView() {
            return super.getContentView();
        }
    }

    /**
     * Renders pending attachments with a name, a file-type icon and a progress bar while
     * uploading. It is built over uploadInfoList itself, so removing a row here also removes it
     * from what gets sent.
     */
    class CustomListAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater;
        ImageButton attachemt_del;

        private List<FileInfoUpload> files;

        public CustomListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public List<FileInfoUpload> getFiles() {
            return files;
        }

        public void setFiles(List<FileInfoUpload> files) {
            this.files = files;
        }

        public CustomListAdapter(Context context, List<FileInfoUpload> files) {
            mContext = context;
            this.files = files;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.im_attachments, null);
            }
            attachemt_del = (ImageButton) view.findViewById(R.id.attachemt_del);// 取消上传
            // Delete asks the server to remove the file when it already has an id, then removes
            // the row at this position and hides the list once empty.
            attachemt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FileInfoUpload f = files.get(position);
                    if (!DLKJStringUtils.isZeroOrEmpty(f.getFileId())) {
                        removeUploadedFiles(f.getFileId() + "");// 删除这个文件
                    }
                    int id = v.getId();
                    com.dorratra.androidfwk.System.out.println(id);
                    // The clicked view's id is compared with the field holding the last bound
                    // delete button; every row inflates the same layout, so both carry the same id
                    // and the check passes for each row's button.
                    if (id == CustomListAdapter.this.attachemt_del.getId()) {
                        CustomListAdapter.this.removeItem(position);
                        if (CustomListAdapter.this.files.isEmpty()) {
                            lvAttachments.setVisibility(ListView.GONE);
                        }
                    }
                }
            });
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.pgrUpload);
            ImageView iv = (ImageView) view.findViewById(R.id.ItemImage);
            TextView tv = (TextView) view.findViewById(R.id.ItemText);

            FileInfoUpload fileInfo = files.get(position);
            // Only UPLOADED hides the bar; every other state shows it.
            pb.setVisibility(fileInfo.getUploadState() == UPLOADED ? ProgressBar.GONE
                    : ProgressBar.VISIBLE);
            String fileName = fileInfo.getFileName();
            tv.setText(fileName);
            iv.setBackgroundResource(FileUtils.getIconByFilename(fileName));
            if (files.isEmpty()) {
                lvAttachments.setVisibility(ListView.GONE);
            }

            return view;
        }

        /**
         * 删除一项。
         *
         * @param index
         */
        public void removeItem(int index) {
            this.files.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the file explorer at a remembered folder; external storage must be mounted. A per-user
     * file under dlkj/upload/<userid> is created on first use holding the dlkj root path, and its
     * content becomes the start folder; if reading fails, the explorer starts at the config file's
     * own path.
     */
    public void btnAdds_OnClick() {
        String filePath;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("操作失败")
                    .setMessage("你没有SDCard，不能上传附件！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        } else {

            String fileName = "dlkj";
            String common = Environment.getExternalStorageDirectory().toString()
                    + File.separator + fileName;
            String pathHistoryfile;
            try {
                // Without a current user the folder name falls back to "common".
                pathHistoryfile = CommUtil.getCurUser().getUserid();
            } catch (Exception e) {
                com.dorratra.androidfwk.System.err.println("non get GlobalClass.getInstance().username");
                e.printStackTrace();
                pathHistoryfile = "common";
            }// get path history config file
            fileName = "dlkj" + File.separator + "upload" + File.separator + pathHistoryfile;
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator
                    + fileName;
            File file_temp = new File(filePath);
            if (!file_temp.exists()) {
                file_temp.mkdirs();
            }
            filePath = filePath + "/pathHistory.data";
            file_temp = new File(filePath);
            if (!file_temp.exists()) {// create path history config file
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file_temp);
                    fos.write(common.getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            try {
                FileInputStream fis = new FileInputStream(file_temp);
                String tempFileName = "";
                StringBuilder sb = new StringBuilder();
                byte[] bytes = new byte[1024];
                int count = -1;
                while ((count = fis.read(bytes)) != -1) {
                    sb.append(new String(bytes, 0, count));
                }
                fis.close();
                tempFileName = sb.toString();
                filePath = tempFileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /* 调用文件管理器 */
            FileUtils.fileExplore(this, new File(filePath), (byte) 0, true);
        }

    }

    /**
     * Drops the chat reference once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sender != null) {
            sender = null;
        }
    }

    /**
     * Uses non-short-circuit & over the three flags; true only once profile, history and unsigned
     * count have all loaded.
     */
    boolean checkInited() {
        return mInitedNoSignCount & mInitedPreviousRecords & mInitedUserInfo;
    }

    /**
     * Dials only when the profile allowed calling, that is a non-empty mobile number without '*';
     * ACTION_DIAL opens the dialer without placing the call.
     */
    void call(String phoneNumber) {
        if (mAllowCall) {
            Intent callIntent = new Intent();
            callIntent.setAction(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        }
    }

    // 设置刷新列表事件
    private void initListViewRefresh() {
        // Pulling from the top loads the page before the oldest loaded message and shows the last
        // refresh time as the label.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
                // 设置显示上次刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                addListViewData();
            }
        });
    }

    // 下拉追加listview数据
    public void addListViewData() {
        // Requests 10 records before getLastMsgid, the id of the first row or "0" when empty;
        // AddRecordCallBack sorts and prepends them.
        HttpUtil.getRequestService().notiTalkToUserList(getLastMsgid(),
                mExternalSystemNo,
                mSenderId,
                "",
                10,
                1,
                CommUtil.getSessionKey())
                .enqueue(new AddRecordCallBack());
    }

    /**
     * Opens the current user's own profile without a systemNo, unlike senderIconOnClicked, which
     * always passes the contact's system number.
     */
    @Override
    public void selfIconOnClicked() {
        Bundle data = new Bundle();
        data.putString("userid", CommUtil.getCurUser().getUserid());
        data.putBoolean("isFromIM", true); // 表示是从im主界面进入个人详情的
        openUserInfo(data, CommUtil.getCurUser().getUserid());

    }

    @Override
    public void senderIconOnClicked() {
        Bundle data = new Bundle();
        data.putString("userid", mSenderId);
        data.putString("systemNo", mExternalSystemNo);
        data.putBoolean("isFromIM", true); // 表示是从im主界面进入个人详情的
        openUserInfo(data, mSenderId);
    }

    /**
     * Accepts 11-digit numbers: 13 plus any digit, 15 plus any digit except 4, or 18 plus 0 or
     * 5–9, followed by eight more digits; a number starting 154 fails while one starting 155
     * passes.
     */
    public static boolean isMobileNO(String phone) {
        String s = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(s);
        Matcher m = pattern.matcher(phone);
        com.dorratra.androidfwk.System.out.println(m.matches() + "---");
        return m.matches();
    }

    /**
     * Accepts an optional area code of 0 plus two or three digits with an optional hyphen, a local
     * number of 7–8 digits starting with 2–9, and an optional hyphen-led extension of 1–4 digits;
     * anything isMobileNO accepts also passes.
     */
    public static boolean isPhoneNO(String phone) {
        String s = "^(0[0-9]{2,3}\\-{0,1})?([2-9][0-9]{6,7})+(\\-{0,1}[0-9]{1,4})?$";
        Pattern pattern = Pattern.compile(s);
        Matcher m = pattern.matcher(phone);
        com.dorratra.androidfwk.System.out.println(m.matches() + "---");
        return (m.matches() || isMobileNO(phone));
    }

    /**
     * Takes the comma-separated list built by the profile callback; several numbers open a
     * chooser, a single one is dialed directly, and each choice is validated first. A masked
     * mobile containing '*' fails isPhoneNO and only shows the toast.
     */
    protected void callPhone(String phones) {
        if (phones.trim().length() == 0) {
            Toast.makeText(getActivity(), "没有电话号码！", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] phoneArray = phones.split(",");
        if (phoneArray.length > 1) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("拨号")
                    .setItems(phoneArray,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (phoneArray[which].length() > 0 && isPhoneNO(phoneArray[which])) {
                                        Intent callIntent = new Intent();
                                        callIntent.setAction(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:" + phoneArray[which]));
                                        startActivity(callIntent);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                phoneArray[which] + "不是正确的电话号码！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).show();
        } else if (phoneArray.length == 1) {
            if (phoneArray[0].length() > 0 && isPhoneNO(phoneArray[0])) {
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"
                        + phoneArray[0]));
                startActivity(callIntent);
            } else {
                Toast.makeText(getActivity(),
                        phoneArray[0] + "不是正确的电话号码！", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /***************************************************************************************************
     * 下面是会调用的界面接口
     ***************************************************************************************************/
    public void setDelegate(Delegate delegate) {
        // Held weakly, so the host must keep its own reference or navigation falls back to
        // activities.
        mDelegateReference = new WeakReference<ImFragment.Delegate>(delegate);
    }

    public void setDataSource(DataSource dataSource) {
        mDataSourceReference = new WeakReference<ImFragment.DataSource>(dataSource);
    }

    /**
     * Without a delegate, starts the SMS activity class resolved by DLClassUtil with the bundle as
     * extras.
     */
    void openSms(Bundle data, String senderId) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenSms(this, data, senderId);
        } else {
            Intent intent = new Intent(DLApplication.getApplication(),
                    DLClassUtil.getClass(DLClassUtil.DLClass.class_sms));
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    /**
     * The records screen is started for a result so onActivityResult can refresh signed status
     * when it returns.
     */
    void openRecords(Bundle data, String senderId) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenRecords(this, data, senderId);
        } else {
            Intent intent = new Intent(getActivity(), ImRecordActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_RECORDS);
        }
    }

    void openUserInfo(Bundle data, String senderId) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenUserInfo(this, data, senderId);
        } else {
            Intent intent = new Intent(getActivity(), ImUserInfoActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    // 打开待签阅记录
    void openNoSignRecords(Bundle data, String senderId) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenNoSignRecords(this, data, senderId);
        } else {
            Intent intent = new Intent(getActivity(), ImRecordActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_RECORDS);
        }
    }

    /**
     * Clears the talking-user registration made in onActivityCreated before handing off to the
     * delegate or finishing the activity.
     */
    public void close() {
        CommUtil.setTalkingUserId(null);
        CommUtil.setTalkingUserSystemNo(0);
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onClose(this);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns the data source's list when one is set and still reachable, otherwise mRecords;
     * callers add and remove on the returned list, so a data source must return a mutable list
     * that persists between calls.
     */
    protected List<Record> loadData() {
        DataSource dataSource = mDataSourceReference.get();
        if (dataSource != null) {
            return dataSource.onLoadData(this, mSenderId);
        }
        return mRecords;
    }

    /**
     * Returns the id of the first row, the oldest after sorting, or "0" when the list is empty; it
     * serves as the cursor for older pages and as the duplicate check when a page arrives.
     */
    String getLastMsgid() {
        return loadData().size() > 0 ? loadData().get(0).getId() : "0";
    }

    // 获取对方的用户信息
    class UserInfoCallBack implements retrofit2.Callback<UserInfoHttpResult> {
        /**
         * On success fills name, sex, mobile and phones, builds the adapter over loadData, then
         * starts history loading, chat creation and the unsigned count. An empty data list ends
         * silently with the progress overlay still shown; a failure offers a retry dialog if the
         * fragment is attached.
         */
        @Override
        public void onResponse(Call<UserInfoHttpResult> call,
                               Response<UserInfoHttpResult> response) {

            if (response.isSuccessful()) {
                final UserInfoHttpResult result = response.body();
                if (result.getDataList().size() == 0) {
                    return;
                }
                UserInfo u = result.getDataList().get(0);
                mSenderName = u.getUsername();
                mSenderSex = u.getSex();
                mTitleTextView.setText(mSenderName);
                mMobile = u.getHidmobile() == null ? "" : u.getHidmobile();
                // Calling is allowed only for a non-empty mobile number that contains no '*'.
                mAllowCall = mMobile.length() > 0 && mMobile.indexOf("*") < 0;

                // With mobile "A" and phone "B" mPhones becomes "A,B"; with only a phone it is
                // "B"; with neither it is "".
                if (u.getPhone() != null && u.getPhone().length() > 0) {
                    if (mMobile.length() > 0)
                        mPhones = mMobile + "," + u.getPhone();
                    else
                        mPhones = u.getPhone();
                } else {
                    mPhones = mMobile;
                }
                mInfoTitleTextView.setText(u.getBranchname() + "  " + u.getDeptname() + "  " + u.getDuty()
                        + "  " + mMobile);
                mInitedUserInfo = true;

                mMsgAdapter = new MsgsAdapter(getActivity(), mExternalSystemNo, mSenderId, mSenderSex,
                        loadData());
                mMsgAdapter.setSignedButtonListener(ImFragment.this);
                mListView.setAdapter(mMsgAdapter);
                mListView.getRefreshableView().setOnItemLongClickListener(ImFragment.this);
                loadLastPageRecords();

                initOnBackground();
                // -1 means no count came in the arguments, so it is fetched; otherwise the given
                // count fills the banner immediately.
                if (mNoSignCount == -1) {
                    loadNoSignRecords();
                } else {
                    mMsgAdapterHandler.sendEmptyMessage(3);
                    mInitedNoSignCount = true;
                    if (checkInited()) {
                        mContentLayout.setVisibility(View.GONE);
                    }
                }
                if (checkInited()) {
                    mContentLayout.hideProgress();
                }
            }
        }

        @Override
        public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
            if (getActivity() == null) {
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle("加载失败")
                    .setMessage("获取用户信息失败")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUserInfo();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

    }

    // 获取最近的聊天记录
    class RecordCallBack implements retrofit2.Callback<RecordHttpResult>, Comparator<Record> {
        /**
         * Sorts a page by numeric id ascending with a subtraction comparator, so ids "12" and "9"
         * become 9 then 12, and prepends it unless its first id equals the current first row,
         * which keeps the same page from being inserted twice. Ids must parse as int or sorting
         * throws.
         */
        @Override
        public int compare(Record record, Record t1) {
            return Integer.parseInt(record.getId()) - Integer.parseInt(t1.getId());
        }

        @Override
        public void onResponse(Call<RecordHttpResult> call, Response<RecordHttpResult> response) {
            if (response.isSuccessful()) {
                final RecordHttpResult result = response.body();
                List<Record> records = result.getDataList();
                Collections.sort(records, this);
                if (records.size() > 0) {
                    String msgid = getLastMsgid();
                    if (!records.get(0).getId().equals(msgid)) {
                        loadData().addAll(0, records);
                    }
                }
                // Code 1 scrolls to the newest row once the first page is in.
                mMsgAdapterHandler.sendEmptyMessage(1);
                mInitedPreviousRecords = true;
                if (checkInited()) {
                    mContentLayout.hideProgress();
                }
                // 刷新状态改为刷新完成
                mListView.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(Call<RecordHttpResult> call, Throwable t) {
        }

    }

    // 下拉刷新时加载更早的记录
    class AddRecordCallBack implements retrofit2.Callback<RecordHttpResult>, Comparator<Record> {
        /**
         * Uses the same sort and duplicate check as RecordCallBack, then code 5 keeps the view at
         * the old top row; an empty page reports that there is no further page. The refresh
         * indicator is completed on every outcome.
         */
        @Override
        public int compare(Record record, Record t1) {
            return Integer.parseInt(record.getId()) - Integer.parseInt(t1.getId());
        }

        @Override
        public void onFailure(Call<RecordHttpResult> call, Throwable t) {
            mListView.onRefreshComplete();
        }

        @Override
        public void onResponse(Call<RecordHttpResult> call, Response<RecordHttpResult> response) {
            if (response.isSuccessful()) {
                final RecordHttpResult result = response.body();
                List<Record> records = result.getDataList();
                Collections.sort(records, this);
                if (records.size() > 0) {
                    String msgid = getLastMsgid();
                    if (!records.get(0).getId().equals(msgid)) {
                        loadData().addAll(0, records);
                    }

                    mMsgAdapterHandler.sendEmptyMessage(5);
                } else {
                    Toast.makeText(getActivity(), "没有下一页了", Toast.LENGTH_SHORT).show();
                }
                // 刷新状态改为刷新完成
                mListView.onRefreshComplete();
            } else {
                mListView.onRefreshComplete();
            }
        }

    }

    // 获取未读信息数
    class NoSignRecordCallBack implements retrofit2.Callback<RecordHttpResult>, Comparator<Record> {
        /**
         * Uses only the reply's record count as the unsigned count; its comparator is not called
         * by this code.
         */
        @Override
        public int compare(Record record, Record t1) {
            return Integer.parseInt(record.getId()) - Integer.parseInt(t1.getId());
        }

        @Override
        public void onResponse(Call<RecordHttpResult> call, Response<RecordHttpResult> response) {
            if (response.isSuccessful()) {
                final RecordHttpResult result = response.body();
                mNoSignCount = result.getRecCount();
                mMsgAdapterHandler.sendEmptyMessage(3);
                mInitedNoSignCount = true;
                if (checkInited()) {
                    mContentLayout.hideProgress();
                }
            }
        }

        @Override
        public void onFailure(Call<RecordHttpResult> call, Throwable t) {

        }

    }

    /**
     * Registers for four XMPP actions, but the receiver only acts on roster.newmessage; onDetach
     * unregisters it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.subscribe");
        filter.addAction("roster.newmessage");
        filter.addAction("action_sys_msg");
        filter.addAction("action_reconnect_state");
        DLXmppConnectionManager.registerReceiver(getActivity(), mMsgReceiver, filter);

    }

    /**
     * Offers to copy the long-pressed message's text to the clipboard; the position is reduced by
     * one to reach the matching adapter item.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Record record = (Record) mMsgAdapter.getItem(position - 1);
        new AlertDialog.Builder(getActivity())
                .setTitle("编辑菜单")
                .setItems(new String[]{"复制"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(record.getContent());
                            }
                        })
                .show();
        return true;
    }
}
