/*
 * Hosts a ContactFragment as the whole content view. On a fresh start it creates the fragment,
 * gives it the intent extras and adds it. After recreation it reuses the fragment the manager
 * restored, and it creates a new one if none is found. Both paths end with the back button turned
 * on.
 */
package com.dorratra.module.oa.contact.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.contact.fragment.ContactFragment;

/**
 * 通讯薄
 */
public class ContactActivity extends OABaseActivity {
    ContactFragment mContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Still null when there is no saved state, or when the lookup found no fragment in
        // android.R.id.content.
        if (mContactFragment == null) {
            mContactFragment = new ContactFragment();
            mContactFragment.setShowBackButton(true);
            // An empty Bundle stands in for absent extras, so the fragment always receives
            // non-null arguments.
            mContactFragment.setArguments(getIntent().getExtras()==null?new Bundle():getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mContactFragment).commit();
        } else {
            mContactFragment.setShowBackButton(true);
        }
    }
}
