package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowFragment;

/**
 * 工作流主页
 *
 */
public class WorkflowActivity extends OABaseActivity{

    WorkflowFragment mWorkLogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds the workflow fragment on the first create only; after a configuration change the
        // restored one in android.R.id.content is reused.
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mWorkLogFragment = new WorkflowFragment();
            // Must be set before the fragment is committed so its header shows the back button.
            mWorkLogFragment.setShowBackButton(true);

            // Ensure we have a Fragment in the Activity
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mWorkLogFragment).commit();
        } else {
            mWorkLogFragment = (WorkflowFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (mWorkLogFragment != null) {
                mWorkLogFragment.setShowBackButton(true);
            }
        }
    }
}
