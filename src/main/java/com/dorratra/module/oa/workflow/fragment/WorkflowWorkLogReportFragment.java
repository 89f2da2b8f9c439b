/*
 * Displays a numbered list of work-report entries taken from the "data" argument. Rows are
 * editable only in edit mode and only when the entry's state is 0; editable rows are black and
 * others light gray. Tapping an editable row passes a Bundle to the edit listener. Long-pressing
 * one offers a delete dialog, which shows the spinner and sends an asynchronous delete request;
 * its callback either notifies the delete listener or hides the spinner. The host refreshes the
 * list through onUpdateData, which swaps the list, redraws the rows and hides the spinner.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowReport;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogReportDetailActivity;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWorkLogReportFragment extends OABaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ListView mListView;
    CustomAdapter mAdpter;
    List<WorkflowReport> mListData;
    /**
     * Read from the "edit" argument. Together with a report state of 0, it decides editability the
     * same way in getView, onItemClick and onItemLongClick, so row color and behaviour always
     * match.
     */
    boolean mEdit;
    ProgressLinearLayout mRootLayout;
    /**
     * Static, so the setting is shared by every instance. When true, tapping a row that is not
     * editable opens the read-only detail activity instead of doing nothing.
     */
    static boolean sIsAllowGreyItemClick = false;
    OnEdidRecordListener mOnEdidRecordListener;
    OnDeleteRecordListener mOnDeleteRecordListener;
    View mEmptyView;

    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle savedInstanceState) {
        // The adapter calls mListData.size() directly, so the "data" argument has to hold a list;
        // an empty list simply shows the empty view.
        mListData = (List<WorkflowReport>) getArgumentsNonNull().getSerializable("data");
        mEdit = getArgumentsNonNull().getBoolean("edit", false);
        mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_worklog_content_worklog, paramViewGroup, false);
        mListView = (ListView) mRootLayout.findViewById(R.id.list_worklogs);
        mEmptyView = mRootLayout.findViewById(R.id.empty);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // The ListView shows mEmptyView by itself whenever the adapter's getCount returns zero.
        mListView.setEmptyView(mEmptyView);
        mAdpter = new CustomAdapter();
        mListView.setAdapter(mAdpter);

        return mRootLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mListData directly, the same numbering the adapter uses to label
        // rows.
        final WorkflowReport report = mListData.get(position);

        if (mEdit && report.getState() == 0) {
            editRecord(position);
        } else if (sIsAllowGreyItemClick) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), WorkflowWorklogReportDetailActivity.class);
            bundle.putString("data", report.getContent());
            // The title counts from one to match the row label, so position 0 gets the suffix "1".
            bundle.putString("title", "工作汇报 - " + (position + 1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * A view holder stored as each row's tag, so findViewById runs once per inflated row rather
     * than on every bind. Single-line mode is turned off so long report content wraps.
     */
    class Tag {
        TextView mRowText;

        public Tag(View v) {
            this.mRowText = ((TextView) v.findViewById(R.id.txt_row));
            this.mRowText.setSingleLine(false);
        }
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tag tag;
            // A row is inflated only when the ListView has no view to recycle; a recycled view
            // already carries its Tag from its first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_item, null);
                convertView.setTag(new Tag(convertView));
            }

            tag = (Tag) convertView.getTag();
            // For example, position 2 with content "abc" is shown as "3.abc".
            tag.mRowText.setText((position + 1) + "." + mListData.get(position).getContent());

            // The color is set in both branches because a recycled row would otherwise keep the
            // color of the entry it showed before.
            if (mEdit && mListData.get(position).getState() == 0) {
                tag.mRowText.setTextColor(getResources().getColor(R.color.black));
            } else {
                tag.mRowText.setTextColor(getResources().getColor(R.color.lightgray));
            }
            return convertView;
        }

    }

    public void showProgress() {
        mRootLayout.showProgress();
    }

    public void hideProgress() {
        mRootLayout.hideProgress();
    }

    /**
     * Replaces the list reference that the adapter and the click handlers read, then redraws. It
     * also hides the spinner shown when a delete starts.
     */
    public void onUpdateData(List<WorkflowReport> datas) {
        mListData = datas;
        mAdpter.notifyDataSetChanged();
        hideProgress();
    }

    /**
     * Does nothing when no edit listener is set. The bundle keys are the ones the detail fragment
     * reads: "save" set to true opens it in writable mode, and "data" becomes both the editor text
     * and its baseline for change detection.
     */
    void editRecord(int index) {
        if (mOnEdidRecordListener != null) {
            WorkflowReport report = mListData.get(index);
            Bundle bundle = new Bundle();
            bundle.putBoolean("save", true);
            bundle.putString("logId", report.getLogid());
            bundle.putString("title", "工作汇报 - " + (index + 1));
            bundle.putString("reportId", report.getReportid());
            bundle.putString("data", report.getContent());
            mOnEdidRecordListener.onEdidRecord(this, bundle);
        }
    }

    public interface OnEdidRecordListener {
        void onEdidRecord(WorkflowWorkLogReportFragment sender, Bundle data);
    }

    public interface OnDeleteRecordListener {
        void onDeleteRecord(WorkflowWorkLogReportFragment sender);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns the entry from the same mListData, so this is equivalent to indexing
        // the list.
        final WorkflowReport report = (WorkflowReport) mAdpter.getItem(position);
        if (mEdit && report.getState() == 0) {
            // There is only one option, so the click handler does not inspect which.
            String[] items = {"删除"};
            new AlertDialog.Builder(getActivity()).setTitle("操作提示")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The spinner is hidden by onUpdateData, or by the callback when the
                            // delete fails or is unsuccessful.
                            mRootLayout.showProgress();
                            remove(report);
                        }
                    }).show();
        }
        // Returns true in every case, consuming the long press so that a normal item click does
        // not also fire for it.
        return true;
    }

    /**
     * The request is asynchronous and the local list is left untouched. The entry stays on screen
     * until the host supplies a fresh list through onUpdateData.
     */
    void remove(WorkflowReport report) {
        Call<ResponseBody> call = HttpUtil.getRequestService(true)
                .workLogDeleteWorklogReport(report.getReportid(), CommUtil.getSessionKey(true));
        call.enqueue(new RemoveCallback());
    }

    public void setOnEdidRecordListener(
            OnEdidRecordListener onEdidRecordListener) {
        mOnEdidRecordListener = onEdidRecordListener;
    }

    public void setOnDeleteRecordListener(
            OnDeleteRecordListener onDeleteRecordListener) {
        mOnDeleteRecordListener = onDeleteRecordListener;
    }

    /**
     * Retrofit delivers these callbacks after the request completes. The success path leaves the
     * spinner showing for the delete listener's refresh to clear.
     */
    class RemoveCallback implements retrofit2.Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call,
                Response<ResponseBody> response) {
            // A non-2xx response is handled the same way as a network failure.
            if (response.isSuccessful()) {
                if (mOnDeleteRecordListener != null) {
                    mOnDeleteRecordListener
                            .onDeleteRecord(WorkflowWorkLogReportFragment.this);
                }
            } else {
                hideProgress();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            hideProgress();
        }
    }
}
