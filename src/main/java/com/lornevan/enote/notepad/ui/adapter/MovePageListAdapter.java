/*
 * Shows a move-page dialog's book choices as an expandable list: group titles come from a list of
 * strings, and each group's children are BookAttrs entries giving an image, a book name and an
 * encrypted flag. The lists are held as given, so changes made to them by the caller show up on
 * the next rebind. The highlighted child is the position pair that the MovePageDialog reports at
 * bind time, so the highlight only moves when the list is redrawn.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.ui.dialog.MovePageDialog;
import com.lornevan.enote.notepad.ui.dialog.MovePageDialog.BookAttrs;

import java.util.List;

public class MovePageListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<String> groupData;
	private List<List<BookAttrs>> childData;
	private MovePageDialog movePageDialog;

	public MovePageListAdapter(Context context, List<String> groups,
			List<List<BookAttrs>> childs, MovePageDialog movePageDialog) {
		inflater = LayoutInflater.from(context);
		this.groupData = groups;
		this.childData = childs;
		this.movePageDialog = movePageDialog;
	}

	@Override
	public int getGroupCount() {
		// A null group list is treated as empty.
		return groupData == null ? 0 : groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (childData == null)
			return 0;
		List<BookAttrs> childs = childData.get(groupPosition);
		// A null inner list counts as zero children.
		return childs == null ? 0 : childs.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupData == null ? null : groupData.get(groupPosition);
	}

	@Override
	public BookAttrs getChild(int groupPosition, int childPosition) {
		if (childData == null)
			return null;
		List<BookAttrs> childs = childData.get(groupPosition);
		// A childPosition past the end of the list returns null, and getChildView then returns an
		// unbound row.
		if (childs == null || childPosition > childs.size() - 1) {
			return null;
		}
		return childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupView = convertView;
		if (groupView == null) {
			groupView = inflater.inflate(R.layout.move_page_group_list_item,
					null);
		}
		String title = getGroup(groupPosition);
		((TextView) groupView.findViewById(R.id.group_name)).setText(title);
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused, so every child bind inflates a new row.
		View childView = inflater.inflate(R.layout.move_page_child_list_item,
				null);
		BookAttrs info = getChild(groupPosition, childPosition);
		if (info == null)
			return childView;
		((ImageView) childView.findViewById(R.id.move_page_image))
				.setBackgroundResource(info.imageId);
		((TextView) childView.findViewById(R.id.move_page_bookname))
				.setText(info.bookName);
		((ImageView) childView.findViewById(R.id.move_page_lock))
				.setVisibility(info.isEncrypted ? View.VISIBLE : View.INVISIBLE);
		// Only the pair that the dialog currently reports gets the light-blue fill; all other
		// children are reset to transparent.
		if (groupPosition == this.movePageDialog.getGroupPosition()
				&& childPosition == this.movePageDialog.getChildPosition()) {
			childView.setBackgroundColor(Color.rgb(127, 205, 234));
		} else {
			childView.setBackgroundColor(Color.TRANSPARENT);
		}
		return childView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
