/*
 * Hosts the contact search screen and serves as each of the five listeners it registers on a
 * ContactSearchController. onCreateView finds the views, registers itself, then calls initData.
 * The initData callback binds the keyword field, the search button, the list with its empty view,
 * and the back button. A progress layout appears when a first-page search starts and hides when
 * any load ends. A chosen user opens a user-info screen.
 */
package com.dorratra.module.oa.contact.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.contact.engine.ContactSearchController;
import com.dorratra.module.oa.http.beens.MsgUser;

public class ContactSearchFragment extends OABaseFragment implements ContactSearchController.OnInitedDataListener, ContactSearchController.OnLoadedDataListener, ContactSearchController.OnBackListener, ContactSearchController.OnWaitingListener, ContactSearchController.OnUserSelectListener {


    Button mSearchButton;
    EditText mKeywordEditText;
    ListView mUsersListView;
    Button mBackButton;
    ContactSearchController mContactSearchController;
    ProgressLinearLayout mLoadingLayout;
    View mNoUserView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.contact_fragment_search, container, false);

        mSearchButton = (Button) v.findViewById(R.id.find);

        mKeywordEditText = (EditText) v.findViewById(R.id.find_et);


        mUsersListView = (ListView) v.findViewById(R.id.lvUsers);

        mBackButton = (Button) v.findViewById(R.id.btnBack);

        mLoadingLayout = (ProgressLinearLayout) v.findViewById(R.id.layout_loading);

        mNoUserView = v.findViewById(R.id.txt_no_records);

        // Passing the Activity meets the Activity cast made in bindUsers.
        mContactSearchController = new ContactSearchController(getActivity());
        mContactSearchController.setOnInitedDataListener(this);
        mContactSearchController.setOnLoadedDataListener(this);
        mContactSearchController.setOnBackListener(this);
        mContactSearchController.setOnWaitingListener(this);
        mContactSearchController.setOnUserSelectListener(this);

        // Called last, because its callback binds the views found above.
        mContactSearchController.initData();

        return v;
    }

    @Override
    public void onInitedData(ContactSearchController contactSearchController) {
        contactSearchController.bindKeyword(mKeywordEditText);
        contactSearchController.bindSearch(mSearchButton);
        contactSearchController.bindUsers(mUsersListView,mNoUserView);
        contactSearchController.bindBack(mBackButton);
    }

    @Override
    public void onLoadedData(ContactSearchController searchController) {
        // Runs after failures as well, so the list refreshes and the progress layout hides either
        // way.
        searchController.getAdapter().notifyDataSetChanged();

        mLoadingLayout.hideProgress();
    }

    @Override
    public void onBack(ContactSearchController contactSearchController) {
        getActivity().finish();
    }

    @Override
    public void onWaitingFirstPage(ContactSearchController contactSearchController) {
        mLoadingLayout.showProgress();
    }

    /**
     * The progress layout is used only for first-page searches, so next-page loads show nothing
     * extra here.
     */
    @Override
    public void onWaitingNextPage(ContactSearchController contactSearchController) {

    }

    @Override
    public void onUserSelected(ContactSearchController contactSearchController, MsgUser userSelected) {

        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString("userid", userSelected.getUserid());
        bundle.putString("title", "通讯录");

        // The target activity class is resolved through DLClassUtil; the extras carry the selected
        // user's id and a title.
        intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_im_info));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
