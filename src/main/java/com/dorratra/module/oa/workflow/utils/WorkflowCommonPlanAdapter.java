/*
 * Binds a list of plan entries to rows, each showing its index and content over as many lines as
 * needed. A row is black when the entry's state is 0 and light grey otherwise. The list is held by
 * reference. setDataList only swaps the reference, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.dorratra.module.oa.workflow.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.beens.WorkflowCommonPlanInfo;

import java.util.ArrayList;

public class WorkflowCommonPlanAdapter extends BaseAdapter{

	private Context mContext=null;
	private ArrayList<WorkflowCommonPlanInfo> dataList;
	
	public WorkflowCommonPlanAdapter(Context context,ArrayList<WorkflowCommonPlanInfo> dataList){
		this.mContext = context;
		this.dataList = dataList;
	}
	
	public ArrayList<WorkflowCommonPlanInfo> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<WorkflowCommonPlanInfo> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public WorkflowCommonPlanInfo getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View convertView = view;
		if(null==convertView){
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.workflow_common_plan_item, null);
		}

		WorkflowCommonPlanInfo  instance = this.dataList.get(position);
		// A new holder is built on every call, so the title view is looked up again even for a
		// recycled row.
		WorkflowCommonPlanViewHolder viewHolder = new  WorkflowCommonPlanViewHolder(convertView);
		
		// Only state 0 gives black text; any other state value turns the row grey.
		if(instance.getState()==0){
			viewHolder.tv_PlanTitle.setTextColor(this.mContext.getResources().getColor(R.color.black));
		}else{
			viewHolder.tv_PlanTitle.setTextColor(this.mContext.getResources().getColor(R.color.lightgray));
		}
		viewHolder.tv_PlanTitle.setSingleLine(false);
		viewHolder.tv_PlanTitle.setEllipsize(null);
		// With no ellipsis and a line cap of 1000, long content wraps instead of being cut off.
		viewHolder.tv_PlanTitle.setMaxLines(1000);
		viewHolder.tv_PlanTitle.setText(instance.getIndex()+"."+instance.getContent());

		return convertView;
	}

}
