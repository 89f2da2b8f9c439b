/*
 * Lists the weekly plan entries from the "data" argument, numbering rows from 1. A row whose state
 * is 0 is black and editable only in edit mode: a tap hands its ids and content to the edit
 * listener, and a long press offers deletion. Deletion shows progress, calls the delete service
 * and, on success, notifies the delete listener without changing the list itself; progress is
 * hidden by onUpdateData or by a failed delete. Taps on other rows open the detail activity only
 * when the static flag allows it.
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
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanEntity;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanHttpResult;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2ItemDetailActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 本周工作安排content
 *
 */
public class WorkflowWeekWorkPlan2ItemsFragment extends OABaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Starts false; while false, taps on grey rows do nothing.
     */
    static boolean sIsAllowGreyItemClick = false;

    ProgressLinearLayout mRootLayout;

    ListView mListView;
    CustomAdapter mAdpter;
    View mEmptyView;

    /**
     * Shared with CustomAdapter; onUpdateData swaps in the new list reference and refreshes the
     * adapter.
     */
    List<WorkflowCommonWorkPlanEntity> mListData;
    boolean mEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Unchecked cast; the list must be non-null because getCount calls size() on it.
        mListData = (List<WorkflowCommonWorkPlanEntity>) getArgumentsNonNull()
                .getSerializable("data");
        mEdit = getArgumentsNonNull().getBoolean("edit", false);

        mRootLayout = (ProgressLinearLayout) inflater.inflate(
                R.layout.workflow_fragment_worklog_content_worklog, container,
                false);

        mListView = (ListView) mRootLayout.findViewById(R.id.list_worklogs);

        mEmptyView = mRootLayout.findViewById(R.id.empty);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The ListView shows mEmptyView by itself whenever the adapter count is 0.
        mListView.setEmptyView(mEmptyView);

        mAdpter = new CustomAdapter();
        mListView.setAdapter(mAdpter);
        return mRootLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        WorkflowCommonWorkPlanEntity data = mListData.get(position);

        // Same test getView uses for black text, so black rows are exactly the editable ones.
        if (mEdit && (data.getState() == 0)) {
            editRecord(position);
        } else {
            if (sIsAllowGreyItemClick) {
                // Unlike editRecord, this Bundle carries no "save", "planId" or "planInfoId".
                Bundle bd = new Bundle();
                Intent intent = new Intent(getActivity(), WorkflowWeekWorkPlan2ItemDetailActivity.class);
                bd.putString("data", data.getContent());
                // Rows are numbered from 1, e.g. position 2 gives "本周工作计划 - 3".
                bd.putString("title", "本周工作计划 - " + (position + 1));
                intent.putExtras(bd);
                startActivity(intent);
            }
        }
    }

    /**
     * View holder stored with setTag so recycled rows skip findViewById; multi-line mode lets long
     * content wrap.
     */
    class Tag {
        TextView mRowText;

        public Tag(View view) {
            mRowText = (TextView) view.findViewById(R.id.txt_row);
            mRowText.setSingleLine(false);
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
            // The position doubles as the id, so ids are not stable across list updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_item, null);
                view.setTag(new Tag(view));
            }
            Tag tag = (Tag) view.getTag();

            // Example: position 0 with content "A" renders as "1.A".
            tag.mRowText.setText((position + 1) + "." + mListData.get(position).getContent());

            if (mEdit && (mListData.get(position).getState() == 0)) {
                tag.mRowText.setTextColor(getResources().getColor(R.color.black));
            } else {
                tag.mRowText.setTextColor(getResources().getColor(R.color.lightgray));
            }
            return view;
        }

    }

    public void showProgress() {
        mRootLayout.showProgress();
    }

    public void hideProgress() {
        mRootLayout.hideProgress();
    }

    /**
     * Also ends the progress started by a delete, since the delete listener is the path that
     * supplies new data.
     */
    public void onUpdateData(List<WorkflowCommonWorkPlanEntity> data) {
        mListData = data;
        mAdpter.notifyDataSetChanged();
        hideProgress();
    }

    /**
     * The keys match what the detail fragment reads: "save", "planId", "title", "planInfoId" and
     * "data".
     */
    void editRecord(int position) {
        if (mOnEdidRecordListener != null) {
            WorkflowCommonWorkPlanEntity data = mListData.get(position);
            Bundle b = new Bundle();

            b.putBoolean("save", true);

            b.putString("planId", data.getPlanid());
            b.putString("title", "本周工作计划 - " + (position + 1));
            b.putString("planInfoId", data.getId());
            b.putString("data", data.getContent());

            mOnEdidRecordListener.onEdidRecord(this, b);
        }
    }

    public interface OnEdidRecordListener {
        void onEdidRecord(WorkflowWeekWorkPlan2ItemsFragment owner, Bundle data);
    }

    OnEdidRecordListener mOnEdidRecordListener;

    public void setOnEdidRecordListener(OnEdidRecordListener listener) {
        mOnEdidRecordListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final WorkflowCommonWorkPlanEntity task = (WorkflowCommonWorkPlanEntity) mAdpter
                .getItem(position);

        // Returning true consumes every long press, even when no menu is shown, so it never also
        // triggers onItemClick.
        if (mEdit && (task.getState() == 0)) {
            String[] items = new String[]{"删除"};

            // The dialog has a single item, so any selection means delete.
            new android.app.AlertDialog.Builder(
                    getActivity()).setTitle("操作提示").setItems(items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Progress is shown here and hidden by onUpdateData, or by RemoveCallback
                    // when the delete fails or is unsuccessful.
                    mRootLayout.showProgress();
                    remove(task);
                }
            }).show();
        }
        return true;
    }

    /**
     * Sends only the entry id and session key; the result is handled in RemoveCallback.
     */
    void remove(WorkflowCommonWorkPlanEntity data) {
        HttpUtil.getRequestService(true)
                .workLogDeleteWorkPlan(data.getId(), CommUtil.getSessionKey(true))

                .enqueue(new RemoveCallback());
    }

    class RemoveCallback implements retrofit2.Callback<WorkflowCommonWorkPlanHttpResult> {

        @Override
        public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable e) {
            onRemoveFailed();
        }

        /**
         * Shared by network failure and non-success status; the toast is skipped once the fragment
         * has no activity.
         */
        private void onRemoveFailed() {
            hideProgress();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
            // On success the local list is left untouched; refreshing is up to the delete
            // listener.
            if (response.isSuccessful()) {
                if (mOnDeleteRecordListener != null) {
                    mOnDeleteRecordListener.onDeleteRecord(WorkflowWeekWorkPlan2ItemsFragment.this);
                }
            } else {
                onRemoveFailed();
            }
        }
    }

    public interface OnDeleteRecordListener {
        void onDeleteRecord(WorkflowWeekWorkPlan2ItemsFragment owner);
    }

    OnDeleteRecordListener mOnDeleteRecordListener;

    public void setOnDeleteRecordListener(OnDeleteRecordListener listener) {
        mOnDeleteRecordListener = listener;
    }
}
