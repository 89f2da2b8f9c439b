/*
 * Shows the message history with one sender in a pull-to-refresh list, loading ten records per
 * page by sender id and external system number. Each pull requests the next page, and the callback
 * sorts that page by numeric id and inserts it above the records already shown. It then posts to a
 * handler that ends the refresh, sets the transcript mode and positions the list. The handler is
 * the only place the adapter is notified of changes. updateSignedStatus marks records as read from
 * the shared SignedMsgids set, and a long press offers to copy a record's text.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Record;
import com.dorratra.module.oa.http.beens.RecordHttpResult;
import com.dorratra.module.oa.im.adapter.MsgsAdapter;
import com.dorratra.module.oa.im.entity.SignedMsgids;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 聊天
 */
public class ImAllRecordListFrament extends OABaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemLongClickListener {
    /**
     * Handler message codes: 1 switches to always-scroll transcript mode, 2 to normal mode, and 3
     * finishes a refresh and repositions the list.
     */
    private static final int KEY_MSG_ON_REFRESH_COMPLETE = 3;

    DLPullToRefreshListView mRecordListView;
    List<Record> mRecords = new ArrayList<Record>();

    MsgsAdapter mMsgAdapter;
    /**
     * mPage is the last page received, 0 before any. mPageCount comes from the server and starts
     * at 1.
     */
    int mPage = 0;
    int mPageCount = 1;

    String mSenderId, mSenderSex, mExternalSystemNo;

    SignedMsgids mSignedMsgids;

    /**
     * Becomes true after the first onCreateView, so a recreated view reuses the adapter and
     * records instead of loading page 1 again.
     */
    boolean mIsCreatedView;

    Handler mMsgAdapterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no list view the switch is skipped, but the adapter is still notified below.
            if (mRecordListView != null) {
                switch (msg.what) {
                    case 1:
                        mRecordListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        break;
                    case 2:
                        mRecordListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        break;
                    case KEY_MSG_ON_REFRESH_COMPLETE:
                        mRecordListView.onRefreshComplete();
                        mRecordListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        // Keeps the view near the earlier records after a page is inserted above
                        // them. Example: 20 records selects 20 - 10 = 10, 15 selects 5, and 30
                        // selects 10. The early return skips the second notify. With 10 or fewer
                        // records, only the notify after the switch runs.
                        if (mRecords.size() > 20) {
                            mMsgAdapter.notifyDataSetChanged();
                            mRecordListView.getRefreshableView().setSelection(10);
                            return;
                        } else if (mRecords.size() > 10) {
                            mMsgAdapter.notifyDataSetChanged();
                            mRecordListView.getRefreshableView().setSelection(mRecords.size() - 10);
                        }
                        break;
                }
            }
            mMsgAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fetched on each view creation, which may clear the set if the cached system number
        // changed.
        mSignedMsgids = SignedMsgids.getInstance();
        View rootView = inflater.inflate(R.layout.im_record_listview, null);
        mRecordListView = (DLPullToRefreshListView) rootView.findViewById(R.id.listview);
        mRecordListView.setOnRefreshListener(this);
        CommUtil.styleForPullListViewDefaultNoDivider(getActivity(), mRecordListView);
        mRecordListView.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.transparent));
        mSenderId = getArgumentsNonNull().getString("senderId");
        mSenderSex = getArgumentsNonNull().getString("senderSex");
        mExternalSystemNo = getArgumentsNonNull().getString("externalSystemNo");

        // On a recreated view, message 1 switches to always-scroll mode and redraws the kept
        // records.
        if (mIsCreatedView) {
            mRecordListView.setAdapter(mMsgAdapter);
            mMsgAdapterHandler.sendEmptyMessage(1);
        } else {
            mMsgAdapter = new MsgsAdapter(getActivity(), mExternalSystemNo, mSenderId, mSenderSex, mRecords);
            mRecordListView.setAdapter(mMsgAdapter);
            loadRecords(1);
        }
        mRecordListView.getRefreshableView().setOnItemLongClickListener(this);
        mIsCreatedView = true;
        return rootView;
    }

    void loadRecords(int pageNo) {
        // Requests page pageNo with a page size of 10; the empty strings are passed as they stand.
        HttpUtil.getRequestService().notiTalkToUserList("", mExternalSystemNo, mSenderId, "", 10, pageNo, CommUtil.getSessionKey()).enqueue(new RecordCallBack());
    }

    class RecordCallBack implements retrofit2.Callback<RecordHttpResult>, Comparator<Record> {

        @Override
        public int compare(Record lhs, Record rhs) {
            // Orders records by ascending numeric id. An id that does not parse as an integer
            // makes parseInt throw NumberFormatException.
            return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
        }

        @Override
        public void onResponse(Call<RecordHttpResult> call, retrofit2.Response<RecordHttpResult> response) {
            if (response.isSuccessful()) {
                RecordHttpResult _result = response.body();
                List<Record> newDatas = _result.getDataList();
                Collections.sort(newDatas, this);
                mPageCount = _result.getPageCount();
                mPage = _result.getCurrentPage();
                // Page 1 replaces the whole list; any later page is added to it.
                if (mPage == 1) {
                    mRecords.clear();
                }
                // Inserting at index 0 places each later page above the records already shown, in
                // ascending id order.
                mRecords.addAll(0, newDatas);

                mRecordListView.onRefreshComplete();
                mRecordListView.setOnRefreshListener(ImAllRecordListFrament.this);
                mMsgAdapterHandler.sendEmptyMessage(KEY_MSG_ON_REFRESH_COMPLETE);
            }
        }

        @Override
        public void onFailure(Call<RecordHttpResult> call, Throwable t) {
            // Failure still ends the refresh through the handler. The toast is shown only while
            // the fragment is attached.
            mMsgAdapterHandler.sendEmptyMessage(KEY_MSG_ON_REFRESH_COMPLETE);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets readflag to 1 for every loaded record whose id is in the shared set and never clears a
     * flag. Message 2 then restores normal transcript mode and redraws the list.
     */
    public void updateSignedStatus() {
        for (Record _r : mRecords) {
            if (mSignedMsgids.contains(_r.getId())) {
                _r.setReadflag(1);
            }
        }
        mMsgAdapterHandler.sendEmptyMessage(2);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Once the last page is loaded, for example page 3 of 3, no request is sent and the
        // refresh is just ended.
        if (mPage == mPageCount) {
            Toast.makeText(getActivity(), "没有下一页了！", Toast.LENGTH_SHORT).show();
            mMsgAdapterHandler.sendEmptyMessage(KEY_MSG_ON_REFRESH_COMPLETE);
            return;
        }
        loadRecords(mPage + 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before the adapter lookup, so list position 1 maps
        // to record 0.
        final Record r = (Record) mMsgAdapter.getItem(position - 1);
        new AlertDialog.Builder(getActivity()).setTitle("编辑菜单")
                .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(r.getContent());
                    }
                }).show();

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
