/*
 * Shows the waiting_popup layout at its wrapped size, centered over the given parent. It is
 * focusable and ignores outside touches. show() displays it at once without waiting for a window
 * token, so the parent must already be attached.
 */
package com.elnovex.enote.draft.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;

public class WaitingPopup extends PopupWindow {

    private View mParentView;

    public WaitingPopup(View parent) {
        
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.waiting_popup, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        mParentView = parent;
    }
    
    public void show() {
        showAtLocation(mParentView, Gravity.CENTER, 0, 0);
    }

}
