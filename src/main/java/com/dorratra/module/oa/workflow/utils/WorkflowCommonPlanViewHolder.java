package com.dorratra.module.oa.workflow.utils;

import android.view.View;
import android.widget.TextView;

import com.dorratra.module.oa.R;

/**
 * Holds the title view of a plan row; with a null view tv_PlanTitle stays null.
 */
public class WorkflowCommonPlanViewHolder {
	public TextView tv_PlanTitle = null;
	
	private View parentView = null;
	public WorkflowCommonPlanViewHolder(View view){
		if(null!=view){
			this.parentView = view;
			tv_PlanTitle = (TextView) this.parentView.findViewById(R.id.worklog_common_plan_tv_title);
		}
	}
}
