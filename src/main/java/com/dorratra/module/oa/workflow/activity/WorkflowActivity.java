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
        // Adds the workflow fragment on every create, so after a configuration change a second
        // copy may stack over the restored one in android.R.id.content.
        super.onCreate(savedInstanceState);

        mWorkLogFragment = new WorkflowFragment();
        // Must be set before the fragment is committed so its header shows the back button.
        mWorkLogFragment.setShowBackButton(true);

        // Ensure we have a Fragment in the Activity
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mWorkLogFragment).commit();
    }
}
