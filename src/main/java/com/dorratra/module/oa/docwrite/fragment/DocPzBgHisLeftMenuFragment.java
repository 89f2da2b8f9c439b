/*
 * Side menu that shows action labels in a ListView and passes item clicks to a listener supplied
 * from outside. The constants are the label strings that the page fragment's onItemClick matches,
 * and only choose_page is placed in listData, so the page-jump entry is the one shown.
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

public class DocPzBgHisLeftMenuFragment extends OABaseFragment {
	public final static String stroke_color = "笔画/颜色";
	public final static String stroke_width = "笔画/粗细";
	public final static String side_key = "侧键";
	public final static String eraser_mode = "橡皮擦";
	public final static String undo = "撤消";
	public final static String redo = "重做";
	public final static String replay = "重播";
	public final static String insert_image = "插入图片";
	public final static String insert_textbox = "插入文本";
	public final static String clear = "清除";
	public final static String recognizer = "文字识别";
	public final static String filter = "过滤笔迹";
	public final static String save = "保存";
	public final static String load = "加载";
	public final static String export_bitmap = "导出图片";
	public final static String share = "分享";
	public final static String selection_mode = "选择模式";
	public final static String pen_setting = "笔画设置";
	public final static String transform = "缩放";
	public final static String choose_page = "跳转页";

	public final static String test = "测试";
	/**
	 * Display order of the menu; each entry must equal a case label in the receiving switch.
	 */
	public final String[] listData = { choose_page};

	ListView list;
	AdapterView.OnItemClickListener onItemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.scrawl_left_menu, container, false);

		initView(v);
		return v;
	}

	private void initView(View v) {
		list = (ListView) v.findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_list_item_1, listData));
		// The listener is read only here, so setOnItemClickListener must be called before the view
		// is created.
		list.setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
