/*
 * Shows a centered popup whose text view holds a given string resource, and turns off the
 * DraftOnClickListener and DraftOnTouchListener switches while it is up. show() posts a runnable
 * to the parent view, and dismiss() cancels that runnable and turns both switches back on.
 */
package com.elnovex.enote.draft.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.DraftOnTouchListener;

public class SaveLoadPopup extends PopupWindow {
    
    private View mParentView;
    
    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            // Without a window token the parent is not attached and the popup cannot be added, so
            // the runnable reposts itself every 100 ms until the token exists.
            if (mParentView.getWindowToken() != null) {
                DraftOnClickListener.setEnable(false);
                DraftOnTouchListener.setEnable(false);
                try {
                    showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mParentView.postDelayed(this, 100);
            }
        }  
    };

    public SaveLoadPopup(View parent, int resId) {
        super(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParentView = parent;
        LayoutInflater inflater = LayoutInflater.from(mParentView.getContext());
        View contentView = inflater.inflate(R.layout.save_load_popup, null);
        setContentView(contentView);
        setOutsideTouchable(false);
        ((TextView) contentView.findViewById(R.id.save_load_popup_text))
                .setText(resId);
    }
    
    public void show() {
        mParentView.post(showRunnable);
    }

    @Override
    public void dismiss() {
        // Removing the pending runnable first stops a later retry from showing the popup, and
        // turning the switches off again, after dismiss.
        mParentView.removeCallbacks(showRunnable);
        DraftOnClickListener.setEnable(true);
        DraftOnTouchListener.setEnable(true);
        // dismiss() may run before the popup ever appeared, so the base call happens only when it
        // is showing, while the switches are re-enabled either way.
        if (isShowing()) {
            super.dismiss();
        }
    }


}
