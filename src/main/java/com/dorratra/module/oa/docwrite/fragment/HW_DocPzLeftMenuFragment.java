/*
 * Builds the side menu for the annotation screen as a list of text labels and hands each tap to a
 * listener supplied by the host. Which labels appear depends on an editable flag: editable shows
 * six entries, read-only shows only the two page entries. The only_pz_page row is drawn as a
 * checkable row whose tick follows mIspz, which the host sets with setIspz before redrawing
 * through updateList. A listener can be set before or after the view exists, because initView
 * attaches whatever was stored.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;

public class HW_DocPzLeftMenuFragment extends OABaseFragment {
    private ListView list;
    /**
     * Kept here so that a listener set before onCreateView can be attached once the ListView
     * exists.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Starts true to match the initial listData, so calling setEditable(true) on a fresh fragment
     * rebuilds nothing.
     */
    private boolean mEditable = true;

    /**
     * Each label is both the row text and the value an item tap reports through the adapter, so
     * code that matches taps must use these same strings.
     */
    public static final String side_key = "侧键";
    public static final String pen_setting = "笔画设置";
    public static final String eraser_mode = "橡皮擦";
    public static final String selection_mode = "选择模式";
    public static final String clear = "清除";
    public static final String undo = "撤消";
    public static final String redo = "重做";
    public static final String transform = "缩放";
    public static final String replay = "重播";
    public static final String test = "测试";
    public static final String share = "分享";
    public static final String recognizer = "文字识别";
    public static final String insert_image = "插入图片";
    public static final String insert_textbox = "插入文本";
    public static final String stroke_color = "笔画/颜色";
    public static final String stroke_width = "笔画/粗细";
    public static final String export_bitmap = "导出图片";
    public static final String save = "保存";
    public static final String load = "加载";
    public static final String next_page = "下一页";
    public static final String preious_page = "上一页";
    public static final String choose_page = "跳转页";
    public static final String only_pz_page = "只显示有批注的";

    /**
     * Rows for the editable state; setEditable assigns a new array instead of changing this one.
     */
    public String[] listData = new String[]{stroke_color, clear, undo, redo,
            choose_page, only_pz_page};

    private ArrayAdapter mAdapter;

    /**
     * Controls the tick on the only_pz_page row; getView reads it when a row is drawn, so a change
     * shows only after the list redraws.
     */
    private boolean mIspz = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragment = inflater
                .inflate(R.layout.scrawl_left_menu, container, false);
        initView(fragment);
        return fragment;
    }

    private void initView(View fragment) {
        list = (ListView) fragment.findViewById(R.id.list);
        mAdapter = new MyArrayAdapter(getActivity(), listData);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(onItemClickListener);
    }

    /**
     * If the list already exists the listener is attached at once; otherwise initView attaches it
     * later.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (list != null) {
            list.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * 设置是否可以操作
     */
    public void setEditable(boolean editable) {
        // Only a real change rebuilds the rows. This uses list, so it must run after onCreateView.
        if (editable != mEditable) {
            mEditable = editable;
            if (mEditable) {
                listData = new String[]{stroke_color, clear, undo, redo,
                        choose_page, only_pz_page};
            } else {
                listData = new String[]{choose_page, only_pz_page};
            }
            // A new adapter is built because ArrayAdapter keeps the array it was given;
            // reassigning listData alone would leave the old rows on screen.
            mAdapter = new MyArrayAdapter(getActivity(), listData);
            list.setAdapter(mAdapter);

        }
    }

    /**
     * Only stores the flag; call updateList afterwards so the tick is redrawn.
     */
    public void setIspz(boolean ispz) {
        mIspz = ispz;
    }

    public boolean getIspz() {
        return mIspz;
    }

    /**
     * 有自定义checkbox的adapter
     */
    class MyArrayAdapter extends ArrayAdapter<String> {

        public MyArrayAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        /**
         * Each call inflates a new row and passes it to ArrayAdapter, which fills in the item
         * text; the only_pz_page row uses the multiple-choice layout so it can carry a tick set
         * from mIspz.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (TextUtils.equals(only_pz_page, getItem(position))) {
                View item = LayoutInflater
                        .from(context)
                        .inflate(
                                android.R.layout.simple_list_item_multiple_choice,
                                parent, false);
                ((CheckedTextView) item).setChecked(mIspz);
                return super.getView(position, item, parent);
            } else {
                View item = LayoutInflater
                        .from(context)
                        .inflate(android.R.layout.simple_list_item_1, parent,
                                false);
                return super.getView(position, item, parent);
            }
        }
    }

    /**
     * Redraws the rows from the current adapter, for example after setIspz; initView must have run
     * first.
     */
    public void updateList() {
        mAdapter.notifyDataSetChanged();

    }
}
