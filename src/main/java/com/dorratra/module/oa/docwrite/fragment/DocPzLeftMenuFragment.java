/*
 * Builds a side menu of drawing and annotation actions, each shown by its label string. The labels
 * are public constants, and listData chooses which of them appear and in what order through an
 * ArrayAdapter. The host supplies click handling through setOnItemClickListener, which works
 * whether it is called before or after the view exists. setEditable swaps between the full
 * seven-entry menu and a three-entry menu that keeps only page jump and the two history entries.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;

public class DocPzLeftMenuFragment extends OABaseFragment {
    /**
     * Each row's text is the label itself, so a listener can take the clicked item's string and
     * compare it with these constants. Only the labels in listData are shown.
     */
    public final static String pen_setting = "笔画设置";
    public final static String recognizer = "文字识别";
    public final static String share = "分享";

    public final static String load = "加载";
    public final static String save = "保存";
    public final static String clear = "清除";
    public final static String undo = "撤消";
    public final static String redo = "重做";
    public final static String replay = "重播";

    public final static String side_key = "侧键";
    public final static String eraser_mode = "橡皮擦";

    public final static String test = "测试";

    public final static String transform = "缩放";
    public final static String selection_mode = "选择模式";
    public final static String insert_textbox = "插入文本";
    public final static String insert_image = "插入图片";
    public final static String export_bitmap = "导出图片";

    public final static String stroke_color = "笔画/颜色";
    public final static String stroke_width = "笔画/粗细";

    public final static String choose_page = "跳转页";
    public final static String next_page = "下一页";
    public final static String preious_page = "上一页";

    public final static String pizhu_users = "历史签名";
    public final static String pizhu_his = "历史批注";

    private ListView list;
    private ArrayAdapter mAdapter;
    /**
     * mEditable starts as true to match the initial seven-entry listData. setEditable compares
     * against it, so a repeated call with the same value changes nothing.
     */
    private boolean mEditable = true;
    /**
     * Row positions follow this order. When setEditable switches arrays, the same position can
     * mean a different action.
     */
    public String[] listData = {stroke_color, clear,
            undo,
            redo,
            choose_page, pizhu_users, pizhu_his
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scrawl_left_menu, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list = (ListView) view.findViewById(R.id.list);
        mAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, listData);
        list.setAdapter(mAdapter);
        // This attaches whichever listener was stored before the view was created, or null if none
        // was set.
        list.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The host's listener is kept in this field so that initView can attach it when
     * setOnItemClickListener ran before onCreateView.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // Before onCreateView the list is null, so the listener is only stored here and attached
        // later in initView.
        if (list != null) {
            list.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setEditable(boolean editable) {
        // With no activity attached, the call returns before mEditable changes, so the request is
        // lost. For example, setEditable(false) before attach still leaves a seven-entry menu.
        if (getActivity() == null || editable == mEditable) {
            return;
        }
        mEditable = editable;
        if (editable) {
            listData = new String[]{stroke_color, clear,
                    undo,
                    redo,
                    choose_page, pizhu_users, pizhu_his
            };
        } else {
            // In the read-only menu, position 0 is choose_page instead of stroke_color, and the
            // two history entries move to positions 1 and 2.
            listData = new String[]{choose_page, pizhu_users, pizhu_his};
        }
        // A new adapter replaces the old one because listData now points to a new array. Before
        // onCreateView there is no list yet, and initView builds the adapter from listData.
        if (list == null) {
            return;
        }
        mAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, listData);
        list.setAdapter(mAdapter);
    }
}
