/*
 * Hosts an ExternalSystemFragment as the whole content view. It creates the fragment with the
 * intent extras on a fresh start and otherwise picks up the one the fragment manager restored.
 */
package com.dorratra.module.oa.contact.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.contact.fragment.ExternalSystemFragment;

/**
 * 外部系统
 */
public class ExternalSystemActivity extends OABaseActivity {
    ExternalSystemFragment mExternalSystemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mExternalSystemFragment = new ExternalSystemFragment();
            // The extras may be null here, so the fragment can receive no arguments.
            mExternalSystemFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mExternalSystemFragment).commit();
        } else {
            mExternalSystemFragment = (ExternalSystemFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }
}
