/*
 * Shows an SmsFragment full-screen with its back button turned on, hands the launching intent's
 * extras to it as arguments, and passes every click it receives to that fragment.
 */
package com.dorratra.module.oa.sms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.sms.fragment.SmsFragment;

/**
 * 消息
 */
public class SmsActivity extends OABaseActivity implements View.OnClickListener {

    SmsFragment imSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore, an SmsFragment already in the container is reused instead of adding a
        // second one, and the back-button flag is set again on that instance.
        if (savedInstanceState != null && getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof SmsFragment) {
            imSms = (SmsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            imSms.setShowBackButton(true);
            return;
        }
        imSms = new SmsFragment();
        imSms.setShowBackButton(true);
        Bundle args = getIntent().getExtras();
        // Missing extras become an empty Bundle, so the fragment never receives null arguments.
        if (args == null) {
            args = new Bundle();
        }
        imSms.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, imSms);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Clicks go to imSms, which is assigned on both paths through onCreate.
        imSms.onClick(v);
    }
}
