/*
 * Hosts the attachment management fragment in R.id.content of its own layout and closes the screen
 * when the fragment's back button is pressed. On recreation the existing fragment is reused. The
 * back button and listener are set again, but the arguments are not replaced and the fragment is
 * not added a second time.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.view.View;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowCommonExtraFilesFragment;

/**
 * 工作流附件管理
 *
 */
public class WorkflowCommonExtraFileActivity extends OABaseActivity implements OABaseFragment.OnOABaseFragmentBtnBackOnClickListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.workflow_common_extrafile_activity_main);
        
        WorkflowCommonExtraFilesFragment fragment = (WorkflowCommonExtraFilesFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new WorkflowCommonExtraFilesFragment();
        }
        fragment.setShowBackButton(true);
        fragment.setOnOABaseFragmentBtnBackOnClickListener(this);
        // Only a new fragment gets the extras as arguments and is added. A restored one already
        // has both.
        if (!restored) {
            fragment.setArguments(getExtrasNonNull());
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }
    
    @Override
    public void OnBack(View btnBack) {
        finish();
    }
}
