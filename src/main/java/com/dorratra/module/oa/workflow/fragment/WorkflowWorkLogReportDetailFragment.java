/*
 * Shows one work-log report text, read-only or editable depending on the "save" argument. The
 * arguments fill the ids, the text and the title, and the starting text is kept in mCompareText.
 * In edit mode, back asks for confirmation only when the text has changed. Save asks for
 * confirmation, posts the current text with the report and log ids, and on success finishes the
 * activity with RESULT_OK; any failure shows a toast.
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
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWorkLogReportDetailFragment extends OABaseFragment implements View.OnClickListener {
	Button mBackButton;
	Button mSaveButton;
	TextView mTitleTextView;
	EditText mDetailEditText;
	String mLogid;
	String mReportId;
	/**
	 * True enables editing, the save button and the back confirmation; it defaults to false.
	 */
	boolean mSave;
	AlertDialog.Builder mExitBuilder;
	//原有内容，用于比较
	String mCompareText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//Activity传输过来的参数
		mReportId = getArgumentsNonNull().getString("reportId", "0");
		mLogid = getArgumentsNonNull().getString("logId", "0");
		mSave = getArgumentsNonNull().getBoolean("save", false);
		View view = inflater.inflate(R.layout.workflow_fragment_worklog_content_worklog_detail, container, false);
		mDetailEditText = (EditText) view.findViewById(R.id.edit_detail);
		mBackButton = (Button) view.findViewById(R.id.btn_back);
		mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
		mSaveButton = (Button) view.findViewById(R.id.btn_save);


		String detail = getArgumentsNonNull().getString("data");
		// Null data becomes "", so the later equals check works; the editor is then empty, and an
		// untouched editor still counts as unchanged.
		mCompareText = detail == null ? "" : detail;
		String title = getArgumentsNonNull().getString("title");
		mDetailEditText.setText(detail);
		mTitleTextView.setText(title);
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		if (mSave == true) {
			mSaveButton.setVisibility(View.VISIBLE);
			//设置内容可编辑
			mDetailEditText.setEnabled(true);
			//设置软键盘模式
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			mSaveButton.setVisibility(View.GONE);
			//设置内容不可编辑
			mDetailEditText.setEnabled(false);
		}
		return view;
	}

	class SaveCallBack implements retrofit2.Callback<ResponseBody> {
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
				Activity activity = getActivity();
				if (activity != null) {
					// Guarded because the reply can arrive after the fragment has detached; then
					// nothing is set or finished.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			} else {
				showSaveFailed();
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			showSaveFailed();
		}

		private void showSaveFailed() {
			Activity activity = getActivity();
			if (activity != null) {
				Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// Read-only mode, or unchanged text, closes right away without a dialog.
			if (mSave == true && checkChanged() == true) {
				showFinishDialog();
			} else {
				getActivity().finish();
			}
		} else if (v.getId() == R.id.btn_save) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.wl_save_isconfirm).setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save();
				}
			}).setNegativeButton(R.string.common_alert_cancel, null).show();
		}
	}

	/**
	 * 提交日志计划内容
	 */
	void save() {
		// Sends what the editor holds now, not mCompareText.
		Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogSaveWorklogReport(mReportId, mLogid, 0, 0, mDetailEditText.getText().toString(),
				CommUtil.getSessionKey(true));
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

	public void showFinishDialog() {
		// Checks again, so when the text equals the original no dialog appears.
		if (mDetailEditText.getText().toString().equals(mCompareText) == false) {
			// Built lazily on first use and reused afterwards.
			if (mExitBuilder == null) {
				initBuilder();
			}
			mExitBuilder.show();
		}
	}

	public boolean checkChanged() {
		if (mDetailEditText.getText().toString().equals(mCompareText) == false) {
			return true;
		} else {
			return false;
		}
	}
}
