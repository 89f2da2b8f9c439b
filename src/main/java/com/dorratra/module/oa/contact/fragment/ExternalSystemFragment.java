/*
 * Browses the department tree of the headquarters or of an external subsystem and lists the users
 * of the department being viewed. On first view creation it builds a root department numbered "0"
 * from the arguments and calls loadDepartments. That request's callback fills the child list,
 * updates the title and parent bars, then calls loadUsers, whose callback replaces mUsers and
 * redraws the list. Picking a child in showDepartments pushes onto mParentBranchDepts and
 * mSelectedBranchDepts, and tapping the parent name pops both before reloading. Opening a user and
 * closing go through a weakly held Delegate when one is set.
 */
package com.dorratra.module.oa.contact.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.BranchDept;
import com.dorratra.module.oa.http.beens.BranchDeptHttpResult;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is the click listener for the select button, the parent name, the back button and
 * the load-more footer, and it also receives the footer's more-button event.
 */
public class ExternalSystemFragment extends OABaseFragment implements View.OnClickListener, DLCommonLoadMoreLayout.OnEvents {

    LinearLayout mLlParentDepartmentName;
    TextView mTvDepartmentName;
    TextView mTvParentDepartmentName;
    Button mSelectButton;
    Button mBtnBack;

    ListView mLvUsers;
    ProgressLinearLayout mContentLayout;
    TextView mNoRecordsTextView;

    List<MsgUser> mUsers = new ArrayList<>();
    List<BranchDept> mBranchDepts = new ArrayList<>();

    UsersAdapter mUsersAdapter;

    /**
     * Set at the end of the first onCreateView. When the view is built again on the same instance,
     * the adapter, user list and navigation sets are still held, so they are rebound instead of
     * reloading from the root.
     */
    boolean mIsCreatedView;

    /**
     * The department whose children and users are on screen. The root has number "0", and every
     * request is keyed by this object's number.
     */
    BranchDept mCurrentBranchDept;

    /**
     * A null value means the headquarters. It is sent with both requests and with avatar loading,
     * and it must parse as an int for the delegate path in openExternalUserInfo.
     */
    String mSystemNo;

    //button.setVisibility : visible,gone
    int mSelectButtonVisibility;

    AdapterView.OnItemClickListener mOnItemClickListener;

    TextView mSelectButtonText;

    DLCommonLoadMoreLayout mMoreView;

    PhotoManager pm = null;
    Handler handler = null;

    //保存已选择的上级部门
    LinkedHashSet<BranchDept> mSelectedBranchDepts = new LinkedHashSet<>();
    //保存完整的上级部门路径
    LinkedHashSet<BranchDept> mParentBranchDepts = new LinkedHashSet<>();

    /**
     * Starts as an empty reference, so get() returns null until setDelegate is called. In that
     * case openExternalUserInfo starts an activity and close finishes the host. A weak reference
     * keeps this fragment from holding the delegate alive.
     */
    WeakReference<Delegate> mDelegateReference = new WeakReference<>(null);

    /**
     * Paging state read by loadUsers. A page-1 request resets mPage to 0 and mPageCount to 1, and
     * the progress view is shown only while mPage is 0.
     */
    int mPage;
    int mPageCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // When the fragment is detached, PhotoManager and the handler are not created and stay
        // null.
        if (activity == null)
            return;

        pm = new PhotoManager(activity);
        // The no-argument Handler binds to the looper of the thread running onActivityCreated. A
        // message with what == 1 redraws the user list, and any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    mUsersAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.contact_fragment_external_system, container, false);

        mContentLayout = (ProgressLinearLayout) contentView.findViewById(R.id.layout_content);
        mNoRecordsTextView = (TextView) contentView.findViewById(R.id.txt_no_records);
        mLvUsers = (ListView) contentView.findViewById(R.id.lvUsers);
        mTvDepartmentName = (TextView) contentView.findViewById(R.id.tvDepartmentName);
        mLlParentDepartmentName = (LinearLayout) contentView.findViewById(R.id.llParentDepartmentName);
        mTvParentDepartmentName = (TextView) contentView.findViewById(R.id.tvParentDepartmentName);
        mSelectButton = (Button) contentView.findViewById(R.id.btn_select);
        mSelectButtonText = (TextView) mContentLayout.findViewById(R.id.txt_select);
        mMoreView = CommUtil.getViewForLoadMore(getActivity());
        mBtnBack = (Button) contentView.findViewById(R.id.btnBack);

        mTvParentDepartmentName.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);

        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes straight into mUsers, the list that backs the
                // adapter.
                MsgUser user = mUsers.get(position);

                // systemNo is read again from the arguments and added only when present, so a
                // missing key means the headquarters user info.
                String systemNo = getArgumentsNonNull().getString("systemNo");
                //打开个人信息界面
                Bundle bundle = new Bundle();
                if (systemNo != null)
                    bundle.putString("systemNo", systemNo);
                bundle.putString("userid", user.getUserid());
                bundle.putString("title", "通讯录");

                openExternalUserInfo(bundle, user.getUserid());
            }
        };
        mLvUsers.setOnItemClickListener(mOnItemClickListener);

        //隐藏“更多”按钮
        mMoreView.setVisibility(View.GONE);
        // The footer is added here, before setAdapter is called in either branch below.
        mLvUsers.addFooterView(mMoreView);

        //如果已经创建了界面,复用ListView的Adapter
        if (mIsCreatedView) {
            // Reuse path: the bars are rebuilt from the saved navigation sets and the existing
            // adapter is reattached, without any network request.
            refreshDepartmentBar();
            mLvUsers.setAdapter(mUsersAdapter);
            refreshUsers();
        } else {
            //systemNo == null 本部
            //否则是外部子系统
            mSystemNo = getArgumentsNonNull().getString("systemNo");

            // The synthetic root has number "0", which loadDepartments sends as the department
            // number. isDept and childrencount fall back to false and 0 when the arguments lack
            // them.
            mCurrentBranchDept = new BranchDept();

            if (mSystemNo == null) {
                mCurrentBranchDept.setName("本部");
            } else {
                mCurrentBranchDept.setName(getArgumentsNonNull().getString("name"));
            }

            mCurrentBranchDept.setNo("0");
            mCurrentBranchDept.setIsdept(getArgumentsNonNull().getBoolean("isDept", false));
            mCurrentBranchDept.setChildrencount(getArgumentsNonNull().getInt("childrencount", 0));
            //设置部门人员的Adapter
            mUsersAdapter = new UsersAdapter();
            mLvUsers.setAdapter(mUsersAdapter);

            //加载部门列表
            loadDepartments(mCurrentBranchDept.getNo() + "");
        }
        mIsCreatedView = true;

        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select) {
            showDepartments();
        } else if (v.getId() == R.id.tvParentDepartmentName) {
            // The listener is removed so repeated taps cannot start overlapping reloads. The
            // user-list success callback and both failure callbacks set it again.
            mTvParentDepartmentName.setOnClickListener(null);

            // Going up needs at least one chosen department. mParentBranchDepts holds one entry
            // more than mSelectedBranchDepts, so index size - 1 of the parents is the department
            // just above the current one.
            if (mSelectedBranchDepts.size() > 0) {
                // Example: from root R the user picks A and then B. Parents are {R, A} and
                // selected is {A, B}. Index 1 of the parents is A, which becomes current and
                // leaves parents {R}. B then leaves selected, which becomes {A}.
                BranchDept nowDept = (BranchDept) mParentBranchDepts.toArray()[mSelectedBranchDepts.size() - 1];
                mParentBranchDepts.remove(nowDept);
                mCurrentBranchDept = nowDept;

                if (mSelectedBranchDepts.size() > 0) {
                    nowDept = (BranchDept) mSelectedBranchDepts.toArray()[mSelectedBranchDepts.size() - 1];
                    mSelectedBranchDepts.remove(nowDept);
                    // This visibility holds only until the departments callback sets it again from
                    // whether the reloaded department has children.
                    mSelectButton.setVisibility(View.VISIBLE);
                    mSelectButtonText.setVisibility(View.VISIBLE);
                } else {
                    mSelectButton.setVisibility(View.GONE);
                    mSelectButtonText.setVisibility(View.GONE);
                }

                mTvDepartmentName.setText(mCurrentBranchDept.getName());

                loadDepartments(mCurrentBranchDept.getNo() + "");
            }
        } else if (v.getId() == R.id.btnBack) {
            close();
        }
    }

    /**
     * Handles the child-department list for mCurrentBranchDept and then chains into loading that
     * department's users.
     */
    class BranchDeptsCallBack implements retrofit2.Callback<BranchDeptHttpResult> {

        @Override
        public void onResponse(Call<BranchDeptHttpResult> call, Response<BranchDeptHttpResult> response) {
            if (response.isSuccessful()) {
                BranchDeptHttpResult deptHttpResult = response.body();
                // Cleared before refilling, so the dialog in showDepartments offers only the
                // current department's children.
                mBranchDepts.clear();
                mTvDepartmentName.setText(mCurrentBranchDept.getName());
                // The select button appears only when the department has at least one child to
                // pick.
                if (deptHttpResult.getDataList().size() > 0) {
                    mSelectButton.setVisibility(View.VISIBLE);
                    mSelectButtonText.setVisibility(View.VISIBLE);
                    mSelectButtonVisibility = View.VISIBLE;
                    mBranchDepts.addAll(deptHttpResult.getDataList());
                } else {
                    mSelectButton.setVisibility(View.GONE);
                    mSelectButtonText.setVisibility(View.GONE);
                    mSelectButtonVisibility = View.GONE;
                }

                // LinkedHashSet keeps insertion order, so the last element is the immediate parent
                // shown in the parent bar.
                if (mParentBranchDepts.size() > 0) {
                    BranchDept nowDept = (BranchDept) mParentBranchDepts.toArray()[mParentBranchDepts.size() - 1];
                    mTvParentDepartmentName.setText(nowDept.getName());
                    mLlParentDepartmentName.setVisibility(View.VISIBLE);
                } else {
                    mLlParentDepartmentName.setVisibility(View.GONE);
                }

                //加载该部门人员
                loadUsers(1, mCurrentBranchDept);
            }
        }

        @Override
        public void onFailure(Call<BranchDeptHttpResult> call, Throwable t) {
            // Restores the parent-name tap removed in onClick, so the user can retry going up.
            mTvParentDepartmentName.setOnClickListener(ExternalSystemFragment.this);
            mContentLayout.hideProgress();
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the user list for the current department and ends the loading state started by
     * loadDepartments.
     */
    class ExternalUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                MsgUserHttpResult msgUserHttpResult = response.body();

                // The whole list is replaced rather than appended, so each response shows only the
                // users it carries.
                mUsers.clear();
                mUsers.addAll(msgUserHttpResult.getDataList());
                refreshUsers();

                //允许再次点击上一级部门
                mTvParentDepartmentName.setOnClickListener(ExternalSystemFragment.this);
                mContentLayout.hideProgress();

                // The footer is reset to its normal state, and this fragment is registered so
                // OnMoreButtonClick receives its event.
                mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                mMoreView.setOnEvents(ExternalSystemFragment.this);
            }
        }

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            mTvParentDepartmentName.setOnClickListener(ExternalSystemFragment.this);
            mContentLayout.hideProgress();
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests page mPage + 1 through loadUsers, whose page guard decides whether a request is
     * sent.
     */
    @Override
    public void OnMoreButtonClick(View view) {
        //加载下一页部门人员信息
        loadUsers(mPage + 1, mCurrentBranchDept);
    }

    /**
     * The dialog lists children in mBranchDepts order, so which indexes directly into that list.
     * The title is the current department name.
     */
    void showDepartments() {
        String[] items = new String[mBranchDepts.size()];

        for (int i = 0; i < items.length; i++) {
            items[i] = mBranchDepts.get(i).getName();
        }

        new AlertDialog.Builder(context)
                .setTitle(mTvDepartmentName.getText().toString())
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The department being left becomes the parent shown in the bar, and it is
                        // pushed onto the parent path.
                        mTvParentDepartmentName.setText(mCurrentBranchDept.getName());
                        mParentBranchDepts.add(mCurrentBranchDept);

                        mLlParentDepartmentName.setVisibility(View.VISIBLE);

                        //记录该部门的上级部门(已选择的)
                        if (mSelectedBranchDepts.size() > 0) {
                            BranchDept nowDept = (BranchDept) mSelectedBranchDepts.toArray()[mSelectedBranchDepts.size() - 1];
                            mParentBranchDepts.add(nowDept);
                        }

                        mCurrentBranchDept = mBranchDepts.get(which);
                        mTvDepartmentName.setText(mCurrentBranchDept.getName());
                        mSelectedBranchDepts.add(mCurrentBranchDept);

                        // Loading the chosen department refreshes its children, the bars and then
                        // its users.
                        loadDepartments(mCurrentBranchDept.getNo() + "");
                    }
                })
                .show();
    }

    void loadDepartments(String branchDeptNo) {
        // The progress view is hidden by the user-list callback or by either failure callback.
        mContentLayout.showProgress();
        HttpUtil.getRequestService(true)
                .branchDeptGetForeignBranchDept(mSystemNo, branchDeptNo, CommUtil.getSessionKey(true))
                .enqueue(new BranchDeptsCallBack());
    }

    void loadUsers(int page, BranchDept currentBranchDept) {
        //刷新
        if (page == 1) {
            // Page 1 means a fresh load: the counters are reset, so the guard below passes and the
            // progress view is shown.
            mPage = 0;
            mPageCount = 1;
        }

        // Requests beyond mPageCount are skipped. Example: after a refresh mPage is 0 and
        // mPageCount is 1, so page 1 passes and page 2 does not.
        if (page <= mPageCount) {
            if (mPage == 0) {
                mContentLayout.showProgress();
            }

            CommUtil.getServerUrl("/mOAprxy/branchDept.aspx?type=getForeignUserList&systemNo=" + mSystemNo + "&branchDeptNo=" + currentBranchDept.getNo());

            HttpUtil.getRequestService(true)
                    .branchDeptGetForeignUserList(mSystemNo, currentBranchDept.getNo(), 0, CommUtil.getSessionKey(true))
                    .enqueue(new ExternalUsersCallBack());
        }
    }

    /**
     * Rebuilds the bars from the saved sets without a request. The select button is shown whenever
     * any department has been chosen.
     */
    void refreshDepartmentBar() {
        if (mSelectedBranchDepts.size() > 0) {
            mSelectButton.setVisibility(View.VISIBLE);
            mSelectButtonText.setVisibility(View.VISIBLE);
        } else {
            mSelectButton.setVisibility(View.GONE);
            mSelectButtonText.setVisibility(View.GONE);
        }

        if (mParentBranchDepts.size() > 0) {
            BranchDept nowDept = (BranchDept) mParentBranchDepts.toArray()[mParentBranchDepts.size() - 1];
            mTvParentDepartmentName.setText(nowDept.getName());
            mLlParentDepartmentName.setVisibility(View.VISIBLE);
        } else {
            mLlParentDepartmentName.setVisibility(View.GONE);
        }

        mTvDepartmentName.setText(mCurrentBranchDept.getName());
    }

    /**
     * Redraws the list and shows the no-records text only when mUsers is empty.
     */
    public void refreshUsers() {
        mUsersAdapter.notifyDataSetChanged();

        if (mUsers.size() > 0) {
            mNoRecordsTextView.setVisibility(View.GONE);
        } else {
            mNoRecordsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delegate is wrapped in a WeakReference and never held strongly, so its owner must keep
     * it alive.
     */
    public void setDelegate(Delegate delegate) {
        mDelegateReference = new WeakReference<Delegate>(delegate);
    }

    /**
     * Lets a host handle opening a user and closing, instead of the fragment starting an activity
     * or finishing its host.
     */
    public interface Delegate {
        /**
         * systemNo arrives as an int parsed from mSystemNo.
         */
        void onOpenExternalUserInfo(ExternalSystemFragment fragment, Bundle bundle, String userId, int systemNo);

        void onClose(ExternalSystemFragment fragment);
    }

    void openExternalUserInfo(Bundle bundle, String userId) {
        Delegate delegate = mDelegateReference.get();
        // The delegate is used only for a subsystem with a delegate set. Integer.parseInt throws
        // NumberFormatException if mSystemNo is not a decimal integer.
        if (delegate != null && mSystemNo != null)
            delegate.onOpenExternalUserInfo(this, bundle, userId, Integer.parseInt(mSystemNo));
        else {
            // Fallback: the target activity class comes from DLClassUtil, and the bundle built on
            // item click is passed as extras.
            Intent i = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_im_info));
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    /**
     * With no delegate set, the host activity is finished.
     */
    void close() {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null)
            delegate.onClose(this);
        else
            getActivity().finish();
    }

    /**
     * Keeps one item view per position in mCache and ignores convertView, so every position ever
     * shown keeps its own view.
     */
    public class UsersAdapter extends BaseAdapter {
        /**
         * Entries are never removed when mUsers is replaced. A cached view at a position is
         * rebound with whichever user now sits there.
         */
        Map<Integer, View> mCache = new HashMap<>();

        /**
         * Holds the child views looked up once at inflation and stored as the item view's tag.
         */
        class Tag {
            TextView tvName;
            TextView tvJob;
            TextView tvMobile;
            UserSmallImageView imgIcon;

            public Tag(View itemView) {
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvJob = (TextView) itemView.findViewById(R.id.tvJob);
                tvMobile = (TextView) itemView.findViewById(R.id.tvMobile);
                imgIcon = (UserSmallImageView) itemView.findViewById(R.id.img_icon);
            }
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = mCache.get(position);
            Tag tag;
            if (itemView == null) {
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // applied by the inflater.
                itemView = LayoutInflater.from(ExternalSystemFragment.this.getActivity()).inflate(R.layout.contact_item_user, null);
                tag = new Tag(itemView);
                itemView.setTag(tag);
            } else {
                tag = (Tag) itemView.getTag();
            }

            MsgUser user = mUsers.get(position);

            tag.tvName.setText(user.getUsername());
            tag.tvJob.setText(user.getDuty());
            tag.tvMobile.setText(user.getMobile());

            // The avatar is loaded by user id and mSystemNo, with R.drawable.im_maleonline as the
            // given default image.
            tag.imgIcon.loadData(user.getUserid(), mSystemNo, 1, R.drawable.im_maleonline);

            // The view is stored after binding, so the next call for this position reuses it with
            // its existing Tag.
            mCache.put(position, itemView);

            return itemView;
        }
    }
}
