/*
 * Shows the text of the last suggestion in a list, either clickable in edit mode or greyed and
 * inert otherwise. A tap sends a Bundle describing that suggestion to the edit listener.
 * onUpdateData replaces the shown suggestion with the last entry of a new list. updateEmptyView
 * swaps between the scroll view and the empty placeholder based on whether the text is empty.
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
import com.dorratra.module.oa.http.beens.WorkflowSuggest;

import java.util.List;

public class WorkflowWorkLogSuggestFragment extends OABaseFragment implements View.OnClickListener {
    TextView mDetailTextView;
    /**
     * The last entry of the most recent non-empty list. It keeps its previous value when an update
     * arrives with no entries.
     */
    WorkflowSuggest mSuggest;
    boolean mEdit;
    ProgressLinearLayout mRootLayout;
    OnEdidRecordListener mOnEdidRecordListener;
    View mEmpty;
    ScrollView mScrollView1;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle savedInstanceState) {
        // The list is sized directly, so the "data" argument has to hold a list, even if empty.
        List<WorkflowSuggest> list = (List<WorkflowSuggest>) getArgumentsNonNull().getSerializable("data");
        mEdit = getArgumentsNonNull().getBoolean("edit", false);
        mRootLayout = (ProgressLinearLayout)inflater.inflate(
                R.layout.workflow_fragment_worklog_content_suggest, paramViewGroup, false);
        mDetailTextView = (TextView)mRootLayout.findViewById(R.id.txt_detail);
        mEmpty = mRootLayout.findViewById(R.id.empty);
        mScrollView1 = (ScrollView)mRootLayout.findViewById(R.id.scrollView1);

        if (list.size() > 0) {
            // Only the newest entry is shown; for three suggestions, index 2 is used.
            mSuggest = list.get(list.size() - 1);
            mDetailTextView.setText(mSuggest.getSuggest());
        }

        if (mEdit) {
            mDetailTextView.setTextColor(getResources().getColor(R.color.black));
            mDetailTextView.setOnClickListener(this);
        } else {
            mDetailTextView.setTextColor(getResources().getColor(R.color.lightgray));
            // Clearing the listener in read-only mode means taps on the text do nothing.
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
     * An empty list clears the text but leaves mSuggest as it was. Unlike the report fragment,
     * this method does not hide the spinner.
     */
    public void onUpdateData(List<WorkflowSuggest> datas) {
        if (datas.size() > 0) {
            mSuggest = datas.get(datas.size() - 1);
            mDetailTextView.setText(mSuggest.getSuggest());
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
     * Uses mSuggest directly, so it depends on a suggestion having been loaded. The title carries
     * the log date, and "logDate" is passed separately because the detail screen's save sends it
     * to the server.
     */
    void edidRecord() {
        if (mOnEdidRecordListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("save", true);
            bundle.putString("logId", mSuggest.getLogid());
            bundle.putString("title", "建议或感悟 - " + mSuggest.getLogdate());
            bundle.putString("data", mSuggest.getSuggest());
            bundle.putString("logDate", mSuggest.getLogdate());
            mOnEdidRecordListener.onEdidRecord(this, bundle);
        }
    }

    public interface OnEdidRecordListener {
        void onEdidRecord(WorkflowWorkLogSuggestFragment sender,Bundle data);
    }

    public void setOnEdidRecordListener(OnEdidRecordListener mOnEdidRecordListener) {
        this.mOnEdidRecordListener = mOnEdidRecordListener;
    }
   
    /**
     * Visibility follows the text, not the list, so it has to run after every text change, as both
     * onCreateView and onUpdateData do.
     */
    public void updateEmptyView(){
        if(mDetailTextView.getText().toString().length() == 0){
            mScrollView1.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }else{
            mScrollView1.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);           
        }
    }
   
    
}
