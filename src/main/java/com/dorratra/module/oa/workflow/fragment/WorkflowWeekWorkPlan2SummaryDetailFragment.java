/*
 * Shows one week work plan summary in a text box that is read-only or editable depending on the
 * "save" argument, and in editable mode can send the edited text to the server. onCreateView reads
 * every input from the arguments bundle and keeps the starting text in mCompareText. The back
 * button compares the current text against that starting text, so leaving with unsaved edits goes
 * through a confirmation dialog first. Saving is also confirmed first, then save() sends the
 * request asynchronously, and SaveCallBack finishes the host activity with RESULT_OK when the HTTP
 * response is successful.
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
import retrofit2.Callback;
import retrofit2.Response;

public class WorkflowWeekWorkPlan2SummaryDetailFragment extends OABaseFragment
        implements View.OnClickListener {
    String mPlanId = "0";
    boolean mSave;
    String mSelectedDate;
    String mIssue;
    TextView mTitleTextView;
    Button mBackButton;
    Button mSaveButton;
    EditText mDetailEditText;
    /**
     * Built lazily by initBuilder on the first showFinishDialog call and reused for later back
     * presses.
     */
    AlertDialog.Builder mExitBuilder;
    /**
     * Baseline text the editor starts with; checkChanged compares against it to decide whether
     * leaving needs confirmation.
     */
    String mCompareText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPlanId = getArgumentsNonNull().getString("planId", "0");
        mSave = getArgumentsNonNull().getBoolean("save", false);
        mIssue = getArgumentsNonNull().getString("issue");

        View view = inflater.inflate(R.layout.workflow_fragment_week_work_plan2_content_summary_detail, container, false);
        mDetailEditText = (EditText) view.findViewById(R.id.edit_detail);
        mBackButton = (Button) view.findViewById(R.id.btn_back);
        mTitleTextView = (TextView) view.findViewById(R.id.txt_title);
        mSaveButton = (Button) view.findViewById(R.id.btn_save);

        String data = getArgumentsNonNull().getString("summary");
        // A missing summary becomes "" so an untouched empty editor compares equal to the baseline
        // and does not trigger the exit dialog.
        mCompareText = data == null ? "" : data;
        String title = getArgumentsNonNull().getString("title");
        mSelectedDate = getArgumentsNonNull().getString("selectedDate");
        mIssue = getArgumentsNonNull().getString("issue");
        mDetailEditText.setText(data);
        mTitleTextView.setText(title);
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        // In editable mode the save button appears, the editor accepts input and the window asks
        // for the soft keyboard; otherwise the text is view-only.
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
        if (v.getId() == R.id.btn_back) {
            // The dialog appears only when editing is allowed and the text differs from the
            // baseline; in every other case the activity finishes at once without setting a
            // result, so the caller gets the default cancelled result.
            if (mSave && checkChanged()) {
                showFinishDialog();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.btn_save) {
            // Save needs an explicit confirmation; the cancel button only dismisses the dialog,
            // and the text stays as typed.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wl_save_isconfirm)
                    .setPositiveButton(R.string.common_alert_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    })
                    .setNegativeButton(R.string.common_alert_cancel, null)
                    .show();
        }
    }

    /**
     * Sends the current editor text together with the selected date, issue and session key; the
     * result arrives later on SaveCallBack.
     */
    void save() {
        Call<WorkflowCommonWorkPlanHttpResult> call = HttpUtil.getRequestService(true).workLogSaveWorkPlan(2,
                mSelectedDate, "0", mIssue, mDetailEditText.getText().toString(), CommUtil.getSessionKey(true));
        call.enqueue(new SaveCallBack());
    }

    class SaveCallBack implements Callback<WorkflowCommonWorkPlanHttpResult> {

        @Override
        public void onResponse(Call<WorkflowCommonWorkPlanHttpResult> call, Response<WorkflowCommonWorkPlanHttpResult> response) {
            // Only a successful HTTP status closes the screen; the null check covers a fragment
            // that has been detached before the response arrives.
            if (response.isSuccessful()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }

        @Override
        public void onFailure(Call<WorkflowCommonWorkPlanHttpResult> call, Throwable throwable) {

        }
    }

    /**
     * The positive button finishes the activity without setting a result, so unsaved text is
     * discarded; the negative button only dismisses the dialog.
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
        if (mExitBuilder == null) {
            this.initBuilder();
        }
        mExitBuilder.show();
    }

    public boolean checkChanged() {
        // Example: baseline "abc" and current text "abcd" give true, while unchanged "abc" gives
        // false.
        return !mDetailEditText.getText().toString().equals(mCompareText);
    }
}
