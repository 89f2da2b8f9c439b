/*
 * Shows a full-width bar of cancel, cut, copy, delete and paste actions for the selection in a
 * FreeEditTextBlockView. startSelectionActionMode displays it over the block's show view only when
 * the block reports a selected word. Each button calls the matching edit method on the block, then
 * ends selection mode and closes the bar. dismiss is overridden so that every way of closing the
 * bar also ends the block's selection mode. The paste button and its divider are shown or hidden
 * on each display, depending on whether the clipboard holds content.
 */
package com.elnovex.freeinputeditor.textblockcomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.freeinputeditor.FreeEditTextBlockView;
import com.elnovex.freeinputeditor.R;

public class TextBlockSelectionActionModeBar extends NotepadPopupWindow{

	public static final int DROPDOWN_MENU_WIDTH = WindowManager.LayoutParams.MATCH_PARENT;
	public static final int DROPDOWN_MENU_HEIGHT = WindowManager.LayoutParams.WRAP_CONTENT;

	private final TextView cancelView;
    private final TextView cutView;
    private final TextView copyView;
    private final TextView pasteView;
    private final TextView deleteView;
    private final View pasteDivider;
	
	private final FreeEditTextBlockView editBlock;
	
	public TextBlockSelectionActionModeBar(Context context, int layoutId, FreeEditTextBlockView editBlock) {
		super(context, layoutId);
		setWidth(DROPDOWN_MENU_WIDTH);
		
		cancelView = (TextView)findViewById(R.id.title_selection_cancel);
		cancelView.setTextColor(context.getResources().getColor(R.color.select_black));
		cutView = (TextView)findViewById(R.id.title_selection_cut);
		cutView.setTextColor(context.getResources().getColor(R.color.select_black));
		copyView = (TextView)findViewById(R.id.title_selection_copy);
		copyView.setTextColor(context.getResources().getColor(R.color.select_black));
		deleteView = (TextView)findViewById(R.id.title_selection_delete);
		deleteView.setTextColor(context.getResources().getColor(R.color.select_black));
		pasteView = (TextView)findViewById(R.id.title_selection_paste);
		pasteView.setTextColor(context.getResources().getColor(R.color.select_black));
		pasteDivider = findViewById(R.id.book_main_title1_rightdivider3);
		
		// clickListener is a field initializer, so it has already run by this point, after super()
		// and before the rest of this constructor body, and is not null here.
		cancelView.setOnClickListener(clickListener);
		cutView.setOnClickListener(clickListener);
		copyView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		pasteView.setOnClickListener(clickListener);
		
		this.editBlock = editBlock;
	}
	
	/**
	 * Shared by all five buttons; it tells them apart by view id, and editBlock is read only at
	 * click time, after the constructor has assigned it.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_selection_copy) {
				editBlock.copy(false);
			} else if (v.getId() == R.id.title_selection_cut) {
				editBlock.cut();
             } else if (v.getId() == R.id.title_selection_cancel) {
            	// cancelSelected runs while setSelection(true) is in effect, and the flag is reset
            	// to false straight afterwards.
            	editBlock.setSelection(true);
 				editBlock.cancelSelected();
 				editBlock.setSelection(false);
             } else if (v.getId() == R.id.title_selection_delete) {
				editBlock.deleteSelection();
             } else if (v.getId() == R.id.title_selection_paste) {
            	 editBlock.paste();
             }
			
			// Runs whichever button was pressed, so every action leaves selection mode; the
			// dismiss override then calls cancelSelectionMode a second time.
			editBlock.cancelSelectionMode();
			dismiss();
		}};
		
	/**
	 * 开启选择操作模式
	 */
	public boolean startSelectionActionMode() {
		// Returns false without showing anything when there is no block or no word is selected, so
		// callers can tell whether the bar actually opened.
		if (editBlock == null || !editBlock.isSelectWord()) {
			return false;
		}
		
		showAsPullUp(editBlock.getShowView(), 0, 0);
		// Returning true for ACTION_OUTSIDE consumes the event before the popup's default
		// outside-touch handling, so the bar stays open when the user taps elsewhere. The
		// interceptor is read for each event, so setting it after showing still takes effect.
		setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
		return true;
	}
	
	/**
	 * 取消选择操作模式
	 */
	public void stopSelectionActionMode() {
		dismiss();
	}
	
	/**
	 * Ends the block's selection mode before closing, so stopSelectionActionMode, the buttons and
	 * any system-initiated dismissal all leave the block in the same state.
	 */
	@Override
	public void dismiss() {
		//终止选择模式
		editBlock.cancelSelectionMode();
		super.dismiss();
	}
	
	/**
	 * Sets the paste button's visibility from the clipboard at each display, then positions the
	 * bar the same way the parent does.
	 */
	@Override
	public void showAsPullUp(View parent, int xoff, int yoff) {
		if (ClipBoardUtils.isHasPasteContent(context)) {
			pasteView.setVisibility(View.VISIBLE);
			pasteDivider.setVisibility(View.VISIBLE);
        } else {
        	pasteView.setVisibility(View.GONE);
        	pasteDivider.setVisibility(View.GONE);
        }
		
		int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0] + xoff, location[1] + yoff);
	}
}
