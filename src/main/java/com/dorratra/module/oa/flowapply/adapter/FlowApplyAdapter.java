/*
 * Binds a list of FlowApply records to list rows. For each new row view it picks one of two
 * layouts from a device check, then writes the flow name, apply title, work title, updater and
 * update time into that row's text views. An empty apply title or work title falls back to a fixed
 * placeholder text.
 */
package com.dorratra.module.oa.flowapply.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.beens.FlowApply;

import java.util.List;

public class FlowApplyAdapter extends BaseAdapter {

    /**
     * Public and replaceable through setList_info. getCount reads its size directly, so it must
     * not be null whenever the list asks for rows.
     */
    public List<FlowApply> list_info;

    private Context context;
    public FlowApplyAdapter(List<FlowApply> list_info, Context context) {
	super();
	this.list_info = list_info;
	this.context = context;
    }

    public List<FlowApply> getList_info() {
        return list_info;
    }

    public void setList_info(List<FlowApply> list_info) {
        this.list_info = list_info;
    }

    @Override
    public int getCount() {
	return list_info.size();
    }

    @Override
    public Object getItem(int position) {
	// Returns the position itself, not the FlowApply record. Code that needs the record reads
	// list_info at that index.
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	try {
	    final FlowApply flowapply = list_info.get(position);
	    // The layout choice happens only when a fresh view is inflated. A recycled view is reused
	    // as it is, with no holder, so every call runs findViewById again for each field.
	    if (convertView == null) {
		LayoutInflater vi = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (DLKJPropertiesUtils.isEBenz(context)
			|| DLKJPropertiesUtils.isHuaweiPad(context)) {
		    convertView = vi.inflate(
			    R.layout.ebenz_flowapply_common_item, null);
		} else {
		    convertView = vi.inflate(R.layout.flowapply_common_item,
			    null);
		}
	    }

	    TextView txv_flowname = (TextView) convertView
		    .findViewById(R.id.txv_flowname);
	    txv_flowname.setText(flowapply.getFlowname());

	    TextView txv_title = (TextView) convertView
		    .findViewById(R.id.flow_apply_common_item_tv_content);
	    String title = "[空标题]";
	    // TextUtils.isEmpty treats both null and "" as empty, and either keeps the placeholder. A
	    // value such as "  Leave  " is shown trimmed, as "Leave".
	    if (!TextUtils.isEmpty(flowapply.getAxapplytitle())) {
		title = flowapply.getAxapplytitle();
	    }
	    try {
	    	txv_title.setText(title.trim());
	    } catch (Exception e) {
	    }
	    
	    TextView txv_worktitle = (TextView) convertView
		    .findViewById(R.id.flow_apply_common_item_tv_state_content);
	    // A null work title and an empty one both show the same fixed status text. Only a
	    // non-empty value is shown as given.
	    if (flowapply.getWorktitle() == null) {
		txv_worktitle.setText("已办");
	    } else {
		if(flowapply.getWorktitle().equals("")){
        		txv_worktitle.setText("已办");
        	}else{
        	    txv_worktitle.setText(flowapply.getWorktitle());
        	}
		
	    }

	    TextView txv_workupdater = (TextView) convertView
		    .findViewById(R.id.flow_apply_common_item_tv_sendperson_content);
	    txv_workupdater.setText(flowapply.getWorkupdater());

	    TextView txv_workupdatetm = (TextView) convertView
		    .findViewById(R.id.flow_apply_common_item_tv_reachtime_content);
	    txv_workupdatetm.setText(flowapply.getWorkupdatetm());
	    return convertView;
	} catch (Exception e) {
	    return null;
	}
    }
}
