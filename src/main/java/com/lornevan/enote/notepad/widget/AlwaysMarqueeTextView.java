/*
 * A TextView whose isFocused always returns true, so marquee scrolling runs without the view
 * holding real input focus. The three constructors pass straight through to TextView, so all text
 * attributes and the marquee settings come from the layout or caller.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * 1,属性 android:singleLine="true" android:ellipsize="marquee" 
 * 
 *2,必须是focusable(XML文件android:focusable="true"，如果不是TextView，重写isFocused()方法，返回true)
 * 
 * 
 *3,所有instance都滚动起来。重写isFocused()方法，返回true
 */
public class AlwaysMarqueeTextView extends TextView {
	
	   public AlwaysMarqueeTextView(Context context) {
	     super(context);
	    }
	   public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
	   {
	         super(context, attrs);
	   }
	   public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
		   
	   @Override
	   public boolean isFocused()
	   {
	    // Android animates a marquee only on a view that reports focus or selection.
	    return true;
	   }


}
