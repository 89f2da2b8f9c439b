/*
 * Runs a paged contact search. It keeps the keyword, the loaded users and the paging state, and
 * binds them to a search button, a keyword field, a list with a load-more footer and a back
 * button. The host calls initData first: it resets state and fires OnInitedDataListener, where the
 * bind methods are expected to be called. A search click asks for page 1 and a footer click asks
 * for the next page. Both responses merge into mUsers, update the footer and fire
 * OnLoadedDataListener, on success or failure. The context and all five registered listeners are
 * held only through WeakReference, so the caller must keep them reachable or their callbacks are
 * skipped.
 */
package com.dorratra.module.oa.contact.engine;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnEvents so that it can register itself on the load-more footer and receive
 * OnMoreButtonClick.
 */
public class ContactSearchController implements DLCommonLoadMoreLayout.OnEvents {
    /**
     * Once the context is collected, get() returns null; the failure toasts check for this before
     * use.
     */
    WeakReference<Context> mContextReference=new WeakReference<>(null);

    public ContactSearchController(Context context)
    {
        mContextReference=new WeakReference<>(context);
    }

    /**
     * Both page numbers are copied from each server response, not counted here; footer visibility
     * compares them.
     */
    int mCurrentPage;
    int mTotalOfPages;
    /**
     * Kept in step with the field by the watcher from bindKeyword, and read each time a request is
     * sent.
     */
    String mKeyword;
    /**
     * Created in bindUsers and used unchecked by the response handlers, so bindUsers must run
     * before any search.
     */
    DLCommonLoadMoreLayout mMoreView;
    BaseAdapter mAdapter;
    /**
     * Null until initData or setUsers runs; the adapter reads this field on each call, so a
     * replaced list shows after the next notifyDataSetChanged.
     */
    List<MsgUser> mUsers;

    public String getKeyword() {
        return mKeyword;
    }


    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }



    public int getTotalOfPages() {
        return mTotalOfPages;
    }

    public void setTotalOfPages(int totalOfPages) {
        this.mTotalOfPages = totalOfPages;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /**
     * Starts as an empty reference so that get() yields null, not a NullPointerException, before a
     * setter is called.
     */
    WeakReference<OnInitedDataListener> mOnInitedDataListenerReference=new WeakReference<>(null);
    public void setOnInitedDataListener(OnInitedDataListener onInitedDataListener) {
        this.mOnInitedDataListenerReference = new WeakReference<OnInitedDataListener>(onInitedDataListener);
    }

    public interface OnInitedDataListener
    {
        void onInitedData(ContactSearchController searchController);
    }
    public void bindSearch(Button buttonSearch) {
        if (buttonSearch == null) return;
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard for the clicked view's window before the request goes
                // out.
                InputMethodManager imm = (InputMethodManager) mContextReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                OnWaitingListener onWaitingListener=mOnWaitingListenerReference.get();
                // Lets the host show a progress indicator for a fresh search.
                if(onWaitingListener!=null) onWaitingListener.onWaitingFirstPage(ContactSearchController.this);

                // The fourth argument is the page number; it is fixed at 1 here, so each search
                // click starts over from the first page.
                HttpUtil
                        .getRequestService(true)
                        .userSearchUsers("", mKeyword, 10, 1, CommUtil.getSessionKey(true))
                        .enqueue(new Callback<MsgUserHttpResult>() {
                            @Override
                            public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
                                // Unsuccessful responses go to onFailure, which tells the
                                // loaded listener, so a waiting indicator shown earlier ends.
                                if(response.isSuccessful()) {
                                    mKeywordCache = mKeyword;
                                    MsgUserHttpResult msgUserHttpResult = response.body();
                                    mTotalOfPages = msgUserHttpResult.getPageCount();
                                    mCurrentPage = msgUserHttpResult.getCurrentPage();
                                    // Only a first page replaces the list; later pages append. For
                                    // example, a new search returning page 1 drops the old
                                    // results.
                                    if(mCurrentPage==1) mUsers.clear();
                                    mUsers.addAll(msgUserHttpResult.getDataList());
                                    // Example: page 1 of 3 shows the footer; page 3 of 3 hides it,
                                    // since 3 < 3 is false.
                                    mMoreView.setVisibility(mCurrentPage < mTotalOfPages ? View.VISIBLE : View.GONE);
                                    mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                                    mMoreView.setOnEvents(ContactSearchController.this);
                                    OnLoadedDataListener onLoadedDataListener = mOnLoadedDataListenerReference.get();
                                    if (onLoadedDataListener != null)
                                        onLoadedDataListener.onLoadedData(ContactSearchController.this);
                                } else onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
                                OnLoadedDataListener onLoadedDataListener = mOnLoadedDataListenerReference.get();
                                if (onLoadedDataListener != null)
                                    onLoadedDataListener.onLoadedData(ContactSearchController.this);
                                Context context = mContextReference.get();
                                if (context != null) Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });


            }
        });
    }

    /**
     * Resets paging to page 1 of 1, empties the keyword and creates a fresh list, then fires the
     * listener synchronously, so bind calls made inside it see the new list.
     */
    public void initData() {

        mCurrentPage = 1;
        mTotalOfPages = 1;
        mKeyword = "";
        mUsers = new ArrayList<>();

        OnInitedDataListener onInitedDataListener = mOnInitedDataListenerReference.get();
        if (onInitedDataListener != null) onInitedDataListener.onInitedData(this);
    }


    /**
     * Same as the two-argument form with no empty view.
     */
    public void bindUsers(ListView usersListView) {
        bindUsers(usersListView, null);
    }


    public void bindUsers(ListView usersListView,View emptyView) {
        if (usersListView == null) return;

        // The cast requires the controller's context to be an Activity, or it throws
        // ClassCastException.
        mMoreView = CommUtil.getViewForLoadMore((Activity) mContextReference.get());
        // Stays hidden until a response reports more pages than the current one.
        mMoreView.setVisibility(View.GONE);
        // Added before setAdapter below, the order that older Android versions require for list
        // footers.
        usersListView.addFooterView(mMoreView);


        mAdapter = new BaseAdapter() {
            @Override
            public Object getItem(int i) {
                return mUsers.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row position doubles as the id.
                return i;
            }

            @Override
            public int getCount() {

                return mUsers.size();

            }

            // Holds the row's child views, found once per inflated row and stored as the view tag.
            class Tag {
                TextView tvName;
                TextView tvJob;
                TextView tvMobile;
                TextView tvDept;
                UserSmallImageView imgIcon;

                public Tag(View v) {
                    tvName = (TextView) v.findViewById(R.id.tvName);
                    tvJob = (TextView) v.findViewById(R.id.tvJob);
                    tvMobile = (TextView) v.findViewById(R.id.tvMobile);
                    tvDept = (TextView) v.findViewById(R.id.tvDept);

                    imgIcon = (UserSmallImageView) v.findViewById(R.id.img_icon);
                }
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {

                Tag tag;

                Context context=mContextReference.get();

                // A recycled row already carries its Tag, so the lookups are skipped.
                if (v == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.contact_item_search_user, null);

                    tag = new Tag(v);
                    v.setTag(tag);

                } else {
                    tag = (Tag) v.getTag();
                }


                MsgUser usersBean = mUsers.get(i);

                tag.tvName.setText(usersBean.getUsername());
                tag.tvJob.setText(usersBean.getDuty());
                tag.tvMobile.setText(usersBean.getHidmobile());
                // Falls back to the branch name when the user has no department name.
                tag.tvDept.setText(usersBean.getDeptname() == null ? usersBean.getBranchname() : usersBean.getDeptname());

                // A null sex or the value "男" picks the male online icon; any other value picks
                // the female one.
                int iconResId = usersBean.getSex() == null || usersBean.getSex().equals("男") ? R.drawable.im_maleonline : R.drawable.im_femaleonline;

                tag.imgIcon.loadData(usersBean.getUserid(), 1, iconResId);


                return v;
            }
        };
        usersListView.setAdapter(mAdapter);

        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes mUsers directly.
                MsgUser usersBean = mUsers.get(i);
                OnUserSelectListener onUserSelectListener=mOnUserSelectListenerReference.get();
                if(onUserSelectListener!=null) onUserSelectListener.onUserSelected(ContactSearchController.this,usersBean);
            }
        });

        // ListView shows this view instead of the list when the adapter count is zero.
        if(emptyView!=null) usersListView.setEmptyView(emptyView);

    }


    /**
     * Returns the list the adapter reads, not a copy.
     */
    public List<MsgUser> getUsers() {
        return mUsers;
    }

    public void setUsers(List<MsgUser> users) {
        mUsers = users;
    }

    /**
     * Requests the page after the current one; for example, after page 2 has loaded, a click asks
     * for page 3. The reply is merged exactly as in bindSearch.
     */
    @Override
    public void OnMoreButtonClick(View buttonMore) {



        OnWaitingListener onWaitingListener=mOnWaitingListenerReference.get();
        // The host can mark a next-page load differently from a first-page search.
        if(onWaitingListener!=null) onWaitingListener.onWaitingNextPage(ContactSearchController.this);

        HttpUtil
                .getRequestService(true)
                .userSearchUsers("", mKeyword, 10, mCurrentPage+1, CommUtil.getSessionKey(true))
                .enqueue(new Callback<MsgUserHttpResult>() {
                    @Override
                    public void onResponse(Call<MsgUserHttpResult> call, Response<MsgUserHttpResult> response) {
                        if(response.isSuccessful()) {
                            mKeywordCache = mKeyword;
                            MsgUserHttpResult msgUserHttpResult = response.body();
                            mTotalOfPages = msgUserHttpResult.getPageCount();
                            mCurrentPage = msgUserHttpResult.getCurrentPage();
                            if(mCurrentPage==1) mUsers.clear();
                            mUsers.addAll(msgUserHttpResult.getDataList());
                            mMoreView.setVisibility(mCurrentPage < mTotalOfPages ? View.VISIBLE : View.GONE);
                            mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                            mMoreView.setOnEvents(ContactSearchController.this);
                            OnLoadedDataListener onLoadedDataListener = mOnLoadedDataListenerReference.get();
                            if (onLoadedDataListener != null)
                                onLoadedDataListener.onLoadedData(ContactSearchController.this);
                        } else onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<MsgUserHttpResult> call, Throwable t) {
                        // Unlike the first-page failure path, this also returns the footer to its
                        // normal state.
                        mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
                        OnLoadedDataListener onLoadedDataListener = mOnLoadedDataListenerReference.get();
                        if (onLoadedDataListener != null)
                            onLoadedDataListener.onLoadedData(ContactSearchController.this);
                        Context context = mContextReference.get();
                        if (context != null) Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    WeakReference<OnLoadedDataListener> mOnLoadedDataListenerReference=new WeakReference<>(null);

    public interface OnLoadedDataListener{
        void onLoadedData(ContactSearchController searchController);
    }
    public void setOnLoadedDataListener(OnLoadedDataListener onLoadedDataListener) {
        mOnLoadedDataListenerReference =new WeakReference<>(onLoadedDataListener);
    }

    /**
     * The text is set before the watcher is added, so the initial fill does not pass through it.
     */
    public void bindKeyword(EditText edit){
        if(edit==null) return;
        edit.setText(mKeyword);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit overwrites the keyword, so the next request uses the field's current
                // text.
                mKeyword=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Set to the keyword on each successful response, first page or later.
     */
    String mKeywordCache;
    WeakReference<OnBackListener> mOnBackListenerReference=new WeakReference<>(null);

    public interface OnBackListener{
        void onBack(ContactSearchController searchController);
    }
    public void setOnBackListener(OnBackListener onBackListener) {
        mOnBackListenerReference =new WeakReference<>(onBackListener);
    }
    /**
     * A click only forwards to OnBackListener; what "back" does is left to the host.
     */
    public void bindBack(Button buttonBack) {
        if (buttonBack == null) return;
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackListener onBackListener= mOnBackListenerReference.get();
                if(onBackListener!=null) onBackListener.onBack(ContactSearchController.this);
            }
        });
    }

    /**
     * Its two callbacks separate a fresh search from a load-more request.
     */
    WeakReference<OnWaitingListener> mOnWaitingListenerReference=new WeakReference<>(null);
    public interface OnWaitingListener
    {
        void onWaitingFirstPage(ContactSearchController searchController);

        void onWaitingNextPage(ContactSearchController searchController);
    }
    public void setOnWaitingListener(OnWaitingListener onWaitingListener) {
        this.mOnWaitingListenerReference =new WeakReference<>(onWaitingListener);
    }

    /**
     * The listener receives the MsgUser taken from mUsers at the clicked position.
     */
    WeakReference<OnUserSelectListener> mOnUserSelectListenerReference=new WeakReference<>(null);
    public interface OnUserSelectListener
    {
        void onUserSelected(ContactSearchController contactSearchController, MsgUser userSelected);
    }

    public void setOnUserSelectListener(OnUserSelectListener onUserSelectListener) {

        mOnUserSelectListenerReference=new WeakReference<OnUserSelectListener>(onUserSelectListener);
    }

    public interface OnNoUserListener{
        void onNoUser(ContactSearchController searchController,ListView listView);
    }

}
