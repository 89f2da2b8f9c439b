/*
 * Shows one level of an organization tree in a list: the users of the current department above its
 * child departments, loaded from a server and drilled into by tapping. A stack of departments
 * records the path from the root; its top is the level on screen and an empty stack means root
 * "0". Back pops the stack and reloads, and back at the root posts a close event on EventBus. Each
 * load is two chained requests, departments first and then users, and the list's click listener is
 * removed during drill-down and put back by the callbacks. Arguments choose between the home
 * organization and a foreign system given by sysno, and two broadcast receivers patch user rows
 * with last message, time and online state.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.BranchDept;
import com.dorratra.module.oa.http.beens.BranchDeptHttpResult;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_BackKey;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_Close;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_CloseForResult;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_OpenIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the back label, which runs the same back logic as the
 * back-key event.
 */
public class ImInsideDepartmentTabFragment extends OABaseFragment implements
        View.OnClickListener {
    ListView list = null;
    List<Map<String, Object>> listData;
    MyAdapter adapter = null;
    TextView choose_dept = null;
    String choose_id = "";
    TextView back_bt = null;
    ImageView dept_ImgView_itembg = null;
    Button sure = null;
    LinearLayout myParent = null;
    /**
     * Root number "0" until a department is tapped; the tapped number is later sent back as
     * "dpno".
     */
    String mSelectDeptNo = "0";
    String mSelectDeptName;
    Bundle _bunde;
    Intent _intent;
    List_onClick list_click;
    View.OnClickListener listener1 = null;
    /**
     * Top is the department on screen and an empty stack means the root; the back label and the
     * title are both derived from it in BranchDeptsCallBack.
     */
    Stack<BranchDept> branchDeptStack = new Stack<BranchDept>();

    /**
     * Created in onCreateView; ContactReceiver sends what 1 to it so the adapter refresh runs on
     * that handler's looper.
     */
    Handler handler = null;
    /**
     * Set from the "isEx" argument in onCreateView; true switches every request and the avatar
     * load to the foreign endpoints that take sysno.
     */
    boolean isEx = false;
    /**
     * Must hold an integer string, because item clicks and ContactReceiver pass it to
     * Integer.parseInt.
     */
    String sysno = "0";
    String mMySysno = "0";
    /**
     * Used as the title at the root and as the back label when the stack holds a single
     * department.
     */
    String sysname = "本部";

    /**
     * Reads isEx from the arguments again rather than from the field, defaulting to false, and
     * posts the result intent on the default EventBus; nothing is closed here directly.
     */
    void closeForResult(Intent intent) {
        Bundle bundle = getArguments();
        boolean isEx = false;
        if (bundle != null) {
            isEx = bundle.getBoolean("isEx", false);
        }
        ImDepartmentEvent_CloseForResult event = new ImDepartmentEvent_CloseForResult(
                intent, isEx);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe to load here only because onCreateView has already created listData, the adapter
        // and the progress view that getBranchDepts uses.
        getBranchDepts("0");

        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mMySysno = FwkCommUtil.cache.getAsString("key_local_cache_systemNo");
        Bundle bundle = getArguments();
        if (bundle != null) {
            isEx = bundle.getBoolean("isEx", false);
            // A missing "sysno" or "sysname" argument keeps the home defaults "0" and the root
            // label.
            sysno = bundle.getString("sysno") == null ? "0" : bundle
                    .getString("sysno");
            sysname = bundle.getString("sysname") == null ? "本部" : bundle
                    .getString("sysname");
        }
        View view = inflater.inflate(R.layout.im_inside_deptlist_tab, container,
                false);

        back_bt = (TextView) view.findViewById(R.id.back_bt);

        mParentDepartmentNameLayout = (LinearLayout) view
                .findViewById(R.id.llParentDepartmentName);
        mDepartmentNameTextView = (TextView) view
                .findViewById(R.id.tvDepartmentName);
        mProgressLinearLayout = (ProgressLinearLayout) view
                .findViewById(R.id.common_loading_wait);

        // Hidden at the root; BranchDeptsCallBack shows it once the stack is non-empty.
        mParentDepartmentNameLayout.setVisibility(View.GONE);
        list = (ListView) view.findViewById(R.id.MyListView);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        back_bt.setOnClickListener(this);
        listData = new ArrayList<Map<String, Object>>();
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list_click = new List_onClick();
        // The first listener is a fresh instance while the callbacks reinstall list_click; both
        // behave the same because List_onClick holds no state.
        list.setOnItemClickListener(new List_onClick());
        return view;
    }

    @Subscribe
    public void onEvent(ImDepartmentEvent_BackKey p1) {
        onBackKeyDown();
    }

    /**
     * With stack [A, B], back pops to [A] and reloads A's number; with [A] it pops to empty and
     * reloads "0"; with an empty stack it posts the close event instead.
     */
    public void onBackKeyDown() {
        if (branchDeptStack.size() == 0) {
            close();
        } else {
            branchDeptStack.pop();
            if (branchDeptStack.size() == 0) {
                getBranchDepts("0");
            } else {
                getBranchDepts(branchDeptStack.peek().getNo() + "");
            }
        }

    }

    /**
     * Same argument lookup as closeForResult, but posts a close event without a result.
     */
    void close() {
        Bundle bundle = getArguments();
        boolean isEx = false;
        if (bundle != null) {
            isEx = bundle.getBoolean("isEx", false);
        }
        ImDepartmentEvent_Close event = new ImDepartmentEvent_Close(isEx);
        EventBus.getDefault().post(event);
    }

    TextView mDepartmentNameTextView;
    LinearLayout mParentDepartmentNameLayout;
    ProgressLinearLayout mProgressLinearLayout;

    /**
     * Shows progress and clears the rows at once, so the previous level disappears while loading.
     * Both branches deliver to BranchDeptsCallBack, which then chains to GetUsers for the same
     * level.
     */
    private void getBranchDepts(String No) {
        mProgressLinearLayout.showProgress();
        listData.clear();
        adapter.notifyDataSetChanged();

        if (isEx) {
            HttpUtil.getRequestService()
                    .branchDeptGetForeignBranchDept(sysno, No,
                            CommUtil.getSessionKey())
                    .enqueue(new BranchDeptsCallBack());
        } else {
            HttpUtil.getRequestService()
                    .userGetParentAndChildrens(No,
                            CommUtil.getCurUser().getUserid(),
                            CommUtil.getSessionKey())
                    .enqueue(new BranchDeptsCallBack());
        }
    }


    /**
     * The foreign request passes sysno, the department number and 0. The home request passes a
     * comma-separated field list, an empty string, 9999 and 1. Both deliver to UsersCallBack.
     */
    private void GetUsers(String No) {
        if (isEx) {
            HttpUtil.getRequestService()
                    .branchDeptGetForeignUserList(sysno, No, 0,
                            CommUtil.getSessionKey())
                    .enqueue(new UsersCallBack());
        } else {
            HttpUtil.getRequestService()
                    .userGetVisUserByOrgNoPageing(
                            No,
                            "userid,username,duty,hidmobile,sex,online,photoversion,lastmessage,lastmessagetime",
                            "", 9999, 1, CommUtil.getSessionKey())
                    .enqueue(new UsersCallBack());
        }
    }

    /**
     * A failure restores the item click listener, hides the progress and tells the user; a
     * response that is not successful only restores the listener.
     * List_onClick removes that listener before drilling down, and it must come back on every
     * outcome or the list stays dead.
     */
    class BranchDeptsCallBack implements Callback<BranchDeptHttpResult> {
        @Override
        public void onFailure(Call<BranchDeptHttpResult> call, Throwable t) {
            list.setOnItemClickListener(list_click);
            mProgressLinearLayout.hideProgress();
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<BranchDeptHttpResult> call,
                               Response<BranchDeptHttpResult> response) {
            if (response.isSuccessful()) {
                BranchDeptHttpResult httpResult = response.body();
                List<BranchDept> lst = httpResult.getDataList();

                // Defaults for the root: the title is sysname and users are asked for under "0".
                String mSelectDeptNameValue = sysname;
                String mSelectDeptNoValue = "0";
                if (branchDeptStack.size() > 0) {
                    mParentDepartmentNameLayout.setVisibility(View.VISIBLE);
                    mSelectDeptNoValue = branchDeptStack.peek().getNo();
                    mSelectDeptNameValue = branchDeptStack.peek().getName();

                    // Label names the level one above the current one: with stack [A, B, C] the
                    // title is C and back shows B; with [A] the title is A and back shows sysname.
                    if (branchDeptStack.size() > 1) {
                        back_bt.setText(branchDeptStack.get(
                                branchDeptStack.size() - 2).getName());
                    } else {
                        back_bt.setText(sysname);
                    }
                } else {
                    back_bt.setText("");
                    mParentDepartmentNameLayout.setVisibility(View.GONE);
                    mSelectDeptNoValue = "0";
                }
                mDepartmentNameTextView.setText(mSelectDeptNameValue);


                // Cleared again so this response's department rows start from an empty list.
                listData.clear();
                adapter.notifyDataSetChanged();
                if (lst.size() > 0) {
                    listData.addAll(getDeptList(httpResult));

                }
                // The department number is derived from the stack again, so it matches the number
                // getBranchDepts was called with.
                GetUsers(mSelectDeptNoValue);
            } else {
                list.setOnItemClickListener(list_click);
            }
        }
    }

    /**
     * Completes the level load. The success and failure paths hide the progress view. Every path
     * reinstalls the click listener.
     */
    class UsersCallBack implements Callback<MsgUserHttpResult> {
        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            list.setOnItemClickListener(list_click);
            mProgressLinearLayout.hideProgress();
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<MsgUserHttpResult> call,
                               Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                MsgUserHttpResult userHttpResult = response.body();
                // Users go in at index 0, ahead of the department rows already added: departments
                // [D1, D2] plus users [U1] give [U1, D1, D2].
                listData.addAll(0, getChildList(userHttpResult.getDataList()));
                adapter.notifyDataSetChanged();

                // The progress shown in getBranchDepts is hidden here only when both chained
                // requests have succeeded.
                mProgressLinearLayout.hideProgress();
                list.setOnItemClickListener(list_click);
            } else {
                list.setOnItemClickListener(list_click);
            }
        }
    }

    /**
     * Wraps each user in a map with rowType "user" under key "user". getView, List_onClick and
     * both receivers read these keys, and List_onClick relies on the maps being HashMap instances.
     */
    public List<Map<String, Object>> getChildList(List<MsgUser> lstfUser) {
        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < lstfUser.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rowType", "user");
            map.put("user", lstfUser.get(i));
            lst.add(map);
        }
        return lst;
    }


    /**
     * Wraps each department in a map with rowType "dept" under key "BranchDept"; order follows the
     * server list.
     */
    public List<Map<String, Object>> getDeptList(BranchDeptHttpResult user_data) {
        List<BranchDept> lst_data = user_data.getDataList();
        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < lst_data.size(); i++) {
            BranchDept item = lst_data.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("rowType", "dept");
            map.put("BranchDept", item);
            lst.add(map);
        }
        return lst;

    }

    /**
     * Set in registerReceiver from onActivityCreated and passed to unregistration in onDestroy.
     * This pair is separate from the UpdateMsgReceiver pair tied to onAttach and onDetach.
     */
    private ContactReceiver contactReceiver = null;

    private void registerReceiver() {
        // 注册广播消息
        contactReceiver = new ContactReceiver();
        IntentFilter mFilter = new IntentFilter();
        // Registered through DLXmppConnectionManager rather than the activity, and removed through
        // the same manager in onDestroy.
        mFilter.addAction("roster.newmessage");
        DLXmppConnectionManager.registerReceiver(getActivity(),
                contactReceiver, mFilter);
    }

    private void unRegisterReceiver() {
        DLXmppConnectionManager.unRegisterReceiver(getActivity(),
                contactReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * Applies incoming messages to the matching user row so its online state, last message and
     * time refresh without reloading the level.
     */
    private class ContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.newmessage".equals(action)) {
                DLIMMessageBody messageBody = (DLIMMessageBody) intent
                        .getExtras().getSerializable("immessagebody.key");
                // Only bodies of type 0 are applied; a missing body or any other type leaves the
                // list unchanged.
                if (messageBody == null) {
                    return;
                } else if (messageBody.getType() != 0) {
                    return;
                }

                DLIMMessage immessage = intent
                        .getParcelableExtra("immessage.key");
                // The sender's system number wins when non-zero: from 0 to 12 gives 12, from 7 to
                // 12 gives 7.
                int systemNo = 0;
                if (immessage.getFromsystemno() != 0) {
                    systemNo = immessage.getFromsystemno();
                } else {

                    systemNo = immessage.getTosystemno();
                }

                boolean isFind = false;
                // Stops at the first user row whose id equals the sender's id, so a duplicate id
                // deeper in the list is never updated.
                for (int i = 0; i < listData.size(); i++) {
                    Map<String, Object> map = listData.get(i);
                    if (((String) map.get("rowType"))
                            .equalsIgnoreCase("user")) {
                        MsgUser msgUser = (MsgUser) map.get("user");
                        if (immessage.getFromUserID().equals(
                                msgUser.getUserid())) {
                            if (isEx) {
                                // In foreign mode the row changes only if the message's system
                                // number equals sysno: with sysno "12", a message from 0 to 12
                                // updates it. Any other number ends the search with no change.
                                if (systemNo == Integer.parseInt(sysno)) {
                                    msgUser.setOnline(immessage.isOnline());
                                    msgUser.setLastmessage(immessage
                                            .getContent());
                                    msgUser.setLastmessagetime(immessage
                                            .getTime());
                                    isFind = true;
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                msgUser.setOnline(immessage.isOnline());
                                msgUser.setLastmessage(immessage.getContent());
                                msgUser.setLastmessagetime(immessage.getTime());
                                isFind = true;
                                break;
                            }
                        }
                    }
                }

                // The refresh is posted only when a row actually changed.
                if (isFind) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Updates the first user row whose id equals fromuserid, setting message and time but not
     * online state. The adapter is notified even when no row matched.
     */
    void updateMsg(String fromuserid, String msg, String msgTime) {
        for (int i = 0; i < listData.size(); i++) {
            Map<String, Object> map = listData.get(i);
            if (((String) map.get("rowType")).equalsIgnoreCase("user")) {
                MsgUser msgUser = (MsgUser) map.get("user");
                if (msgUser.getUserid().equals(fromuserid)) {
                    msgUser.setLastmessage(msg);
                    msgUser.setLastmessagetime(msgTime);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is undone in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);

        // Listens for "oa.im.update.users.action" broadcasts carrying "userid", "msg" and
        // "msgTime" extras.
        mUpdateMsgReceiver = new UpdateMsgReceiver();
        getActivity().registerReceiver(
                mUpdateMsgReceiver,
                new IntentFilter("oa.im.update.users.action"));
    }

    UpdateMsgReceiver mUpdateMsgReceiver;

    /**
     * Passes the three extras unchanged to updateMsg; missing extras arrive as null.
     */
    class UpdateMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String fromuserid = intent.getStringExtra("userid");
            String msg = intent.getStringExtra("msg");
            String msgTime = intent.getStringExtra("msgTime");
            updateMsg(fromuserid, msg, msgTime);
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mUpdateMsgReceiver);
        super.onDetach();
    }

    /**
     * Renders listData rows according to their rowType, with one view class per type.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        /**
         * Inflates the department item layout and keeps its title and child-indicator views for
         * reuse.
         */
        class DeptRow extends LinearLayout {
            public DeptRow(Context context) {
                super(context);
                final LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(R.layout.im_dept_item, this);
                ItemTitle = (TextView) findViewById(R.id.ItemTitle);
                dept_ImgView_itembg = (ImageView) findViewById(R.id.dept_ImgView_itembg);
            }

            TextView ItemTitle;
            ImageView dept_ImgView_itembg;
        }

        /**
         * Inflates the user item layout and caches its child views once, so rebinding a recycled
         * row needs no lookups.
         */
        class UserRow extends LinearLayout {
            UserSmallImageView userheadView;
            TextView usernameView;
            TextView phoneView;
            TextView dutyView;
            TextView msgTextView;
            View grayView;
            View clicking;
            TextView moretextView;

            public UserRow(Context context) {
                super(context);
                final LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(R.layout.im_item_user, this);

                userheadView = (UserSmallImageView) findViewById(R.id.userhead);
                usernameView = (TextView) findViewById(R.id.username);
                phoneView = (TextView) findViewById(R.id.phone);
                dutyView = (TextView) findViewById(R.id.duty);
                grayView = (View) findViewById(R.id.grayView);
                clicking = findViewById(R.id.clicking);
                msgTextView = (TextView) findViewById(R.id.msg);
            }
        }

        /**
         * 只保留手机号前三位，其余以星号代替
         */
        String encodePhone(String mobile) {
            // Always appends exactly eight asterisks whatever the length: "12345" becomes
            // "123********". Null, or three characters or fewer, yields null.
            if (mobile != null && mobile.length() > 3) {
                return mobile.substring(0, 3) + "********";
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view is reused only when it is the same row class as the needed type;
         * otherwise a new row is inflated. A rowType that is neither "user" nor "dept" returns
         * null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Map<String, Object> map = listData.get(position);
            String rowType = (String) map.get("rowType");
            if (rowType.equalsIgnoreCase("user")) {
                MsgUser msgUser = (MsgUser) map.get("user");
                UserRow row;
                if (convertView != null && convertView instanceof UserRow) {
                    row = (UserRow) convertView;
                } else {
                    row = new UserRow(getActivity());
                }
                row.setBackgroundColor(Color.TRANSPARENT);
                // The head view is tagged with the user id before loadData.
                row.userheadView.setTag(msgUser.getUserid());
                row.usernameView.setText(msgUser.getUsername());
                row.phoneView.setText(msgUser.getHidmobile());
                row.dutyView.setText(msgUser.getDuty());
                row.msgTextView.setText(msgUser.getLastmessage());
                // Foreign users' avatars are loaded with sysno as an extra argument.
                if (isEx) {
                    row.userheadView.loadData(msgUser.getUserid(), sysno,
                            msgUser.getPhotoversion(), msgUser.getUserhead());
                } else {
                    row.userheadView.loadData(msgUser.getUserid(),
                            msgUser.getPhotoversion(), msgUser.getUserhead());
                }

                // The gray overlay marks offline users.
                if (msgUser.isOnline()) {
                    row.grayView.setVisibility(View.GONE);
                } else {
                    row.grayView.setVisibility(View.VISIBLE);
                }
                // The row's map is stored on the clicking view as its tag.
                row.clicking.setTag(map);
                view = row;
            } else if (rowType.equalsIgnoreCase("dept")) {
                DeptRow row;
                if (convertView != null && convertView instanceof DeptRow) {
                    row = (DeptRow) convertView;
                } else {
                    row = new DeptRow(getActivity());
                }
                BranchDept dept = (BranchDept) map.get("BranchDept");
                row.ItemTitle.setText(dept.getName());
                // INVISIBLE rather than GONE keeps the indicator's space, so titles stay aligned
                // whether or not a department has children.
                if (dept.getChildrencount() > 0) {
                    row.dept_ImgView_itembg.setVisibility(View.VISIBLE);
                } else {
                    row.dept_ImgView_itembg.setVisibility(View.INVISIBLE);
                }

                view = row;
            }
            return view;
        }
    }

    /**
     * A user row posts an open-IM event. A department row is pushed on the stack, then either
     * loads its children or, as a leaf, closes with it as the result.
     */
    class List_onClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View viewclick,
                                int position, long id) {
            // The cast holds because getChildList and getDeptList build every row as a HashMap.
            HashMap<String, Object> map = (HashMap<String, Object>) adapter
                    .getItemAtPosition(position);
            String rowType = (String) map.get("rowType");
            if (rowType.equalsIgnoreCase("user")) {
                MsgUser msgUser = (MsgUser) map.get("user");
                Bundle bundle = new Bundle();
                bundle.putString("senderId", msgUser.getUserid());
                bundle.putString("senderName", msgUser.getUsername());
                bundle.putString("externalSystemNo", sysno);
                ImDepartmentEvent_OpenIM event = new ImDepartmentEvent_OpenIM(
                        bundle, msgUser.getUserid(), Integer.parseInt(sysno));
                EventBus.getDefault().post(event);
            } else {
                BranchDept dept = (BranchDept) map.get("BranchDept");
                // The push happens before the child check, so it also occurs for a leaf
                // department.
                branchDeptStack.push(dept);

                mSelectDeptNo = dept.getNo();
                mSelectDeptName = dept.getName();
                if (dept.getChildrencount() > 0) {
                    // Taps are ignored until a callback reinstalls list_click, so a second tap
                    // cannot push another department while this level loads.
                    list.setOnItemClickListener(null);
                    getBranchDepts(mSelectDeptNo + "");
                } else {
                    // A leaf department returns "dpname", "dpno" and "sysno" through
                    // closeForResult.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("dpname", mSelectDeptName);
                    bundle.putString("dpno", mSelectDeptNo);
                    bundle.putString("sysno", sysno);
                    intent.putExtras(bundle);
                    closeForResult(intent);
                }
            }
        }
    }

    /**
     * Only the back label is wired to this listener; it pops one level exactly like the back key.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_bt) {
            onBackKeyDown();
        }
    }
}
