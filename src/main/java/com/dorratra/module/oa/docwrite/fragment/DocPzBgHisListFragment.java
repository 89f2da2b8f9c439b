/*
 * Shows the history entries for one work item, identified by the WorkId argument. When the view is
 * created, the fragment reads that argument, sets up the list and the back button, and then
 * requests the entries from the server. The HisGroup list of the first returned Data entry fills
 * the adapter. Tapping a row starts DocPzBgHisActivity with the same WorkId and that row's serial
 * number, and the back button finishes the host activity.
 */
package com.dorratra.module.oa.docwrite.fragment;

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
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisActivity;
import com.dorratra.module.oa.docwrite.adapter.DocPzBgHisListAdapter;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DocPzBgList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocPzBgHisListFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private String mWorkId;
    private ListView mListView;
    private DocPzBgHisListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doc_pz_bg_his_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Bundle.getString returns null for a missing key, so mWorkId can be null. It must be set
        // before loadData, which sends it in the request, and before onItemClick, which passes it
        // on.
        mWorkId = getArgumentsNonNull().getString(DocWriteFragment.EXTRA_WORKID);
        initListView(view);
        btn_Back = (Button) view.findViewById(R.id.btn_back);
        btn_Back.setOnClickListener(this);

        // The request starts last, after the list and adapter exist, so the callback always has an
        // adapter to fill.
        loadData();
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        // The empty view stays visible while the adapter has no rows. This covers a failed
        // request, an error status and an empty data list.
        mListView.setEmptyView(view.findViewById(R.id.empty));
        mAdapter = new DocPzBgHisListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void loadData() {
        // Runs asynchronously. Only the first Data entry is shown, and a later non-empty response
        // replaces whatever the adapter holds.
        Call<DocPzBgList> call = HttpUtil.getRequestService(true).docwriteGetDocPzBgList(mWorkId, CommUtil.getSessionKey(true));
        call.enqueue(new Callback<DocPzBgList>() {
            @Override
            public void onResponse(Call<DocPzBgList> call, Response<DocPzBgList> response) {
                // A non-2xx status skips the block and leaves the adapter unchanged, and a
                // transport error in onFailure does the same.
                if (response.isSuccessful()) {
                    DocPzBgList body = response.body();
                    // A null body or an empty data list leaves the adapter as it is.
                    if (body == null || body.getDataList() == null || body.getDataList().isEmpty()) {
                        return;
                    }
                    DocPzBgList.Data docPzBg = body.getDataList().get(0);
                    mAdapter.loadData(docPzBg.getHisGroup());
                }
            }

            @Override
            public void onFailure(Call<DocPzBgList> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the adapter to hold the HisGroup objects loaded in loadData, with list
        // positions matching adapter indexes.
        DocPzBgList.Data.HisGroup data = (DocPzBgList.Data.HisGroup) mAdapter.getItem(position);
        showDocPzBgHis(mWorkId, data.getSerialNo());
    }

    private void showDocPzBgHis(String workId, String serialNo) {
        // The key names come from DocWriteFragment, so every docwrite screen uses one set of extra
        // names.
        Bundle bundle = new Bundle();
        bundle.putString(DocWriteFragment.EXTRA_SERIAL_NO, serialNo);
        bundle.putString(DocWriteFragment.EXTRA_WORKID, workId);
        Intent intent = new Intent(getActivity(), DocPzBgHisActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
