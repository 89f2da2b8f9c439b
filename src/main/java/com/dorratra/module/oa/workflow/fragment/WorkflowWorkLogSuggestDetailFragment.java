/*
 * Shows a single suggestion text in an editor, read-only or editable depending on the "save"
 * argument. In edit mode the save button appears, the field is enabled and the soft keyboard is
 * raised. Back leaves at once unless the text differs from the initial value, in which case a
 * confirmation dialog appears. Save also asks for confirmation, then sends the log date and text
 * asynchronously, and finishes the host activity with RESULT_OK on a 2xx response.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowSuggestHttpResult;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWorkLogSuggestDetailFragment extends OABaseFragment implements View.OnClickListener {
    String mLogDate;
    /**
     * Holds "0" when the "logId" argument is absent.
     */
    String mLogid = "0";
    Button mBackButton, mSaveButton;
    EditText mDetailEditText;
    TextView mTitleTextView;
    boolean mSave;
    /**
     * Baseline for checkChanged, taken from the "data" argument before any editing.
     */
    String mCompareText;
    AlertDialog.Builder mExitBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLogid = getArgumentsNonNull().getString("logId", "0");
        mSave = getArgumentsNonNull().getBoolean("save", false);

        View rootView = inflater
                .inflate(R.layout.workflow_fragment_worklog_content_suggest_detail,
                        container, false);
        mDetailEditText = (EditText) rootView
                .findViewById(R.id.edit_detail);
        mBackButton = (Button) rootView.findViewById(R.id.btn_back);
        mTitleTextView = (TextView) rootView.findViewById(R.id.txt_title);
        mSaveButton = (Button) rootView.findViewById(R.id.btn_save);

        String data = getArgumentsNonNull().getString("data");
        // A null "data" becomes "", so an untouched empty editor compares equal and back does not
        // prompt.
        mCompareText = data == null ? "" : data;
        String title = getArgumentsNonNull().getString("title");
        mLogDate = getArgumentsNonNull().getString("logDate");

        mDetailEditText.setText(data);
        mTitleTextView.setText(title);

        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        if (mSave) {
            mSaveButton.setVisibility(View.VISIBLE);
            mDetailEditText.setEnabled(true);
            // The keyboard is requested on entry only in edit mode, where the field can actually
            // take input.
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            mSaveButton.setVisibility(View.GONE);
            // With mSave false, back never prompts, because onClick tests mSave before
            // checkChanged.
            mDetailEditText.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Read-only screens and unchanged text finish the activity directly, without a dialog.
            if (mSave && checkChanged()) {
                showFinishDialog();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.btn_save) {
            // Saving goes through a confirmation dialog; the cancel button just dismisses it.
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
     * Sends mLogDate, the current editor text, a fixed "0" and the session key. No progress is
     * shown, and the outcome is handled only in SaveCallBack.
     */
    void save() {
        Call<WorkflowSuggestHttpResult> call = HttpUtil.getRequestService(true)
                .workLogSaveWorklog(mLogDate, mDetailEditText.getText().toString(), "0", CommUtil.getSessionKey(true));
        call.enqueue(new SaveCallBack());
    }

    /**
     * Built lazily on the first back press with changes and then reused; each show() creates a new
     * dialog from the same builder.
     */
    void initBuilder() {
        mExitBuilder = new AlertDialog.Builder(getActivity()).setTitle("操作提示")
                .setMessage("是否返回上一页？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setNegativeButton("取消", null);
    }

    public void showFinishDialog() {

        if (mExitBuilder == null) {
            initBuilder();
        }
        mExitBuilder.show();
    }

    public boolean checkChanged() {
        return !mDetailEditText.getText().toString().equals(mCompareText);
    }

    class SaveCallBack implements retrofit2.Callback<WorkflowSuggestHttpResult> {

        /**
         * A failed request is ignored. The screen stays open with the edited text, so the user can
         * press save again.
         */
        @Override
        public void onFailure(Call<WorkflowSuggestHttpResult> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<WorkflowSuggestHttpResult> call,
                Response<WorkflowSuggestHttpResult> response) {
            // A non-2xx response also leaves the screen open. getActivity() is checked because the
            // response can arrive after the fragment has detached.
            if (response.isSuccessful()) {
                Activity activity = getActivity();
                if (activity != null) {
                    // RESULT_OK tells the launching screen that a save went through.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }
}
