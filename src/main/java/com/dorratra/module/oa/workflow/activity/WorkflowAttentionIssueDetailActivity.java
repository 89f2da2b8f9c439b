/*
 * Shows the issue detail fragment full screen and passes the launch extras to it as arguments.
 * When the activity is recreated, the fragment already in android.R.id.content is reused.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowAttentionIssueDetailFragment;

/**
 * 工作流问题详情
 *
 */
public class WorkflowAttentionIssueDetailActivity extends OABaseActivity {

    WorkflowAttentionIssueDetailFragment mIssueDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mIssueDetailFragment = (WorkflowAttentionIssueDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Returns early when a restored fragment was found, which stops a second copy being added.
        // If saved state exists but no fragment is found, a new one is created and added.
        if (mIssueDetailFragment != null) {
            return;
        }

        mIssueDetailFragment = new WorkflowAttentionIssueDetailFragment();
        mIssueDetailFragment.setArguments(getExtrasNonNull());

        // Ensure we have a Fragment in the Activity
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mIssueDetailFragment).commit();
    }

}
