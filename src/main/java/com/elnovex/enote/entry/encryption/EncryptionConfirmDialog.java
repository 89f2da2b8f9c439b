/*
 * Confirmation dialog shown before encrypting, decrypting or changing a note password. The dialog
 * type string chooses the message in initView, which runs in the constructor, and it also chooses
 * which EncrytionAction starts on confirm; context, activity, path and category are passed on
 * unchanged. The width is converted from dip in the constructor and applied in onCreate, once the
 * window exists. Confirm and cancel both report an analytics event before or after closing the
 * dialog.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.umeng.UMengUtil;

public class EncryptionConfirmDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    private String mDialogType;

    private String mFilePath;

    private int mCategory;

    private Activity mActivity;

    private int width;

    /**
     * Width in dip; at density 2.0 it becomes 1160 pixels.
     */
    private int DIALOG_WIDTH = 580;

    public EncryptionConfirmDialog(Context context, Activity activity, String dialogType,
            String filePath, int category) {
        super(context);
        mContext = context;
        mActivity = activity;
        mDialogType = dialogType;
        mFilePath = filePath;
        mCategory = category;
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DIALOG_WIDTH, mContext.getResources().getDisplayMetrics());
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the width is fixed; the height wraps the content.
        getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        LayoutInflater inf = LayoutInflater.from(mContext);
        View myView = inf.inflate(R.layout.encryption_confirm_dialog, null);

        TextView messageText = (TextView) myView.findViewById(R.id.encryption_confirm_text);

        Button okButton = (Button) myView.findViewById(R.id.ok_button);
        Button attachButton = (Button) myView.findViewById(R.id.cancel_button);

        setView(myView);
        setTitle(R.string.dialog_title_tip);
        // Each of the three known type strings maps to its own message resource.
        int txtID = -1;
        if ("dialog_of_encryption".equals(mDialogType)) {
            txtID = R.string.encrypt_confirm_txt;
        } else if ("dialog_of_decryption".equals(mDialogType)) {
            txtID = R.string.decrypt_confirm_txt;
        } else if ("dialog_of_change_pwd".equals(mDialogType)) {
            txtID = R.string.change_pwd_confirm_txt;
        }
        messageText.setText(txtID);
        okButton.setText(R.string.dialog_confirm_next);
        okButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);

        setView(myView);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_button) {
            // The dialog is closed before the chosen action starts, so the next step does not
            // appear on top of it.
            cancel();
            if ("dialog_of_encryption".equals(mDialogType)) {
                EncrytionAction.displayEncrypt(mContext, mActivity, mFilePath, mCategory);
            } else if ("dialog_of_decryption".equals(mDialogType)) {
                EncrytionAction.displayDecryption(mContext, mActivity, mFilePath, mCategory);
            } else if ("dialog_of_change_pwd".equals(mDialogType)) {
                EncrytionAction.displayChangePwd(mContext, mActivity, mFilePath, mCategory);
            }
            // Confirm reports value 2 and cancel reports value 1.
            UMengUtil.sendSynWarningDialog(mContext, 2);
        } else if (id == R.id.cancel_button) {
            UMengUtil.sendSynWarningDialog(mContext, 1);
            cancel();
        }
    }

}
