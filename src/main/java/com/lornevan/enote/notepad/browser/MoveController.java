/*
 * Shows a move-page dialog on request. Each showMoveDialog builds a new dialog, and
 * ensureDialogDismissed closes only the latest one.
 */
package com.lornevan.enote.notepad.browser;

import android.content.Context;

import com.lornevan.enote.notepad.ui.dialog.MovePageDialog;

public class MoveController {

    private Context context;
    private MovePageDialog movePageDialog;

    public MoveController(Context context) {
        this.context = context;
    }

    public void showMoveDialog() {
        movePageDialog = new MovePageDialog(context);
        movePageDialog.show();
    }

    public void ensureDialogDismissed() {
        if (movePageDialog != null) {
            movePageDialog.dismiss();
        }
    }
}
