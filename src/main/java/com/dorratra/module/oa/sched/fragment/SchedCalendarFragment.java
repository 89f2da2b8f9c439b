/*
 * Shows a six-week grid of dates, marks each day with its stored schedule count, and lists the
 * selected day's schedules. showMonth fills mDays and then calls loadScheds, which shows the
 * counts stored in SchedDBHelper at once and then asks the server for the same 42-day range. A
 * successful answer replaces the stored rows through saveLocal, redraws the counts from the
 * database and filters the list again for mSelectedDate. Both adapters read the shared lists
 * mDays, mSums and mDayScheds, so every change to those lists is followed by a
 * notifyDataSetChanged. mDBHelper must exist before the first showMonth, and it is closed in
 * onDestroy.
 */
package com.dorratra.module.oa.sched.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Sched;
import com.dorratra.module.oa.http.beens.SchedHttpResult;
import com.dorratra.module.oa.sched.activity.SchedDetailActivity;
import com.dorratra.module.oa.sched.activity.SchedListActivity;
import com.dorratra.module.oa.sched.dao.SchedDBHelper;
import com.dorratra.module.oa.sched.entity.SchedSum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 日程日历: 一个月的日期格子, 标出每天的日程数; 点一天列出当天的日程, 点日程打开详情。
 * 每月的日程数存在本地(SchedDBHelper), 取不到服务器数据时显示本地的数目。
 */
public class SchedCalendarFragment extends OABaseFragment implements View.OnClickListener {

    /** SchedSum/Sched 表中日历数据的类型 */
    static final String TYPE_CALENDAR = "calendar";
    /**
     * Request codes for the detail and list screens; onActivityResult uses them to decide when to
     * reload.
     */
    static final int REQUEST_DETAIL = 1;
    static final int REQUEST_LIST = 2;

    TextView mMonthTextView;
    GridView mDaysGridView;
    ListView mSchedListView;
    TextView mNoRecordsTextView;

    /** 当前显示的月份(1号) */
    Calendar mMonth = Calendar.getInstance();
    /** 选中的日期 yyyy-MM-dd */
    String mSelectedDate;
    /**
     * The 42 dates of the grid, where the index equals the grid position; rangeStart and rangeEnd
     * read its two ends, so it must be filled before loadScheds runs.
     */
    List<Date> mDays = new ArrayList<Date>();
    /**
     * Counts keyed by yyyy-MM-dd strings from the SchedSum rows; a day with no key shows no count.
     */
    Map<String, Integer> mSums = new HashMap<String, Integer>();
    /**
     * Schedules of the shown range from the last successful server answer; it stays empty until
     * one arrives, so offline only the counts from the database appear.
     */
    List<Sched> mScheds = new ArrayList<Sched>();
    /**
     * The part of mScheds whose begin date equals mSelectedDate; rebuilt by selectDate and read by
     * SchedsAdapter.
     */
    List<Sched> mDayScheds = new ArrayList<Sched>();
    DaysAdapter mDaysAdapter = new DaysAdapter();
    SchedsAdapter mSchedsAdapter = new SchedsAdapter();
    SchedDBHelper mDBHelper;

    /**
     * One formatter makes every date key, so grid dates, database keys and the dates cut from
     * begintime compare as equal strings.
     */
    final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.sched_fragment_calendar, container, false);
        // btn_Back belongs to OABaseFragment and is assigned before initBackButton runs.
        btn_Back = (Button) v.findViewById(R.id.btnBack);
        btn_Back.setOnClickListener(this);
        initBackButton();
        mMonthTextView = (TextView) v.findViewById(R.id.txt_month);
        mDaysGridView = (GridView) v.findViewById(R.id.grid_days);
        mSchedListView = (ListView) v.findViewById(R.id.lv_scheds);
        mNoRecordsTextView = (TextView) v.findViewById(R.id.txt_no_records);
        v.findViewById(R.id.btn_prev_month).setOnClickListener(this);
        v.findViewById(R.id.btn_next_month).setOnClickListener(this);
        v.findViewById(R.id.btn_current_month).setOnClickListener(this);
        v.findViewById(R.id.btn_add).setOnClickListener(this);
        v.findViewById(R.id.btn_list).setOnClickListener(this);
        mDaysGridView.setAdapter(mDaysAdapter);
        mDaysGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as the mDays index, so tapping a grey day
                // outside the month selects it without changing the month.
                selectDate(mDateFormat.format(mDays.get(position)));
            }
        });
        mSchedListView.setAdapter(mSchedsAdapter);
        // The no-records text shows whenever mDayScheds is empty.
        mSchedListView.setEmptyView(mNoRecordsTextView);
        mSchedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(mDayScheds.get(position));
            }
        });
        // Must be created before showMonth below, because loadScheds queries it through
        // showLocalSums.
        mDBHelper = new SchedDBHelper(getActivity());
        // The selection starts at today, but selectDate is not called here, so the day list fills
        // only after the server answers.
        mSelectedDate = mDateFormat.format(new Date());
        showMonth(Calendar.getInstance());
        return v;
    }

    @Override
    public void onDestroy() {
        // mDBHelper is set only in onCreateView, so it is still null if the view was never
        // created.
        if (mDBHelper != null)
            mDBHelper.closeDb();
        super.onDestroy();
    }

    void showMonth(Calendar month) {
        // Works on a clone so the caller's Calendar is never changed, even when the caller passes
        // mMonth itself.
        mMonth = (Calendar) month.clone();
        // The grid start below counts back from the weekday of the 1st, so the day must be the
        // 1st.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonthTextView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mMonth.getTime()));
        // The grid starts on the Sunday before the 1st and holds six weeks.
        Calendar c = (Calendar) mMonth.clone();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this steps back weekday minus one days: if the
        // 1st is a Wednesday (4) it goes back 3 days, and if it is a Sunday it goes back 0.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        mDays.clear();
        // 42 cells are six weeks; a month of 31 days that starts at most 6 cells in needs at most
        // 37 cells, so six rows always hold it.
        for (int i = 0; i < 42; i++) {
            mDays.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        mDaysAdapter.notifyDataSetChanged();
        // Must come after mDays is filled, because the range comes from its first and last dates.
        loadScheds();
    }

    String rangeStart() {
        return mDateFormat.format(mDays.get(0));
    }

    String rangeEnd() {
        return mDateFormat.format(mDays.get(mDays.size() - 1));
    }

    void loadScheds() {
        // Captured so the callback can tell whether the range is still the one on screen.
        final String start = rangeStart();
        final String end = rangeEnd();
        // Stored counts show at once and are replaced when the server answers.
        showLocalSums(start, end);
        HttpUtil.getRequestService().schedGetMyPlanByDateRange(start, end, CommUtil.getSessionKey())
                .enqueue(new Callback<SchedHttpResult>() {
                    @Override
                    public void onResponse(Call<SchedHttpResult> call, Response<SchedHttpResult> response) {
                        // Drops the answer if the fragment is detached or the month changed
                        // meanwhile; comparing the start alone is enough because every range is 42
                        // days long.
                        if (getActivity() == null || !start.equals(rangeStart()))
                            return;
                        // On an error status or an empty body nothing changes and the local counts
                        // stay; onFailure does nothing either.
                        if (response.isSuccessful() && response.body() != null) {
                            List<Sched> list = response.body().getDataList();
                            // A null list counts as no schedules, so saveLocal still clears the
                            // stored range.
                            mScheds = list == null ? new ArrayList<Sched>() : list;
                            saveLocal(start, end, mScheds);
                            // The counts are redrawn from the database rather than from mScheds,
                            // so the grid shows what was stored.
                            showLocalSums(start, end);
                            // Applies the selected day's filter again to the new list.
                            selectDate(mSelectedDate);
                        }
                    }

                    @Override
                    public void onFailure(Call<SchedHttpResult> call, Throwable t) {
                    }
                });
    }

    /** Replaces the stored schedules and day counts of this range by the server's. */
    void saveLocal(String start, String end, List<Sched> scheds) {
        // Removes the range's counts and each grid day's schedules before adding the new ones, so
        // schedules the server no longer returns do not remain.
        mDBHelper.deleteSchedSums(TYPE_CALENDAR, start, end);
        for (Date d : mDays)
            mDBHelper.deleteScheds(TYPE_CALENDAR, mDateFormat.format(d));
        for (Sched s : scheds) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", TYPE_CALENDAR);
            map.put("date", dateOf(s));
            map.put("id", String.valueOf(s.getId()));
            map.put("content", s.getTitle());
            map.put("alertTime", s.getBegintime());
            mDBHelper.addSched(map);
            Map<String, String> sum = new HashMap<String, String>();
            sum.put("type", TYPE_CALENDAR);
            sum.put("startDate", start);
            sum.put("endDate", end);
            sum.put("date", dateOf(s));
            // One call per schedule, so a day with three schedules gets three calls for the same
            // date.
            sum.put("sum", "1");
            mDBHelper.addOrUpdateSchedSum(sum);
        }
    }

    /**
     * Cleared before refilling, so days whose counts were removed show no number.
     */
    void showLocalSums(String start, String end) {
        mSums.clear();
        for (SchedSum sum : mDBHelper.getSchedSumsByTypeAndDate(TYPE_CALENDAR, start, end))
            mSums.put(sum.getDate(), sum.getSum());
        mDaysAdapter.notifyDataSetChanged();
    }

    String dateOf(Sched s) {
        String begin = s.getBegintime();
        // Keeps the first ten characters of begintime, so a value shaped "yyyy-MM-dd HH:mm" gives
        // its date part; a shorter string is returned whole, and null gives "", which matches no
        // grid date.
        return begin == null ? "" : begin.length() > 10 ? begin.substring(0, 10) : begin;
    }

    void selectDate(String date) {
        mSelectedDate = date;
        // Rebuilt from mScheds each time; the days adapter is also notified so it redraws the
        // highlight.
        mDayScheds.clear();
        for (Sched s : mScheds)
            if (date.equals(dateOf(s)))
                mDayScheds.add(s);
        mSchedsAdapter.notifyDataSetChanged();
        mDaysAdapter.notifyDataSetChanged();
    }

    void openDetail(Sched s) {
        Intent intent = new Intent(getActivity(), SchedDetailActivity.class);
        intent.putExtra("id", String.valueOf(s.getId()));
        intent.putExtra("circleid", s.getCircleid());
        try {
            // If parsing fails, for example on the "" that dateOf returns for a null begin time,
            // today is passed instead.
            intent.putExtra("startDate", mDateFormat.parse(dateOf(s)));
        } catch (Exception e) {
            intent.putExtra("startDate", new Date());
        }
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so the list reloads after the detail screen returns RESULT_OK,
        // or after the list screen with any result.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK || requestCode == REQUEST_LIST)
            loadScheds();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            getActivity().finish();
        } else if (id == R.id.btn_prev_month) {
            // mMonth is always on the 1st, so adding a month keeps it on the 1st.
            mMonth.add(Calendar.MONTH, -1);
            showMonth(mMonth);
        } else if (id == R.id.btn_next_month) {
            mMonth.add(Calendar.MONTH, 1);
            showMonth(mMonth);
        } else if (id == R.id.btn_current_month) {
            // Resets the selection to today before jumping to the current month.
            mSelectedDate = mDateFormat.format(new Date());
            showMonth(Calendar.getInstance());
        } else if (id == R.id.btn_add) {
            Intent intent = new Intent(getActivity(), SchedDetailActivity.class);
            // c keeps the current time of day, and only its year, month and day are set to the
            // selected date; if parsing fails, the current date and time are used.
            Calendar c = Calendar.getInstance();
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(mDateFormat.parse(mSelectedDate));
                c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {
            }
            intent.putExtra("startDate", c.getTime());
            startActivityForResult(intent, REQUEST_DETAIL);
        } else if (id == R.id.btn_list) {
            startActivityForResult(new Intent(getActivity(), SchedListActivity.class), REQUEST_LIST);
        }
    }

    class DaysAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Object getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast safely because this adapter only creates TextViews.
            TextView tv = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
            tv.setGravity(Gravity.CENTER);
            // A minimum height of 40dp, converted to pixels.
            tv.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
            Date d = mDays.get(position);
            String date = mDateFormat.format(d);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            Integer sum = mSums.get(date);
            // Shows the day number and, only when the count is above 0, the count in brackets on a
            // second line.
            tv.setText(c.get(Calendar.DAY_OF_MONTH) + (sum != null && sum > 0 ? "\n(" + sum + ")" : ""));
            // Only the month field is compared; this is enough because the grid never spans more
            // than three adjacent months.
            boolean inMonth = c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            tv.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            // Highlights the cell of the selected date.
            tv.setBackgroundColor(date.equals(mSelectedDate) ? 0xFFBBDEFB : Color.TRANSPARENT);
            return tv;
        }
    }

    class SchedsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDayScheds.size();
        }

        @Override
        public Object getItem(int position) {
            return mDayScheds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sched_item, parent, false);
            // Through string concatenation, a null begin or end time shows as the text "null".
            Sched s = mDayScheds.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(s.getTitle());
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(s.getBegintime() + " - " + s.getEndtime());
            return convertView;
        }
    }
}
