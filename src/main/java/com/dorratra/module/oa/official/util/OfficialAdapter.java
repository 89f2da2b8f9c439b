/*
 * Turns a list of OfficialInfo records into list rows, in either a favorites layout or a general
 * layout chosen by the type given at construction. getView hands each position to one of two
 * binders. Each binder reuses the recycled row when there is one, otherwise inflates one of two
 * layouts picked by DLKJPropertiesUtils checks, then copies strings from the record's
 * OfficialProperty into the row's text views. The list is held by reference and can be replaced
 * through setList_info, which does not itself notify the list view.
 */
package com.dorratra.module.oa.official.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.module.oa.R;

import java.util.List;

public class OfficialAdapter extends BaseAdapter {

	/** 收藏列表类型，其他类型按一般列表展示 **/
	public final  static int TYPE_FAVORITES = 0x01;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list are seen by the next
	 * getCount and getView calls.
	 */
	public  List<OfficialInfo>  list_info;
	/** 设置当前适配器的状态 **/
	private int type;


	private Context context ;



	/**
	 * Leaves type at 0, which is not TYPE_FAVORITES, so every row goes through common_getView.
	 */
	public OfficialAdapter( List<OfficialInfo>  list_info,Context context) {
		super();
		this.list_info =  list_info;
		this.context = context ;
	}

	/**
	 * 构造方法
	 * @param list_info
	 * @param context
	 * @param type 列表类型
	 */
	public OfficialAdapter( List<OfficialInfo>  list_info,Context context, int type) {
		super();
		this.list_info =  list_info;
		this.context = context ;
		this.type = type; 
	}




	public List<OfficialInfo> getList_info() {
		return list_info;
	}

	/**
	 * Only swaps the reference; the list view redraws with the new data only once the adapter is
	 * told the data changed.
	 */
	public void setList_info(List<OfficialInfo> list_info) {
		this.list_info = list_info;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows; a null list makes this call throw.
		return list_info.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null ;
		
		// Only a type of 1 (TYPE_FAVORITES) picks the favorites binder; 0 from the two-argument
		// constructor and every other value fall to the common binder.
		switch (type) {
		case TYPE_FAVORITES:
			view  = TYPE_FAVORITES_getView(position,convertView,parent);
			break;
		default:
			view  = common_getView(position,convertView,parent);
			break;
		}
		
		return view;
	}

	/**
	 * 官方事务收藏列表
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View TYPE_FAVORITES_getView(int position, View convertView, ViewGroup parent){
			// A recycled convertView is reused without checking its layout; this holds because one
			// adapter instance keeps one type, so every row it gets back came from the same
			// layout.
			View view = convertView;
			try {

				OfficialInfo officialInfo = list_info.get(position);
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The ebenz_ layout is used when either check is true, and the standard layout
					// only when both are false; inflating with a null parent means no parent
					// layout params are applied to the root.
					if(!DLKJPropertiesUtils.isEBenz(context)&& !DLKJPropertiesUtils.isHuaweiPad(context)){
						view = inflater.inflate(R.layout.official_favorites_item, null);
					}else{
						view = inflater.inflate(R.layout.ebenz_official_favorites_item, null);
					}

				}

				//标题
				TextView official_favorites_item_tv_content = (TextView) view.findViewById(R.id.official_favorites_item_tv_content);
				String str = "[空标题]";
				// A null or empty title shows "[空标题]"; any other title is trimmed before it is
				// shown, so "  Report " displays as "Report".
				if(TextUtils.isEmpty(officialInfo.getProperty().getTitle())) {
					str = "[空标题]";
				}else {
					str = officialInfo.getProperty().getTitle();
				}
				// Failures while setting the heading are swallowed here so the remaining fields
				// are still bound.
				try {
					official_favorites_item_tv_content.setText(str.trim());
				} catch (Exception e) {
				}
				//文档类型
				TextView official_favorites_item_tv_dirname_content = (TextView) view.findViewById(R.id.official_favorites_item_tv_dirname_content);
				official_favorites_item_tv_dirname_content.setText(officialInfo.getProperty().getDirname());
				//'公文发起人'
				TextView official_favorites_item_tv_workcreater_content = (TextView) view.findViewById(R.id.official_favorites_item_tv_workcreater_content);
				official_favorites_item_tv_workcreater_content.setText(officialInfo.getProperty().getCreater());
				//'公文发起月份'
				TextView official_favorites_item_tv_createtm_content = (TextView) view.findViewById(R.id.official_favorites_item_tv_createtm_content);
				official_favorites_item_tv_createtm_content.setText(officialInfo.getProperty().getCreatetm());
				//'公文发起时间'
				TextView official_favorites_item_tv_workcreatetm_content = (TextView) view.findViewById(R.id.official_favorites_item_tv_workcreatetm_content);
				official_favorites_item_tv_workcreatetm_content.setText(officialInfo.getProperty().getCreatedTime());

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return view;
	}

	/**
	 * 官方事务列表'common'
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View common_getView(int position, View convertView, ViewGroup parent){
		// Same recycling rule as the favorites binder: convertView is trusted to come from this
		// adapter's common layout.
		View view = convertView;
		try {

			OfficialInfo officialInfo = list_info.get(position);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(!DLKJPropertiesUtils.isEBenz(context)&& !DLKJPropertiesUtils.isHuaweiPad(context)){
					view = inflater.inflate(R.layout.official_common_item, null);
				}else{
					view = inflater.inflate(R.layout.ebenz_official_common_item, null);
				}

			}

			//'事务标题'
			TextView official_common_item_tv_content = (TextView) view.findViewById(R.id.official_common_item_tv_content);
			String str = "";
			// This row takes its heading from officialContent, not from title as the favorites row
			// does; null or empty gives "[空标题]".
			if (TextUtils.isEmpty(officialInfo.getProperty().getOfficialContent())) {
				str = "[空标题]";
			}else {
				str = officialInfo.getProperty().getOfficialContent();
			}
			try {
				official_common_item_tv_content.setText(str.trim());
			} catch (Exception e) {
			}
			//'登记号'
			TextView official_common_item_tv_urgentname = (TextView) view.findViewById(R.id.official_common_item_tv_urgentname);
			official_common_item_tv_urgentname.setText(officialInfo.getProperty().getUrgentname());
			//'当前审批人'
			TextView official_common_item_tv_state_content = (TextView) view.findViewById(R.id.official_common_item_tv_state_content);
			// A null or empty worktitle shows "已办" in place of a current approver name; any other
			// value is shown unchanged.
			if (officialInfo.getProperty().getWorktitle() == null) {
				official_common_item_tv_state_content.setText("已办");
			}else {
				if (officialInfo.getProperty().getWorktitle().equals("")) {
					official_common_item_tv_state_content.setText("已办");
				}else {
					official_common_item_tv_state_content.setText(officialInfo.getProperty().getWorktitle());
				}
			}
			//'文件字号'
			TextView official_common_item_tv_type_content = (TextView) view.findViewById(R.id.official_common_item_tv_type_content);
			official_common_item_tv_type_content.setText(officialInfo.getProperty().getByflowname());
			//'发文文号'
			TextView official_common_item_tv_sendperson_content = (TextView) view.findViewById(R.id.official_common_item_tv_sendperson_content);
			official_common_item_tv_sendperson_content.setText(officialInfo.getProperty().getSendingPerson());
			//'最后时间'
			TextView official_common_item_tv_reachtime_content = (TextView) view.findViewById(R.id.official_common_item_tv_reachtime_content);
			official_common_item_tv_reachtime_content.setText(officialInfo.getProperty().getReachTime());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return view;
	}


}
