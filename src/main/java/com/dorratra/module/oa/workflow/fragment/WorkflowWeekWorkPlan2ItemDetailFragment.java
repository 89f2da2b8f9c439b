/*
 * Shows one plan text with a title, both read from the fragment arguments, and allows editing and
 * saving only when the "save" argument is true. Saving asks for confirmation, then sends plan id,
 * plan info id, state 0 and the current text to the server; on a successful response the hosting
 * activity finishes with RESULT_OK. The back button compares the current text with the text
 * captured at creation and, when saving is enabled and they differ, asks before leaving. In
 * read-only mode the editor is disabled, the save button hidden and back always finishes at once.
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
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanHttpResult;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 工作计划详情fragment
 *
 */
public class WorkflowWeekWorkPlan2ItemDetailFragment extends OABaseFragment implements
		View.OnClickListener {

	EditText mDetailEditText;
	Button mBackButton;
	Button mSaveButton;
	TextView mTitleTextView;
	
	/**
	 * "0" serves both as the initial value and as the fallback when the argument is missing.
	 */
	String mPlanInfoId = "0"; // 工作计划信息ID
	String mPlanId = "0"; // 计划ID
	
	/**
	 * Captured once in onCreateView; a missing "data" argument becomes "", so an untouched empty
	 * editor compares as unchanged.
	 */
	String mCompareText; // 编辑前的数据
	
	boolean mSave; // 是否可保存
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mPlanInfoId = getArgumentsNonNull().getString("planInfoId","0");
		mPlanId = getArgumentsNonNull().getString("planId","0");
		mSave = getArgumentsNonNull().getBoolean("save",false);
		
		View v = inflater.inflate(
				R.layout.workflow_fragment_week_work_plan2_content_item_detail, container,
				false);

		mDetailEditText = (EditText) v.findViewById(R.id.edit_detail);

		mBackButton = (Button) v.findViewById(R.id.btn_back);
		mTitleTextView = (TextView) v.findViewById(R.id.txt_title);
		mSaveButton = (Button) v.findViewById(R.id.btn_save);
		
		// The raw value, possibly null, goes to the editor, while the comparison copy uses "".
		String data =  getArgumentsNonNull().getString("data");
		mCompareText = data == null ? "":data;
		String title =  getArgumentsNonNull().getString("title");
		
		
		mDetailEditText.setText(data);
		mTitleTextView.setText(title);
				
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		
		// In save mode the soft keyboard is asked to show as soon as the window gets focus.
		if(mSave){
			mSaveButton.setVisibility(View.VISIBLE);
			mDetailEditText.setEnabled(true);
			getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}else{
			mSaveButton.setVisibility(View.GONE);
			mDetailEditText.setEnabled(false);
		}
		
		return v;
	}

	
	@Override
	public void onClick(View v) {
		// Only save mode can have unsaved changes, so only it checks before finishing.
		if (v.getId() == R.id.btn_back) {
			if(mSave){
				if(checkChanged()){
					showFinishDialog();
				}else{
					getActivity().finish();
				}
			}else{
				getActivity().finish();
			}
		}else if(v.getId()==R.id.btn_save){
			 				
						// Cancelling the dialog does nothing; save runs only on confirm.
						new android.app.AlertDialog.Builder(getActivity())
						.setMessage(R.string.wl_save_isconfirm)
						.setPositiveButton(R.string.common_alert_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										save();

									}
								})
						.setNegativeButton(R.string.common_alert_cancel,
								null).show();
		}
	}
	
	
	

	
	/**
	 * The activity stays open until SaveCallBack sees the response; state is always sent as 0 from
	 * here.
	 */
	void save(){
		
		String planInfoId = mPlanInfoId;
		String planId = mPlanId;
		String content = mDetailEditText.getText().toString();
		int state = 0;

		HttpUtil.getRequestService(true).workLogSaveWorkPlanInfo(planId,
				planInfoId,state,content,
				CommUtil.getSessionKey(true))
				.enqueue(new SaveCallBack());
	}
	
	/**
	 * 绑定 回退取消对话
	 */
	void initBuilder() {
		// Built lazily and kept in mExitBuilder, so later back presses reuse the same builder.
		// Confirming leaves without saving.
		mExitBuilder = new AlertDialog.Builder(getActivity())
				.setTitle("操作提示").setMessage("是否返回上一页？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				}).setNegativeButton("取消", null);
	}

	AlertDialog.Builder mExitBuilder;

	// 显示finish提示框
	public void showFinishDialog() {
		// Shows the dialog only when the text differs from mCompareText.
		if (!mDetailEditText.getText().toString().equals(mCompareText)) {
			if (mExitBuilder == null) {
				initBuilder();
			}
			mExitBuilder.show();
		}
	}
	
	/**
	 * Plain string equality, so added whitespace also counts as a change.
	 */
	public boolean checkChanged(){
		return !mDetailEditText.getText().toString().equals(mCompareText);
	}
	
	class SaveCallBack implements
			retrofit2.Callback<WorkflowCommonEditePlanHttpResult> {

		@Override
		public void onResponse(Call<WorkflowCommonEditePlanHttpResult> call,
				Response<WorkflowCommonEditePlanHttpResult> response) {
			// Only the HTTP status is checked; the body is not read. The activity can be null if
			// the fragment was detached before the response arrived.
			if (response.isSuccessful()) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}
		}

		/**
		 * A network failure leaves the screen open with the edited text in place.
		 */
		@Override
		public void onFailure(Call<WorkflowCommonEditePlanHttpResult> call,
				Throwable t) {
		
		}
	}
}
