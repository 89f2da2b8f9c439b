/*
 * Lists transaction types and reports the one tapped. onCreateView inflates the layout.
 * onActivityCreated then wires the list and back button and fills the adapter from the arguments.
 * A tap sends a local broadcast carrying the row position, then finishes the host activity through
 * the back button's click handler, so the choice leaves this screen only through that broadcast.
 */
package com.dorratra.module.oa.transaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.transaction.entity.TransactionTypeEntity;
import com.dorratra.module.oa.transaction.util.TsTypeSelectedAdapter;

import java.util.ArrayList;

public class TsTypeSelectedFragment extends OABaseFragment implements View.OnClickListener {

    private ListView lvContent;
    private TsTypeSelectedAdapter lvAdapter;

    private ArrayList<TransactionTypeEntity> dataList = new ArrayList<TransactionTypeEntity>();

    /**
     * These are keys shared with other code: the broadcast action, the extra holding the chosen
     * position, and the argument key for the wrapped type list.
     */
    public static String TSTYPE_BROADCAST_ACTION_SELETED = "TSTYPE_BROADCAST_ACTION_SELETED";
    public static String TSTYPE_SELECTED_INDEX = "ts_type_selected_index";
    public static String TSTYPE_DATALIST = "ts_type_datalist";

    public TsTypeSelectedFragment() {
    }

    /**
     * This runs after onCreateView, so getView() already returns the inflated layout that
     * initializeViews looks up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.transaction_type_fragment, container, false);
        v.setBackgroundResource(R.drawable.common_background);
        return v;
    }

    private void initializeViews() {

        lvContent = (ListView) getView().findViewById(R.id.ts_type_lv_content);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalBroadcastManager myLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

                Intent intentBroadCast = new Intent();
                intentBroadCast.setAction(TSTYPE_BROADCAST_ACTION_SELETED);

                Bundle mBundle = new Bundle();
                // The position indexes the list given to the adapter, which keeps the order of the
                // passed data; position 2 means element 2 of that list.
                mBundle.putInt(TSTYPE_SELECTED_INDEX, position);
                intentBroadCast.putExtras(mBundle);
                myLocalBroadcastManager.sendBroadcast(intentBroadCast);

                // The simulated back tap goes through onClick, which finishes the host activity
                // after the broadcast has been sent.
                btn_Back.performClick();
            }
        });
        // The row listener above reads btn_Back only when a row is tapped, and by then this
        // assignment has run.
        btn_Back = (Button) getView().findViewById(R.id.ts_type_btn_back);
        btn_Back.setOnClickListener(this);

        DLUIUtil.styleListViewDefault(getActivity(), lvContent);

        initializeDatas();

    }

    private void initializeDatas() {

        // The adapter is attached even when there are no arguments, so the list shows zero rows
        // rather than having no adapter.
        lvAdapter = new TsTypeSelectedAdapter(getActivity());
        lvContent.setAdapter(lvAdapter);

        if ((getArguments() != null) && getArguments().containsKey(TSTYPE_DATALIST)) {
            // Unwraps element 0 of the parcelable list, matching the wrapping done by the sending
            // activity.
            setDataList((ArrayList) getArguments().getParcelableArrayList(TSTYPE_DATALIST).get(0));
            lvAdapter.setDataList(getDataList());
            lvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ts_type_btn_back) {
            getActivity().finish();
        }
    }

    public ArrayList<TransactionTypeEntity> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<TransactionTypeEntity> dataList) {
        this.dataList = dataList;
    }

}
