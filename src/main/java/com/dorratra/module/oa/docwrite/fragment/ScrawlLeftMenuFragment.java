/*
 * Shows a fixed three-entry side menu (clear, undo, redo) and passes each tap to a listener set by
 * the host. The other label constants never appear in this list; ScrawlFragment compares the
 * tapped row text against them to choose a command.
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

public class ScrawlLeftMenuFragment extends OABaseFragment {
    ListView list;
    /**
     * Only initView reads this field, so setOnItemClickListener has to be called before the view
     * is created for taps to reach the listener.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public final static String side_key = "侧键";
    public final static String pen_setting = "笔画设置";
    public final static String eraser_mode = "橡皮擦";
    public final static String selection_mode = "选择模式";
    public final static String clear = "清除";
    public final static String undo = "撤消";
    public final static String redo = "重做";
    public final static String transform = "缩放";
    public final static String replay = "重播";
    public final static String test = "测试";
    public final static String share = "分享";
    public final static String recognizer = "文字识别";
    public final static String insert_image = "插入图片";
    public final static String insert_textbox = "插入文本";
    public final static String stroke_color = "笔画/颜色";
    public final static String stroke_width = "笔画/粗细";
    public final static String export_bitmap = "导出图片";
    public final static String save = "保存";
    public final static String load = "加载";

    /**
     * Static and shared by every instance; each row's text is the key that onItemClick receives.
     */
    public final static String[] listData = new String[]{clear, undo, redo};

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
        // A plain ArrayAdapter shows the labels in listData order, one text row each.
        list.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, listData));
        list.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
