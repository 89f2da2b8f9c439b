/*
 * Shows one week-plan issue text, either read-only or editable according to the "save" argument,
 * and saves edits to the server. onCreateView reads the plan id, issue, title, date and summary
 * from the arguments and keeps the starting issue text for change checks. Back leaves at once
 * unless the text is being edited and has changed, in which case a confirm dialog asks first. Save
 * also asks for confirmation, then posts the text, and a successful reply returns RESULT_OK and
 * closes the activity.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanHttpResult;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWeekWorkPlan2IssueDetailFragment extends OABaseFragment implements View.OnClickListener {
	Button mBackButton;
	TextView mTitleTextView;
	EditText mDetailEditText;
	String mSelectedDate, mSummary;
	boolean mSave;
	String mPlanId = "0", mCompareText;
	Button mSaveButton;
	AlertDialog.Builder mExitBuilder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPlanId = getArgumentsNonNull().getString("planId", "0");
		mSave = getArgumentsNonNull().getBoolean("save", false);
		mSummary = getArgumentsNonNull().getString("issue");
		View view = inflater.inflate(R.layout.workflow_fragment_week_work_plan2_content_issue_detail, container, false);
		mDetailEditText = (EditText) view.findViewById(R.id.edit_detail);
		mBackButton = (Button) view.findViewById(R.id.btn_back);
		mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
		mSaveButton = (Button) view.findViewById(R.id.btn_save);
		String issue = getArgumentsNonNull().getString("issue");
		// A missing issue compares as "", so an untouched empty field counts as unchanged.
		mCompareText = issue == null ? "" : issue;
		String title = getArgumentsNonNull().getString("title");
		mSelectedDate = getArgumentsNonNull().getString("selectedDate");
		// This second assignment replaces the "issue" value read above, so save sends the
		// "summary" argument.
		mSummary = getArgumentsNonNull().getString("summary");
		mDetailEditText.setText(issue);
		mTitleTextView.setText(title);
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		if (mSave) {
			mSaveButton.setVisibility(View.VISIBLE);
			mDetailEditText.setEnabled(true);
			// Editing mode raises the soft keyboard for the text field.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			mSaveButton.setVisibility(View.GONE);
			mDetailEditText.setEnabled(false);
		}
		return view;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			if (mSave) {
				// Only asked while editing; in read-only mode back always finishes directly.
				if (checkChanged()) {
					showFinishDialog();
				} else {
					getActivity().finish();
				}
			} else {
				getActivity().finish();
			}

		} else if (v.getId() == R.id.btn_save) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.wl_save_isconfirm).setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					save();
				}
			}).setNegativeButton(R.string.common_alert_cancel, null).show();
		}
	}

	/**
	 * Sends the fixed values 2 and "0", the selected date, the field's current text, the summary
	 * and the session key, then handles the reply in SaveCallBack.
	 */
	void save() {
		/*  
		 * 调用存储函数
		 */
		
		Call<WorkflowCommonWorkPlanHttpResult> call = HttpUtil.getRequestService(true).workLogSaveWorkPlan(2, mSelectedDate, "0", mDetailEditText.getText().toString(), mSummary, CommUtil.getSessionKey(true));
		call.enqueue(new SaveCallBack());
	}

	void initBuilder() {
		mExitBuilder = new AlertDialog.Builder(getActivity()).setTitle("操作提示").setMessage("是否返回上一页？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		}).setNegativeButton("取消", null);
	}

	/**
	 * Builds the exit dialog on first use and reuses that builder afterwards.
	 */
	public void showFinishDialog() {
		if (mExitBuilder == null) {
			initBuilder();
		}
		mExitBuilder.show();
	}

	/**
	 * Any difference from the starting text counts; for example, "plan" edited to "plan " is a
	 * change.
	 */
	public boolean checkChanged() {
		String curText = mDetailEditText.getText().toString();
		return !curText.equals(mCompareText);
	}

	class SaveCallBack implements retrofit2.Callback<WorkflowCommonWorkPlanHttpResult>{
		public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
			if(response.isSuccessful()){
				// The activity is null if the fragment detached before the reply, in which case
				// setting the result and finishing are skipped.
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}
		}
		public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable t) {
			
		}
	}
}
