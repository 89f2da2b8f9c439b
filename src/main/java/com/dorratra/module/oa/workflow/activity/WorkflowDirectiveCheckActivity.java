/*
 * Shows the read history for a plan, with a user name, read count and read time in each row. The
 * history is fetched with Retrofit using the planType and keyId extras and listed in a
 * ListFragment backed by the inner Adapter. The progress view stays up from creation until the
 * request succeeds, fails or returns an error response.
 */
package com.dorratra.module.oa.workflow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorklogReadHis;
import com.dorratra.module.oa.http.beens.WorklogReadHisHttpResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的关注-处长批阅-批示核收
 *
 */
public class WorkflowDirectiveCheckActivity extends OABaseActivity implements View.OnClickListener {

    ListFragment  mListFragment;
    Button        mBackButton;
    ProgressLinearLayout mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_directive_check);
        mLoading = (ProgressLinearLayout) findViewById(R.id.loading);
        mLoading.showProgress();
        mBackButton = (Button) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);

        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content);
        // A restored ListFragment is reused. When the lookup returns null, a new ListFragment is
        // created. A fresh empty adapter is set in both cases, so the rows always come from the
        // request made below.
        mListFragment = restored instanceof ListFragment ? (ListFragment) restored : new ListFragment();
        List<WorklogReadHis> list = new ArrayList<>();
        mListFragment.setListAdapter(new Adapter(list));

        if (restored != mListFragment) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, mListFragment).commit();
        }
        // getInt returns 0 when the planType extra is absent.
        requestData(getExtrasNonNull().getInt("planType"),getExtrasNonNull().getString("keyId"));
    }

    void requestData(int planType,String planId)
    {
        // Retrofit on Android delivers these callbacks on the main thread, so the adapter and
        // progress view are updated there directly.
        HttpUtil.getRequestService(true).workLogGetWorklogReadHis(planType,planId,CommUtil.getSessionKey(true)).enqueue(new retrofit2.Callback<WorklogReadHisHttpResult>() {
            @Override
            public void onResponse(Call<WorklogReadHisHttpResult> call, Response<WorklogReadHisHttpResult> response) {
                // Only a successful response adds rows. An error response or a transport failure
                // just hides the progress view and leaves the list empty.
                if (response.isSuccessful())
                {
                    List<WorklogReadHis> list = response.body().getDataList();
                    ((Adapter)mListFragment.getListAdapter()).addList(list);
                    mLoading.hideProgress();
                }else{
                    mLoading.hideProgress();
                }
            }
            @Override
            public void onFailure(Call<WorklogReadHisHttpResult> call, Throwable t) {
                mLoading.hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Keeps its own reference to the same list object given to ArrayAdapter, so addList changes
     * the adapter's backing data and then notifies the view. The layout ids passed in are 0
     * because getView inflates its own row layout.
     */
    class Adapter extends ArrayAdapter<WorklogReadHis>
    {
        List<WorklogReadHis> list;

        public Adapter(List<WorklogReadHis> items) {
            super(WorkflowDirectiveCheckActivity.this, 0, 0, items);
            list = items;
        }

        public void addList(List<WorklogReadHis> items)
        {
            list.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.workflow_directive_check_item, null);
            }
            // The three text views are looked up again on every bind, whether the row view is new
            // or recycled.
            TextView username = (TextView) convertView.findViewById(R.id.txt_username);
            TextView readnum = (TextView) convertView.findViewById(R.id.txt_readnum);
            TextView readtm = (TextView) convertView.findViewById(R.id.txt_readtm);

            username.setText(getItem(position).getUsername());
            // The read count is turned into text by concatenating it with "". Passing an int
            // directly to setText would treat it as a string resource id.
            readnum.setText(""+getItem(position).getReadnum());
            readtm.setText(getItem(position).getReadtm());
            return convertView;
        }
    }
}
