/*
 * Extends TextView so that a touch failing with ActivityNotFoundException, such as one opening
 * something no installed app can handle, shows a short toast instead of crashing.
 */
package com.dorratra.module.oa.contact.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义TextView
 * 将系统抛出异常对象捕获并处理
 */
public class MyTextView extends TextView {

    /**
     * Set by every constructor and used only for that toast.
     */
    Context mContext ;
    public MyTextView(final Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }


    public MyTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
    }


    public MyTextView(final Context context) {
        super(context);
        mContext = context ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            return super.onTouchEvent(event);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "没有合适的软件打开！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Reached only after the exception, reporting the event as not handled.
        return false;
    }
}
