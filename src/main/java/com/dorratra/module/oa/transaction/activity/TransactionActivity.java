/*
 * Hosts one TransactionFragment that fills the activity's content area and has its back button
 * shown. The fragment is added only on a fresh start. When the activity is re-created, the
 * fragment manager restores the fragment it already holds.
 */
package com.dorratra.module.oa.transaction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.transaction.fragment.TransactionFragment;

public class TransactionActivity extends OABaseActivity {

    private TransactionFragment transactionFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is re-creating the activity and brings back the
        // previously added fragment itself. Adding another one here would stack a second copy over
        // it.
        if (savedInstanceState != null) {
            return;
        }

        transactionFragment = new TransactionFragment();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transactionFragment.setShowBackButton(true);
        transaction.add(android.R.id.content, transactionFragment);

        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
