/*
 * A popup window that inflates a layout and places it at an offset from an anchor's screen
 * position. It also wires click listeners and the visibility of views inside it, and subclasses
 * reuse the inflated contentView and context fields.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.utils.ShowLogUtils;

public class NotePopupWindow extends PopupWindow{
	public static final int DROPDOWN_MENU_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static final int DROPDOWN_MENU_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected View contentView;
	protected Context context;
	/**
	 * constructor
	 * @param context context
	 * @param layoutId content view layout id
	 */
	public NotePopupWindow(Context context,int layoutId) {
		super(context);
		this.context = context;
		// Inflated without a parent, so the popup's own width and height set below decide its
		// size.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(contentView);
		setWidth(DROPDOWN_MENU_WIDTH);
		setHeight(DROPDOWN_MENU_HEIGHT);
		setOutsideTouchable(true);
	    setBackgroundDrawable(new ColorDrawable(0));
	}
	/**
	 * show pop up menu
	 * @param anchor anchor
	 * @param xOffset x offset
	 * @param yOffset y offset
	 */
	public void showAsPullUp(View anchor,int xOffset , int yOffset){
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);	
			// LEFT|TOP makes x and y count from the screen's top-left corner. An anchor at (100,
			// 500) with offsets (0, -200) shows the popup at (100, 300).
			showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, location[0]+xOffset, location[1]+yOffset);
	}
	
	/**
	 * Update the location of the arrow in popupwindow, let it pointed to the middle of anchor
	 * @param anchor
	 * @param arrowId
	 */
	public void updateArrowPosition(View anchor, int arrowId) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		View arrow = contentView.findViewById(arrowId);
		int arrowWith = (int) context.getResources().getDimension(R.dimen.menu_arrow_width);
		// Right margin that centres the arrow under the anchor, assuming the popup reaches the
		// window's right edge. For example, window 1080, anchor x 900 and width 80, arrow 40 gives
		// 1080 - 940 - 20 = 120.
		int rightMargin = DeviceInfo.windowWidth -
							(location[0] + anchor.getWidth()/2) - (arrowWith/2);
		// The cast requires the arrow's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		params.rightMargin = rightMargin;
		arrow.setLayoutParams(params);
	}
	
	public void setListener(int[]buttonIds,View.OnClickListener listener){
		for (int i : buttonIds) {
			// Ids that are not found in the content view are skipped.
			if(contentView.findViewById(i)!=null)
			contentView.findViewById(i).setOnClickListener(listener);
		}
	}
	/**
	 * isShows and layoutIds are read at the same index as buttonIds, so each must be at least as
	 * long. A container's visibility changes only when its button is found.
	 */
	public void setListener(int[]buttonIds,View.OnClickListener listener,boolean[] isShows,int[] layoutIds){
		int i = 0;
		
		for (int id : buttonIds) {
			View v = contentView.findViewById(id);
			View layout = contentView.findViewById(layoutIds[i]);
			ShowLogUtils.showLog("isshow"+i, isShows[i]);
			if(v!=null){
				if(!isShows[i]){
					if(layout!=null)
					layout.setVisibility(View.GONE);
				}else{
					if(layout!=null)
					layout.setVisibility(View.VISIBLE);
				}
				v.setOnClickListener(listener);
			}
			i++;
		}
	}
	public View findViewById(int id){
		// Searches only inside the inflated content view.
		return contentView.findViewById(id);
	}
}
