/*
 * Shows a transaction-type picker. The activity reads a list of TransactionTypeEntity from its
 * launching intent and hands it to a TsTypeSelectedFragment placed in the content area. Both hops
 * use the same wrapping: the list travels as element 0 of a parcelable list, so the sender, this
 * activity and the fragment must all agree on it.
 */
package com.dorratra.module.oa.transaction.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.transaction.entity.TransactionTypeEntity;
import com.dorratra.module.oa.transaction.fragment.TsTypeSelectedFragment;

import java.util.ArrayList;

public class TsTypeSelectedActivity extends OABaseActivity {

    private ArrayList<TransactionTypeEntity> dataList = new ArrayList<TransactionTypeEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        TsTypeSelectedFragment tsTypeFragment = new TsTypeSelectedFragment();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (getDataList() != null) {
            Bundle mBundle = new Bundle();
            // the whole list is wrapped as the single element of a parcelable list
            ArrayList tmpList = new ArrayList();
            tmpList.add(getDataList());
            mBundle.putParcelableArrayList(TsTypeSelectedFragment.TSTYPE_DATALIST, tmpList);
            tsTypeFragment.setArguments(mBundle);
        }

        transaction.add(android.R.id.content, tsTypeFragment);

        transaction.commit();
    }

    /**
     * Reads the intent extra "datalist" and unwraps its element 0. Without that extra it returns
     * the field's current list, which starts out empty. It is called twice in onCreate, and each
     * call reads the intent again.
     */
    public ArrayList<TransactionTypeEntity> getDataList() {
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("datalist")) {
            dataList = (ArrayList) getIntent().getExtras().getParcelableArrayList("datalist").get(0);
        }
        return dataList;
    }

}
