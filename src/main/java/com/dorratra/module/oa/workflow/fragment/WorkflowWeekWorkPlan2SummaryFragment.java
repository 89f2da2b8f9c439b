/*
 * Displays the summary of the last plan entry in a list, taken from the "data" argument at
 * creation and from onUpdateData afterwards. When the summary text is empty, a placeholder view
 * replaces the scroll view. In edit mode the text is black and tappable, and a tap packs the entry
 * into a Bundle for the registered OnEdidRecordListener. showProgress and hideProgress forward to
 * the progress-capable root layout.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanEntity;

import java.util.List;

public class WorkflowWeekWorkPlan2SummaryFragment extends OABaseFragment
        implements View.OnClickListener {
    /**
     * Last element of the most recently received list; stays null until a non-empty list arrives.
     */
    WorkflowCommonWorkPlanEntity mData;
    ProgressLinearLayout mRootLayout;
    TextView mDetailTextView;
    boolean mEdit;
    String mSelectedDate;
    View mEmpty;
    ScrollView mScrollView1;
    /**
     * Receives edit requests; while it is null, tapping the text does nothing.
     */
    OnEdidRecordListener mOnEdidRecordListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<WorkflowCommonWorkPlanEntity> data = (List<WorkflowCommonWorkPlanEntity>) getArgumentsNonNull()
                .getSerializable("data");
        mEdit = getArgumentsNonNull().getBoolean("edit", false);
        mSelectedDate = getArgumentsNonNull().getString("selectedDate");
        mRootLayout = (ProgressLinearLayout) inflater.inflate(
                R.layout.workflow_fragment_week_work_plan2_content_summary,
                container, false);
        mDetailTextView = (TextView) mRootLayout.findViewById(R.id.txt_detail);
        mEmpty = mRootLayout.findViewById(R.id.empty);
        mScrollView1 = (ScrollView) mRootLayout.findViewById(R.id.scrollView1);

        // The last entry wins: a list of three plans shows the summary at index 2, while an empty
        // list leaves the text and mData untouched.
        if (data.size() > 0) {
            mData = data.get(data.size() - 1);
            mDetailTextView.setText(mData.getSummary());
        }

        // Edit mode makes the text black and clickable; otherwise it is grey and the listener is
        // removed, so taps are ignored.
        if (mEdit) {
            mDetailTextView.setTextColor(getResources().getColor(
                    R.color.black));
            mDetailTextView.setOnClickListener(this);
        } else {
            mDetailTextView.setTextColor(getResources().getColor(
                    R.color.lightgray));
            mDetailTextView.setOnClickListener(null);
        }
        updateEmptyView();
        return mRootLayout;
    }

    public void showProgress() {
        mRootLayout.showProgress();
    }

    public void hideProgress() {
        mRootLayout.hideProgress();
    }

    /**
     * An empty list clears the text but keeps the previous mData, so a later tap still refers to
     * the old entry.
     */
    public void onUpdateData(List<WorkflowCommonWorkPlanEntity> data) {
        if (data.size() > 0) {
            mData = data.get(data.size() - 1);
            mDetailTextView.setText(mData.getSummary());
        } else {
            mDetailTextView.setText("");
        }
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.txt_detail) {
            edidRecord();
        }
    }

    /**
     * Builds the arguments that WorkflowWeekWorkPlan2SummaryDetailFragment reads (save, planId,
     * title, summary, selectedDate) and relies on mData having been set from a non-empty list.
     */
    void edidRecord() {
        if (mOnEdidRecordListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("save", true);
            bundle.putString("planId", mData.getPlanid());
            bundle.putString("title", "上周工作总结 - " + mData.getPlandate());
            bundle.putString("summary", mData.getSummary());
            bundle.putString("selectedDate", mSelectedDate);
            mOnEdidRecordListener.onEdidRecord(this, bundle);
        }
    }

    public void setOnEdidRecordListener(
            OnEdidRecordListener onEdidRecordListener) {
        mOnEdidRecordListener = onEdidRecordListener;
    }

    /**
     * Visibility depends only on the text length: "" hides the scroll view and shows the
     * placeholder, and any text does the reverse.
     */
    public void updateEmptyView() {
        if (mDetailTextView.getText().toString().length() == 0) {
            mScrollView1.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mScrollView1.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
    }

    public interface OnEdidRecordListener {
        public void onEdidRecord(WorkflowWeekWorkPlan2SummaryFragment fragment, Bundle bundle);
    }
}
