/*
 * Shows the issue-and-suggestion text of a weekly work plan, taken from the last entry of the list
 * passed as the "data" argument. The text sits in a scroll view that is swapped for an empty
 * placeholder whenever the text has zero length. In edit mode the text is black and clickable, and
 * a click packs the held entry into a Bundle for the registered listener, which decides how
 * editing is opened. The host pushes fresh lists through onUpdateData and drives the root layout's
 * progress indicator.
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

/**
 * 遗留问题与建议content
 *
 */
public class WorkflowWeekWorkPlan2IssueFragment extends OABaseFragment implements View.OnClickListener {

	ProgressLinearLayout mRootLayout;
	
	TextView mDetailTextView;
	
	/**
	 * Entry the shown text came from; it stays null until a non-empty list arrives, and edidRecord
	 * reads it, so a click requires it to be set.
	 */
	WorkflowCommonWorkPlanEntity mData;
	View mEmpty;
	ScrollView mScrollView1;
	
	String mSelectedDate;
	
	boolean mEdit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unchecked cast: "data" must be present and hold a list of plan entities, because size()
		// is called on it below.
		List<WorkflowCommonWorkPlanEntity> data = (List<WorkflowCommonWorkPlanEntity>) getArgumentsNonNull().getSerializable("data");
		mEdit = getArgumentsNonNull().getBoolean("edit", false);
		mSelectedDate = getArgumentsNonNull().getString("selectedDate");
		
		mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_week_work_plan2_content_issue, container,false);

		mDetailTextView = (TextView) mRootLayout.findViewById(R.id.txt_detail);
		mDetailTextView = (TextView) mRootLayout.findViewById(R.id.txt_detail);

		mEmpty = mRootLayout.findViewById(R.id.empty);
		mScrollView1 =  (ScrollView) mRootLayout.findViewById(R.id.scrollView1);

		// the last entry holds the current issue text
		if(data.size()>0){
			mData = data.get(data.size() -1);
			mDetailTextView.setText(mData.getIssue());
		}
		
		
		// Colour and click handling are fixed here once, so mEdit cannot be switched after the
		// view is created.
		if(mEdit){
			mDetailTextView.setTextColor(getResources().getColor(R.color.black));
			mDetailTextView.setOnClickListener(this);
		}else{
			mDetailTextView.setTextColor(getResources().getColor(R.color.lightgray));
			mDetailTextView.setOnClickListener(null);
		}
		
		updateEmptyView();
		
		return mRootLayout;
	}


	/**
	 * Called after every text change so the placeholder matches the current text.
	 */
	public void updateEmptyView() {
		if(mDetailTextView.getText().toString().length() ==0){
			mScrollView1.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}else{
			mScrollView1.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		}
	}
	
	
	public void showProgress() {
		mRootLayout.showProgress();
	}
	
	public void hideProgress(){
		mRootLayout.hideProgress();
	}


	/**
	 * Unlike onCreateView, an empty list clears the text, which brings up the placeholder; mData
	 * keeps the last entry it held.
	 */
	public void onUpdateData(List<WorkflowCommonWorkPlanEntity> data) {
		if(data.size() >0){
			mData = data.get(data.size() -1);
			mDetailTextView.setText(mData.getIssue());
		}else{
			mDetailTextView.setText("");
		}
		updateEmptyView();
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.txt_detail){
			edidRecord();
		}
	}
	

	/**
	 * Does nothing without a listener. The "save" flag is true so the receiver treats the text as
	 * editable, and the title is the fixed prefix plus the plan date, e.g. plan date D gives
	 * "遗留问题与建议 - D".
	 */
	void edidRecord(){
		if(mOnEdidRecordListener !=null){

			Bundle data = new Bundle();

			data.putBoolean("save", true);
			
			data.putString("planId",mData.getPlanid() );
			data.putString("title","遗留问题与建议 - "+mData.getPlandate());
			data.putString("summary", mData.getSummary());
			data.putString("issue", mData.getIssue());
			data.putString("selectedDate", mSelectedDate);
			
			mOnEdidRecordListener.onEdidRecord(this,data);
		}
	}

	
	public interface OnEdidRecordListener {
		void onEdidRecord(WorkflowWeekWorkPlan2IssueFragment owner, Bundle data);
	}
	
	/**
	 * Null until setOnEdidRecordListener is called; clicks are ignored until then.
	 */
	OnEdidRecordListener mOnEdidRecordListener;

	public void setOnEdidRecordListener(OnEdidRecordListener listener) {
		mOnEdidRecordListener = listener;
	}
}
