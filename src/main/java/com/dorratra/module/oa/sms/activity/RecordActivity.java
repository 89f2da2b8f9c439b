/*
 * Hosts a RecordFragment that fills the whole content area. On a restore the fragment manager has
 * already re-added the fragment, so the activity only looks it up again to keep its reference.
 */
package com.dorratra.module.oa.sms.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sms.fragment.RecordFragment;

public class RecordActivity extends OABaseActivity {

    RecordFragment mRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added on first creation only; after a restore the existing fragment is reused.
        if (savedInstanceState == null) {
            mRecordFragment = new RecordFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mRecordFragment).commit();
        } else {
            mRecordFragment = (RecordFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }
}
