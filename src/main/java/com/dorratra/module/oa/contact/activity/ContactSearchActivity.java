/*
 * Hosts a ContactSearchFragment as the whole content view. It adds a new fragment only on a fresh
 * start and otherwise looks up the one the fragment manager restored.
 */
package com.dorratra.module.oa.contact.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.contact.fragment.ContactSearchFragment;

/**
 * 通讯薄查询
 */
public class ContactSearchActivity extends OABaseActivity {
    ContactSearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mSearchFragment = new ContactSearchFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mSearchFragment).commit();
        } else {
            // The manager re-adds the old fragment on recreation, so adding another here would
            // stack a duplicate.
            mSearchFragment = (ContactSearchFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

}
