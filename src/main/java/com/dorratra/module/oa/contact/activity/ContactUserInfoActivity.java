/*
 * Hosts a ContactUserInfoFragment as the whole content view. It passes the intent extras as
 * arguments on a fresh start, and after recreation it keeps the restored fragment.
 */
package com.dorratra.module.oa.contact.activity;

import android.os.Bundle;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.contact.fragment.ContactUserInfoFragment;

/**
 * 用户信息界面
 */
public class ContactUserInfoActivity extends OABaseActivity {
    ContactUserInfoFragment mContactUserInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContactUserInfoFragment = (ContactUserInfoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Returning early stops a second fragment from being added over the restored one.
            return;
        }
        // The intent extras are passed as-is below and may be null, unlike ContactActivity, which
        // substitutes an empty Bundle.
        mContactUserInfoFragment = new ContactUserInfoFragment();
        //设置跳转参数
        mContactUserInfoFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mContactUserInfoFragment).commit();
    }

}
