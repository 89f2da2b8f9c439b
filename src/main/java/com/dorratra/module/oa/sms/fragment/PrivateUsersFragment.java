/*
 * Lists the user's private contacts ten at a time, with a load-more footer. When checked-user
 * names arrive in the arguments, users can be ticked one by one, all at once, or through a name
 * search dialog. loadUsers starts a request, and UsersCallBack merges each page into mUsers and
 * calls refreshUsers. refreshUsers redraws the list and brings the select-all box and the checked
 * count in line with mCheckedUsers. A null mCheckedUsers turns selection off: row checkboxes are
 * hidden and the count bar is gone. The row-click listener and the search button come from the
 * host, and the listener must be set before onCreateView reads it.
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
import com.dorratra.module.oa.http.beens.CheckedUsers;
import com.dorratra.module.oa.http.beens.PrivateUser;
import com.dorratra.module.oa.http.beens.PrivateUserHttpResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 私人用户 fragment
 */
public class PrivateUsersFragment extends OABaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DLCommonLoadMoreLayout.OnEvents {

    ProgressLinearLayout mContentLayout;
    List<PrivateUser> mUsers = new ArrayList<PrivateUser>();
    UsersAdapter mUsersAdapter;
    DLCommonLoadMoreLayout mMoreView;
    /**
     * mPage is the last page loaded, 0 before any; mPageCount is the total the server reported.
     * The footer shows only while mPage < mPageCount.
     */
    int mPage;
    int mPageCount;

    CheckBox mCbAll;
    /**
     * Null unless names were passed in the arguments; all selection state lives here, not in the
     * adapter.
     */
    CheckedUsers mCheckedUsers;

    LinearLayout mLlChecked;
    TextView mTvCheckedCount;
    ListView mLvUsers;
    Button btnPrivateUserSearch;
    AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Becomes true after the first onCreateView, so a recreated view reuses the loaded list and
     * adapter instead of fetching page 1 again.
     */
    boolean mIsCreatedView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContentLayout = (ProgressLinearLayout) inflater.inflate(R.layout.sms_fragment_add_private_users, container, false);

        mLlChecked = (LinearLayout) mContentLayout.findViewById(R.id.llChecked);
        mTvCheckedCount = (TextView) mContentLayout.findViewById(R.id.tvCheckedCount);
        mLvUsers = (ListView) mContentLayout.findViewById(R.id.lvUsers);
        mMoreView = CommUtil.getViewForLoadMore(getActivity());
        mCbAll = (CheckBox) mContentLayout.findViewById(R.id.cbAll);
        // The listener field is read at this point, so setOnItemClickListener has to run before
        // the view is created; a later call does not reach this ListView.
        mLvUsers.setOnItemClickListener(mOnItemClickListener);
        mMoreView.setOnClickListener(this);
        mCbAll.setOnCheckedChangeListener(this);

        // When this key carries the checked users' names, selection mode turns on and the count
        // shows how many users are already checked.
        String names = getArgumentsNonNull().getString("com.dorratra.androidoa.sms.entity.CheckedUsers.Name");
        if (names != null) {
            mCheckedUsers = CheckedUsers.getInstance(names);
            mLlChecked.setVisibility(View.VISIBLE);
            mTvCheckedCount.setText(mCheckedUsers.size() + "");
        } else {
            mLlChecked.setVisibility(View.GONE);
        }

        // On a recreated view the footer's visibility comes from the page counters kept in the
        // fragment.
        mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
        mLvUsers.addFooterView(mMoreView);

        if (mIsCreatedView) {
            // On the first pass the footer gets its more-button handler only after a page has
            // loaded, in UsersCallBack.
            mMoreView.setOnEvents(this);
            mLvUsers.setAdapter(mUsersAdapter);
            refreshUsers();
        } else {
            mUsersAdapter = new UsersAdapter();
            mLvUsers.setAdapter(mUsersAdapter);
            loadUsers(1);
        }

        mIsCreatedView = true;

        return mContentLayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPrivateUserSearch) {
            btnPrivateUserSearch_onClick();
        }
    }

    @Override
    public void OnMoreButtonClick(View view) {
        // Asks for the next page; loadUsers drops the request once mPage has reached mPageCount.
        loadUsers(mPage + 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cbAll) {
            checkall(isChecked);
        }
    }


    /**
     * The wrapped listener decides whether the list should refresh. A refresh happens only when it
     * returns true and the tapped row's checkbox is enabled, that is, when the row has a mobile
     * number.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener.onItemClick(mUsers, view, position)) {
                    UsersAdapter.Tag tag = (UsersAdapter.Tag) view.getTag();
                    if (tag.cb.isEnabled()) {
                        refreshUsers();
                    }
                }
            }
        };
    }

    /**
     * Applies isChecked to every loaded user through mCheckedUsers, then redraws the rows and the
     * count. Users on pages not yet loaded are not touched.
     */
    void checkall(boolean isChecked) {
        for (int i = 0; i < mUsers.size(); i++) {
            mCheckedUsers.setCheckUser(mUsers, i, isChecked);
        }
        mUsersAdapter.notifyDataSetChanged();
        mTvCheckedCount.setText(mCheckedUsers.size() + "");
    }


    /**
     * Merges one page into mUsers. Page 1 replaces the list and later pages append. Failures hide
     * the progress indicator and leave the footer ready to try again.
     */
    class UsersCallBack implements retrofit2.Callback<PrivateUserHttpResult> {

        @Override
        public void onResponse(Call<PrivateUserHttpResult> call, Response<PrivateUserHttpResult> response) {
            // Only a successful response updates paging. The server's current page, not the page
            // asked for, decides whether the list is cleared.
            if (response.isSuccessful()) {
                PrivateUserHttpResult body = response.body();

                mPageCount = body.getPageCount();
                mPage = body.getCurrentPage();
                if (mPage == 1) {
                    // Page 1 replaces everything, so loadUsers(1) also serves as a full reload.
                    mUsers.clear();
                }
                mUsers.addAll(body.getDataList());
                mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
                mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                // Attaching the handler here after each load makes the footer clickable; on the
                // first view it has no handler until the first response.
                mMoreView.setOnEvents(PrivateUsersFragment.this);
                refreshUsers();
                mContentLayout.hideProgress();
            }
        }

        @Override
        public void onFailure(Call<PrivateUserHttpResult> call, Throwable t) {
            // mPage is unchanged on failure, so the footer offers the same next page again. For
            // example, after loading page 2 of 5, a failed page 3 leaves mPage at 2 and the footer
            // visible.
            mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
            mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
            mMoreView.setOnEvents(PrivateUsersFragment.this);
            mContentLayout.hideProgress();
            // The toast needs a context, so it is skipped once the fragment is detached.
            if (getActivity() != null)
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }


    /*
    加载指定页的私人用户,第1页时从头重新加载
     */
    void loadUsers(int page) {
        // Resetting the counters lets page 1 pass the guard below and show progress, whatever was
        // loaded before. For example, after 3 of 3 pages, mPage 0 and mPageCount 1 let the request
        // go out.
        if (page == 1) {
            mPage = 0;
            mPageCount = 1;
        }

        if (page > mPageCount) {
            return;
        }

        // The full progress view appears only for the first page; later pages rely on the footer.
        if (mPage == 0) {
            mContentLayout.showProgress();
        }

        // Asks for 10 users per page with empty filter strings, using the session key from
        // CommUtil.
        Call<PrivateUserHttpResult> privateUserHttpResultCall = HttpUtil.getRequestService(true).userGetPrivatePersonList("", "", 10, page, CommUtil.getSessionKey(true));


        privateUserHttpResultCall.enqueue(new UsersCallBack());

    }

    /**
     * Call this after any change to mUsers or mCheckedUsers.
     */
    public void refreshUsers() {

        mUsersAdapter.notifyDataSetChanged();

        if (mCheckedUsers != null) {
            // An empty list is not all checked (as the system users' page).
            boolean isHasAllChecked = mUsers.size() > 0;
            for (int i = 0; i < mUsers.size(); i++) {

                if (!mCheckedUsers.isChecked(mUsers, i)) {
                    isHasAllChecked = false;
                    break;
                }
            }

            // The listener is removed while the box is set. Otherwise setChecked would fire
            // checkall and overwrite every user's checked state with the computed value.
            mCbAll.setOnCheckedChangeListener(null);
            mCbAll.setChecked(isHasAllChecked);

            mCbAll.setOnCheckedChangeListener(this);

            mTvCheckedCount.setText(mCheckedUsers.size() + "");
        }
    }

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the Tag view holder, so every field, including the
            // checkbox state and its enabled flag, is set again for each position.
            Tag tag;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sms_item_user, null);
                tag = new Tag(convertView);
                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }

            PrivateUser item = mUsers.get(position);
            tag.tvName.setText(item.getUsername());
            tag.tvJob.setText(item.getDuty());
            tag.tvMobile.setText(item.getMobile());

            if (mCheckedUsers == null) {
                tag.cb.setVisibility(View.GONE);
            } else {
                tag.cb.setVisibility(View.VISIBLE);
                tag.cb.setChecked(mCheckedUsers.isChecked(mUsers, position));
                // A row without a mobile number is shown with a disabled checkbox.
                if (tag.tvMobile.getText().length() == 0) {
                    tag.cb.setEnabled(false);
                } else {
                    tag.cb.setEnabled(true);
                }
            }

            return convertView;
        }

        class Tag {
            TextView tvName;
            TextView tvJob;
            TextView tvMobile;
            CheckBox cb;

            public Tag(View convertView) {
                tvName = (TextView) convertView.findViewById(R.id.tvName);
                tvJob = (TextView) convertView.findViewById(R.id.tvJob);
                tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
                cb = (CheckBox) convertView.findViewById(R.id.cb);
            }
        }
    }

    public interface OnItemClickListener {
        //        布尔值true代表刷新界面
        public boolean onItemClick(List<PrivateUser> entities, View view, int position);
    }

    /**
     * The button belongs to the host's layout; its clicks come back through onClick, which matches
     * them by id.
     */
    public void setBtnPrivateUserSearch(Button btnPrivateUserSearch) {
        this.btnPrivateUserSearch = btnPrivateUserSearch;
        this.btnPrivateUserSearch.setOnClickListener(this);
    }

    void btnPrivateUserSearch_onClick() {
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        new AlertDialog.Builder(getActivity()).setTitle("搜索私人用户").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty query closes the dialog without searching.
                if (editText.getText().length() == 0) {
                    return;
                }

                // Searches by the typed text in one request, asking for page 1 with up to 999
                // results.
                Call<PrivateUserHttpResult> privateUserHttpResultCall = HttpUtil.getRequestService(true).userGetPrivatePersonList("", editText.getText().toString(), 999, 1, CommUtil.getSessionKey(true));
                privateUserHttpResultCall.enqueue(new retrofit2.Callback<PrivateUserHttpResult>() {
                    @Override
                    public void onResponse(Call<PrivateUserHttpResult> call, Response<PrivateUserHttpResult> response) {
                        // Results that arrive after the fragment is detached are dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            PrivateUserHttpResult body = response.body();
                            if (body.isSuccess()) {
                                final List<PrivateUser> data = body.getDataList();
                                if (data.size() == 0) {
                                    Toast.makeText(getActivity(), "没有匹配的用户", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String[] names = new String[data.size()];
                                // All matches start unticked; this array records ticks made in the
                                // dialog and is read when the dialog is confirmed.
                                final boolean[] checked = new boolean[data.size()];

                                for (int i=0;i<data.size();i++) {
                                    names[i] = data.get(i).getUsername();
                                }

                                new AlertDialog.Builder(getActivity()).setTitle("搜索结果").setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checked[which] = isChecked;
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only ticked matches are marked as checked, and unticked
                                        // ones are left as they were, never unchecked.
                                        // refreshUsers then updates the rows, the count and the
                                        // select-all box.
                                        for (int i = 0; i < checked.length; i++) {
                                            if (checked[i]) {
                                                mCheckedUsers.setCheckUser(data.get(i), true);
                                            }
                                        }
                                        refreshUsers();
                                    }
                                }).setNegativeButton("取消", null).show();
                            } else {
                                Toast.makeText(getActivity(), "搜索失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PrivateUserHttpResult> call, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "搜索失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).setNegativeButton("取消", null).show();
    }

}
