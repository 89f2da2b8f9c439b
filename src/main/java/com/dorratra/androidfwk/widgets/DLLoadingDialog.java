/*
 * A RelativeLayout host that, on showLoading, adds a centred loading view with a message over its
 * own content and turns read-only, so touches stop reaching that content. hideLoading removes the
 * view and restores touch. Both calls first check whether the loading view is already attached
 * here, so calling either one twice does nothing the second time. The message comes from the
 * loading_title attribute or from setLoading_title.
 */
package com.dorratra.androidfwk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.R;

public class DLLoadingDialog extends DLRelativeLayout {

    View loadingView;
    TextView message;
    String loading_title;

    public DLLoadingDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs,defStyle);
    }

    public DLLoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }
    
    public DLLoadingDialog(Context context) {
        super(context);
        initView(context,null,0);
    }

    private void initView(Context context,AttributeSet attrs,int defStyle) {
        // In the layout editor preview nothing is inflated, so loadingView and message stay null
        // there.
        if(isInEditMode()) {
            return;
        }
        TypedArray a = null;
        if (attrs != null && defStyle != 0) {
            a = context.obtainStyledAttributes(attrs, R.styleable.DLLoadingDialog, defStyle, 0);
        } else if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.DLLoadingDialog);
        }
        if (a != null) {
            // If the attribute is absent this is null, and the message then shows no text.
            loading_title = a.getString(R.styleable.DLLoadingDialog_loading_title);
        }
        // Inflated with no parent, so it stays detached until showLoading adds it, and showLoading
        // supplies its own layout params.
        loadingView = LayoutInflater.from(context).inflate(R.layout.dl_loading_dialog, null);
        message = (TextView) loadingView.findViewById(R.id.message);
        message.setText(loading_title);
    }
    
    public void showLoading() {
        if(loadingView.getParent() != this) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            // Read-only is set through DLRelativeLayout, so touches are intercepted for every
            // child, the loading view included.
            setReadonly(true);
            addView(loadingView,layoutParams);
        }
    }
    
    public void hideLoading() {
        // Checking the parent keeps a hide with no matching show from clearing a read-only state
        // set by other code.
        if(loadingView.getParent() == this) {
            setReadonly(false);
            removeView(loadingView);
        }
    }

    public String getLoading_title() {
        return loading_title;
    }

    /**
     * Also refreshes the visible text at once, even while the loading view is showing.
     */
    public void setLoading_title(String loading_title) {
        this.loading_title = loading_title;
        message.setText(loading_title);
    }

    
}
