/*
 * Finds the title text view in a row view; a null view leaves tv_Title null.
 */
package com.dorratra.module.oa.workflow.utils;

import android.view.View;
import android.widget.TextView;

import com.dorratra.module.oa.R;

public class WorkflowCommonExtraFilesViewHolder {
	public TextView tv_Title = null;
	
	private View parentView = null;
	public WorkflowCommonExtraFilesViewHolder(View view){
		if(null!=view){
			this.parentView = view;
			tv_Title = (TextView) this.parentView.findViewById(R.id.worklog_common_extrafiles_tv_title);
		}
	}
}
