/*
 * Backs an expandable outline list whose data all comes from the BrowserModel singleton: each
 * group row is either a subject group holding child pages or a single page, and each child is a
 * page. Every row binds an icon, a title, a date, a page number and a background that highlights
 * the page equal to BrowserModel's current page number. Each row view is tagged with its group and
 * child positions, and group rows carry CHILD_ITEM_FLAG (-1) as their child position, so code
 * holding only the view can tell the two kinds apart. Views are recycled, so each bind step sets
 * or resets its own widgets.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 笔记大纲列表适配器。 数据结构：
 * <p>
 * 一组（编号、标题、日期、图标）+【组项（编号、标题、日期、图标）】
 * </p>
 *
 */
public class OutlineAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Created once from the context and used to inflate every row.
     */
    private LayoutInflater inflater;

    //分组条目的子位置标志
    public static final int CHILD_ITEM_FLAG = -1;

    public OutlineAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Delegates to BrowserModel; getChildView casts the result to PageInfo.
        return BrowserModel.getInstance().getListChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return BrowserModel.getInstance().getListChildCount(groupPosition);
    }

    @Override
    public PageInfo getGroup(int groupPosition) {
        return BrowserModel.getInstance().getListGroupItem(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return BrowserModel.getInstance().getListGroupCount();
    }

    @Override
    public boolean hasStableIds() {
        // Ids shift when the model's list changes, so they cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the row layout's root layout_ attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.outline_group_item, null);
        }

        PageInfo groupPage = getGroup(groupPosition);

        // A null group returns the view without binding, so it can still show a recycled row's
        // data.
        if (groupPage == null) {
            return convertView;
        }

        setupGroupIcon(convertView, groupPage, groupPosition);

        setupGroupTitles(convertView, groupPage);

        setupGroupPageNumber(convertView, groupPage);

        setupGroupBg(convertView, groupPage);

        // 保存位置 Tag
        convertView.setTag(R.id.list_group_key, groupPosition);
        convertView.setTag(R.id.list_child_key, CHILD_ITEM_FLAG);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.outline_child_item, null);
        }

        // A null child is returned unbound, just as a null group is.
        PageInfo childPage = (PageInfo) getChild(groupPosition, childPosition);

        if (childPage == null) {
            return convertView;
        }

        setupChildIcon(convertView, childPage);

        setChildTitles(convertView, childPage, childPosition, groupPosition);

        setChildPageNumber(convertView, childPage);

        setChildBg(convertView, childPage);

        // 保存位置 Tag
        convertView.setTag(R.id.list_group_key, groupPosition);
        convertView.setTag(R.id.list_child_key, childPosition);

        return convertView;
    }

    private void setupGroupIcon(View groupView, PageInfo groupPage, int groupPosition) {
        ImageView icon = (ImageView) groupView.findViewById(R.id.icon);
        // A subject group shows the marked icon when BrowserModel reports any marked page in it; a
        // single-page row uses its own mark.
        if (groupPage.isGroupSubject()) {
            // 分组下有被标记的页时显示标记的图标，否则显示分组的图标
            boolean hasMarkPage = BrowserModel.getInstance().hasSpecialMarkFromList(groupPosition);
            icon.setBackgroundResource(hasMarkPage ? R.drawable.list_subject_mark_icon
                    : R.drawable.list_subject_icon);

        } else {
            // Group rows treat only a mark of 1 as marked, while child rows accept any value above
            // 0, so a mark of 2 shows as marked only on a child.
            boolean isSpecialMark = groupPage.getSpecialMark() == 1 ? true : false;
            icon.setBackgroundResource(isSpecialMark ? R.drawable.list_group_mark_icon
                    : R.drawable.list_group_icon);
        }
    }

    private void setupGroupTitles(View groupView, PageInfo groupPage) {
        TextView titleView = (TextView) groupView.findViewById(R.id.title);
        TextView dateView = (TextView) groupView.findViewById(R.id.date);

        Date pickDate = groupPage.getPickDate();
        // The pick date is preferred and the modify date is used only when there is no pick date;
        // either is formatted as yyyy-MM-dd, so 5 March 2021 becomes 2021-03-05.
        Date modifyDate = pickDate != null ? pickDate : groupPage.getModifyDate();
        String title = "";
        // With both dates null, title stays empty and the date text is not set here.
        if (modifyDate != null) {
            title = new SimpleDateFormat("yyyy-MM-dd") .format(modifyDate);
            dateView.setText(title);
        }

        // 如果标题为空，则以日期作为标题显示
        String pageTitle = groupPage.getPageTitle();
        // An empty page title shows the date as the title and hides the date line; a subject hides
        // its date, while a page shows both.
        if (StringUtils.isEmpty(pageTitle)) {
            titleView.setText(title);
            dateView.setVisibility(View.GONE);
        } else {
            if (groupPage.isGroupSubject()) {
                titleView.setText(pageTitle);
                dateView.setVisibility(View.GONE);
            } else {
                titleView.setText(pageTitle);
                dateView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupGroupPageNumber(View groupView, PageInfo groupPage) {
        TextView pageNumberView = (TextView) groupView.findViewById(R.id.page_number);
        if (groupPage.isGroupSubject()) {
            // Subject rows show the group number text, and page rows show the page number.
            pageNumberView.setText(groupPage.getGroupNumberSpace());
        } else {
            pageNumberView.setText(String.valueOf(groupPage.getPageNumber()));
        }
    }

    private void setupGroupBg(View groupView, PageInfo groupPage) {
        Resources resources = context.getResources();

        int selectBg = resources.getColor(R.color.outline_item_current_bg_color);
        int pageNumber = BrowserModel.getInstance().getCurrentPageNumber();
        // Comparing page numbers is what marks this row as the current page.
        boolean isCurrent = (groupPage.getPageNumber() == pageNumber);

        // 如果当前条目是笔记页并且是当前笔记页
        if (!(groupPage.isGroupSubject()) && isCurrent) {
            groupView.setBackgroundColor(selectBg);

        } else {
            groupView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setupChildIcon(View childView, PageInfo childPage) {
        ImageView icon = (ImageView) childView.findViewById(R.id.icon);
        // Any mark above 0 counts as marked here.
        boolean isSpecialMark = childPage.getSpecialMark() > 0 ? true : false;
        icon.setBackgroundResource(isSpecialMark ? R.drawable.list_group_mark_icon
                : R.drawable.list_group_icon);
    }

    private void setChildTitles(View childView, PageInfo childPage, int childPosition, int groupPosition) {
        TextView titleView = (TextView) childView.findViewById(R.id.title);
        TextView dateView = (TextView) childView.findViewById(R.id.date);

        Date pickDate = childPage.getPickDate();
        Date modifyDate = pickDate != null ? pickDate : childPage.getModifyDate();
        // If both dates are null, the date text is left empty.
        String title = modifyDate != null ? new SimpleDateFormat("yyyy-MM-dd").format(modifyDate) : "";

        // Visibility is reset to VISIBLE because a recycled view may carry a hidden date.
        dateView.setVisibility(View.VISIBLE);
        dateView.setText(title);

        // The child title is its one-based place and the group size, so the first of three
        // children gets arguments 1 and 3.
        String pageTitle = context.getString(R.string.page_title_clild_format, childPosition + 1,
                getChildrenCount(groupPosition));
        titleView.setText(pageTitle);
    }

    private void setChildPageNumber(View childView, PageInfo childPage) {
        TextView pageNumberView = (TextView) childView.findViewById(R.id.page_number);
        pageNumberView.setText(String.valueOf(childPage.getPageNumber()));
    }

    private void setChildBg(View childView, PageInfo childPage) {
        int pageNumber = BrowserModel.getInstance().getCurrentPageNumber();
        boolean isCurrent = (childPage.getPageNumber() == pageNumber);
        // A non-current child gets the child background colour rather than transparent, which sets
        // children apart from group rows.
        if (isCurrent) {
            childView.setBackgroundColor(context.getResources().getColor(
                    R.color.outline_item_current_bg_color));

        } else {

            childView.setBackgroundColor(context.getResources().getColor(R.color.outline_child_item_bg_color));
        }
    }
}
