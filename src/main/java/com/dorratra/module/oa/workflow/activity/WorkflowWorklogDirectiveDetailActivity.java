package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorklogDirectiveDetailFragment;

/**
 * Shows the directive detail fragment full-screen and passes the launch extras through as its
 * arguments.
 */
public class WorkflowWorklogDirectiveDetailActivity extends OABaseActivity {
    WorkflowWorklogDirectiveDetailFragment mDirectiveDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirectiveDetailFragment = new WorkflowWorklogDirectiveDetailFragment();
        mDirectiveDetailFragment.setArguments(getExtrasNonNull());

        // The fragment is added on every onCreate, including recreation from saved state.
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content,
                        mDirectiveDetailFragment)
                .commit();
    }
}
