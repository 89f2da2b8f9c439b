/*
 * Shows a list of annotation users and lets the user toggle which of them are selected, then
 * returns that selection to the calling activity. The user list and the initially checked set both
 * come from the fragment arguments, under pizhuUsers and checkedUsers. Each tap flips the tapped
 * user's creator value in the shared set and asks the adapter to redraw. Save puts the set into
 * the result intent with RESULT_OK and finishes; back finishes without setting a result.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.docwrite.adapter.DocWriteUsersAdapter;
import com.dorratra.module.oa.http.beens.DocPzBgList;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PizhuUserListFragment extends OABaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mListView;

    private DocWriteUsersAdapter mAdapter;

    private Button btn_save;

    /**
     * Replaced in initView by the set from the arguments; the adapter is given this same instance,
     * so toggles made here are what it displays.
     */
    private Set<String> mCheckedUsers = new HashSet<String>();

    List<DocPzBgList.Data.PizhuUser> mUserList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.pizhu_user_list, container, false);
        initView(fragment);
        return fragment;
    }

    private void initView(View fragment) {
        mCheckedUsers = (Set<String>) getArgumentsNonNull().getSerializable("checkedUsers");

        mUserList = (List<DocPzBgList.Data.PizhuUser>) getArguments().getSerializable("pizhuUsers");

        btn_Back = (Button) fragment.findViewById(R.id.btn_back);
        btn_Back.setOnClickListener(this);

        btn_save = (Button) fragment.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // With no users there is nothing to select, so save is hidden and the list's empty view
        // shows instead.
        if (mUserList.size() == 0) {
            btn_save.setVisibility(View.GONE);
        } else {
            btn_save.setVisibility(View.VISIBLE);
        }
        // The list and its adapter must exist before loadData passes them the data.
        initListView(fragment);
        loadData();
    }

    private void initListView(View fragment) {
        mListView = (ListView) fragment.findViewById(R.id.listView);
        mListView.setEmptyView(fragment.findViewById(R.id.empty));
        mAdapter = new DocWriteUsersAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void loadData() {
        mAdapter.loadData(mUserList, mCheckedUsers);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_save) {
            Bundle bundle = new Bundle();
            // Uses the same key that initView reads the arguments with.
            bundle.putSerializable("checkedUsers", (Serializable) mCheckedUsers);
            Intent data = new Intent();
            data.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mUserList directly, so the adapter must show users in the same
        // order as this list.
        DocPzBgList.Data.PizhuUser pizhuUser = mUserList.get(position);
        // Selection is keyed by the creator value, so two users with the same creator are toggled
        // together.
        if (mCheckedUsers.contains(pizhuUser.getCreater())) {
            mCheckedUsers.remove(pizhuUser.getCreater());
        } else {
            mCheckedUsers.add(pizhuUser.getCreater());
        }
        mAdapter.notifyDataSetChanged();
    }

}
