/*
 * Shows a side menu for browsing an organisation tree one department at a time. It lists the
 * person nodes under the current department and lets the user pick one whose work log to view,
 * open their own log, or follow and unfollow people. onCreateView reads the shared tree from the
 * application and a TreeStateManager from the arguments, then checkAllow reports the initial
 * selection to a listener and decides whether the list is shown at all. Moving up to a parent or
 * down through the department dialog changes mDepartmentNo and refills CustomAdapter with that
 * department's person children. Follow state is kept in mAttentionUsers, which is reloaded from
 * the server after each follow or unfollow and read by every row through allowAttention.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.http.beens.WorkflowUser;
import com.dorratra.module.oa.http.beens.WorkflowUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkflowWeekWorkPlan2LeftMenuFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Number of the department currently shown; it starts at the tree's root key "0", and
     * onCreateView expects mTree to hold a node under that key.
     */
    String mDepartmentNo = "0";
    TreeStateManager<String> mTreeManager;
    /**
     * Maps each node number to its node. Nodes with flag 2 are treated as people and all other
     * flags as departments.
     */
    Map<String, WorkflowNode> mTree;
    LinearLayout mParentDepartmentLayout;
    TextView mParentDepartmentTextView;
    TextView mDepartmentTextView;
    ListView mListView;
    CustomAdapter mAdapter;
    Button mSelectionButton;
    TextView mSelectButtonText;
    ImageView mSelfImage;
    ProgressLinearLayout mProgressLayout;
    Button mMyWorklogButton;
    /**
     * Bitmaps keyed by user id; the handler reads the current user's entry and onDetach recycles
     * every entry.
     */
    Map<String, Bitmap> mIcons = new HashMap<>();
    /**
     * Users the current user follows, as last returned by the server; allowAttention matches row
     * user ids against each entry's gzuserid.
     */
    List<WorkflowUser> mAttentionUsers = new ArrayList<>();
    PhotoManager pm = null;
    Handler handler = null;
    /**
     * The listeners are held only weakly, so the caller must keep its own strong reference or
     * events are silently dropped once get() returns null.
     */
    WeakReference<OnCheckAllowListener> mOnCheckAllowListenerReference = new WeakReference<>(null);
    WeakReference<OnSelectUserListener> mOnSelectUserListenerReference = new WeakReference<>(null);
    WeakReference<OnLoadMyWorklogListener> mOnLoadMyWorklogListenerReference = new WeakReference<>(null);

    public interface OnCheckAllowListener {
        void onCheckAllowShowUsers(WorkflowWeekWorkPlan2LeftMenuFragment sender, String name, Bundle data, boolean isAllowed);
    }

    public interface OnSelectUserListener {
        void onSelectUser(WorkflowWeekWorkPlan2LeftMenuFragment sender, String name, Bundle data);
    }

    public interface OnLoadMyWorklogListener {
        void onLoadMyWorklog(WorkflowWeekWorkPlan2LeftMenuFragment sender, String name, Bundle data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pm = new PhotoManager(getActivity());
        mTree = getDLApplication().getWorkflowUserTree();
        // The caller must supply a serialized TreeStateManager under "treeManager"; the parent and
        // child lookups used for navigation all go through it.
        mTreeManager = (TreeStateManager<String>) getArgumentsNonNull().getSerializable("treeManager");
        View layout = inflater.inflate(R.layout.workflow_fragment_week_work_plan2_left_menu, container, false);
        mParentDepartmentLayout = (LinearLayout) layout.findViewById(R.id.layout_parent_department);
        mParentDepartmentTextView = (TextView) layout.findViewById(R.id.txt_parent_department);
        mDepartmentTextView = (TextView) layout.findViewById(R.id.txt_department);
        mListView = (ListView) layout.findViewById(R.id.list);
        mSelectionButton = (Button) layout.findViewById(R.id.btn_select);
        mSelectButtonText = (TextView) layout.findViewById(R.id.txt_select);
        mSelfImage = (ImageView) layout.findViewById(R.id.img_self);
        mMyWorklogButton = (Button) layout.findViewById(R.id.btn_my_worklog);
        mProgressLayout = (ProgressLinearLayout) layout.findViewById(R.id.layout_progress);
        mParentDepartmentLayout.setVisibility(View.GONE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mParentDepartmentTextView.setOnClickListener(this);
        mSelectionButton.setOnClickListener(this);
        mMyWorklogButton.setOnClickListener(this);
        // 检查是否允许显示可选人员
        if (checkAllow()) {
            View workLogBtnMenu = getActivity().findViewById(R.id.work_log_btn_menu);
            if (workLogBtnMenu != null) {
                workLogBtnMenu.setVisibility(View.VISIBLE);
            }
            List<String> list = getChildrenUserNos(mDepartmentNo);
            mAdapter = new CustomAdapter(list);
            mListView.setAdapter(mAdapter);
            // With no child departments under the root, the dropdown button is hidden from the
            // start.
            if (getChildrenDepartmentNos(mDepartmentNo).size() == 0) {
                mSelectionButton.setVisibility(View.GONE);
            }
            WorkflowNode node = mTree.get(mDepartmentNo);
            mDepartmentTextView.setText(node.getName());
            // Runs after mAdapter is assigned because loadAttentionUsers calls
            // notifyDataSetChanged on it.
            loadAttentionUsers();
            // Message 1 refreshes the rows; message 2 shows the current user's cached bitmap,
            // falling back to the default male icon when none is cached.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            Bitmap bm = mIcons.get(CommUtil.getCurUser().getUserid());
                            if (bm == null) {
                                mSelfImage.setImageResource(R.drawable.im_maleonline);
                            } else {
                                mSelfImage.setImageBitmap(bm);
                            }
                            break;
                    }
                }
            };
        } else {
            // When no person node exists, mAdapter stays null and the handler is never created, so
            // no list content or follow actions are set up.
            View workLogBtnMenu = getActivity().findViewById(R.id.work_log_btn_menu);
            if (workLogBtnMenu != null) {
                workLogBtnMenu.setVisibility(View.GONE);
            }
        }
        return layout;
    }

    /**
     * The flag scan stops at the first person node; an empty tree leaves isAllowed false.
     */
    boolean checkAllow() {
        boolean isAllowed = false;
        // 树中只要存在一个人员节点，当前人员就允许选择可查阅的人
        Set<String> keySet = mTree.keySet();
        for (String key : keySet) {
            WorkflowNode node = mTree.get(key);
            if (node.getFlag() == 2) {
                isAllowed = true;
                break;
            }
        }
        // 依据userid和username得出查看日志的人员
        String userid = getArgumentsNonNull().getString("userid");
        String username = getArgumentsNonNull().getString("username");
        // A userid and username both present in the arguments select that user directly, and the
        // whole argument bundle is forwarded. Otherwise the current user is reported together with
        // the allow result.
        if (userid != null && username != null) {
            OnSelectUserListener listener = mOnSelectUserListenerReference.get();
            if (listener != null) {
                listener.onSelectUser(this, username, getArgumentsNonNull());
            }
        } else {
            Bundle data = new Bundle();
            data.putString("userid", CommUtil.getCurUser().getUserid());
            data.putString("username", CommUtil.getCurUser().getUsername());
            OnCheckAllowListener listener = mOnCheckAllowListenerReference.get();
            if (listener != null) {
                listener.onCheckAllowShowUsers(this, CommUtil.getCurUser().getUsername(), data, isAllowed);
            }
        }
        return isAllowed;
    }

    /**
     * Keeps only person children, removing in place and stepping i back so the shifted element is
     * not skipped. For example, children [a(2), b(1), c(2)] become [a, c], while
     * getChildrenDepartmentNos returns [b].
     */
    List<String> getChildrenUserNos(String departmentNo) {
        List<String> list = new ArrayList<>();
        // Copied into a new list so the in-place removals below do not touch the manager's own
        // child collection.
        list.addAll(mTreeManager.getChildren(departmentNo));
        for (int i = 0; i < list.size(); i++) {
            String no = list.get(i);
            WorkflowNode node = mTree.get(no);
            if (node.getFlag() != 2) {
                list.remove(i);
                i--;
            }
        }
        return list;
    }

    List<String> getChildrenDepartmentNos(String departmentNo) {
        List<String> list = new ArrayList<>();
        list.addAll(mTreeManager.getChildren(departmentNo));
        for (int i = 0; i < list.size(); i++) {
            String no = list.get(i);
            WorkflowNode node = mTree.get(no);
            if (node.getFlag() == 2) {
                list.remove(i);
                i--;
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_parent_department) {
            // 上级部门
            mDepartmentNo = mTreeManager.getParent(mDepartmentNo);
            // When the utility reports the new number as zero or empty, the view is at the top and
            // there is no parent to offer, so the link is hidden.
            if (DLKJStringUtils.isZeroOrEmpty(mDepartmentNo)) {
                mParentDepartmentLayout.setVisibility(View.GONE);
            } else {
                String parentNo = mTreeManager.getParent(mDepartmentNo);
                WorkflowNode parent = mTree.get(parentNo);
                mParentDepartmentTextView.setText(parent.getName());
            }
            mDepartmentTextView.setText(mTree.get(mDepartmentNo).getName());
            List<String> list = getChildrenUserNos(mDepartmentNo);
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
            // Going up can only add child departments, so the button is shown again here but never
            // hidden.
            if (getChildrenDepartmentNos(mDepartmentNo).size() > 0) {
                mSelectionButton.setVisibility(View.VISIBLE);
                mSelectButtonText.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btn_select) {
            // 部门下拉列表
            showChildrenDepartment();
        } else if (v.getId() == R.id.btn_my_worklog) {
            // 我的日志
            loadMyWorklog();
        }
    }

    void showChildrenDepartment() {

        // Dialog item i is the name of list.get(i), so the clicked index picks the department
        // number directly.
        final List<String> list = getChildrenDepartmentNos(mDepartmentNo);
        String[] item = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            item[i] = mTree.get(list.get(i)).getName();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("选择部门");
        dialog.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WorkflowNode node = mTree.get(list.get(which));
                // The current department is captured before mDepartmentNo is overwritten; it
                // becomes the new parent link.
                WorkflowNode parent = mTree.get(mDepartmentNo);
                mDepartmentNo = node.getNo();
                mDepartmentTextView.setText(node.getName());
                mParentDepartmentLayout.setVisibility(View.VISIBLE);
                mParentDepartmentTextView.setText(parent.getName());
                // This list shadows the outer department list; it holds the person children of the
                // newly chosen department.
                List<String> list = getChildrenUserNos(mDepartmentNo);
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
                // Once a leaf department is reached, the dropdown is hidden until the parent link
                // brings it back.
                if (getChildrenDepartmentNos(mDepartmentNo).size() == 0) {
                    mSelectionButton.setVisibility(View.GONE);
                    mSelectButtonText.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    class CustomAdapter extends BaseAdapter {
        List<String> mList = null;
        /**
         * Row views are cached by position and convertView is ignored, so each position keeps one
         * view for the adapter's lifetime. After setList, the same views are rebound with the new
         * department's data.
         */
        Map<Integer, View> mCache = new HashMap<>();

        CustomAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            String no = mList.get(position);
            return mTree.get(no);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cached view already carries its Tag, so only new views are inflated and tagged.
            View v = mCache.get(position);
            Tag tag = null;
            if (v == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                v = inflater.inflate(R.layout.workflow_item_user, parent, false);
                tag = new Tag(v);
                v.setTag(tag);
            } else {
                tag = (Tag) v.getTag();
            }
            WorkflowNode node = (WorkflowNode) getItem(position);
            // The user id is the part of the node number before the first "-"; for example,
            // "1001-3" gives "1001", and a number without a dash is used whole.
            tag.userid = node.getNo().split("-")[0];
            tag.isAllowAttention = allowAttention(tag.userid);
            tag.mUsername.setText(node.getName());
            tag.mIcon.loadData(tag.userid, 1, R.drawable.im_maleonline);
            // The star shows "add" for users not yet followed and "remove" for followed ones, and
            // the Tag click handler uses the same flag.
            if (tag.isAllowAttention) {
                tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_add);
            } else {
                tag.mCtrlIcon.setImageResource(R.drawable.worklog_star_remove);
            }
            mCache.put(position, v);
            return v;
        }

        public List<String> getList() {
            return mList;
        }

        public void setList(List<String> list) {
            mList = list;
        }
    }

    /**
     * Holds a row's views and the user bound to it. The fields change on every bind, so the star
     * handlers always act on the row's latest user.
     */
    class Tag {
        TextView mUsername;
        UserSmallImageView mIcon;
        ImageView mCtrlIcon;
        String userid;
        boolean isAllowAttention;

        Tag(View v) {
            mIcon = (UserSmallImageView) v.findViewById(R.id.icon);
            mUsername = (TextView) v.findViewById(R.id.txt_row);
            mCtrlIcon = (ImageView) v.findViewById(R.id.img_ctrl);
            mCtrlIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAllowAttention) {
                        requestAttention(userid);
                    } else {
                        requestCancelAttention(userid);
                    }
                }
            });
            // Consumes every touch on the star, so touches there never reach the list row's click
            // or long-click. The click handler runs only on ACTION_UP.
            mCtrlIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle data = new Bundle();
        WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
        // Uses the same id prefix as the rows, and the bundle keys match those checkAllow
        // forwards, so listeners read both paths alike.
        data.putString("userid", node.getNo().split("-")[0]);
        data.putString("username", node.getName());
        OnSelectUserListener listener = mOnSelectUserListenerReference.get();
        if (listener != null) {
            listener.onSelectUser(this, node.getName(), data);
        }
    }

    /**
     * Always reports the logged-in user, independent of the department or row currently shown.
     */
    void loadMyWorklog() {
        Bundle data = new Bundle();
        data.putString("userid", CommUtil.getCurUser().getUserid());
        data.putString("username", CommUtil.getCurUser().getUsername());
        OnLoadMyWorklogListener listener = mOnLoadMyWorklogListenerReference.get();
        if (listener != null) {
            listener.onLoadMyWorklog(this, CommUtil.getCurUser().getUsername(), data);
        }
    }

    @Override
    public void onDetach() {
        // Recycles each cached bitmap before detaching, so none of them may be drawn afterwards.
        for (String userId : mIcons.keySet()) {
            mIcons.get(userId).recycle();
        }
        super.onDetach();
    }

    /**
     * Returns true when the user is not in mAttentionUsers. While the list is empty, for instance
     * during a reload, every user counts as followable.
     */
    boolean allowAttention(String userid) {
        boolean isAllow = true;
        for (WorkflowUser user : mAttentionUsers) {
            if (userid.equals(user.getGzuserid())) {
                isAllow = false;
                break;
            }
        }
        return isAllow;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String itemString;
        final WorkflowNode node = (WorkflowNode) mAdapter.getItem(position);
        DialogInterface.OnClickListener listener = null;
        if (allowAttention(node.getNo().split("-")[0])) {
            itemString = "关注";
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userid = node.getNo().split("-")[0];
                    requestAttention(userid);
                }
            };
        } else {
            itemString = "取消关注";
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userid = node.getNo().split("-")[0];
                    requestCancelAttention(userid);
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.setTitle("操作提示").setItems(new String[]{itemString}, listener).create();
        dialog.show();
        return true;
    }

    void requestCancelAttention(String userid) {
        mProgressLayout.showProgress();
        String sk = CommUtil.getSessionKey(true);
        // Both follow and unfollow reload the attention list only on a successful HTTP status. The
        // progress view shown here is hidden by the reload callback, or when the request fails or
        // is answered with an error status.
        HttpUtil.getRequestService(true).workLogCancelWorklogGz(userid, sk).enqueue(new CancelAttentionCallback());
    }

    /**
     * Shares CancelAttentionCallback with unfollow, so both requests reload the follow list on
     * success or hide progress and show the same error otherwise.
     */
    void requestAttention(String userid) {
        mProgressLayout.showProgress();
        String sk = CommUtil.getSessionKey(true);
        HttpUtil.getRequestService(true).workLogSetWorklogGz(userid, sk).enqueue(new CancelAttentionCallback());
    }

    /**
     * The list is cleared and the rows refreshed before the request because AttentionUserCallBack
     * appends; without the clear, repeated reloads would duplicate entries.
     */
    void loadAttentionUsers() {
        mProgressLayout.showProgress();
        mAttentionUsers.clear();
        mAdapter.notifyDataSetChanged();
        String sessionKey = CommUtil.getSessionKey(true);
        HttpUtil.getRequestService(true).workLogGetWorklogGzList(sessionKey).enqueue(new AttentionUserCallBack());
    }

    private void showError(String text) {
        // A callback can arrive after the fragment has left its activity; the toast is skipped in
        // that case.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    class CancelAttentionCallback implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                loadAttentionUsers();
            } else {
                // Reuses the failure path for error statuses with a null Throwable, which
                // onFailure never reads.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            mProgressLayout.hideProgress();
            showError("操作失败");
        }
    }

    class AttentionCallback implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                loadAttentionUsers();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

        }
    }

    /**
     * On success, appends the server list and hides progress. A non-success status or a failure
     * leaves the list empty, hides progress and shows an error.
     */
    class AttentionUserCallBack implements Callback<WorkflowUserHttpResult> {
        @Override
        public void onResponse(Call<WorkflowUserHttpResult> call, Response<WorkflowUserHttpResult> response) {
            if (response.isSuccessful()) {
                WorkflowUserHttpResult resultData = response.body();
                // Rows are refreshed after the append so every star re-reads allowAttention
                // against the new list.
                mAttentionUsers.addAll(resultData.getDataList());
                mAdapter.notifyDataSetChanged();
                mProgressLayout.hideProgress();
            } else {
                mProgressLayout.hideProgress();
                showError("加载关注列表失败");
            }
        }

        @Override
        public void onFailure(Call<WorkflowUserHttpResult> call, Throwable t) {
            mProgressLayout.hideProgress();
            showError("加载关注列表失败");
        }
    }

    public void setOnCheckAllowListener(OnCheckAllowListener listener) {
        // Each setter replaces the weak reference, so only the most recently set listener of each
        // kind receives events.
        mOnCheckAllowListenerReference = new WeakReference<>(listener);
    }

    public void setOnSelectUserListener(OnSelectUserListener listener) {
        mOnSelectUserListenerReference = new WeakReference<>(listener);
    }

    public void setOnLoadMyWorklogListener(OnLoadMyWorklogListener listener) {
        mOnLoadMyWorklogListenerReference = new WeakReference<>(listener);
    }
}
