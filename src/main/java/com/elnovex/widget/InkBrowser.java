/*
 * An InkView subclass that hands its constructors and init straight to InkView and adds finger and
 * stylus flags on distinct bits, so they can be combined with OR.
 */
package com.elnovex.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InkBrowser extends InkView {
	public static final int SCRAW_ACCEPT_FINGER = 0x1;
	public static final int SCRAW_ACCEPT_STYLUS = 0x1 << 1;
    
	public InkBrowser(Context context) {
		super(context);
	}

	public InkBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InkBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public void init(){
    	super.init();
    	
    }
    
    
}
