/*
 * Backs a two-level expandable list of pages from BrowserModel: top-level rows are single pages or
 * group subjects, and children are the pages inside a group. Each getGroupView or getChildView
 * call runs check-state, icon, title, page-number and background setters in order, then tags the
 * row with its group and child positions. The editor-mode flag is static, so setCheckBoxStatus on
 * any instance changes check boxes and selection colours in every instance. Drag feedback works as
 * in the grid: exchangePages reorders the model and hides the held group and its children until
 * showDropItem clears the hold.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

// The list adapter, works as data binding between data and UI.
public class BrowserListAdapter extends BaseExpandableListAdapter {
	/**
	 * Stored as the child key on top-level rows so that tag readers can tell them apart from child
	 * rows, whose child key is 0 or more.
	 */
	public static final int CHILD_ITEM_FLAG = -1;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * -1 means nothing is held; set to a group position by either exchangePages overload.
	 */
	private int holdPosition=-1;
	private boolean isChanged;
	private boolean showItem;
	/**
	 * Static, so it is shared by all instances of this adapter.
	 */
	private static boolean isEditorMode;
	

	public BrowserListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		BrowserModel pagesModel = BrowserModel.getInstance();
		return pagesModel.getListChildItem(groupPosition, childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		BrowserModel pagesModel = BrowserModel.getInstance();
		return pagesModel.getListChildCount(groupPosition);
	}

	@Override
	public PageInfo getGroup(int groupPosition) {
		BrowserModel pagesModel = BrowserModel.getInstance();
		return pagesModel.getListGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		BrowserModel pagesModel = BrowserModel.getInstance();
		return pagesModel.getListGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View groupView = convertView;
		if (groupView == null) {
			groupView = inflater.inflate(R.layout.pages_browser_list_group_item, null);
		}
		PageInfo info = getGroup(groupPosition);
		if (info == null) {
			return groupView;
		}
		// setupBg runs after setupGroupBg and always sets the background, so the final row colour
		// reflects editor-mode selection rather than the current page.
		changGroupCheckState(groupView, info, groupPosition);
		setupGroupIcon(groupView, info, groupPosition);
		setupGroupTitles(groupView, info);
		setupGroupPageNumber(groupView, info);
		setupGroupBg(groupView, info);
		setupBg(groupView,info,groupPosition);
		// Visibility is only managed after an exchange; the held group row is hidden while
		// showItem is false.
		if(isChanged){		
			if (groupPosition==holdPosition&&showItem==false) {
				groupView.setVisibility(View.INVISIBLE);
			} else {
				groupView.setVisibility(View.VISIBLE);
			}		
		}
		// Both keys are set so that a later lookup can recover the group and child from any row.
		groupView.setTag(R.id.list_group_key,groupPosition);
		groupView.setTag(R.id.list_child_key,CHILD_ITEM_FLAG);
		return groupView;
	}

	private void changGroupCheckState(View groupView, PageInfo info, int groupPosition) {
		ImageView page_select = (ImageView)groupView.findViewById(R.id.group_page_select);
		BrowserModel model = BrowserModel.getInstance();
		if(isEditorMode){
			page_select.setVisibility(View.VISIBLE);
			// Starts as fully checked; a plain page drops to normal when not selected, and a group
			// keeps the highlight for any space value other than 1 or 2.
			int checkRemindBitmapId = R.drawable.check_remind_highlight;
			if(info.isGroupSubject()){
				int listChildSelectedSpace = BrowserModel.getInstance().getChildSelectedSpace(model.getSelectedPages(), groupPosition);
				// 1: no child selected, 2: some children selected
				if(listChildSelectedSpace==1){
					checkRemindBitmapId = R.drawable.check_remind_normal;
				}else if(listChildSelectedSpace==2){
					checkRemindBitmapId = R.drawable.check_remind_list;
				}
			}else{
				if(!model.isSelected(info.getPageNumber())){
					checkRemindBitmapId = R.drawable.check_remind_normal;
				}
			}
			page_select.setBackgroundResource(checkRemindBitmapId);
		}else{
			page_select.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View childView = convertView;
		if (childView == null) {
			childView = inflater.inflate(R.layout.pages_browser_list_child_item, null);
		}
		PageInfo info = (PageInfo) getChild(groupPosition, childPosition);
		if (info == null) {
			return childView;
		}
		// setupChildBg runs after setChildBg and always sets the background, so editor-mode
		// selection decides the final child colour.
		changChildCheckState(childView, info.getPageNumber());
		setupChildIcon(childView, info);
		setChildTitles(childView, info, childPosition, groupPosition);
		setChildPageNumber(childView, info);
		setChildBg(childView, info);
		setupChildBg(childView, info, groupPosition);
		if(isChanged){		
			// Every child of the held group is hidden too, because the test uses only
			// groupPosition.
			if (groupPosition==holdPosition&&showItem==false) {
				childView.setVisibility(View.INVISIBLE);
			} else {
				childView.setVisibility(View.VISIBLE);
			}
		}
		
		childView.setTag(R.id.list_group_key, groupPosition);
		childView.setTag(R.id.list_child_key, childPosition);

		return childView;
	}

	private void changChildCheckState(View childView, int pageNumber) {
		CheckBox page_select = (CheckBox)childView.findViewById(R.id.child_page_select);
		if(isEditorMode){
			page_select.setVisibility(View.VISIBLE);
			page_select.setChecked(BrowserModel.getInstance().isSelected(pageNumber));
		}else{
			// Outside editor mode the box is also unchecked, so a recycled row never shows a
			// leftover tick.
			page_select.setChecked(false);
			page_select.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setCheckBoxStatus(boolean openSetting){
		isEditorMode = openSetting;
	}

	private void setupGroupIcon(View groupView, PageInfo info, int groupPosition) {
		ImageView groupIcon = (ImageView) groupView.findViewById(R.id.list_group_icon);
		if (info.isGroupSubject()) {
			// A group subject takes its mark from the model across its pages; a plain page counts
			// as marked only when its value is exactly 1.
			boolean hasSpecialMark = BrowserModel.getInstance().hasSpecialMarkFromGrid(info);
			groupIcon.setBackgroundResource(hasSpecialMark ? R.drawable.list_subject_mark_icon : R.drawable.list_subject_icon);
		} else {
			boolean hasSpecialMark = (info.getSpecialMark() == 1);
			groupIcon.setBackgroundResource(hasSpecialMark ? R.drawable.list_group_mark_icon : R.drawable.list_group_icon);
		}
	}

	private void setupGroupTitles(View groupView, PageInfo info) {
		TextView title = (TextView) groupView.findViewById(R.id.group_page_title);
		TextView date = (TextView) groupView.findViewById(R.id.group_page_date);
		
		// Stays empty when both dates are null, so an untitled, undated page gets an empty title.
		String dateFormat = "";
		Date pageDate = info.getPickDate();
		if (pageDate == null) {
			pageDate = info.getModifyDate();
		}
		if (pageDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormat = formatter.format(pageDate);
			date.setText(dateFormat);
		}
		String pageTitle = info.getPageTitle();
		// With no title, the date moves into the title and the separate date view is hidden.
		if (StringUtils.isEmpty(pageTitle)) {
			title.setText(dateFormat);
			date.setVisibility(View.GONE);
		} else {
			title.setText(pageTitle);
			date.setVisibility(View.VISIBLE);
		}
	}

	private void setupGroupPageNumber(View groupView, PageInfo info) {
		TextView groupNumber = (TextView) groupView.findViewById(R.id.group_page_number);
		if (info.isGroupSubject()) {
			groupNumber.setText(info.getGroupNumberSpace());
		} else {
			groupNumber.setText(String.valueOf(info.getPageNumber()));
		}
	}

	private void setupGroupBg(View groupView, PageInfo info) {
		int currentItemCgBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);
		// The current-page colour applies only to plain pages; group subject rows stay
		// transparent.
		boolean isCurrentPage = (info.getPageNumber() == BrowserModel.getInstance().getCurrentPageNumber());
		if (!info.isGroupSubject() && isCurrentPage) {
			groupView.setBackgroundColor(currentItemCgBgColor);
		} else {
			groupView.setBackgroundColor(0);
		}
	}
	
	private void setupBg(View groupView, PageInfo info,int groupPosition) {
		int currentItemCgBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);
		boolean isCurrentPage = false;
		BrowserModel model = BrowserModel.getInstance();
		if(isEditorMode&&model.isSelected(info.getPageNumber())){
			isCurrentPage = true;
		}
		if (isCurrentPage) {
			groupView.setBackgroundColor(currentItemCgBgColor);
		} else {
			groupView.setBackgroundColor(0x00000000);
		}
	}
	
	private void setupChildBg(View groupView, PageInfo info,int groupPosition) {
		int currentItemCgBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);
		int childItemCgBgColor = context.getResources().getColor(R.color.outline_child_item_bg_color);
		boolean isCurrentPage = false;
		BrowserModel model = BrowserModel.getInstance();
		// Selection colour applies only in editor mode; otherwise children use the child
		// background colour.
		if(isEditorMode&&model.isSelected(info.getPageNumber())){
			isCurrentPage = true;
		}
		if (isCurrentPage) {
			groupView.setBackgroundColor(currentItemCgBgColor);
		} else {
			groupView.setBackgroundColor(childItemCgBgColor);
		}
	}

	private void setupChildIcon(View childView, PageInfo info) {
		ImageView groupIcon = (ImageView) childView.findViewById(R.id.list_child_icon);
		// Any positive mark value counts here, unlike plain top-level rows, which need exactly 1.
		boolean hasSpecialMark = info.getSpecialMark()>0;
		groupIcon.setBackgroundResource(hasSpecialMark ? R.drawable.list_group_mark_icon : R.drawable.list_group_icon);
	}

	private void setChildTitles(View childView, PageInfo info, int childPosition, int groupPosition) {
		TextView title = (TextView) childView.findViewById(R.id.child_page_title);
		// The format gets a 1-based index and the child count; for example, the third of five
		// children gets 3 and 5.
		String pageTitle = context.getString(R.string.page_title_clild_format, childPosition + 1, getChildrenCount(groupPosition));
		title.setText(pageTitle);
	}
	private void setChildPageNumber(View childView, PageInfo info) {
		TextView childNumber = (TextView) childView.findViewById(R.id.child_page_number);
		childNumber.setText(String.valueOf(info.getPageNumber()));
	}

	private void setChildBg(View childView, PageInfo info) {
		boolean isCurrentPage = (info.getPageNumber() == BrowserModel.getInstance().getCurrentPageNumber());
		if (isCurrentPage) {
			childView.setBackgroundColor(context.getResources().getColor(R.color.outline_item_current_bg_color));
		} else {
			childView.setBackgroundColor(context.getResources().getColor(R.color.outline_child_item_bg_color));
		}
	}

	/**
	 * Top-level drag: reorders groups in the model and hides the group now at `to`.
	 */
	public void exchangePages(int from, int to) {
		
		holdPosition = to;
		BrowserModel.getInstance().draggedChangeListData(from, to);
		isChanged = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Child drag: the model gets groupPosition, childPosition and id, while the hidden group is
	 * realGroup, which the caller supplies separately.
	 */
	public void exchangePages(int realGroup,int groupPosition,int childPosition, long id) {
		holdPosition = realGroup;
		BrowserModel.getInstance().draggedChangeListData(groupPosition,childPosition,id);
		isChanged = true;
		notifyDataSetChanged();
	}
	/**
	 * Resetting holdPosition to -1 matches no group, so every row becomes visible on the next
	 * bind.
	 */
	public void showDropItem(boolean showItem) {
		holdPosition = -1;
		this.showItem = showItem;
	}
}
