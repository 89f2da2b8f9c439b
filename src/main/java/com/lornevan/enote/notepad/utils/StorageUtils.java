/*
 * Checks storage before editing and tells the user about problems. checkRunEnv first asks
 * EnoteEnvironment about the document store; if the state isn't Ok, it shows a modal dialog whose
 * buttons report to the BranchChooser. It then checks the SD card in every case, which can only
 * show a toast. dialog.show() returns at once, so that toast may appear while the dialog is open.
 */
package com.lornevan.enote.notepad.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.KeyEvent;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.BranchChooser;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.elnovex.enote.shared.utils.other.EnoteEnvironment;
import com.elnovex.enote.shared.utils.other.EnoteEnvironment.State;

public class StorageUtils {
    public static void checkRunEnv(Context context, BranchChooser chooser) {
        State status = EnoteEnvironment.checkMyDoc();
        if (status != State.Ok) {
            processMethodWhenNotOK(context, status, chooser);
        }

        checkSdcard(context);
    }

    /**
     * Returns true only for Ok. Any other state returns false, and a toast is shown only for the
     * low-space and not-available card states.
     */
    public static boolean checkSdcard(Context context) {
        State state = EnoteEnvironment.checkSdCard();
        if (state == State.Ok)
            return true;
        else {
            showWarning(context, state);
            return false;
        }

    }

    private static void showWarning(Context context, State status) {
        // Any state without a message leaves 0, which means nothing is shown.
        int notificateID = 0;
        switch (status) {
            case SdcardLowSpace:
                notificateID = R.string.sdcard_low_space;
                break;
            case SdcardNotAvailable:
                notificateID = R.string.sdcard_not_available;
                break;
            case Ok:
                notificateID = 0;
        }
        if (notificateID == 0)
            return;

        ENoteToast.show(context, notificateID);
    }

    /**
     * 处理当MyDoc不可用时的方法.
     */
    public static void processMethodWhenNotOK(final Context context, State status, final BranchChooser chooser) {
        // Low space offers confirm, reported as onChoose(false), and cancel, reported as
        // onChoose(true). Not available offers only cancel. Any other state returns before a
        // dialog is shown.
        Builder builder = new Builder(context, R.style.Theme_Holo_Panel);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.mydoc_check_alert_ttile);

        switch (status) {
            case MyDocLowSpace:
                builder.setMessage(R.string.mydoc_low_space_msg);
                builder.setPositiveButton(R.string.label_confirm,
                        new OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.dismiss();
                                chooser.onChoose(false);
                            }
                        });
                break;
            case MyDocNotAvailable:
                builder.setMessage(R.string.mydoc_not_available_msg);
                break;
            default:
                return;
        }

        builder.setNegativeButton(R.string.label_cancel,
                new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        chooser.onChoose(true);
                    }
                });
        // Back dismisses and reports cancel. Because this returns true for every key, the dialog
        // consumes all keys, not only back.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    chooser.onChoose(true);
                }
                return true;
            }
        });

        AlertDialog dialog = builder.create();
        // With touch-outside cancel off, tapping outside can't close the dialog without reporting
        // a choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
