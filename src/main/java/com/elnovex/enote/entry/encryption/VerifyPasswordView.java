/*
 * Checks a typed password against a note file in one of two modes, "dialog_of_validate" or
 * "dialog_of_decryption", both set by initElement. OK runs the base length check, then
 * validatePassword. A wrong password clears the field and shows an error hint after 100 ms. A
 * right one either returns the password to the activity as the "password" extra with RESULT_OK and
 * finishes it, or hides the panel and starts an EncryptionProgress decryption. initElement must be
 * called before any click, because the OK path reads mPath, mCategory and mActivity.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.elnovex.enote.shared.R;

public class VerifyPasswordView extends PasswordInputView {

    private final static String TAG = "VerifyPasswordView";
    private String mDialogType;
    private String mPath;
    private int mCategory;
    private EncryptionProgress mEncryptionProgress;
    private Activity mActivity;
    /**
     * Codes for mHandler, kept apart from the base class codes 1–3; the delay is 100 ms.
     */
    private final int MSG_DELAY_CLEAR_PASSWORD = 10;
    private final int MSG_DELAY_EXIT_DIALOG = 11;
    private final long MSG_DELAY_TIME = 100;
    /**
     * Action string of the intent returned on cancel.
     */
    public static final String CANCEL_PWD = "cancel_pwd";

    public VerifyPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initElement(String dialogType, String path, int category, Activity activity) {
        mDialogType = dialogType;
        mPath = path;
        mCategory = category;
        mActivity = activity;
        if ("dialog_of_validate".equals(mDialogType)) {
            mActivity.getWindow().setFlags(1048576, 1048576);
        }
        if ("dialog_of_validate".equalsIgnoreCase(mDialogType)) {
            setTitle(R.string.dialog_validate);
            mPwdLabelView.setText(R.string.book_input_password_label_6num);
        } else if ("dialog_of_decryption".equalsIgnoreCase(mDialogType)) {
            setTitle(R.string.label_decryption);
            mPwdLabelView.setText(R.string.book_input_old_password);
        }
    }

    @Override
    protected void doOKButtonJob() {
        int inputVisibleId = getVisiblePwdId();
        final String inputPwd = getInputValue(inputVisibleId);
        String errorMsg = validatePwdLength(inputPwd);
        // A length error is shown on the visible field and removed by the base handler after 2000
        // ms; no file check happens in this case.
        if (!TextUtils.isEmpty(errorMsg)) {
            EditText editText = (EditText) findViewById(inputVisibleId);
            if (editText != null) {
                editText.setError(errorMsg);
                int whatMsg = -1;
                if (inputVisibleId == getPwdIds()) {
                    whatMsg = MSG_REMOVE_TEXT_ERROR;
                } else if (inputVisibleId == getPwdCopyIds()) {
                    whatMsg = MSG_REMOVE_COPY_TEXT_ERROR;
                } else if (inputVisibleId == getPwdValidateIds()) {
                    whatMsg = MSG_REMOVE_VALIDATE_TEXT_ERROR;
                }
                mTextHandler.sendEmptyMessageDelayed(whatMsg, MSG_REMOVE_DELAY_TIME);
            }
            return;
        }
        if (validatePassword(inputPwd, mPath, mCategory)) {
            doJobOfRightPwd(mDialogType, inputPwd);
        } else {
            // The wrong-password response is deferred through mHandler rather than run inside the
            // click.
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_PASSWORD, MSG_DELAY_TIME);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_CLEAR_PASSWORD:
                    doJobOfWrongPwd();
                    break;

                // The result was already set in doJobOfRightPwd, so the panel is hidden and the
                // activity finishes with it.
                case MSG_DELAY_EXIT_DIALOG:
                    setVisibility(View.INVISIBLE);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    break;
            }
        }

    };

    /**
     * The error hint always goes to the main tips view, whichever field was visible.
     */
    private void doJobOfWrongPwd() {
        int visibleInputPwdIds = getVisiblePwdId();
        clearInputValue(visibleInputPwdIds);
        mPwdInputTipsView.setVisibility(View.VISIBLE);
        mPwdInputTipsView.setText(R.string.book_verify_password_hint_error);
    }

    private void doJobOfRightPwd(String type, String pwd) {
        if ("dialog_of_validate".equalsIgnoreCase(type)) {
            Log.d(TAG, "validate finish and exitDialog");
            Intent intent = new Intent();
            intent.putExtra("password", pwd);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_EXIT_DIALOG, MSG_DELAY_TIME);
        } else if ("dialog_of_decryption".equalsIgnoreCase(type)) {
            decryption(pwd);
        }
    }

    /**
     * The panel is hidden while EncryptionProgress runs; no new password is passed for decryption.
     */
    private void decryption(final String pwd) {
        setVisibility(View.INVISIBLE);
        mEncryptionProgress = new EncryptionProgress(mContext, mActivity, mDialogType, pwd, null, mPath, mCategory);
        mEncryptionProgress.show();
    }

    public void cancelDecryption() {
        if (mEncryptionProgress != null) {
            mEncryptionProgress.doCancelButtonJob();
        }
    }

    /**
     * Stays false until decryption has started, then reports whether the progress is running or
     * cancelling.
     */
    public boolean getIsEncrypting() {
        if (mEncryptionProgress != null) {
            if (mEncryptionProgress.getIsProgressing() || mEncryptionProgress.getIsCanceling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns result code 11 with an intent carrying the CANCEL_PWD action; without an activity it
     * does nothing.
     */
    @Override
    protected void doCancelButtonJob() {
        if (mActivity != null) {
            mActivity.setResult(11, new Intent(CANCEL_PWD));
            mActivity.finish();
        }
    }

    public void cancelButtonJob() {
        doCancelButtonJob();
    }
}
