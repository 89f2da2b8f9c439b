/*
 * Hosts the note encryption, decryption, password-change and password-validation screens in one
 * activity. Each onResume re-reads the launching intent, maps its action to a dialog type and
 * initialises both an EncryptionView and a VerifyPasswordView with the note path and category,
 * showing one and hiding the other. Split-screen state is recomputed into the static isSplitScreen
 * flag on create, resume, configuration change and multi-window change, after which both views
 * refresh their buttons and screen. onPause cancels the operation that matches the dialog type,
 * then finishes the activity unless it is in multi-window mode or an operation was running.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elnovex.enote.shared.R;
import com.elnovex.utils.ScreenConstants;

/**
 * 笔记加解密
 */
public class EnoteEncrypt extends Activity {

    private static final String  TAG = "EnoteEncrypt";
    private EncryptionView mEncryptionView;
    private VerifyPasswordView mVerifyPasswordView;
    /**
     * Set in cancelProgress from the active view just before that view is cancelled; onPause reads
     * it to keep the activity alive while an operation was running.
     */
    private boolean mIsEncrypting;
    private String mDialogType;
    /**
     * Static, so other classes can read the latest split-screen state without a reference to this
     * activity; true only when multi-window mode is on and ScreenConstants.HorizontalOrVertical is
     * non-zero.
     */
    public  static boolean isSplitScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so that below API 24, where isInMultiWindowMode is unavailable, the flag
        // stays false.
        isSplitScreen = false;
        if (Build.VERSION.SDK_INT >= 24) {
            Log.i(TAG, "EnoteEncrypt onCreate ======== " + isInMultiWindowMode());
            if (isInMultiWindowMode()) {
                // Split-screen counts only while in multi-window mode and
                // ScreenConstants.HorizontalOrVertical is non-zero.
                if (ScreenConstants.HorizontalOrVertical != 0) {
                    isSplitScreen = true;
                } else {
                    isSplitScreen = false;
                }
            } else {
                isSplitScreen = false;
            }
        }
        setContentView(R.layout.encryption_main);
        Log.i(TAG, "EnoteEncrypt onCreate ======== ");
    }

    @Override
    protected void onPause() {
    	super.onPause();

        Log.i(TAG, "EnoteEncrypt onPause ======== ");
        // Set on every pause, so it replaces any result set earlier, such as RESULT_CANCELED from
        // buildDialog.
        setResult(RESULT_FIRST_USER);
        // Cancelling also refreshes mIsEncrypting, which the finish decision below reads, so this
        // call must come before that check.
        cancelProgress(mDialogType);

        Log.i(TAG, "EnoteEncrypt onPause：" + mIsEncrypting);
        if (mEncryptionView != null) {
            mEncryptionView.hideKeyBoard();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            if (isInMultiWindowMode()) {
                // In multi-window mode a pause never finishes the activity, whatever mIsEncrypting
                // holds.
                return;
            }
        }

        if (!mIsEncrypting) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mVerifyPasswordView != null) {
            // Stops the verify view's pending button work before the default back handling runs.
            mVerifyPasswordView.cancelButtonJob();
        }
        super.onBackPressed();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Reads the current mode through isInMultiWindowMode() rather than the parameter; when
        // split-screen applies and the running package is com.elnovex.enote.entry the activity
        // finishes, and the flag is still set to true.
        if (isInMultiWindowMode() && ScreenConstants.HorizontalOrVertical != 0) {
            if ("com.elnovex.enote.entry".equals(getPackageName())) {
                finish();
            }
            isSplitScreen = true;
        } else {
            isSplitScreen = false;
        }
        Log.i(TAG, "onMultiWindowModeChanged: " + isSplitScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
        splitScreenUIStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume, so both views are re-initialised from the intent each
        // time, before splitScreenUIStatus refreshes them.
        initView();
        Log.i(TAG, "onResume: ");
        splitScreenUIStatus();
    }

    private void splitScreenUIStatus() {
        // ScreenConstants is refreshed first, since the checks below read
        // ScreenConstants.HorizontalOrVertical.
        ScreenConstants.splitScreenStatus(EnoteEncrypt.this);
        if (Build.VERSION.SDK_INT >= 24) {
            if (isInMultiWindowMode()) {
                if (ScreenConstants.HorizontalOrVertical != 0) {
                    isSplitScreen = true;
                } else {
                    isSplitScreen = false;
                }
            } else {
                isSplitScreen = false;
            }
        }

        // Either view may still be null when the intent had no extras or no file path, so each is
        // checked separately.
        if (mVerifyPasswordView != null) {
            mVerifyPasswordView.updateButtons();
            mVerifyPasswordView.updateScreen();
        }

        if (mEncryptionView != null) {
            mEncryptionView.updateButtons();
            mEncryptionView.updateScreen();
        }
    }

    private void initView() {
    	Intent intent = getIntent();
        if (null != intent) {
        	String action = intent.getAction();
        	// Stays null for an unrecognised action, which later makes buildDialog cancel and
        	// finish.
        	String dialogType = null;
        	if ("com.elnovex.enote.action.ENCRYPTION".equalsIgnoreCase(action)) {
        		dialogType = "dialog_of_encryption";

        	} else if ("com.elnovex.enote.action.VALIDATE".equalsIgnoreCase(action)
        			|| "com.elnovex.enotepad.action.VALIDATE".equalsIgnoreCase(action)
        			|| "com.elnovex.notewriter.action.VALIDATE".equalsIgnoreCase(action)
        			|| "com.elnovex.draft.action.VALIDATE".equalsIgnoreCase(action)) {
        		dialogType = "dialog_of_validate";
        		
        	} else if ("com.elnovex.enote.action.CHANGE_PASSWORD".equalsIgnoreCase(action)) {
        		dialogType = "dialog_of_change_pwd";
        		
        	} else if ("com.elnovex.enote.action.DECRYPTION".equalsIgnoreCase(action)) {
        		dialogType = "dialog_of_decryption";
        	}
        	
        	mDialogType = dialogType;
        	
        	Bundle bundle = intent.getExtras();
            if(null != bundle){
            	String path = bundle.getString("file_path");
    	    	// Bundle.getInt returns 0 when no category extra was supplied.
    	    	int category = bundle.getInt("category");
    	    	
    	    	Log.d(TAG, "item path = " + path);
    	    	buildDialog(dialogType, path, category);
            }
        }
    }

    private void buildDialog(String dialogType, String path, int category) {
        // With no path neither view is looked up, so both fields stay null and only the bare
        // layout is shown.
        if (null == path) {
            Log.d(TAG, "buildDialog and path is null");
        } else {
            mEncryptionView = (EncryptionView) findViewById(R.id.encryptionView);
            mEncryptionView.initElement(dialogType, path, category, this);

            mVerifyPasswordView = (VerifyPasswordView) findViewById(R.id.verifyPasswordView);
            mVerifyPasswordView.initElement(dialogType, path, category, this);

            // Encryption and password change both use EncryptionView, while decryption and
            // validation use VerifyPasswordView; for example, a VALIDATE action from any of the
            // four listed packages arrives here as dialog_of_validate.
            if ("dialog_of_encryption".equalsIgnoreCase(dialogType)
                    || "dialog_of_change_pwd".equalsIgnoreCase(dialogType)) {
                mEncryptionView.setVisibility(View.VISIBLE);
                mVerifyPasswordView.setVisibility(View.GONE);

            } else if ("dialog_of_decryption".equalsIgnoreCase(dialogType)
                    || "dialog_of_validate".equalsIgnoreCase(dialogType)) {
                mEncryptionView.setVisibility(View.GONE);
                mVerifyPasswordView.setVisibility(View.VISIBLE);
            } else {
                // Reached for an unknown or null dialog type, after both views were already
                // initialised with it.
                setResult(RESULT_CANCELED);
                Log.d(TAG, "error dialog type and finish encrypt");
                finish();
            }
        }
    }

    private void cancelProgress(String dialogType) {
        // Only the view that matches the dialog type is consulted; for a null type nothing is
        // cancelled and mIsEncrypting keeps its previous value.
        if ("dialog_of_encryption".equalsIgnoreCase(dialogType)
                || "dialog_of_change_pwd".equalsIgnoreCase(dialogType)) {
            if (mEncryptionView != null) {
                mIsEncrypting = mEncryptionView.getIsEncrypting();
                mEncryptionView.cancelEncryption();
            }
        } else if ("dialog_of_decryption".equalsIgnoreCase(dialogType)
                || "dialog_of_validate".equalsIgnoreCase(dialogType)) {
           if (mVerifyPasswordView != null) {
                mIsEncrypting = mVerifyPasswordView.getIsEncrypting();
                mVerifyPasswordView.cancelDecryption();
            }
        }
    }
}
