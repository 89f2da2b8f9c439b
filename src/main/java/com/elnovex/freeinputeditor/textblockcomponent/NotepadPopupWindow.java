/*
 * Wraps a PopupWindow around a layout that is inflated once in the constructor and kept in
 * contentView. The popup wraps its content, takes outside touches and has a transparent
 * background. showAsPullUp pins it at a screen position taken from an anchor view. The helper
 * methods look up views and attach click listeners inside that inflated content, not inside any
 * activity.
 */
package com.elnovex.freeinputeditor.textblockcomponent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class NotepadPopupWindow extends PopupWindow {
	
	protected Context context;
	
	protected View contentView;
	
	public static final int DROPDOWN_MENU_WIDTH = WindowManager.LayoutParams.WRAP_CONTENT;
	public static final int DROPDOWN_MENU_HEIGHT = WindowManager.LayoutParams.WRAP_CONTENT;

	public NotepadPopupWindow(Context context, int layoutId) {
		super(context);
		this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so no root layout params apply, and kept so that the lookup
        // helpers below always search this popup's own views.
        contentView = layoutInflater.inflate(layoutId, null, false);
        
        setContentView(contentView);
        setWidth(DROPDOWN_MENU_WIDTH);
        setHeight(DROPDOWN_MENU_HEIGHT);
        // Lets touches outside the popup's bounds be delivered to the popup window, where a touch
        // interceptor or the default outside-touch handling can act on them.
        setOutsideTouchable(true);
        //此处必须设置背景
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	/**
	 * Places the popup's top-left corner at the parent's on-screen top-left plus the offsets, so
	 * it overlays the parent rather than dropping below it; for example, a parent at (100, 400)
	 * with yoff -50 puts the popup at (100, 350).
	 */
	public void showAsPullUp(View parent, int xoff, int yoff) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0] + xoff, location[1] + yoff);
    }
	
	public void setListener(int ids[], View.OnClickListener listener) {
        int id;
        View view;
        int numIds = ids.length;
        for (int i = 0; i < numIds; i++) {
            id = ids[i];
            view = contentView.findViewById(id);
            // Ids not found in the content are skipped silently, and an empty array attaches
            // nothing.
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
	
	/**
	 * Searches only the inflated popup content; it works as soon as the constructor has run.
	 */
	public View findViewById(int viewId) {
        return contentView.findViewById(viewId);
    }
}
