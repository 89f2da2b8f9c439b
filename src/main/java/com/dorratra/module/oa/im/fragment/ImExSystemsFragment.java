/*
 * Lists the external systems available to the user, fetched from the server with the session key.
 * Tapping a row posts an event with that system's number and name on the default EventBus.
 * onCreateView and onActivityCreated each set a new adapter and start a load. Each successful
 * response replaces the whole list, so the later response decides what is shown. The callback also
 * toggles the empty-state text and the progress indicator.
 */
package com.dorratra.module.oa.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ExternalSystem;
import com.dorratra.module.oa.http.beens.ExternalSystemHttpResult;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_OpenExSystem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 外部系统列表
 */
public class ImExSystemsFragment extends OABaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Root view of the fragment; it also shows and hides the loading progress.
     */
    ProgressLinearLayout mContentLayout;
    TextView mNoRecordsTextView;

    MyAdapter mMyAdapter;

    ListView mListView;
    /**
     * Single backing list read by the adapter and by onItemClick, so both always see the same
     * rows.
     */
    List<ExternalSystem> mExternalSystems = new ArrayList<ExternalSystem>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the adapter set in onCreateView. Both adapters read mExternalSystems, so no
        // data is lost.
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        loadExternalSystem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with its container but not attached, so the layout parameters apply and the
        // fragment manager adds the view.
        mContentLayout = (ProgressLinearLayout) inflater.inflate(R.layout.contact_fragment_external_systems, container, false);

        mNoRecordsTextView = (TextView) mContentLayout.findViewById(R.id.txt_no_records);

        mListView = (ListView) mContentLayout.findViewById(R.id.lvBranchs);

        mListView.setOnItemClickListener(this);

        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        loadExternalSystem();

        return mContentLayout;
    }

    /**
     * Redraws the rows from mExternalSystems without reloading from the server.
     */
    void refreshSystems() {
        mMyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // No header rows are added to this list, so the position indexes mExternalSystems
        // directly.
        ExternalSystem _system = mExternalSystems.get(position);
        ImDepartmentEvent_OpenExSystem _openExSystem = new ImDepartmentEvent_OpenExSystem(_system.getSystemno(), _system.getName());
        EventBus.getDefault().post(_openExSystem);

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mExternalSystems.size();
        }

        @Override
        public Object getItem(int position) {
            return mExternalSystems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since systems have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tag tag;
            // View-holder pattern: a row is inflated once and its TextView cached in a Tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_item_system, null);
                tag = new Tag(convertView);
                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }
            tag.tvName.setText(mExternalSystems.get(position).getName());
            return convertView;
        }

        class Tag {
            TextView tvName;

            Tag(View view){
                tvName = (TextView) view.findViewById(R.id.tvName);
            }
        }
    }



    void loadExternalSystem() {
        // The progress indicator is hidden on a successful response or a failure; an error
        // status leaves it showing.
        mContentLayout.showProgress();
        HttpUtil.getRequestService().userGetForeignSystems(CommUtil.getSessionKey()).enqueue(new ExternalSystemCallBack());
    }

    class ExternalSystemCallBack implements retrofit2.Callback<ExternalSystemHttpResult> {

        @Override
        public void onResponse(Call<ExternalSystemHttpResult> call, retrofit2.Response<ExternalSystemHttpResult> response) {
            if (response.isSuccessful()) {
                ExternalSystemHttpResult _result = response.body();
                List<ExternalSystem> datas = _result.getDataList();
                // Clearing before adding means a repeated load replaces the entries instead of
                // duplicating them.
                mExternalSystems.clear();
                mExternalSystems.addAll(datas);

                mMyAdapter.notifyDataSetChanged();
                // The empty-state text is visible only when the server returned no systems.
                if (mExternalSystems.size() > 0) {
                    mNoRecordsTextView.setVisibility(View.GONE);
                } else {
                    mNoRecordsTextView.setVisibility(View.VISIBLE);
                }
                mContentLayout.hideProgress();
            }
        }

        @Override
        public void onFailure(Call<ExternalSystemHttpResult> call, Throwable t) {
            // On failure the list keeps its previous contents, and only the progress is hidden and
            // a short toast shown.
            mContentLayout.hideProgress();
            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
