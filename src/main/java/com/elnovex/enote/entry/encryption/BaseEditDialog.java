/*
 * Abstract base for edit dialogs. onCreate sets the layout from mLayoutResID, wires the ok and
 * cancel buttons to this class's onClick, and then calls the subclass's initView, so the layout ID
 * must be set through the constructor or setLayoutResID before the dialog is first created. Clicks
 * on those buttons are routed to doOKButtonJob or doCancelButtonJob. The class also provides toast
 * helpers, a handler that clears the name field's error, and one hint popup at a time anchored
 * below an edit field.
 */
package com.elnovex.enote.entry.encryption;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.enote.shared.R;
import com.elnovex.enote.draft.widget.EnoteToast;

public abstract class BaseEditDialog extends Dialog implements View.OnClickListener {

    /**
     * Read only in onCreate, so changing it after the dialog has been created has no effect.
     */
    private int mLayoutResID;

    public static final int DIALOG_OF_FOLDER = 0;

    public static final int DIALOG_OF_NOTE = 1;

    public static final int DIALOG_OF_DRFT = 2;

    public static final int DIALOG_OF_DRAW = 3;

    public static final int DIALOG_OF_CLIP = 4;

    public Button mOkButton;

    public Button mCancelButton;

    protected EditText mNameEdit;

    protected Context mContext;

    protected final int MSG_REMOVE_TEXT_ERROR = 1;

    protected final long MSG_REMOVE_DELAY_TIME = 2000;

    protected final int FILE_NAME_MAX_LENGTH = 10;

    /**
     * A message whose what is MSG_REMOVE_TEXT_ERROR clears the error on mNameEdit; sending it with
     * the 2000 ms delay constant removes an error two seconds after it is shown.
     */
    protected Handler mTextHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REMOVE_TEXT_ERROR) {
                if (mNameEdit != null) {
                    mNameEdit.setError(null);
                }
            }
        }
    };

    private PopupWindow mPopupWindow;

    public BaseEditDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BaseEditDialog(Context context, int layoutResID) {
        super(context);
        mContext = context;
        mLayoutResID = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResID);
        initBaseButtons();
        initView();
    }

    private void initBaseButtons() {
        mOkButton = (Button) findViewById(R.id.ok_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        // Listeners are attached only when both buttons exist in the layout, so a layout with just
        // one of them gets no button handling.
        if (null != mOkButton && null != mCancelButton) {
            mOkButton.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
        }
    }

    /**
     * The click is routed by view ID, so the buttons only work if the layout uses the shared
     * ok_button and cancel_button IDs.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_button) {
            doOKButtonJob();
        } else if (id == R.id.cancel_button) {
            doCancelButtonJob();
        }
    }

    public abstract void initView();

    public abstract void doOKButtonJob();

    public abstract void doCancelButtonJob();

    public void showErrorToast() {
        EnoteToast.show(mContext, R.string.msg_operation_fail);
    }

    public void showToast(int id) {
        EnoteToast.show(mContext, id);
    }

    public void removePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Dismisses any earlier popup, then shows a 200 by 80 pixel popup with the text, offset by x
     * and y from the field's lower left; tapping the popup or touching outside it can close it.
     */
    public void showPopupWindow(EditText editText, String text, int x, int y) {
        if (editText == null) {
            return;
        }
        removePopupWindow();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.popup_widow, null);
        TextView textview = (TextView) layout.findViewById(R.id.popup_text);
        textview.setText(text);
        mPopupWindow = new PopupWindow(layout, 200, 80);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(editText, x, y);

        layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

    }

    public void setLayoutResID(int layoutResID) {
        mLayoutResID = layoutResID;
    }

    @Override
    public void show() {
        super.show();
    }

}
