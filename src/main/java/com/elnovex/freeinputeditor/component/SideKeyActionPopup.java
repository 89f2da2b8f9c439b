/*
 * Shows a single paste bubble above the caret of a TextView when nothing is selected. The
 * constructor builds the popup content once. show measures that content against the display size,
 * and updatePosition centers it on the caret just above the caret's line. Tapping the bubble sends
 * the framework paste id to the TextView and dismisses it. mShow records whether it is shown: show
 * and dismiss do nothing when the state already matches, and updatePosition acts only while it is
 * shown.
 */
package com.elnovex.freeinputeditor.component;

import android.content.Context;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.freeinputeditor.R;

public class SideKeyActionPopup implements View.OnClickListener {
    private ViewGroup mContentView;
    private PopupWindow mActionPopup;
    private TextView mTextView;
    private Context mContext;
    private boolean mShow;
    private TextView mPasteTextView;
    
    public SideKeyActionPopup(TextView textView) {
        mTextView = textView;
        mContext = mTextView.getContext();
        
        // A sub-panel window sits over the text view's window and wraps its content.
        mActionPopup = new PopupWindow();
        mActionPopup.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        mActionPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) 
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = new LinearLayout(mContext);
        ((LinearLayout)mContentView).setOrientation(LinearLayout.HORIZONTAL);
        mContentView.setLayoutParams(lp);
        mContentView.setBackgroundResource(R.drawable.side_key_action_popup_paste_window);
        // Inflated without a parent, so the shared WRAP_CONTENT params set below replace the
        // layout's own.
        mPasteTextView = (TextView)inflater.inflate(R.layout.side_key_action_popup_text, null);
        mPasteTextView.setLayoutParams(lp);
        mContentView.addView(mPasteTextView);
        mPasteTextView.setText(android.R.string.paste);
        mPasteTextView.setOnClickListener(this);
        mPasteTextView.setTextColor(mContext.getResources().getColor(R.color.select_black));
        mActionPopup.setContentView(mContentView);
    }
    
    public void onClick(View view) {
        if (view == mPasteTextView) {
            // Lets the TextView's own paste handling insert the clipboard at the caret.
            mTextView.onTextContextMenuItem(android.R.id.paste);
            dismiss();
        }
    }
    
    public void show() {
        if (mShow) {
            return;
        }
        // A selected range gets the action bar instead; this bubble is only for a plain caret.
        if (mTextView.hasSelection()) {
            return;
        }
        mShow = true;
        
        measureContent();
        updatePosition();
    }
    
    public void updatePosition() {
        if (!mShow) {
            return;
        }
        
        int offset;
        // With no selection, the end equals the start, so this is the caret.
        offset = mTextView.getSelectionEnd();
        
        Layout layout = mTextView.getLayout();
        // Despite its name, this holds the top of the caret's line after scrolling; a line top of
        // 120 with scrollY 40 gives 80.
        float baseLine = layout.getLineTop(layout.getLineForOffset(offset))
                 - mTextView.getScrollY();
        float horizontal = layout.getPrimaryHorizontal(offset) - mTextView.getScrollX();
        
        final int width = mContentView.getMeasuredWidth();
        final int height = mContentView.getMeasuredHeight();
        
        final int[] loc = new int[2];
        mTextView.getLocationInWindow(loc);
        // Subtracting half the width centers the bubble on the caret: window x 0, padding 16,
        // caret x 200 and width 120 give 156. Subtracting the height rests the bubble's bottom on
        // the line top.
        int x = loc[0] 
                + mTextView.getPaddingLeft() 
                + (int)horizontal 
                - width/2;
        int y = loc[1] 
                + mTextView.getPaddingTop()
                + (int)baseLine 
                - height;
        
        if (mActionPopup.isShowing()) {
            mActionPopup.update(x, y, -2, -2);
        } else {
            mActionPopup.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
        }
        
        // A line scrolled out of view hides the content but keeps the window open, so it can
        // reappear in place.
        if (baseLine < 0 
                || baseLine > mTextView.getHeight()) {
            mContentView.setVisibility(View.INVISIBLE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
        }
    }
    
    public void dismiss() {
        if (!mShow) {
            return;
        }
        mShow = false;
        mActionPopup.dismiss();
    }
    
    public boolean isShowing() {
        return mShow;
    }
    
    /**
     * Measures with the display as an AT_MOST bound so updatePosition has a measured width and
     * height before the first placement.
     */
    private void measureContent() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mContentView.measure(
                View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
    }
    
}
