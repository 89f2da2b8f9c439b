/*
 * Shows an instant-messaging contact list as an expandable list with up to four groups: the user's
 * own department, frequently used users, keyword search results and a department picked on another
 * screen. Each group is filled page by page from HTTP calls. Their callbacks append rows, record
 * loaded and total counts, and write "name,online/total" group titles. An index mapping moves the
 * picked-department group into the third displayed slot while search results are empty, and the
 * adapter, child clicks and paging all read positions through it. Scrolling to the end while idle
 * pages the expanded group, and two broadcast receivers update last messages and online state in
 * place before redrawing.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance handles the button clicks, row taps and the loading overlay's hide event;
 * subclasses supply row highlighting and navigation through the abstract hooks near the end.
 */
public abstract class BaseImUsersFragment extends OABaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ProgressLinearLayout.OnHideProgressListener {
    protected Button btnDepartments;
    protected Button btnSearch;
    protected Button find;
    protected EditText find_content;
    protected LinearLayout searchGroup;
    protected ExpandableListView expandableListView;
    /**
     * Id of the highlighted user. It is empty until a row is tapped or the setter runs, and
     * getChildView compares every row against it.
     */
    protected String mCurrentUserid = "";
    /**
     * System number of the highlighted user. onChildClick sets it only for picked-department rows,
     * and getChildView compares it only for that group when sysno is not "0".
     */
    protected int mCurrentUserSystemNo;
    public ExpandableAdapter adapter;

    /**
     * onActivityResult reacts only to results carrying this request code.
     */
    public static final int DEPT_REQUEST_CODE = 1;
    /**
     * Rows per request; paging derives the next page from the loaded count, so 20 loaded rows
     * means page 3.
     */
    public static final int PAGESIZE = 10;
    private Button btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates this fragment's own layout and ignores the view returned by super.
        // initFragmentDatas uses the fields bound here without null checks, except searchGroup.
        View v = inflater.inflate(R.layout.im_fragment_users, container, false);
        btnBack = (Button) v.findViewById(R.id.btnBack);
        expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        find_content = (EditText) v.findViewById(R.id.find_et);
        find = (Button) v.findViewById(R.id.find);
        btnSearch = (Button) v.findViewById(R.id.btnSearch);
        searchGroup = (LinearLayout) v.findViewById(R.id.searchGroup);
        btnDepartments = (Button) v.findViewById(R.id.btnDepartments);
        mpProgressLinearLayout = (ProgressLinearLayout) v.findViewById(R.id.layout_init_wait);
        // Registered so onHideProgess can replace the overlay reference once the first load
        // finishes.
        mpProgressLinearLayout.setOnHideProgressListener(this);

        btnDepartments.setOnClickListener(this);
        find.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        return v;
    }

    /**
     * Loading overlay shown before the first request; every callback hides it, and the scroll
     * listener reads it to block paging while it shows.
     */
    protected ProgressLinearLayout mpProgressLinearLayout = null;

    @Override
    public void initFragmentDatas() {
        super.initFragmentDatas();
        // The timestamps start one day back, so the first header tap on either of the first two
        // groups passes the one-minute throttle in getGroupView.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        mExpandDates = new Date[]{c.getTime(), c.getTime(), c.getTime(), c.getTime()};
        // Starts as the branch department; onActivityResult replaces it with the department picked
        // on the other screen.
        specDepNo = CommUtil.getBranchDeptNo();
        // The search bar stays hidden until btnSearch_onClick toggles it.
        if (null != searchGroup) {
            searchGroup.setVisibility(View.GONE);
        }
        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<MsgUser>>();

        // Title order matches the slot constants 0 to 3; each callback later replaces its title
        // with "title,online/total".
        groupArray.add("我的部门");
        groupArray.add("常用用户");
        groupArray.add("搜索结果");
        groupArray.add("选择部门");

        // One empty list per slot. getGroupCount counts these lists, so only the first two groups
        // show until a search or a department pick fills the others.
        childArray.add(new ArrayList<MsgUser>());
        childArray.add(new ArrayList<MsgUser>());
        childArray.add(new ArrayList<MsgUser>());
        childArray.add(new ArrayList<MsgUser>());

        adapter = new ExpandableAdapter();
        expandableListView.setOnChildClickListener(this);
        expandableListView.setAdapter(adapter);

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires once when scrolling settles, not on every onScroll call, so a fling
                // does not send a request per frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isEnd) {
                        loadRemnantListItem();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The end is reached when there are more than 4 rows, no overlay shows, and the
                // last visible row meets the total. For example, 12 rows with first visible 6 and
                // 6 visible gives 12 >= 12, which is true.
                isEnd = totalItemCount > 4 ?
                        (!mpProgressLinearLayout.isShowingProgress()) && (firstVisibleItem + visibleItemCount >= totalItemCount) : false;
            }
        });

        pm = new PhotoManager(getActivity());
        // Receivers post a what == 1 message here so notifyDataSetChanged runs on the looper of
        // the thread that ran initFragmentDatas.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Loads page 1 of the branch department; DepartmentUsersCallBack hides the overlay and
        // fills slot 0.
        mpProgressLinearLayout.showProgress();
        HttpUtil.getRequestService().userGetVisUserByOrgNoPageing(CommUtil.getBranchDeptNo(), "userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime",
                "", PAGESIZE, 1, CommUtil.getSessionKey()).enqueue(new DepartmentUsersCallBack());
    }

    /**
     * Maps a displayed group position to a slot in childArray. With no search results, displayed
     * position 2 maps to slot 3, so a picked department shows third. With search results, 2 stays
     * 2 and the department stays at 3. Positions 0, 1 and 3 are never changed.
     */
    int getGroupPosition(int position) {
        List<MsgUser> specifyUsersList = childArray.get(SearchUsersGroupIndex);
        if (position == SearchUsersGroupIndex && specifyUsersList.size() == 0) {
            position = SpectifyDepartmentUsersGroupIndex;
        }
        return position;
    }

    /**
     * Slot indices shared by childArray, groupArray, currCount and TotalC.
     */
    public final static int DepartmentUsersGroup = 0;
    public final static int CommonUsersGroupIndex = 1;
    public final static int SearchUsersGroupIndex = 2;
    public final static int SpectifyDepartmentUsersGroupIndex = 3;
    private List<String> groupArray;
    private List<List<MsgUser>> childArray;
    /**
     * Displayed position, not the mapped slot, of the group expanded last; loadRemnantListItem
     * switches on it.
     */
    private int currGroupPosition;

    /**
     * 1 means search paging and 2 means picked-department paging; loadRemnantListItem recomputes
     * it from the mapped slot before reading it.
     */
    private int group3Flag = 0;//0 default 1 search 2 dept
    /**
     * "0" selects the paged in-system department call, while any other value selects the
     * foreign-user call. getChildView and onChildClick parse it with Integer.parseInt.
     */
    private String sysno = "0";
    private PhotoManager pm = null;

    /**
     * Reads the shared childArray and groupArray, sending every position through getGroupPosition
     * except in the id methods and the header click handler.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Row views keyed "slot-child", for example "3-0". A cached view is rebound on each call
         * instead of using convertView.
         */
        Map<String, View> mViewCaches = new HashMap<String, View>();

        /**
         * Keeps one group open at a time by collapsing every other expanded group. It records the
         * position so scroll paging knows which list to extend.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            currGroupPosition = groupPosition;
            int index = getGroupCount();
            for (int i = 0; i < index; i++) {
                if (i != groupPosition) {
                    if (expandableListView.isGroupExpanded(i)) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Maps the displayed position first so the picked-department rows are returned when
            // they show in displayed slot 2.
            groupPosition = getGroupPosition(groupPosition);
            return childArray.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            groupPosition = getGroupPosition(groupPosition);
            return childArray.get(groupPosition).size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns false to match.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            groupPosition = getGroupPosition(groupPosition);
            // The key uses the mapped slot, so a picked-department row shown at displayed position
            // 2 keeps the key "3-n".
            View view = mViewCaches.get(groupPosition + "-" + childPosition);
            if (view == null) {
                // Two device types get a different row layout; the same view ids are looked up for
                // both.
                if (DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.ebenz_im_item_user, null);
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.im_item_user, null);
                }
            }
            view.setBackgroundColor(Color.TRANSPARENT);
            final UserSmallImageView userHead = (UserSmallImageView) view.findViewById(R.id.userhead);
            TextView msgTV = (TextView) view.findViewById(R.id.msg);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            TextView positonTV = (TextView) view.findViewById(R.id.duty);
            View rlIcon = view.findViewById(R.id.rlIcon);
            View grayView = view.findViewById(R.id.grayView);
            TextView name = (TextView) view.findViewById(R.id.username);
            MsgUser mUser = childArray.get(groupPosition).get(childPosition);
            final String cUserId = mUser.getUserid();
            final String strPhone = mUser.getHidmobile();

            // Rows from another system load the head with that system number. Such a row is
            // highlighted only when both the id and the system number match, so the same id from
            // the own system is not highlighted.
            if (groupPosition == SpectifyDepartmentUsersGroupIndex && !TextUtils.equals(sysno, "0")) {
                userHead.loadData(cUserId, sysno, mUser.getPhotoversion(), mUser.getUserhead());

                if (cUserId.equals(mCurrentUserid) && Integer.parseInt(sysno) == mCurrentUserSystemNo) {
                    onSelectedUser(view);
                } else {
                    onUnselectedUser(view);
                }
            } else {
                // All other rows are matched on user id alone.
                userHead.loadData(cUserId, mUser.getPhotoversion(), mUser.getUserhead());
                if (cUserId.equals(mCurrentUserid)) {
                    onSelectedUser(view);
                } else {
                    onUnselectedUser(view);
                }
            }

            userHead.setTag(cUserId);

            name.setText(mUser.getUsername());
            phone.setText(strPhone);
            positonTV.setText(mUser.getDuty());
            msgTV.setText(mUser.getLastmessage());
            // The gray overlay marks offline users and is hidden for online ones.
            if (mUser.isOnline()) {
                grayView.setVisibility(View.GONE);
            } else {
                grayView.setVisibility(View.VISIBLE);
            }
            rlIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Stores or restores the bound view under its slot key, so the same view is reused for
            // this row.
            mViewCaches.put(groupPosition + "-" + childPosition, view);
            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            groupPosition = getGroupPosition(groupPosition);
            // Titles are read by mapped slot, the same way as the children.
            return groupArray.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Two groups always show. Search results add one and picked-department rows add one,
            // so both empty gives 2, either one gives 3 and both give 4.
            List<MsgUser> searchUsersList = childArray.get(SearchUsersGroupIndex);
            int searchUsersCount = searchUsersList.size() > 0 ? 2 + 1 : 2;
            List<MsgUser> specifyDepartmentUsersList = childArray.get(SpectifyDepartmentUsersGroupIndex);
            return specifyDepartmentUsersList.size() > 0 ? searchUsersCount + 1 : searchUsersCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The mapped slot is used only for the title; the click handler below toggles the
            // unmapped displayed position.
            final int fGroupPosition = getGroupPosition(groupPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.im_dept_group_item, null);
            }

            // A blank title hides the header row.
            if (groupArray.get(fGroupPosition) == null || groupArray.get(fGroupPosition).trim().length() == 0) {
                convertView.setVisibility(View.GONE);
            }

            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            TextView txtGroupData = (TextView) convertView.findViewById(R.id.txt_group_data);

            if (fGroupPosition < groupArray.size()) {
                // A title such as "name,3/25" shows "name" and "3/25". The starting titles have no
                // comma, so the count text stays blank until a callback runs.
                String[] st = groupArray.get(fGroupPosition).split(",");
                txtGroupName.setText(st[0]);
                if (st.length > 1) {
                    txtGroupData.setText(st[1]);
                } else {
                    txtGroupData.setText("");
                }
            } else {
                txtGroupName.setText("");
                txtGroupData.setText("");
            }

            // A tap toggles the group. Only the first two displayed groups reload on expand, and
            // at most once a minute.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = groupPosition;
                    if (expandableListView.isGroupExpanded(position)) {
                        expandableListView.collapseGroup(position);
                    } else {
                        expandableListView.expandGroup(position);

                        // Search and picked-department groups only expand; their data comes from
                        // the search button and onActivityResult.
                        if (position > 1) {
                            return;
                        }
                        // The cutoff is one minute ago. If the last refresh was 30 seconds ago,
                        // the cutoff is before it and the tap only expands the group.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.MINUTE, -1);
                        Date date = c.getTime();

                        if (date.before(mExpandDates[position])) {
                            return;
                        }

                        if (position == 0) {
                            // The time is stored before the request, so a failed request still
                            // blocks reloads for the next minute.
                            mExpandDates[position] = new Date();
                            // Clearing before the reload makes the callback treat page 1 as a
                            // fresh list rather than appending it to the old rows.
                            List<MsgUser> userList = childArray.get(position);
                            if (null != userList) {
                                userList.clear();
                            }
                            adapter.notifyDataSetChanged();

                            HttpUtil.getRequestService().userGetVisUserByOrgNoPageing(CommUtil.getBranchDeptNo(), "userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime",
                                    "", PAGESIZE, 1, CommUtil.getSessionKey()).enqueue(new DepartmentUsersCallBack());

                        } else if (position == 1) {
                            // Same throttled reload for the frequently used users through
                            // CommonUsersCallBack.
                            mExpandDates[position] = new Date();
                            List<MsgUser> userList = childArray.get(position);
                            if (null != userList) {
                                userList.clear();
                            }
                            adapter.notifyDataSetChanged();
                            HttpUtil.getRequestService().userGetOftenUsers("userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime",
                                    "", PAGESIZE, 1, CommUtil.getSessionKey()).enqueue(new CommonUsersCallBack());
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every row is selectable so onChildClick receives taps.
            return true;
        }

    }

    /**
     * Gate that allows one page request at a time. It is cleared here and set again in every
     * callback path.
     */
    boolean readyloadRemnantListItem = true;

    /**
     * Called by the scroll listener when scrolling stops at the end. It requests the next page of
     * the list that matches the expanded group.
     */
    void loadRemnantListItem() {
        if (!readyloadRemnantListItem) {
            return;
        }
        readyloadRemnantListItem = false;
        // Number of rows already loaded in the chosen slot; the next page is currc / PAGESIZE + 1.
        int currc = 0;
        // currGroupPosition is a displayed position, so the default branch covers displayed slots
        // 2 and 3. The mapped slot sets group3Flag, which picks which list gets paged.
        switch (currGroupPosition) {
            case DepartmentUsersGroup:
                currc = currCount[DepartmentUsersGroup];
                if (currc < TotalC[DepartmentUsersGroup]) {
                    // The own department pages whenever loaded rows are fewer than the server
                    // total, for example 10 of 25 gives page 2.
                    int toPage = currc / PAGESIZE + 1;
                    HttpUtil.getRequestService().userGetVisUserByOrgNoPageing(CommUtil.getBranchDeptNo(), "userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime",
                            "", PAGESIZE, toPage, CommUtil.getSessionKey()).enqueue(new DepartmentUsersCallBack());
                }
                break;
            case CommonUsersGroupIndex:
                currc = currCount[CommonUsersGroupIndex];
                // The other groups page only after at least one full page has loaded, because a
                // shorter first page means the server had nothing more.
                if (currc >= PAGESIZE) {
                    if (currc < TotalC[CommonUsersGroupIndex]) {
                        int toPage = currc / PAGESIZE + 1;
                        HttpUtil.getRequestService().userGetOftenUsers("userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime", "", PAGESIZE, toPage, CommUtil.getSessionKey()).enqueue(new CommonUsersCallBack());
                    }
                }
                break;
            default:
                // Displayed positions 2 and 3 are resolved through getGroupPosition to pick
                // picked-department or search paging.
                group3Flag = getGroupPosition(currGroupPosition) == SpectifyDepartmentUsersGroupIndex ? 2 : 1;
                switch (group3Flag) {
                    case 2:
                        currc = currCount[SpectifyDepartmentUsersGroupIndex];
                        if (currc >= PAGESIZE) {
                            if (currc < TotalC[SpectifyDepartmentUsersGroupIndex]) {
                                int toPage = currc / PAGESIZE + 1;
                                // The page is set on the shared callback before sending; a value
                                // above 1 makes it append rather than replace.
                                spectifyDepartmentUsersCallBack.setCurrentPage(toPage);
                                if (TextUtils.equals(sysno, "0")) {
                                    HttpUtil.getRequestService().userGetVisUserByOrgNoPageing(specDepNo, "userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime",
                                            "", PAGESIZE, toPage, CommUtil.getSessionKey()).enqueue(spectifyDepartmentUsersCallBack);
                                } else {
                                    // Foreign-system departments go through a different call that
                                    // receives no page number or page size from here.
                                    HttpUtil.getRequestService().branchDeptGetForeignUserList(sysno, specDepNo, 0, CommUtil.getSessionKey()).enqueue(spectifyDepartmentUsersCallBack);
                                }
                            }
                        }
                        break;
                    case 1:
                        currc = currCount[SearchUsersGroupIndex];
                        if (currc >= PAGESIZE) {
                            if (currc < TotalC[SearchUsersGroupIndex]) {
                                int toPage = currc / PAGESIZE + 1;
                                // Later search pages reuse the keyword saved by btnFind_onClick.
                                HttpUtil.getRequestService().userSearchUsers("userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime", mKeyword, PAGESIZE, toPage, CommUtil.getSessionKey()).enqueue(new SearchUsersCallBack());
                            }

                        }
                        break;
                }
                break;
        }
    }

    /**
     * One shared instance, so the page that callers set is the one onResponse reads.
     */
    private SpectifyDepartmentUsersCallBack spectifyDepartmentUsersCallBack = new SpectifyDepartmentUsersCallBack();

    /**
     * Serves the initial load, header refreshes and scroll paging of the own department.
     */
    class DepartmentUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            // On failure only the overlay and the paging gate change; rows and counts stay as they
            // were.
            mpProgressLinearLayout.hideProgress();
            readyloadRemnantListItem = true;
        }

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                mpProgressLinearLayout.hideProgress();

                MsgUserHttpResult result = response.body();
                // If the server reports failure, rows and counts stay unchanged and only the gate
                // is reopened.
                if (result.isSuccess()) {
                    List<MsgUser> mUList = result.getDataList();
                    int onlineCount = result.getOnlinecount();
                    // The total comes from the server record count, and the title becomes
                    // "name,online/total".
                    TotalC[DepartmentUsersGroup] = result.getRecCount();
                    groupArray.set(DepartmentUsersGroup, "我的部门," + onlineCount + "/" + TotalC[DepartmentUsersGroup]);

                    List<MsgUser> departmentList = childArray.get(DepartmentUsersGroup);
                    if (departmentList != null && departmentList.size() > 0) {
                        addUsersToChildList(mUList, "1", DepartmentUsersGroup, true);
                    } else {
                        addUsersToChildList(mUList, "1", DepartmentUsersGroup, false);
                    }
                    // Saves the list size after appending, so 10 rows then 20 rows move the next
                    // page from 2 to 3.
                    currCount[DepartmentUsersGroup] = departmentList.size();
                }
                readyloadRemnantListItem = true;
            } else {
                mpProgressLinearLayout.hideProgress();
                readyloadRemnantListItem = true;
            }
        }
    }

    /**
     * Fills the search slot. A successful first page makes search results show as displayed group
     * 2 and pushes any picked department to 3.
     */
    class SearchUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            mpProgressLinearLayout.hideProgress();
            readyloadRemnantListItem = true;
        }

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                mpProgressLinearLayout.hideProgress();

                MsgUserHttpResult result = response.body();
                if (result.isSuccess()) {
                    List<MsgUser> mUList = result.getDataList();
                    int onlineCount = result.getOnlinecount();
                    TotalC[SearchUsersGroupIndex] = result.getRecCount();
                    groupArray.set(SearchUsersGroupIndex, "搜索结果," + onlineCount + "/" + TotalC[SearchUsersGroupIndex]);

                    List<MsgUser> searchUserResultList = childArray.get(SearchUsersGroupIndex);
                    if (searchUserResultList != null && searchUserResultList.size() > 0) {
                        addUsersToChildList(mUList, "1", SearchUsersGroupIndex, true);
                    } else {
                        addUsersToChildList(mUList, "1", SearchUsersGroupIndex, false);
                    }
                    currCount[SearchUsersGroupIndex] = searchUserResultList.size();

                    // After results arrive, the search bar closes, its text clears and the
                    // keyboard hides. The activity check skips the keyboard step if the fragment
                    // is detached by then.
                    if (null != searchGroup) {
                        searchGroup.setVisibility(View.GONE);
                    }
                    find_content.setText("");
                    Activity activity = getActivity();
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(find.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                readyloadRemnantListItem = true;
            } else {
                mpProgressLinearLayout.hideProgress();
                readyloadRemnantListItem = true;
            }
        }
    }

    /**
     * Fills the picked-department slot for both the first load after a pick and for scroll paging.
     */
    class SpectifyDepartmentUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        /**
         * Page set by the caller before each request; 1 means the rows replace the current ones.
         */
        int currentPage;

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            mpProgressLinearLayout.hideProgress();
            readyloadRemnantListItem = true;
        }

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                mpProgressLinearLayout.hideProgress();

                MsgUserHttpResult result = response.body();
                if (result.isSuccess()) {
                    List<MsgUser> mUList = result.getDataList();

                    // Page 1 clears the old rows, so picking a new department replaces the
                    // previous one instead of adding to it.
                    if (currentPage == 1) {
                        List<MsgUser> mSDUL = childArray.get(SpectifyDepartmentUsersGroupIndex);
                        mSDUL.clear();
                    }

                    int onlineCount = result.getOnlinecount();
                    TotalC[SpectifyDepartmentUsersGroupIndex] = result.getRecCount();
                    // The title uses the department name returned by the picker.
                    groupArray.set(SpectifyDepartmentUsersGroupIndex, specDepName + "," + onlineCount + "/" + TotalC[SpectifyDepartmentUsersGroupIndex]);

                    List<MsgUser> specifyDepartmentUsersList = childArray.get(SpectifyDepartmentUsersGroupIndex);
                    if (specifyDepartmentUsersList != null && specifyDepartmentUsersList.size() > 0) {
                        addUsersToChildList(mUList, "1", SpectifyDepartmentUsersGroupIndex, true);
                    } else {
                        addUsersToChildList(mUList, "1", SpectifyDepartmentUsersGroupIndex, false);
                    }

                    currCount[SpectifyDepartmentUsersGroupIndex] = specifyDepartmentUsersList.size();
                }
                readyloadRemnantListItem = true;
            } else {
                mpProgressLinearLayout.hideProgress();
                readyloadRemnantListItem = true;
            }
        }
    }

    private String specDepNo;

    /**
     * Fills the frequently used users slot for header refreshes and scroll paging.
     */
    class CommonUsersCallBack implements retrofit2.Callback<MsgUserHttpResult> {

        @Override
        public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
            mpProgressLinearLayout.hideProgress();
            readyloadRemnantListItem = true;
        }

        @Override
        public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
            if (response.isSuccessful()) {
                mpProgressLinearLayout.hideProgress();

                MsgUserHttpResult result = response.body();
                if (result.isSuccess()) {
                    List<MsgUser> mUList = result.getDataList();
                    int onlineCount = result.getOnlinecount();
                    TotalC[CommonUsersGroupIndex] = result.getRecCount();
                    groupArray.set(CommonUsersGroupIndex, "常用用户," + onlineCount + "/" + TotalC[CommonUsersGroupIndex]);

                    List<MsgUser> commonUsersList = childArray.get(CommonUsersGroupIndex);
                    if (commonUsersList != null && commonUsersList.size() > 0) {
                        addUsersToChildList(mUList, "1", CommonUsersGroupIndex, true);
                    } else {
                        addUsersToChildList(mUList, "1", CommonUsersGroupIndex, false);
                    }
                    currCount[CommonUsersGroupIndex] = commonUsersList.size();
                }
                readyloadRemnantListItem = true;
            } else {
                mpProgressLinearLayout.hideProgress();
                readyloadRemnantListItem = true;
            }
        }
    }

    /**
     * An empty keyword only shows a toast. Otherwise it saves the keyword, clears old results and
     * requests page 1.
     */
    private void btnFind_onClick(View v) {
        String keyword = find_content.getText().toString();
        if (keyword.equals("")) {
            Toast.makeText(getActivity(), "请输入查找关键字", Toast.LENGTH_LONG).show();
        } else {
            mKeyword = keyword;
            List<MsgUser> searchResultList = childArray.get(SearchUsersGroupIndex);
            // Clearing and redrawing removes the old results and their group before the new page
            // arrives.
            searchResultList.clear();
            adapter.notifyDataSetChanged();
            group3Flag = 1;
            HttpUtil.getRequestService().userSearchUsers("userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime", keyword, PAGESIZE, 1, CommUtil.getSessionKey()).enqueue(new SearchUsersCallBack());
        }
    }

    /**
     * Toggles the search bar. Hiding it also clears the text and keyboard, while showing it
     * focuses the field and asks for the keyboard.
     */
    private void btnSearch_onClick(View v) {
        if (searchGroup.getVisibility() == View.VISIBLE) {
            searchGroup.setVisibility(View.GONE);
            find_content.setText("");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            searchGroup.setVisibility(View.VISIBLE);
            find_content.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(find_content, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Handles only a RESULT_OK from the department picker. It reads the name, number and system
     * number from the result extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEPT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                specDepName = bundle.getString("dpname");
                specDepNo = bundle.getString("dpno");
                sysno = bundle.getString("sysno");

                // Starts at page 1 so the callback clears any previously picked department's rows.
                group3Flag = 2;
                spectifyDepartmentUsersCallBack.setCurrentPage(1);
                if (TextUtils.equals(sysno, "0")) {
                    HttpUtil.getRequestService().userGetVisUserByOrgNoPageing(specDepNo, "userid,username,duty,hidmobile,phone,sex,online,photoversion,lastmessage,lastmessagetime", "", PAGESIZE, 1, CommUtil.getSessionKey()).enqueue(spectifyDepartmentUsersCallBack);
                } else {
                    HttpUtil.getRequestService().branchDeptGetForeignUserList(sysno, specDepNo, 0, CommUtil.getSessionKey()).enqueue(spectifyDepartmentUsersCallBack);
                }

            }
        }
    }

    private String specDepName = "";

    /**
     * Appends a page to a slot, redraws, and opens that group. Expanding goes through
     * onGroupExpanded, which collapses the other groups and records the position used for paging.
     */
    private void addUsersToChildList(List<MsgUser> list, String flag, int postion, boolean isRemnantList) {
        childArray.get(postion).addAll(list);
        adapter.notifyDataSetChanged();
        // The department group is displayed at the search slot while there are no search results
        int i = postion;
        if (i == SpectifyDepartmentUsersGroupIndex && childArray.get(SearchUsersGroupIndex).size() == 0) {
            i = SearchUsersGroupIndex;
        }
        // Expands only when closed, so appending a later page does not disturb an open group.
        if (!expandableListView.isGroupExpanded(i)) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Receives the action registered in onAttach and passes the user id, message and time extras
     * to updateMsg.
     */
    class UpdateMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String userid = intent.getStringExtra("userid");
            String msg = intent.getStringExtra("msg");
            String msgTime = intent.getStringExtra("msgTime");
            updateMsg(userid, msg, msgTime);
        }

    }

    /**
     * Routes the four buttons by view id; the back button finishes the host activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDepartments) {
            openDepartment();
        } else if (v.getId() == R.id.find) {
            btnFind_onClick(v);
        } else if (v.getId() == R.id.btnSearch) {
            btnSearch_onClick(v);
        } else if (v.getId() == R.id.btnBack) {
            getActivity().finish();
        }
    }

    private Handler handler = null;
    String mKeyword;

    /**
     * Loaded row counts and server totals per slot. loadRemnantListItem compares them to decide
     * whether another page exists.
     */
    int[] currCount = new int[]{0, 0, 0, 0};
    int[] TotalC = new int[]{0, 0, 0, 0};
    UpdateMsgReceiver mUpdateMsgReceiver;

    /**
     * Updates the first matching row in each group, so a user listed in several groups is updated
     * in each one. Redraws once at the end.
     */
    void updateMsg(String userid, String msg, String time) {
        for (int i = 0; i < childArray.size(); i++) {
            List<MsgUser> listUsers = childArray.get(i);
            if (listUsers != null) {
                for (int j = 0; j < listUsers.size(); j++) {
                    MsgUser mu = listUsers.get(j);
                    if (mu.getUserid().equals(userid)) {
                        mu.setLastmessage(msg);
                        mu.setLastmessagetime(time);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reacts to three message body types: 0 is a chat message that sets online state and the last
     * message, 2 marks online and 3 marks offline.
     */
    private class ContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("roster.newmessage".equals(intent.getAction())) {
                // A missing body leaves the list unchanged.
                DLIMMessageBody bodymain = (DLIMMessageBody) intent.getExtras().getSerializable("immessagebody.key");
                if (bodymain != null) {
                    String username = null;
                    boolean isUpdate = false;

                    if (0 == bodymain.getType()) {
                        // 聊天消息
                        DLIMMessage immessage = (DLIMMessage) intent.getParcelableExtra("immessage.key");
                        for (int groupIndex = 0; groupIndex < childArray.size(); groupIndex++) {
                            List<MsgUser> users = childArray.get(groupIndex);
                            if (users != null) {
                                for (int childIndex = 0; childIndex < users.size(); childIndex++) {
                                    MsgUser msgUser = users.get(childIndex);
                                    // The sender's row in each group takes the message as its last
                                    // one, then the search in that group stops.
                                    if (immessage.getFromUserID().equals(msgUser.getUserid())) {
                                        msgUser.setOnline(immessage.isOnline());
                                        msgUser.setLastmessage(immessage.getContent());
                                        msgUser.setLastmessagetime(immessage.getTime());
                                        isUpdate = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (2 == bodymain.getType()) {
                        // 在线状态
                        try {
                            // The body is split at "@" and its first part is compared with user
                            // ids, so "u1@host" matches the user "u1". If reading it throws, the
                            // broadcast is ignored.
                            String[] usernames = bodymain.getBody().split("@");
                            username = usernames[0];
                        } catch (Exception e) {
                            return;
                        }
                        for (int groupIndex = 0; groupIndex < childArray.size(); groupIndex++) {
                            List<MsgUser> users = childArray.get(groupIndex);
                            if (users != null) {
                                for (int childIndex = 0; childIndex < users.size(); childIndex++) {
                                    MsgUser msgUser = users.get(childIndex);
                                    if (username.equals(msgUser.getUserid())) {
                                        msgUser.setOnline(true);
                                        isUpdate = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (3 == bodymain.getType()) {
                        // 离线
                        try {
                            // Same id extraction as the online case.
                            String[] usernames = bodymain.getBody().split("@");
                            username = usernames[0];
                        } catch (Exception e) {
                            return;
                        }
                        for (int groupIndex = 0; groupIndex < childArray.size(); groupIndex++) {
                            List<MsgUser> users = childArray.get(groupIndex);
                            if (users != null) {
                                for (int childIndex = 0; childIndex < users.size(); childIndex++) {
                                    MsgUser msgUser = users.get(childIndex);
                                    if (username.equals(msgUser.getUserid())) {
                                        msgUser.setOnline(false);
                                        isUpdate = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Redraws only when a row changed, by way of the handler created in
                    // initFragmentDatas.
                    if (isUpdate) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    // Broadcast receiver to receive the updates from the XMPPService
    private ContactReceiver contactReceiver = null;

    /**
     * Registers through the connection manager with the action that ContactReceiver checks;
     * onActivityCreated and onDestroy pair this with unRegisterReceiver.
     */
    private void registerReceiver() {
        contactReceiver = new ContactReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.newmessage");

        // Register our receiver
        DLXmppConnectionManager.registerReceiver(getActivity(), contactReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        // Unregisters the instance stored by registerReceiver.
        DLXmppConnectionManager.unRegisterReceiver(getActivity(), contactReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Register the XMPP receiver
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterReceiver();
    }

    /**
     * getChildView calls one of these two hooks for every row it binds, depending on whether the
     * row is the current user.
     */
    protected abstract void onUnselectedUser(View itemView);

    protected abstract void onSelectedUser(View itemView);

    /**
     * onChildClick calls this after it has updated the current user and redrawn the list.
     */
    protected abstract void openIM(Bundle bundle, String currentUserId, int currentUserSystemNo);

    protected abstract void openUserInfo(String cUserId);

    /**
     * The departments button calls this hook.
     */
    protected abstract void openDepartment();

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MsgUser mUser = (MsgUser) adapter.getChild(groupPosition, childPosition);
        Bundle bundle = new Bundle();
        String currentUserId = mUser.getUserid();
        bundle.putString("senderId", currentUserId);
        bundle.putString("senderName", mUser.getUsername());

        // Only picked-department rows carry a system number; other rows keep the previous
        // mCurrentUserSystemNo.
        if (getGroupPosition(groupPosition) == SpectifyDepartmentUsersGroupIndex) {
            bundle.putString("externalSystemNo", sysno);
            mCurrentUserSystemNo = Integer.parseInt(sysno);
        }

        mCurrentUserid = mUser.getUserid();
        // Redraws so the highlight moves to the tapped row.
        adapter.notifyDataSetChanged();
        openIM(bundle, currentUserId, mCurrentUserSystemNo);
        return true;
    }

    /**
     * Time of the last refresh for each slot; only the first two are read by the header click
     * throttle.
     */
    private Date[] mExpandDates;

    public String getCurrentUserid() {
        return mCurrentUserid;
    }

    public void setCurrentUserid(String mCurrentUserid) {
        this.mCurrentUserid = mCurrentUserid;
    }

    public int getCurrentUserSystemNo() {
        return mCurrentUserSystemNo;
    }

    public void setCurrentUserSystemNo(int mCurrentUserSystemNo) {
        this.mCurrentUserSystemNo = mCurrentUserSystemNo;
    }

    public void updateList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * After the first hide, the field points at a different view in this fragment, so later
     * progress calls and the scroll check use that view.
     */
    @Override
    public void onHideProgess() {
        mpProgressLinearLayout = (ProgressLinearLayout) getView().findViewById(R.id.common_loading_wait);
    }

    /**
     * Callbacks that mirror the abstract hooks, with the fragment passed in and a system number
     * for user info.
     */
    public interface Delegate {
        void onOpenIM(BaseImUsersFragment fragment, Bundle bundle, String currentUserId, int userSystemNo);

        void onOpenDepartment(BaseImUsersFragment fragment);

        void onOpenUserInfo(BaseImUsersFragment fragment, String cUserId, int systemNo);

        void onSelectedUser(BaseImUsersFragment fragment, View itemView);

        void onUnselectedUser(BaseImUsersFragment fragment, View itemView);
    }

    /**
     * Registers the message-update receiver when attached; onDetach unregisters the same instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mUpdateMsgReceiver = new UpdateMsgReceiver();
        IntentFilter usersAction = new IntentFilter("oa.im.update.users.action");
        // From API 33, registration takes an export flag, and RECEIVER_NOT_EXPORTED limits it to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mUpdateMsgReceiver, usersAction, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mUpdateMsgReceiver, usersAction);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while getActivity still returns the host.
        getActivity().unregisterReceiver(mUpdateMsgReceiver);
        super.onDetach();
    }
}
