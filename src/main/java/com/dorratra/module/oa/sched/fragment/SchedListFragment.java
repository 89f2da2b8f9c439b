/*
 * Lists the user's schedules from today to the same day next year, 15 at a time, filtered by the
 * typed keyword. load(page) is called for page 1 on creation, on search and after the detail
 * screen returns RESULT_OK, and with mPage + 1 from the More button. Its callback replaces the
 * list for page 1 and appends for later pages, records the page in mPage, and hides More when a
 * page comes back short. mScheds is shared by the callback, the item click and SchedsAdapter.
 */
package com.dorratra.module.oa.sched.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Sched;
import com.dorratra.module.oa.http.beens.SchedHttpResult;
import com.dorratra.module.oa.sched.activity.SchedDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 日程列表: 从今天起一年内的日程, 可按关键字查找, 分页加载; 点日程打开详情。
 */
public class SchedListFragment extends OABaseFragment implements View.OnClickListener {

    /**
     * A page shorter than this marks the end of the results and hides the More button.
     */
    static final int PAGE_SIZE = 15;
    static final int REQUEST_DETAIL = 1;

    EditText mKeywordEditText;
    ListView mListView;
    TextView mNoRecordsTextView;
    Button mMoreButton;

    List<Sched> mScheds = new ArrayList<Sched>();
    /**
     * The last page that got an answer; it is set only in onResponse, so a "more" request that
     * fails to connect is retried with the same page next time.
     */
    int mPage = 1;
    SchedsAdapter mAdapter = new SchedsAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.sched_fragment_list, container, false);
        btn_Back = (Button) v.findViewById(R.id.btnBack);
        btn_Back.setOnClickListener(this);
        mKeywordEditText = (EditText) v.findViewById(R.id.edt_keyword);
        mListView = (ListView) v.findViewById(R.id.lv_scheds);
        mNoRecordsTextView = (TextView) v.findViewById(R.id.txt_no_records);
        mMoreButton = (Button) v.findViewById(R.id.btn_more);
        v.findViewById(R.id.btnSearch).setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sched s = mScheds.get(position);
                Intent intent = new Intent(getActivity(), SchedDetailActivity.class);
                intent.putExtra("id", String.valueOf(s.getId()));
                intent.putExtra("circleid", s.getCircleid());
                // Passes the current time as startDate, not the schedule's own date as the
                // calendar screen does.
                intent.putExtra("startDate", new Date());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        // Loads the first page when the view is created.
        load(1);
        return v;
    }

    void load(final int page) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        // The range is computed again on every call, from today to the same day one year later.
        String start = f.format(c.getTime());
        c.add(Calendar.YEAR, 1);
        String end = f.format(c.getTime());
        // The keyword is trimmed, and an empty string is sent when the box is blank.
        String keyword = mKeywordEditText.getText().toString().trim();
        HttpUtil.getRequestService().schedGetMyPlanByDateRangeForPage(start, end, keyword, PAGE_SIZE, page,
                CommUtil.getSessionKey()).enqueue(new Callback<SchedHttpResult>() {
            @Override
            public void onResponse(Call<SchedHttpResult> call, Response<SchedHttpResult> response) {
                // Ignores answers that arrive after the fragment is detached.
                if (getActivity() == null)
                    return;
                // An error status or an empty body is treated as an empty page, so on page 1 the
                // list is cleared.
                List<Sched> list = response.isSuccessful() && response.body() != null
                        ? response.body().getDataList() : null;
                if (list == null)
                    list = new ArrayList<Sched>();
                // Page 1 replaces the list and later pages are appended.
                if (page == 1)
                    mScheds.clear();
                mScheds.addAll(list);
                mPage = page;
                mAdapter.notifyDataSetChanged();
                // A full page shows More; if the last page holds exactly PAGE_SIZE items, the next
                // click returns an empty page and hides the button.
                mMoreButton.setVisibility(list.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
                // The no-records text shows only when the whole list is empty.
                mNoRecordsTextView.setVisibility(mScheds.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<SchedHttpResult> call, Throwable t) {
                // A connection failure leaves the list unchanged and shows no-records only when
                // nothing is loaded yet.
                if (getActivity() != null && mScheds.size() == 0)
                    mNoRecordsTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1, dropping any later pages that were loaded.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK)
            load(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            getActivity().finish();
        } else if (v.getId() == R.id.btnSearch) {
            load(1);
        } else if (v.getId() == R.id.btn_more) {
            // Asks for the page after the last one that got an answer.
            load(mPage + 1);
        }
    }

    class SchedsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mScheds.size();
        }

        @Override
        public Object getItem(int position) {
            return mScheds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sched_item, parent, false);
            Sched s = mScheds.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(s.getTitle());
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(s.getBegintime() + " - " + s.getEndtime());
            return convertView;
        }
    }
}
