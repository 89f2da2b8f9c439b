/*
 * Implements an abstract password-entry panel: it inflates a layout with three password fields
 * (main, copy and validate), each with a label and tips row, plus OK and cancel buttons for both
 * normal and split-screen layouts. The constructor runs init, which binds the views, sizes them
 * for EnoteEncrypt.isSplitScreen, sets the title and attaches listeners. Text watchers cap each
 * field at 32 characters and show an error that mTextHandler clears 2000 ms later. Every OK or
 * cancel click goes to the subclass's doOKButtonJob or doCancelButtonJob. Subclasses use the
 * helpers to find the visible field, read or clear its text, check its length and test it against
 * a file through EncryptionHelper.
 */
package com.elnovex.enote.entry.encryption;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.enote.shared.R;
import com.elnovex.utils.ScreenConstants;
import com.elnovex.epen.Libraries;

import java.io.File;

public abstract class PasswordInputView extends RelativeLayout {
    private final static String TAG = "PasswordInputView";
    /**
     * Message codes for mTextHandler; each one clears the error on a single field, and subclasses
     * reuse them for their own delayed error removal.
     */
    protected final int MSG_REMOVE_TEXT_ERROR = 1;
    protected final int MSG_REMOVE_COPY_TEXT_ERROR = 2;
    protected final int MSG_REMOVE_VALIDATE_TEXT_ERROR = 3;
    /**
     * Delay in milliseconds before a shown field error is removed.
     */
    protected final long MSG_REMOVE_DELAY_TIME = 2000;
    /**
     * The maximum is enforced as the user types by the watchers in setListeners, and again in
     * validatePwdLength; the minimum is checked only in validatePwdLength.
     */
    private final int PASSWORD_MAX_LENGTH = 32;
    private final int PASSWORD_MIN_LENGTH = 6;
    protected EditText mEditText;
    protected EditText mCopyEditText;
    protected EditText mValidateEditText;
    protected TextView mTitleTextView;
    protected TextView mPwdLabelView;
    protected TextView mPwdLabelValidateView;
    protected TextView mPwdLabelCopyView;
    protected TextView mPwdInputTipsView;
    protected TextView mPwdInputTipsValidateView;
    protected Button mOKButton;
    protected Button mOKButtonValidate;
    protected Button mOKButtonValidateSplit;
    protected Button mOKButtonCopy;
    protected Button mCancelButton;
    protected Button mCancelButtonSplit;
    protected Context mContext;
    private KeyboardView keyboardView;
    protected RelativeLayout rlInputPwd;
    protected RelativeLayout llSplitSelect;
    protected RelativeLayout keyboardPanel;
    protected RelativeLayout mPwdInputNumAndTipsView;
    protected RelativeLayout mPwdInputNumAndTipsValidateView;
    protected RelativeLayout mPwdInputNumAndTipsCopyView;
    /**
     * Resource ids of the three fields; getVisiblePwdId returns one of them and subclasses compare
     * against them through the getters below.
     */
    protected int mPwdId = R.id.pwd_edit_text;
    protected int mPwdValidateId = R.id.pwd_edit_text_validate;
    protected int mPwdCopyId = R.id.pwd_edit_text_copy;

    /**
     * Field initializers (mTextHandler and both click listeners) run after super() and before this
     * body, so they already exist when init attaches them; subclass constructor code runs only
     * after init and Libraries.install return.
     */
    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
        Libraries.install(context);
    }

    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the view;
     * a message code other than the three below is ignored.
     */
    protected Handler mTextHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_TEXT_ERROR:
                    if (mEditText != null) {
                        mEditText.setError(null);
                    }
                    break;

                case MSG_REMOVE_COPY_TEXT_ERROR:
                    if (mCopyEditText != null) {
                        mCopyEditText.setError(null);
                    }
                    break;

                case MSG_REMOVE_VALIDATE_TEXT_ERROR:
                    if (mValidateEditText != null) {
                        mValidateEditText.setError(null);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Order matters: the views must be looked up before updateScreen reads their layout params,
     * and listeners are attached last, once every button and field is bound.
     */
    public void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dialog_input_password, this);
        mPwdInputNumAndTipsView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips);
        mPwdInputNumAndTipsValidateView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips_validate);
        mPwdInputNumAndTipsCopyView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips_copy);
        mEditText = (EditText) findViewById(mPwdId);
        mValidateEditText = (EditText) findViewById(mPwdValidateId);
        mCopyEditText = (EditText) findViewById(mPwdCopyId);
        mPwdLabelView = (TextView) findViewById(R.id.pwd_label);
        mPwdLabelValidateView = (TextView) findViewById(R.id.pwd_label_validate);
        mPwdLabelCopyView = (TextView) findViewById(R.id.pwd_label_copy);
        mTitleTextView = (TextView) findViewById(R.id.pwd_title);
        mPwdInputTipsView = (TextView) findViewById(R.id.pwd_input_tips);
        mPwdInputTipsValidateView = (TextView) findViewById(R.id.pwd_input_tips_validate);
        mOKButton = (Button) findViewById(R.id.ok_button);
        mOKButtonValidate = (Button) findViewById(R.id.ok_button_validate);
        mOKButtonCopy = (Button) findViewById(R.id.ok_button_copy);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        keyboardPanel = (RelativeLayout) findViewById(R.id.keyboard_panel);
        rlInputPwd = (RelativeLayout) findViewById(R.id.rl_input_pwd);
        llSplitSelect = (RelativeLayout) findViewById(R.id.ll_split_select);
        mOKButtonValidateSplit = (Button) findViewById(R.id.ok_button_validate_split);
        mCancelButtonSplit = (Button) findViewById(R.id.cancel_button_cancel_split);
        updateScreen();
        setTitle(R.string.label_encryption);
        disableInputMethod(mPwdId);
        disableInputMethod(mPwdValidateId);
        disableInputMethod(mPwdCopyId);
        // The instance is handed this view and is not kept in a field.
        new KeyboardInputView(mContext, this);
        setListeners();
    }

    /**
     * Switches between the split-screen and full layouts according to the static
     * EnoteEncrypt.isSplitScreen, so it can be called again after that flag changes; it mutates
     * the existing layout param objects in place.
     */
    public void updateScreen() {
        Log.i(TAG, "updateScreen: " + EnoteEncrypt.isSplitScreen);
        LayoutParams inputPwdParams = (RelativeLayout.LayoutParams) rlInputPwd.getLayoutParams();
        LayoutParams et_pwdlayoutParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
        LayoutParams et_confirmpwdParams = (RelativeLayout.LayoutParams) mValidateEditText.getLayoutParams();
        LayoutParams et_copypwdParams = (RelativeLayout.LayoutParams) mCopyEditText.getLayoutParams();
        keyboardPanel = (RelativeLayout) findViewById(R.id.keyboard_panel);
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        rlInputPwd = (RelativeLayout) findViewById(R.id.rl_input_pwd);
        llSplitSelect = (RelativeLayout) findViewById(R.id.ll_split_select);
        mEditText = (EditText) findViewById(mPwdId);
        mValidateEditText = (EditText) findViewById(mPwdValidateId);
        mCopyEditText = (EditText) findViewById(mPwdCopyId);
        // Split mode hides the keyboard panel and the per-field OK/cancel buttons and shows the
        // split button row, with a 587 px tall input area and 1030 px fields; full mode reverses
        // this with a 1268 px area and 860 px fields.
        if (EnoteEncrypt.isSplitScreen) {
            keyboardPanel.setVisibility(View.GONE);
            keyboardView.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mOKButtonCopy.setVisibility(View.GONE);
            mOKButtonValidate.setVisibility(View.GONE);
            mOKButton.setVisibility(View.GONE);
            llSplitSelect.setVisibility(View.VISIBLE);
            inputPwdParams.height = 587;
            et_pwdlayoutParams.width = 1030;
            et_confirmpwdParams.width = 1030;
            et_copypwdParams.width = 1030;
        } else {
            keyboardPanel.setVisibility(View.VISIBLE);
            keyboardView.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
            mOKButtonCopy.setVisibility(View.VISIBLE);
            mOKButtonValidate.setVisibility(View.VISIBLE);
            mOKButton.setVisibility(View.VISIBLE);
            llSplitSelect.setVisibility(View.GONE);
            inputPwdParams.height = 1268;
            et_pwdlayoutParams.width = 860;
            et_confirmpwdParams.width = 860;
            et_copypwdParams.width = 860;
        }
    }

    /**
     * Changes widths only when EnoteEncrypt.isSplitScreen is true. ScreenConstants.SCREEN_STATUS
     * picks the size: short gives 190 px buttons and 683 px tips rows, middle gives 380 and 934,
     * anything else gives 380 and 1100. The tips rows' params are cast to
     * LinearLayout.LayoutParams, so their parent in the layout must be a LinearLayout.
     */
    public void updateButtons() {
        RelativeLayout.LayoutParams okSplitParams = (RelativeLayout.LayoutParams) mOKButtonValidateSplit.getLayoutParams();
        RelativeLayout.LayoutParams cancelSplitParams = (RelativeLayout.LayoutParams) mCancelButtonSplit.getLayoutParams();
        LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) mPwdInputNumAndTipsView.getLayoutParams();
        LinearLayout.LayoutParams validateTipsParams = (LinearLayout.LayoutParams) mPwdInputNumAndTipsValidateView.getLayoutParams();
        LinearLayout.LayoutParams copyTipsParams = (LinearLayout.LayoutParams) mPwdInputNumAndTipsCopyView.getLayoutParams();
        mPwdInputNumAndTipsView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips);
        mPwdInputNumAndTipsValidateView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips_validate);
        mPwdInputNumAndTipsCopyView = (RelativeLayout) findViewById(R.id.pwd_input_num_and_tips_copy);
        Log.d(TAG, "updateButtons: isSplitScreen " + EnoteEncrypt.isSplitScreen);
        if (EnoteEncrypt.isSplitScreen) {
            if (ScreenConstants.SCREEN_STATUS == ScreenConstants.SCREEN_WIDTH_SHORT) {
                okSplitParams.width = 190;
                cancelSplitParams.width = 190;
                tipsParams.width = 683;
                validateTipsParams.width = 683;
                copyTipsParams.width = 683;
            } else if (ScreenConstants.SCREEN_STATUS == ScreenConstants.SCREEN_WIDTH_MIDDLE) {
                okSplitParams.width = 380;
                cancelSplitParams.width = 380;
                tipsParams.width = 934;
                validateTipsParams.width = 934;
                copyTipsParams.width = 934;
            } else {
                okSplitParams.width = 380;
                cancelSplitParams.width = 380;
                tipsParams.width = 1100;
                validateTipsParams.width = 1100;
                copyTipsParams.width = 1100;
            }
        }
    }


    /**
     * All four OK buttons share okClickListener and both cancel buttons share cancelClickListener,
     * so subclasses handle every layout variant in one place.
     */
    private void setListeners() {
        mOKButton.setOnClickListener(okClickListener);
        mOKButtonValidate.setOnClickListener(okClickListener);
        mOKButtonCopy.setOnClickListener(okClickListener);
        mCancelButton.setOnClickListener(cancelClickListener);
        mOKButtonValidateSplit.setOnClickListener(okClickListener);
        mCancelButtonSplit.setOnClickListener(cancelClickListener);


        // Worked case: pasting 40 characters deletes indices 32–40, leaving 32, resets the text,
        // moves the cursor to the end, shows the max-length error and queues its removal in 2000
        // ms. The setText call re-enters this watcher, but the length is then 32, so it stops
        // there.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > PASSWORD_MAX_LENGTH) {
                    s.delete(PASSWORD_MAX_LENGTH, s.toString().length());
                    mEditText.setText(s);
                    mEditText.setSelection(mEditText.getText().length());
                    mEditText.setError(mContext.getString(R.string.password_length_more_max));
                    mTextHandler.sendEmptyMessageDelayed(MSG_REMOVE_TEXT_ERROR, MSG_REMOVE_DELAY_TIME);
                }
            }
        });

        // Same truncation and timed error as the main field, using this field's own message code
        // so only its error is cleared.
        mCopyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > PASSWORD_MAX_LENGTH) {
                    s.delete(PASSWORD_MAX_LENGTH, s.toString().length());
                    mCopyEditText.setText(s);
                    mCopyEditText.setSelection(mCopyEditText.getText().length());
                    mCopyEditText.setError(mContext.getString(R.string.password_length_more_max));
                    mTextHandler.sendEmptyMessageDelayed(MSG_REMOVE_COPY_TEXT_ERROR, MSG_REMOVE_DELAY_TIME);
                }
            }
        });

        // Same truncation and timed error for the validate field, cleared by
        // MSG_REMOVE_VALIDATE_TEXT_ERROR.
        mValidateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > PASSWORD_MAX_LENGTH) {
                    s.delete(PASSWORD_MAX_LENGTH, s.toString().length());
                    mValidateEditText.setText(s);
                    mValidateEditText.setSelection(mValidateEditText.getText().length());
                    mValidateEditText.setError(mContext.getString(R.string.password_length_more_max));
                    mTextHandler.sendEmptyMessageDelayed(MSG_REMOVE_VALIDATE_TEXT_ERROR, MSG_REMOVE_DELAY_TIME);
                }
            }
        });
    }

    private OnClickListener okClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // When no tips row is visible, getVisiblePwdId returns -1, getInputValue finds no view
            // and returns null, and the log prints 0; only the length is logged, never the text.
            final String tempPwd = getInputValue(getVisiblePwdId());
            Log.i(TAG, "tempPwd length = " + (tempPwd != null ? tempPwd.length() : 0));
            doOKButtonJob();
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doCancelButtonJob();
        }
    };

    /**
     * The base returns null; subclasses may override it to supply key ids.
     */
    protected int[] getNumericKeyIds() {
        return null;
    }

    protected void disableInputMethod(int id) {
        final EditText edit = (EditText) findViewById(id);
    }

    protected abstract void doOKButtonJob();

    protected abstract void doCancelButtonJob();

    /**
     * Returns null when no view has the id, for example for -1 from getVisiblePwdId.
     */
    protected String getInputValue(int id) {
        final EditText edit = (EditText) findViewById(id);
        return (edit != null ? edit.getText().toString() : null);
    }

    /**
     * The id must resolve to a field because edit is dereferenced directly; an already empty field
     * is left alone, so no text-change callbacks fire.
     */
    protected void clearInputValue(int id) {
        final EditText edit = (EditText) findViewById(id);
        if (!(edit.getText().length() > 0)) {
            return;
        }
        edit.setText("");
    }


    /**
     * Checks in a fixed priority order: main, then copy, then validate. The first visible tips row
     * wins, and -1 means none is visible.
     */
    protected int getVisiblePwdId() {
        if (mPwdInputNumAndTipsView.getVisibility() == View.VISIBLE) {
            return mPwdId;
        } else if (mPwdInputNumAndTipsCopyView.getVisibility() == View.VISIBLE) {
            return mPwdCopyId;
        } else if (mPwdInputNumAndTipsValidateView.getVisibility() == View.VISIBLE) {
            return mPwdValidateId;
        }
        return -1;
    }

    protected int getPwdCopyIds() {
        return mPwdCopyId;
    }

    protected int getPwdIds() {
        return mPwdId;
    }

    protected int getPwdValidateIds() {
        return mPwdValidateId;
    }

    /**
     * Returns false without touching the file system when path is null or the password is empty.
     */
    protected boolean validatePassword(String mPassword, String path, int category) {
        boolean isPasswordValid = false;
        if (path != null && !TextUtils.isEmpty(mPassword)) {
            File tempFile = null;
            // for category 1 the path may be a directory; its first page is checked
            if (category == 1) {
                File file = new File(path);
                if (file.isDirectory()) {
                    tempFile = NoteEncrypteVerify.getFirstPage(path);
                } else {
                    tempFile = file;
                }
            } else {
                tempFile = new File(path);
            }
            // The password decision rests entirely with EncryptionHelper.validate on the chosen
            // file.
            isPasswordValid = EncryptionHelper.validate(tempFile, mPassword);
        }
        return isPasswordValid;
    }

    protected void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    /**
     * Only the three non-split OK buttons are affected; the split-screen OK button keeps its
     * state.
     */
    protected void setOKButtonsClickable(boolean clickable) {
        mOKButton.setClickable(clickable);
        mOKButtonValidate.setClickable(clickable);
        mOKButtonCopy.setClickable(clickable);
    }

    /**
     * Returns null when the length is acceptable, otherwise a message, for example "" gives
     * encryption_tips, "abc" (3 < 6) gives password_length_less_min and 33 characters give
     * password_length_more_max.
     */
    protected String validatePwdLength(String inputPwd) {
        String errorMsg = null;
        if (TextUtils.isEmpty(inputPwd)) {
            errorMsg = mContext.getString(R.string.encryption_tips);
        } else if (inputPwd.length() < PASSWORD_MIN_LENGTH) {
            errorMsg = mContext.getString(R.string.password_length_less_min);
        } else if (inputPwd.length() > PASSWORD_MAX_LENGTH) {
            errorMsg = mContext.getString(R.string.password_length_more_max);
        }
        return errorMsg;
    }

}
