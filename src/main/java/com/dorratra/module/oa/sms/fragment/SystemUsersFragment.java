/*
 * Lets the user walk a department tree, page through the users of the current department and mark
 * them in a named CheckedUsers selection. On first view creation it requests department "0".
 * DepartmentsCallBack updates the department bar and then calls loadUsers(1). UsersCallBack fills
 * mUsers, updates the load-more footer and calls refreshUsers, which syncs the list, the
 * select-all box and the checked count. A search dialog adds matches to the same selection. Fields
 * outlive view recreation, and setOnItemClickListener must be called before onCreateView because
 * the wrapped listener is attached only there.
 */
package com.dorratra.module.oa.sms.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.BranchDept;
import com.dorratra.module.oa.http.beens.BranchDeptHttpResult;
import com.dorratra.module.oa.http.beens.CheckedUsers;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for clicks, for the select-all checkbox and for the load-more footer's
 * button.
 */
public class SystemUsersFragment extends OABaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DLCommonLoadMoreLayout.OnEvents {
    /**
     * Built by setOnItemClickListener and attached to the list only in onCreateView, so a later
     * call has no effect until the view is rebuilt.
     */
    AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Stays null unless the arguments name a selection; while null, row checkboxes are hidden and
     * the checked-count bar is gone.
     */
    CheckedUsers mCheckedUsers;

    /**
     * Holds every page loaded so far for mDepartmentNo; UsersCallBack clears it only when page 1
     * arrives.
     */
    List<MsgUser> mUsers = new ArrayList<>();
    /**
     * Child departments of the current department, in the order showDepartments lists them.
     */
    List<BranchDept> mBranchDepts = new ArrayList<>();

    /**
     * Set true at the end of the first onCreateView, so a rebuilt view reuses the fields instead
     * of reloading from the server.
     */
    boolean mIsCreatedView;
    ProgressLinearLayout mContentLayout;
    LinearLayout mLlChecked;
    TextView mTvCheckedCount;
    ListView mLvUsers;

    UsersAdapter mUsersAdapter;
    TextView mTvDepartmentName;
    LinearLayout mLlParentDepartmentName;
    TextView mTvParentDepartmentName;
    Button mSelectButton;
    TextView mSelectButtonText;

    /**
     * Department numbers are kept as strings; "0" is used for the top level.
     */
    String mParentDepartmentNo;
    String mDepartmentNo;
    String mBranchDeptName;
    String mParentBranchDeptName;

    DLCommonLoadMoreLayout mMoreView;
    /**
     * Last page the server reported, or 0 before any page has loaded; the footer shows only while
     * it is below mPageCount.
     */
    int mPage;
    int mPageCount;
    CheckBox mCbAll;
    /**
     * Remembered so that refreshDepartmentBar can restore the select button after the view is
     * rebuilt.
     */
    int mSelectButtonVisibility;
    Button btnSystemUserSearch;

    /**
     * The child last picked in showDepartments; it supplies the number and name when that child's
     * own response has no children.
     */
    BranchDept mSelectedBranchDept;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment returns this root itself.
        mContentLayout = (ProgressLinearLayout) inflater.inflate(R.layout.sms_fragment_add_system_users, container, false);

        mLlChecked = (LinearLayout) mContentLayout.findViewById(R.id.llChecked);
        mTvCheckedCount = (TextView) mContentLayout.findViewById(R.id.tvCheckedCount);
        mLvUsers = (ListView) mContentLayout.findViewById(R.id.lvUsers);

        mTvDepartmentName = (TextView) mContentLayout.findViewById(R.id.tvDepartmentName);
        mLlParentDepartmentName = (LinearLayout) mContentLayout.findViewById(R.id.llParentDepartmentName);
        mTvParentDepartmentName = (TextView) mContentLayout.findViewById(R.id.tvParentDepartmentName);

        mSelectButton = (Button) mContentLayout.findViewById(R.id.btn_select);
        mSelectButtonText = (TextView) mContentLayout.findViewById(R.id.txt_select);

        // The footer is created in code, not found in the layout, and is added to the list below.
        mMoreView = CommUtil.getViewForLoadMore(getActivity());
        mCbAll = (CheckBox) mContentLayout.findViewById(R.id.cbAll);

        mTvParentDepartmentName.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
        // Captures whatever listener exists at this moment; it may still be null.
        mLvUsers.setOnItemClickListener(mOnItemClickListener);
        mMoreView.setOnClickListener(this);
        mCbAll.setOnCheckedChangeListener(this);

        // When this key is present, rows become selectable against the CheckedUsers instance it
        // names.
        String str = getArgumentsNonNull().getString(
                "com.dorratra.androidoa.sms.entity.CheckedUsers.Name");
        if (str != null) {
            mCheckedUsers = CheckedUsers.getInstance(str);
            mLlChecked.setVisibility(View.VISIBLE);
            mTvCheckedCount.setText(mCheckedUsers.size() + "");
        } else {
            mLlChecked.setVisibility(View.GONE);
        }

        // On first creation mPage and mPageCount are both 0, so the footer is gone; after a
        // rebuild with mPage=2 and mPageCount=3 it stays visible.
        mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
        mLvUsers.addFooterView(mMoreView);
        // Rebuilt view: the data is already in the fields, so only the widgets are refreshed.
        if (mIsCreatedView) {
            refreshDepartmentBar();
            // mPage > 0 means a page has loaded; UsersCallBack normally hooks the footer events,
            // but the new footer instance needs them hooked again.
            if (mPage > 0) {
                mMoreView.setOnEvents(this);
            }
            mLvUsers.setAdapter(mUsersAdapter);
            refreshUsers();
        } else {
            // First creation starts at the root; the department response then triggers the first
            // user page.
            mDepartmentNo = "0";
            mUsersAdapter = new UsersAdapter();
            mLvUsers.setAdapter(mUsersAdapter);
            loadDepartments(mDepartmentNo);
        }
        mIsCreatedView = true;
        return mContentLayout;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select) {
            showDepartments();
        } else if (view.getId() == R.id.tvParentDepartmentName) {
            // Detached so repeated taps cannot start parallel loads; UsersCallBack and both
            // onFailure methods reattach it.
            mTvParentDepartmentName.setOnClickListener(null);
            loadDepartments(mParentDepartmentNo);
        } else if (view.getId() == R.id.btnSystemUserSearch) {
            btnSystemUserSearch_onClick();
        }
    }

    /**
     * Opens a one-line text prompt; confirming with empty text does nothing, otherwise a search
     * request is sent.
     */
    void btnSystemUserSearch_onClick() {
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        new AlertDialog.Builder(getActivity())
                .setTitle("搜索系统用户")
                .setView(editText)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (editText.getText().length() == 0) {
                                    return;
                                }
                                // Asks for page 1 with a page size of 9999, so all matches come
                                // back in one response.
                                Call<MsgUserHttpResult> call = HttpUtil.getRequestService(true)
                                        .userSearchUsers("userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime", editText.getText().toString(), 9999, 1, CommUtil.getSessionKey(true));
                                SearchUsersCallBack callBack = new SearchUsersCallBack();
                                call.enqueue(callBack);

                            }
                        }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows search matches as a multi-choice dialog and adds the ticked users to mCheckedUsers.
     */
    class SearchUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            // The fragment may have been detached while the request was in flight, and the dialogs
            // need an activity.
            if (getActivity() == null) {
                return;
            }
            if (response.isSuccessful()) {
                MsgUserHttpResult httpResult = response.body();
                if (httpResult.isSuccess()) {
                    final List<MsgUser> users = httpResult.getDataList();
                    if (users.size() == 0) {
                        Toast.makeText(getActivity(), "没有匹配的用户",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // userNames and checkedItems share the index of users, so position i in the
                    // dialog maps back to users.get(i).
                    String[] userNames = new String[users.size()];
                    final boolean[] checkedItems = new boolean[users.size()];
                    for (int i = 0; i < users.size(); i++) {
                        userNames[i] = users.get(i).getUsername();
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("搜索结果")
                            .setMultiChoiceItems(userNames, checkedItems,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which, boolean isChecked) {
                                            // The array is final and shared with the positive
                                            // button's handler, which reads it once the dialog is
                                            // confirmed.
                                            checkedItems[which] = isChecked;
                                        }
                                    }
                            )
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Only ticked rows are added; the cast throws
                                            // ClassCastException unless each returned MsgUser is a
                                            // CheckedUsers.CheckedUser.
                                            for (int i = 0; i < checkedItems.length; i++) {
                                                if (checkedItems[i]) {
                                                    mCheckedUsers.setCheckUser((CheckedUsers.CheckedUser) users.get(i), true);
                                                }
                                            }
                                            // Re-syncs the list, the select-all box and the count
                                            // after the selection grows.
                                            refreshUsers();
                                        }
                                    }).setNegativeButton("取消", null).show();
                }
            } else {
                Toast.makeText(getActivity(), "搜索失败",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "搜索失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the page after the last one received; loadUsers ignores pages past mPageCount.
     */
    @Override
    public void OnMoreButtonClick(View moreView) {
        loadUsers(mPage + 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only cbAll is registered for this listener.
        if (compoundButton.getId() == R.id.cbAll) {
            checkall(b);
        }
    }

    /**
     * The implementation returns true when the click changed the selection, so the list should be
     * redrawn.
     */
    public static interface OnItemClickListener {
        public abstract boolean onItemClick(List<MsgUser> users, View view,
                                            int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Receives the live mUsers list and the raw list position.
                if (onItemClickListener.onItemClick(mUsers, view, position)) {
                    // Rows with a disabled checkbox are users without a mobile number, and the
                    // list is not redrawn for them.
                    if (((UsersAdapter.Tag) view.getTag()).cb.isEnabled()) {
                        refreshUsers();
                    }
                }
            }
        };
    }

    /**
     * Applies the state to every loaded user across all pages, then updates the count directly;
     * cbAll already shows the requested state.
     */
    void checkall(boolean check) {
        for (int i = 0; i < mUsers.size(); i++) {
            mCheckedUsers.setCheckUser(mUsers, i, check);
        }
        mUsersAdapter.notifyDataSetChanged();
        mTvCheckedCount.setText(mCheckedUsers.size() + "");
    }

    /**
     * Lists child department names by index, so which maps straight back to mBranchDepts.
     */
    void showDepartments() {
        String[] items = new String[mBranchDepts.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mBranchDepts.get(i).getName();
        }
        new AlertDialog.Builder(context).setTitle(mTvDepartmentName.getText().toString())
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                mSelectedBranchDept = mBranchDepts.get(which);
                                // Descends into the picked child; its number becomes a string
                                // through concatenation.
                                loadDepartments(mSelectedBranchDept.getNo() + "");
                            }
                        }
                ).show();
    }

    /**
     * Shows progress. UsersCallBack hides it after the chained user load, and onFailure hides it
     * if this request fails.
     */
    void loadDepartments(String branchNo) {
        mContentLayout.showProgress();
        Call<BranchDeptHttpResult> call = HttpUtil.getRequestService(true)
                .userGetParentAndChildrens(branchNo,
                        CommUtil.getCurUser().getUserid(), CommUtil.getSessionKey(true));

        DepartmentsCallBack callback = new DepartmentsCallBack();
        call.enqueue(callback);
    }

    /**
     * 通过网络获取用户
     */
    void loadUsers(int page) {
        // Page 1 resets the paging so the guard below passes: with mPage=0 and mPageCount=1, 1 <=
        // 1.
        if (page == 1) {
            mPage = 0;
            mPageCount = 1;
        }
        // For example, with mPage=3 and mPageCount=3 a request for page 4 is skipped.
        if (page <= mPageCount) {
            // Full-screen progress appears only for the first page; later pages load behind the
            // footer.
            if (mPage == 0) {
                mContentLayout.showProgress();
            }

            // Fetches pages of 10 users from the current department with the listed fields.
            Call<MsgUserHttpResult> call = HttpUtil.getRequestService(true)
                    .userGetVisUserByOrgNoPageing(
                            mDepartmentNo,
                            "userid,username,duty,hidmobile", "", 10, page,
                            CommUtil.getSessionKey(true));


            UsersCallBack callback = new UsersCallBack();
            call.enqueue(callback);
        }

    }

    /**
     * Applies a department response to the department bar and child list, then starts the first
     * user page.
     */
    class DepartmentsCallBack
            implements retrofit2.Callback<BranchDeptHttpResult> {

        @Override
        public void onResponse(Call<BranchDeptHttpResult> call, Response<BranchDeptHttpResult> response) {
            if (response.isSuccessful()) {
                BranchDeptHttpResult branchDeptHttpResult = response.body();
                // Cleared first so that a response without children leaves the picker empty.
                mBranchDepts.clear();
                // No children: the select button is hidden and the number comes from the response,
                // defaulting to "0", or from the picked child.
                if (branchDeptHttpResult.getDataList().size() == 0) {
                    mSelectButton.setVisibility(View.GONE);
                    mSelectButtonText.setVisibility(View.GONE);
                    mSelectButtonVisibility = View.GONE;
                    if (mSelectedBranchDept == null) {
                        mDepartmentNo = branchDeptHttpResult.getNo() == null ? "0" : branchDeptHttpResult.getNo();
                        mBranchDeptName = branchDeptHttpResult.getName() == null ? "本部" : branchDeptHttpResult.getName();
                        mTvDepartmentName.setText(mBranchDeptName);
                    } else {
                        mDepartmentNo = mSelectedBranchDept.getNo() + "";
                        mTvDepartmentName.setText(mSelectedBranchDept.getName());
                        mBranchDeptName = mSelectedBranchDept.getName();
                    }
                } else {
                    // Children present: the response's own number and name are used, and the
                    // picker is filled.
                    mSelectButton.setVisibility(View.VISIBLE);
                    mSelectButtonText.setVisibility(View.VISIBLE);
                    mSelectButtonVisibility = View.VISIBLE;
                    mDepartmentNo = branchDeptHttpResult.getNo();
                    mBranchDeptName = branchDeptHttpResult.getName();
                    mTvDepartmentName.setText(mBranchDeptName);
                    mBranchDepts.addAll(branchDeptHttpResult.getDataList());
                }
                // A response without a parent number is treated as the root and forced to "0",
                // overriding the values set above.
                if (branchDeptHttpResult.getParentno() == null) {
                    mDepartmentNo = "0";
                    mBranchDeptName = "本部";
                    mTvDepartmentName.setText(mBranchDeptName);
                }
                mParentDepartmentNo = branchDeptHttpResult.getParentno();
                mTvParentDepartmentName.setText(branchDeptHttpResult.getParentname());
                mParentBranchDeptName = branchDeptHttpResult.getParentname();
                // The parent row shows only when there is a parent number; tapping it loads that
                // parent.
                mLlParentDepartmentName.setVisibility(mParentDepartmentNo == null ? View.GONE : View.VISIBLE);

                // Progress stays visible until this user request finishes.
                loadUsers(1);
            }
        }

        @Override
        public void onFailure(Call<BranchDeptHttpResult> call, Throwable t) {
            mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);
            mContentLayout.hideProgress();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "加载失败",
                        Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores a user page, trusting the server's currentPage and pageCount over the page that was
     * requested.
     */
    class UsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {


        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {

            if (response.isSuccessful()) {
                MsgUserHttpResult msgUserHttpResult = response.body();
                mPageCount = msgUserHttpResult.getPageCount();
                mPage = msgUserHttpResult.getCurrentPage();
                // Page 1 replaces the list; any other page is appended.
                if (mPage == 1) {
                    mUsers.clear();
                }
                mUsers.addAll(msgUserHttpResult.getDataList());
                // Resets the footer state so its button can be used again.
                mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
                refreshUsers();
                // Restores the parent-row listener that onClick detached.
                mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);
                mContentLayout.hideProgress();
                // The footer starts forwarding OnMoreButtonClick only after the first successful
                // page.
                mMoreView.setOnEvents(SystemUsersFragment.this);
            }

        }

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            // The footer is reset even on failure so the user can retry.
            mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            mTvParentDepartmentName.setOnClickListener(SystemUsersFragment.this);
            mContentLayout.hideProgress();
            if (getActivity() != null)
                Toast.makeText(getActivity(), "加载失败",
                        Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Restores the bar from the fields after a rebuild; an empty parent number also hides the
     * parent row here.
     */
    void refreshDepartmentBar() {
        mSelectButton.setVisibility(mSelectButtonVisibility);
        mSelectButtonText.setVisibility(mSelectButtonVisibility);
        mTvDepartmentName.setText(mBranchDeptName);
        mTvParentDepartmentName.setText(mParentBranchDeptName);
        mLlParentDepartmentName.setVisibility(mParentDepartmentNo == null || mParentDepartmentNo.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the rows and, in selection mode, syncs cbAll and the checked count.
     */
    public void refreshUsers() {
        mUsersAdapter.notifyDataSetChanged();
        if (mCheckedUsers != null) {
            // An empty list never counts as all-checked; otherwise the first unchecked user
            // settles the answer.
            boolean all = mUsers.size() > 0;
            for (int i = 0; i < mUsers.size(); i++) {
                if (!mCheckedUsers.isChecked(mUsers, i)) {
                    all = false;
                    break;
                }
            }
            // Detached while set from code so that onCheckedChanged does not run checkall and
            // change the selection.
            mCbAll.setOnCheckedChangeListener(null);
            mCbAll.setChecked(all);
            mCbAll.setOnCheckedChangeListener(this);
            mTvCheckedCount.setText(mCheckedUsers.size() + "");
        }
    }

    /**
     * Reads mUsers directly, so notifyDataSetChanged must follow every change to that list.
     */
    public class UsersAdapter extends BaseAdapter {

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
            // The position doubles as the id; the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Tag tag;
            // Recycled rows reuse their Tag, so the findViewById lookups happen only once per
            // inflated row.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.sms_item_user, null);
                tag = new Tag(view);
                view.setTag(tag);
            } else {
                tag = (Tag) view.getTag();
            }
            MsgUser user = mUsers.get(position);

            tag.tvName.setText(user.getUsername());
            tag.tvJob.setText(user.getDuty());
            tag.tvMobile.setText(user.getHidmobile());

            if (mCheckedUsers == null) {
                tag.cb.setVisibility(View.GONE);
            } else {
                tag.cb.setVisibility(View.VISIBLE);
                // Checked state is looked up per row on every bind, because recycled views carry
                // the last row's state.
                tag.cb.setChecked(mCheckedUsers.isChecked(mUsers, position));
                // Users with no hidden mobile number can't be ticked, and the item click listener
                // reads this enabled state.
                if (tag.tvMobile.getText().length() == 0) {
                    tag.cb.setEnabled(false);
                } else {
                    tag.cb.setEnabled(true);
                }
            }
            return view;
        }

        /**
         * Holds a row's child views so getView can bind them without searching the row again.
         */
        class Tag {
            TextView tvName;
            TextView tvJob;
            TextView tvMobile;
            CheckBox cb;

            public Tag(View view) {
                tvName = (TextView) view.findViewById(R.id.tvName);
                tvJob = (TextView) view.findViewById(R.id.tvJob);
                tvMobile = (TextView) view.findViewById(R.id.tvMobile);
                cb = (CheckBox) view.findViewById(R.id.cb);
            }
        }
    }

    /**
     * Search works only after this is called, and onClick recognises the button only if its id is
     * R.id.btnSystemUserSearch.
     */
    public void setBtnSystemUserSearch(Button btnSystemUserSearch) {
        this.btnSystemUserSearch = btnSystemUserSearch;
        this.btnSystemUserSearch.setOnClickListener(this);
    }
}
