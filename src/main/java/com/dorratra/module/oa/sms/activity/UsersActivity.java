/*
 * Hosts a UsersFragment in the content area, passing the intent extras to it as arguments, and
 * sends its own click events on to that fragment.
 */
package com.dorratra.module.oa.sms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sms.fragment.UsersFragment;

public class UsersActivity extends OABaseActivity implements View.OnClickListener {

    UsersFragment usersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore the existing fragment is looked up first. A new one is added only when
        // none is found, which also covers the first launch.
        if (savedInstanceState != null) {
            usersFragment = (UsersFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (usersFragment == null) {
            usersFragment = new UsersFragment();
            usersFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, usersFragment);
            transaction.commit();
        }
    }


    @Override
    public void onClick(View v) {
        usersFragment.onClick(v);
    }
}
