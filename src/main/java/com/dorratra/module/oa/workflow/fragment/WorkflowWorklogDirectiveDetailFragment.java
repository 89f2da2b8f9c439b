/*
 * Shows a single directive text in an editor, read-only or editable depending on the "save"
 * argument, along with the ids needed to save it. The editing flow is the same as on the
 * suggestion screen: back prompts only for changed text, and save is confirmed through a dialog.
 * The save request sends the id, key id, plan type, user id and text. A 2xx response finishes the
 * host activity with RESULT_OK.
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

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WorkflowWorklogDirectiveDetailFragment extends OABaseFragment implements View.OnClickListener {
    /**
     * Both ids fall back to "0" when their arguments are absent.
     */
    String mId ="0";
    String mKeyId ="0";
    /**
     * Sent unchanged with every save; it defaults to 0.
     */
    int mPlanType = 0;
    String mUserId;
    Button mBackButton, mSaveButton;
    EditText mDetailEditText;
    TextView mTitleTextView;
    boolean mSave;
    /**
     * Baseline for change detection; a null "data" argument becomes "".
     */
    String mCompareText;
    AlertDialog.Builder mExitBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mId = getArgumentsNonNull().getString("id", "0");
        mKeyId = getArgumentsNonNull().getString("keyId", "0");
        mPlanType = getArgumentsNonNull().getInt("planType", 0);
        mUserId = getArgumentsNonNull().getString("userId");
        mSave = getArgumentsNonNull().getBoolean("save", false);

        View rootView = inflater
                .inflate(R.layout.workflow_fragment_worklog_content_directive_detail,
                        container, false);
        mDetailEditText = (EditText) rootView
                .findViewById(R.id.edit_detail);
        mBackButton = (Button) rootView.findViewById(R.id.btn_back);
        mTitleTextView = (TextView) rootView.findViewById(R.id.txt_title);
        mSaveButton = (Button) rootView.findViewById(R.id.btn_save);

        String data = getArgumentsNonNull().getString("data");
        mCompareText = data == null ? "" : data;
        String title = getArgumentsNonNull().getString("title");

        mDetailEditText.setText(data);
        mTitleTextView.setText(title);

        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        if (mSave) {
            mSaveButton.setVisibility(View.VISIBLE);
            mDetailEditText.setEnabled(true);
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            mSaveButton.setVisibility(View.GONE);
            mDetailEditText.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // The prompt appears only in edit mode and only when the text differs from the
            // baseline.
            if (mSave && checkChanged()) {
                showFinishDialog();
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.btn_save) {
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

    void save() {
        Call<ResponseBody> call;
        // The two branches differ only in the first argument. mId is sent when
        // DLKJStringUtils.isZeroOrEmpty reports false; otherwise an empty string is sent in its
        // place.
        if(!DLKJStringUtils.isZeroOrEmpty(mId)){
            call = HttpUtil.getRequestService(true)
                    .workLogSaveWorklogDirective(mId, mKeyId, mPlanType, mUserId,mDetailEditText.getText().toString(),CommUtil.getSessionKey(true));
        }else{
            call = HttpUtil.getRequestService(true)
                    .workLogSaveWorklogDirective("", mKeyId, mPlanType, mUserId,mDetailEditText.getText().toString(),CommUtil.getSessionKey(true));
        }
        call.enqueue(new SaveCallBack());
    }

    void initBuilder() {
        mExitBuilder = new AlertDialog.Builder(getActivity()).setTitle("操作提示")
                .setMessage("是否返回上一页？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setNegativeButton("取消", null);
    }

    /**
     * Public and self-guarding: an unchanged editor shows no dialog even when this is called from
     * outside onClick.
     */
    public void showFinishDialog() {
        if (mDetailEditText.getText().toString().equals(mCompareText)) {
            return;
        }

        // The builder is created once and reused for later back presses.
        if (mExitBuilder == null) {
            initBuilder();
        }
        mExitBuilder.show();
    }

    public boolean checkChanged() {
        return !mDetailEditText.getText().toString().equals(mCompareText);
    }

    class SaveCallBack implements retrofit2.Callback<ResponseBody> {

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<ResponseBody> call,
                Response<ResponseBody> response) {
            // A non-2xx response leaves the screen open. The activity is null-checked because the
            // response can arrive after the fragment has detached.
            if (response.isSuccessful()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }
}
