/*
 * Shows a worklog directive detail in a single fragment that fills the content area, passing the
 * launch extras on as its arguments.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.workflow.fragment.WorkflowWorklogDirectiveDetailFragment;

public class WorkflowWorklogDirectiveDetailActivity extends OABaseActivity {
    WorkflowWorklogDirectiveDetailFragment mDirectiveDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null lookup also fails the instanceof test, so when saved state exists but no matching
        // fragment was restored, a new one is created and added.
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(android.R.id.content)
                        instanceof WorkflowWorklogDirectiveDetailFragment) {
            mDirectiveDetailFragment = (WorkflowWorklogDirectiveDetailFragment)
                    getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        mDirectiveDetailFragment = new WorkflowWorklogDirectiveDetailFragment();
        // Arguments are set while the fragment is still unattached, before the add is committed.
        mDirectiveDetailFragment.setArguments(getExtrasNonNull());

        // The fragment is added once; on recreation from saved state the restored one is reused.
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content,
                        mDirectiveDetailFragment)
                .commit();
    }
}
