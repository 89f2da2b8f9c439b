/*
 * Shows the report detail fragment full screen, with the launch extras as its arguments. On
 * recreation it only looks up the restored fragment and never adds a new one, even when that
 * lookup finds nothing.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowAttentionReportDetailFragment;

/**
 * 工作流汇报详情
 *
 */
public class WorkflowAttentionReportDetailActivity extends OABaseActivity {
    
    WorkflowAttentionReportDetailFragment mReportDetailFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState == null) {
        mReportDetailFragment = new WorkflowAttentionReportDetailFragment();
        mReportDetailFragment.setArguments(getExtrasNonNull());
        
        // Ensure we have a Fragment in the Activity
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mReportDetailFragment).commit();
        } else {
            mReportDetailFragment = (WorkflowAttentionReportDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

    }
    
}
