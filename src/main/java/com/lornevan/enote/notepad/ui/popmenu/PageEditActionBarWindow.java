/*
 * A full-width action-bar popup for text selection in an InkBrowser. Its five buttons finish the
 * selection, select all, copy, cut or paste, and copy and cut also reset the shape UI's copy-paste
 * buttons.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.widget.ui.CopyPasteAndExtendView;
import com.elnovex.widget.ui.ShapeUI;

public class PageEditActionBarWindow extends NotePopupWindow{
	public static final int DROPDOWN_MENU_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static final int DROPDOWN_MENU_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
	private View mFinishView;
	private View mSelectionAllView;
	private View mCopyView;
	private View mCutView;
	private View mPasteView;
	private InkBrowser mInkBrowser;
	/**
	 * constructor
	 * @param context context
	 * @param layoutId content view layout id
	 */
	public PageEditActionBarWindow(Context context,int layoutId,InkBrowser inkBrowser) {
		super(context,layoutId);
		// The parent constructor sets a wrap-content width from its own constant, so the full
		// width is set here.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.mInkBrowser=inkBrowser;
		// All five views must exist in the layout, or the listener calls below throw.
		mFinishView=findViewById(R.id.page_title_selection_finish);
		mSelectionAllView=findViewById(R.id.page_title_selection_all);
		mCopyView=findViewById(R.id.page_title_selection_copy);
		mCutView=findViewById(R.id.page_title_selection_cut);
		mPasteView=findViewById(R.id.page_title_selection_paste);
		
		// clickListener is set by a field initializer, which runs right after super returns, so it
		// is already non-null here.
		mFinishView.setOnClickListener(clickListener);
		mSelectionAllView.setOnClickListener(clickListener);
		mCopyView.setOnClickListener(clickListener);
		mPasteView.setOnClickListener(clickListener);
		mCutView.setOnClickListener(clickListener);
	}
	/**
	 * show pop up menu
	 * @param anchor anchor
	 * @param xOffset x offset
	 * @param yOffset y offset
	 */
	@Override
	public void showAsPullUp(View anchor,int xOffset , int yOffset){
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);	
			// Same placement as the parent: the anchor's screen position plus the offsets,
			// measured from the top-left.
			showAtLocation(anchor, Gravity.LEFT|Gravity.TOP, location[0]+xOffset, location[1]+yOffset);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.page_title_selection_finish) {
				mInkBrowser.clearSelection();
			} else if (id == R.id.page_title_selection_all) {
				mInkBrowser.selectionTextAll();
			} else if (id == R.id.page_title_selection_copy) {
				mInkBrowser.copy(false);
				// After copying, the shape UI's copy-paste view, when both exist, is switched to
				// its copy-and-cut button style.
				ShapeUI shapeUi = mInkBrowser.getUI(ShapeUI.class);
				if(shapeUi!=null && shapeUi.getCopyPasteAndExtendView()!=null){
					shapeUi.getCopyPasteAndExtendView().setShowButton(CopyPasteAndExtendView.STYLES_COPY_AND_CUT_ATTRS);
				}
			} else if (id == R.id.page_title_selection_cut) {
				mInkBrowser.cut();
				// Same button reset as for copy; paste leaves that view unchanged.
				ShapeUI shapeUi = mInkBrowser.getUI(ShapeUI.class);
				if(shapeUi!=null && shapeUi.getCopyPasteAndExtendView()!=null){
					shapeUi.getCopyPasteAndExtendView().setShowButton(CopyPasteAndExtendView.STYLES_COPY_AND_CUT_ATTRS);
				}
			} else if (id == R.id.page_title_selection_paste) {
				mInkBrowser.paste();
			}
		}
	};
	
	
	@Override
	public void dismiss(){
		super.dismiss();
	}
}
