/*
 * Shows the text of one work-log issue in an editor that becomes editable when the "save" argument
 * is true, and in that mode can save the text to the server. The issue id, log id, text and title
 * all come from the arguments bundle, and the starting text is kept in mCompareText. Back and save
 * follow the same pattern: a changed text needs confirmation before the activity closes, and a
 * confirmed save sends an asynchronous request. SaveCallBack then finishes with RESULT_OK on a
 * successful HTTP status.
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkflowWorkLogIssueDetailFragment extends OABaseFragment implements
        View.OnClickListener {
    String mIssueId = "0";
    String mLogid = "0";
    boolean mSave;
    TextView mTitleTextView;
    Button mBackButton;
    Button mSaveButton;
    EditText mDetailEditText;
    AlertDialog.Builder mExitBuilder;
    String mCompareText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getString with a default yields "0" for either id when the key is missing or
        // holds null.
        mIssueId = getArgumentsNonNull().getString("issueId", "0");
        mLogid = getArgumentsNonNull().getString("logId", "0");
        mSave = getArgumentsNonNull().getBoolean("save", false);
        View view = inflater.inflate(R.layout.workflow_fragment_worklog_content_issue_detail, container, false);
        mDetailEditText = (EditText) view.findViewById(R.id.edit_detail);
        mBackButton = (Button) view.findViewById(R.id.btn_back);
        mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
        mSaveButton = (Button) view.findViewById(R.id.btn_save);

        String data = getArgumentsNonNull().getString("data");
        // Baseline used by checkChanged and showFinishDialog; null becomes "" so an untouched
        // empty editor counts as unchanged.
        mCompareText = data == null ? "" : data;
        String title = getArgumentsNonNull().getString("title");

        mDetailEditText.setText(data);
        mTitleTextView.setText(title);
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        // Editable mode shows the save button, enables input and asks for the soft keyboard;
        // read-only mode hides save and disables the editor.
        if (mSave) {
            mSaveButton.setVisibility(View.VISIBLE);
            mDetailEditText.setEnabled(true);
            getActivity()
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } else {
            mSaveButton.setVisibility(View.GONE);
            mDetailEditText.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Leaving without edits, or in read-only mode, finishes immediately with the default
        // cancelled result.
        if (v.getId() == R.id.btn_back) {
            if (mSave && checkChanged()) {
                showFinishDialog();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.btn_save) {
            // The request goes out only after the user confirms; cancel leaves the editor as it
            // is.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wl_save_isconfirm)
                    .setPositiveButton(R.string.common_alert_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    save();
                                }
                            })
                    .setNegativeButton(R.string.common_alert_cancel, null)
                    .show();

        }

    }

    /**
     * Passes the issue id, log id, the literal 0, the current text and the session key; the
     * response is handled by SaveCallBack.
     */
    void save() {
        Call<ResponseBody> call = HttpUtil.getRequestService(true).workLogSaveWorklogIssue(
                mIssueId, mLogid, 0, mDetailEditText.getText().toString(), CommUtil.getSessionKey(true));
        call.enqueue(new SaveCallBack());
    }

    class SaveCallBack implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Activity activity = getActivity();
            // The activity must still be attached and the HTTP status successful; only then is
            // RESULT_OK set and the screen closed.
            if (response.isSuccessful() && activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {

        }
    }

    /**
     * The positive button finishes the activity without a result, dropping the edits; the negative
     * button only dismisses the dialog.
     */
    void initBuilder() {
        mExitBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("操作提示")
                .setMessage("是否返回上一页？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", null);
    }

    public void showFinishDialog() {
        // This repeats the changed-text check, so a direct call with unchanged text shows nothing;
        // from onClick the check has already passed.
        if (!mDetailEditText.getText().toString().equals(mCompareText)) {
            if (mExitBuilder == null) {
                this.initBuilder();
            }
            mExitBuilder.show();
        }
    }

    /**
     * Example: baseline "" and typed "a" give true.
     */
    public boolean checkChanged() {
        return !mDetailEditText.getText().toString().equals(mCompareText);
    }
}
