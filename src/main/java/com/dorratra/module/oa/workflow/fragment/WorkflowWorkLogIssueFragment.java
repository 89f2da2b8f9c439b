/*
 * Lists work-log issues in a ListView as numbered rows, starting with the "data" argument and
 * replaced later through onUpdateData. In edit mode, rows whose state is 0 are black and
 * actionable, while every other row is grey. A tap on an actionable row sends a Bundle to
 * OnEdidRecordListener. A tap on any other row opens WorkflowWorklogIssueDetailActivity only while
 * sIsAllowGreyItemClick is set. A long press on an actionable row offers deletion: remove() calls
 * the server, RemoveCallback notifies OnDeleteRecordListener on success, and the progress shown
 * before the request stays until onUpdateData or a failure hides it.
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
import com.dorratra.module.oa.http.beens.WorkflowIssue;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogIssueDetailActivity;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkflowWorkLogIssueFragment extends OABaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Read by the adapter and both click handlers by position; onUpdateData swaps the whole
     * reference, so positions always index the list currently shown.
     */
    List<WorkflowIssue> mListData;
    ListView mListView;
    boolean mEdit;
    CustomAdapter mAdpter;
    View mEmptyView;
    ProgressLinearLayout mRootLayout;
    OnEdidRecordListener mOnEdidRecordListener;
    OnDeleteRecordListener mOnDeleteRecordListener;
    /**
     * Static, so the setting is shared by every instance of this fragment.
     */
    static boolean sIsAllowGreyItemClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListData = (List<WorkflowIssue>) getArgumentsNonNull().getSerializable("data");
        mEdit = getArgumentsNonNull().getBoolean("edit", false);
        mRootLayout = (ProgressLinearLayout) inflater.inflate(
                R.layout.workflow_fragment_worklog_content_issue, container,
                false);
        mListView = (ListView) mRootLayout.findViewById(R.id.list_issues);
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
    public void onItemClick(AdapterView<?> parent, View view, int location,
                            long id) {
        WorkflowIssue issue = mListData.get(location);
        // Uses the same condition as the black row colour in getView, so only rows drawn black
        // open for editing.
        if (mEdit && issue.getState() == 0) {
            editRecord(location);
        } else if (sIsAllowGreyItemClick) {
            // The bundle carries only text and title, with no "save", "issueId" or "logId".
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), WorkflowWorklogIssueDetailActivity.class);
            bundle.putString("data", issue.getContent());
            // Row numbers are 1-based: location 0 gives the suffix "1", matching the "1." prefix
            // drawn in the list.
            bundle.putString("title", "待解决问题 - " + (location + 1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * View holder stored in each row's tag, so the TextView is looked up once per inflated row.
     */
    class Tag {
        TextView mRowText;

        public Tag(View view) {
            mRowText = (TextView) view.findViewById(R.id.txt_row);
            // Lets long issue content wrap over several lines instead of being cut to one.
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
            // Position doubles as id; handlers look items up by position, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows arrive with a Tag already set; only new rows are inflated and tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.workflow_item, null);
                Tag tag = new Tag(convertView);
                convertView.setTag(tag);
            }
            Tag tag = (Tag) convertView.getTag();
            // Example: position 0 with content "X" shows "1.X".
            tag.mRowText.setText((position + 1) + "."
                    + mListData.get(position).getContent());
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
     * Also hides the progress shown by a delete, ending that flow.
     */
    public void onUpdateData(List<WorkflowIssue> data) {
        mListData = data;
        mAdpter.notifyDataSetChanged();
        hideProgress();
    }

    /**
     * Keys match those read by WorkflowWorkLogIssueDetailFragment (save, logId, title, issueId,
     * data); nothing happens while no listener is set.
     */
    void editRecord(int index) {
        if (mOnEdidRecordListener != null) {
            WorkflowIssue issue = mListData.get(index);
            Bundle bundle = new Bundle();
            bundle.putBoolean("save", true);
            bundle.putString("logId", issue.getLogid());
            bundle.putString("title", "待解决问题- " + (index + 1));
            bundle.putString("issueId", issue.getIssueid());
            bundle.putString("data", issue.getContent());
            mOnEdidRecordListener.onEdidRecord(this, bundle);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final WorkflowIssue issue = (WorkflowIssue) mAdpter.getItem(position);
        // Only actionable rows get the delete menu, whose single item starts deletion.
        if (mEdit && issue.getState() == 0) {
            String[] items = new String[]{"删除"};
            new AlertDialog.Builder(getActivity()).setTitle("操作提示")
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress is shown before the request; a failed delete hides it,
                            // otherwise it stays until onUpdateData() runs.
                            mRootLayout.showProgress();
                            remove(issue);
                        }
                    }).show();
        }
        // Returning true consumes the long press on every row, so onItemClick does not also fire
        // afterwards.
        return true;
    }

    /**
     * Deletes by issue id with the session key; the local list is not changed here, so the row
     * disappears only after onUpdateData.
     */
    void remove(WorkflowIssue issue) {
        Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogDeleteWorklogIssue(issue.getIssueid(),
                CommUtil.getSessionKey(true));
        call.enqueue(new RemoveCallback());
    }

    class RemoveCallback implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // On success the progress stays on for the delete listener to handle; a non-successful
            // status hides it right away.
            if (response.isSuccessful()) {
                if (mOnDeleteRecordListener != null)
                    mOnDeleteRecordListener.onDeleteRecord(WorkflowWorkLogIssueFragment.this);
            } else {
                hideProgress();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            // A network or conversion failure also hides the progress, leaving the list as it was.
            hideProgress();
        }
    }

    public void setOnEdidRecordListener(
            OnEdidRecordListener onEdidRecordListener) {
        mOnEdidRecordListener = onEdidRecordListener;
    }

    public void setOnDeleteRecordListener(
            OnDeleteRecordListener onDeleteRecordListener) {
        mOnDeleteRecordListener = onDeleteRecordListener;
    }

    public interface OnEdidRecordListener {
        public void onEdidRecord(WorkflowWorkLogIssueFragment fragment, Bundle bundle);
    }

    public interface OnDeleteRecordListener {
        public void onDeleteRecord(WorkflowWorkLogIssueFragment fragment);
    }
}
