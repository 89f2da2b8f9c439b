/*
 * Drives a password dialog built from three sliding panels: a validate panel for the old password,
 * and a first panel and a copy panel for entering the new one twice. doOKButtonJob reads the
 * visible field and, depending on mDialogType and mIsChangedPwd, either checks the old password or
 * hands off to doEncryptionAnimation. That method records the first entry, compares the second,
 * and slides the panels left or right. The shared mAnimationListener swaps panel visibility and
 * clears fields at each animation's start and end, branching on mPasswordInputType, so that field
 * must be set before an animation starts. A matching second entry hides the view and starts
 * EncryptionProgress with the old and new passwords.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.umeng.UMengUtil;

public class EncryptionView extends PasswordInputView {
	/**
	 * Either "dialog_of_encryption" or "dialog_of_change_pwd". Any other value, including null
	 * before initElement, makes doOKButtonJob do nothing on valid input.
	 */
	private String mDialogType;
	private String mFilePath;
	
	private int mCategory;
	
	private int mPasswordTime;
	/**
	 * Selects the branch mAnimationListener takes; it is set to one of the three constants below
	 * just before the matching animation is started.
	 */
	private int mPasswordInputType;
	
	private final int PASSWORD_FIRST_INPUT = 1;
	private final int PASSWORD_REFIRST_INPUT = 3;
	private final int PASSWORD_VALIDATE_INPUT = 4;
	
	/**
	 * Holds the first entry of the new password. When it is empty or null, the next OK counts as a
	 * first entry; otherwise it is the confirmation.
	 */
	private String mLastInputPassword;
	//when changing the password, the old one is validated before the new one is entered.
	private String mOldPassword;
	
	private EncryptionProgress mEncryptionProgress;
	
	/**
	 * Becomes true once the old password has been validated in the change-password flow; after
	 * that, OK goes through doEncryptionAnimation.
	 */
	private boolean mIsChangedPwd;
	
	private Activity mActivity;

	private final int MSG_DELAY_CLEAR_PASSWORD = 12;
	private final long MSG_DELAY_TIME = 100;
	
	private Animation mLeftAnimation;
	private Animation mLeftCopyAnimation;
	private Animation mRightAnimation;
	private Animation mRightCopyAnimation;

	public EncryptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must run before any button is pressed. It stores the target file and activity, loads the
	 * animations, and shows the first panel for encryption or the validate panel for a password
	 * change.
	 */
	public void initElement(String dialogType, String filePath, int category, Activity activity) {
		mDialogType = dialogType;
		mFilePath = filePath;
		mCategory = category;
		mActivity = activity;
		
		mIsChangedPwd = false;
		
		initAnimation();
		
		if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
			setTitle(R.string.label_encryption);
			mPwdLabelView.setText(R.string.book_input_password_label_6num);
			mPwdInputNumAndTipsView.setVisibility(View.VISIBLE);
			mPwdInputNumAndTipsValidateView.setVisibility(View.GONE);
			mPwdInputNumAndTipsCopyView.setVisibility(View.GONE);
		} else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
			setTitle(R.string.label_change_password);
			mPwdLabelValidateView.setText(R.string.book_input_old_password);
			mPwdInputNumAndTipsView.setVisibility(View.GONE);
			mPwdInputNumAndTipsValidateView.setVisibility(View.VISIBLE);
			mPwdInputNumAndTipsCopyView.setVisibility(View.GONE);
		}
	}
	
	private void initAnimation() {
		if (R.anim.translate_left_action != 0) {
			mLeftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.translate_left_action);
		}

		if (R.anim.translate_copy_left_action != 0) {
			mLeftCopyAnimation = AnimationUtils.loadAnimation(mContext, R.anim.translate_copy_left_action);
		}
		if (R.anim.translate_right_action != 0) {
			mRightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.translate_right_action);
		}
		if (R.anim.translate_copy_right_action != 0) {
			mRightCopyAnimation = AnimationUtils.loadAnimation(mContext, R.anim.translate_copy_right_action);
		}
		
		// Only the two non-copy animations carry the listener, and each transition runs exactly
		// one of them, so every slide triggers the callbacks once.
		mLeftAnimation.setAnimationListener(mAnimationListener);
		mRightAnimation.setAnimationListener(mAnimationListener);
	}
	
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// OK stays disabled from onAnimationStart until here, so a tap cannot start a second
			// transition mid-slide.
			setOKButtonsClickable(true);
			
			//when move to left step.
			if (mPasswordInputType == PASSWORD_FIRST_INPUT) {
				clearInputValue(getPwdIds());
				//first to second step
				mPasswordTime++;
				mPwdInputNumAndTipsView.setVisibility(View.GONE);
				mPwdInputNumAndTipsCopyView.setVisibility(View.VISIBLE);
				mPwdInputNumAndTipsValidateView.setVisibility(View.GONE);
			} else if (mPasswordInputType == PASSWORD_REFIRST_INPUT){
				//when move to right step. the second to the first step
				mPasswordTime = 1;
				clearInputValue(getPwdCopyIds());
				mPwdInputNumAndTipsView.setVisibility(View.VISIBLE);
				mPwdInputNumAndTipsCopyView.setVisibility(View.GONE);
                mPwdInputNumAndTipsValidateView.setVisibility(View.GONE);
			} else if (mPasswordInputType == PASSWORD_VALIDATE_INPUT) {
				mPasswordTime++;
				clearInputValue(getPwdValidateIds());
				mPwdInputNumAndTipsView.setVisibility(View.VISIBLE);
				mPwdInputNumAndTipsValidateView.setVisibility(View.GONE);
				mPwdInputNumAndTipsCopyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			//update the labels of the step that slides in
			setOKButtonsClickable(false);
			if (mPasswordInputType == PASSWORD_FIRST_INPUT) {
				if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
					mPwdLabelCopyView.setText(R.string.book_input_password_label_6num_again);
				} else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
					mPwdLabelCopyView.setText(R.string.book_input_new_password_again);
				}
			} else if (mPasswordInputType == PASSWORD_REFIRST_INPUT) {
				mPwdInputTipsView.setVisibility(View.VISIBLE);
				mPwdInputTipsView.setText(R.string.book_two_password_different);
				if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
					mPwdLabelView.setText(R.string.book_input_password_label_6num);
				} else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
					clearInputValue(getPwdIds());
					mPwdLabelView.setText(R.string.book_input_new_password);
				}				
			} else if (mPasswordInputType == PASSWORD_VALIDATE_INPUT) {
				mPwdInputTipsValidateView.setVisibility(View.INVISIBLE);
				mPwdLabelView.setText(R.string.book_input_new_password);
			}
		}
		
	};
	
	/**
	 * mOldPassword is only assigned in the change-password flow. Only the password length is
	 * reported, with type 1 for encryption and 3 for a change; otherwise nothing is sent.
	 */
	private void goToEncryption(String password) {
		setVisibility(View.INVISIBLE);
		mEncryptionProgress = new EncryptionProgress(mContext, mActivity, mDialogType, mOldPassword, password, mFilePath, mCategory);
		mEncryptionProgress.show();
		
		if (!TextUtils.isEmpty(password)) {
	        int type = -1;
	        if("dialog_of_encryption" == mDialogType) {
	            type = 1;
	        } else if ("dialog_of_change_pwd" == mDialogType) {
	            type = 3;
	        }
	        
	        if (type > 0) {
	            UMengUtil.sendPasswordLength(mContext, type, password.length());
	        }
		}
	}
	
	public void cancelEncryption() {
		// Does nothing until goToEncryption has created the progress dialog.
		if (mEncryptionProgress != null) {
			mEncryptionProgress.doCancelButtonJob();
		}
	}
	
	private void startValidateAnimation() {
		//from old password validation to new password input
		mPwdInputNumAndTipsView.setVisibility(View.VISIBLE);
		mPwdInputNumAndTipsValidateView.startAnimation(mLeftAnimation);
		mPwdInputNumAndTipsView.startAnimation(mLeftCopyAnimation);
	}
	
	private void startLeftAnimation() {
		//when first to second step
		mPwdInputNumAndTipsCopyView.setVisibility(View.VISIBLE);
		mPwdInputNumAndTipsView.startAnimation(mLeftAnimation);
		mPwdInputNumAndTipsCopyView.startAnimation(mLeftCopyAnimation);
	}
	
	private void startRightAnimation() {
		//when second to first step
		mPwdInputNumAndTipsView.setVisibility(View.VISIBLE);
		mPwdInputNumAndTipsCopyView.startAnimation(mRightCopyAnimation);
		mPwdInputNumAndTipsView.startAnimation(mRightAnimation);
	}
	
	@Override
	protected void doOKButtonJob() {
		// The field read is the one getVisiblePwdId picks, and its id also decides the error index
		// below.
		int pwdId = getVisiblePwdId();
		String password = getInputValue(pwdId);

		String error = validatePwdLength(password);
		
		// An empty error string from validatePwdLength means the entry is accepted.
		if(TextUtils.isEmpty(error)) {
			if ("dialog_of_encryption".equalsIgnoreCase(mDialogType)) {
				doEncryptionAnimation(password);
			} else if ("dialog_of_change_pwd".equalsIgnoreCase(mDialogType)) {
				if (mIsChangedPwd) {
					doEncryptionAnimation(password);
				} else {
					// On success the old password is kept for EncryptionProgress, and
					// mLastInputPassword is reset so the next entry counts as the first new one.
					// The validate panel then slides out.
					boolean isRight = validatePassword(password, mFilePath, mCategory);
					if (isRight) {
						mIsChangedPwd = true;
						mPasswordTime = 1;
						mLastInputPassword = "";
						mOldPassword = password;
						mPasswordInputType = PASSWORD_VALIDATE_INPUT;
						startValidateAnimation();						
					} else {
						mLastInputPassword = "";
						// For a wrong old password, the validate fields are cleared and the error
						// tip is shown after MSG_DELAY_TIME, which is 100 ms.
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_PASSWORD, MSG_DELAY_TIME);
					}
				}
			}
		} else {
			EditText pwdEditText = (EditText) findViewById(pwdId);
			if (pwdEditText != null) {
				
				pwdEditText.setError(error);
				// The index is 1, 2 or 3 for the first, copy or validate field, and -1 if none
				// match. It goes to mTextHandler after 2000 ms.
				int index = -1;
				if (pwdId == mPwdId) {
					index = 1;
				} else if (pwdId == mPwdCopyId) {
					index = 2;
				} else if (pwdId == mPwdValidateId) {
					index = 3;
				}
				
				mTextHandler.sendEmptyMessageDelayed(index, 2000);
			}
		}
	}

	private void doEncryptionAnimation(String password) {
		// Example: entering 123456 stores it and slides to the copy panel. Entering 123456 again
		// starts encryption, while 654321 clears the stored value and slides back with the
		// mismatch tip.
		if (TextUtils.isEmpty(mLastInputPassword)) {
			mPasswordTime = 1;
			mPasswordInputType = PASSWORD_FIRST_INPUT;
			mLastInputPassword = password;
			startLeftAnimation();
		} else {
			if (mLastInputPassword.equals(password)) {
				goToEncryption(mLastInputPassword);
			} else {						
				mLastInputPassword = "";
				mPasswordInputType = PASSWORD_REFIRST_INPUT;
				startRightAnimation();
			}
		}
	}
	
	public boolean getIsEncrypting() {
		// True while the progress dialog is running or cancelling; false before any encryption has
		// started.
		if (mEncryptionProgress != null) {
			return (mEncryptionProgress.getIsProgressing() || mEncryptionProgress.getIsCanceling());
		}
		return false;
	}
	
	@Override
	protected void doCancelButtonJob() {
		// Reports RESULT_CANCELED to the caller of startActivityForResult and closes the screen.
		// Nothing happens if initElement was never called.
		if (mActivity != null) {
			mActivity.setResult(Activity.RESULT_CANCELED);
			mActivity.finish();
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds the view, so the delayed clear runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELAY_CLEAR_PASSWORD:
				clearInputValue(getPwdValidateIds());
				mPwdInputTipsValidateView.setVisibility(View.VISIBLE);
				mPwdInputTipsValidateView.setText(R.string.book_verify_password_hint_error);
				break;
			}
		}
	};
	
	
	public void hideKeyBoard() {
		// Covers the field of every panel, whichever one is currently shown.
		hideSystemKeyBoard(mActivity, mEditText);
		hideSystemKeyBoard(mActivity, mValidateEditText);
		hideSystemKeyBoard(mActivity, mCopyEditText);
	}
	
	/**
	 * hide the key board
	 */
	public static void hideSystemKeyBoard(Context context, View view) {
		
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
