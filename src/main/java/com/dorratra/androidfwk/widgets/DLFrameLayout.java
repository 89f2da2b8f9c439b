/*
 * A FrameLayout with a read-only switch, taken from the readonly XML attribute or from
 * setReadonly. While the switch is on, it intercepts every touch event, so none reach its
 * children.
 */
package com.dorratra.androidfwk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorratra.androidfwk.R;

public class DLFrameLayout extends FrameLayout {

    boolean readonly;
    
    public DLFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public DLFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }
    
    public DLFrameLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = null;
        // A nonzero default style attribute is also used to resolve the value; with no attrs, as
        // when built in code, nothing is read and readonly stays false.
        if (attrs != null && defStyle != 0) {
            a = context.obtainStyledAttributes(attrs, R.styleable.ViewGroup, defStyle, 0);
        } else if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.ViewGroup);
        }
        if (a != null) {
            readonly = a.getBoolean(R.styleable.ViewGroup_readonly, false);
            // Hands the TypedArray back for reuse; it must not be read after this.
            a.recycle();
        }
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (readonly) {
			// Returning true sends this event and the rest of the gesture to this view's own
			// onTouchEvent instead of to any child.
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

}
