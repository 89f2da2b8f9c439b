/*
 * Hides the soft keyboard using the window token of a given view; a null view is ignored.
 */
package com.dorratra.module.oa.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class DLKJInputTools {

    /**
     * Hides the soft keyboard that the view (an EditText) has open.
     */
    public static void HideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an input method is active; flags 0 hides it unconditionally.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
