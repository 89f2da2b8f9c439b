/*
 * Holds the editable state of one schedule. The state comes from defaults or from a schedGetPlan
 * reply. Each form view is bound to one field; verify checks the fields and getSaveCall turns them
 * into the save request. initData must run first, and the bind methods only after
 * onFinishInitData, because each bind copies the field's current value into its view once; after
 * that, listeners on the views write back into the fields. A repeating schedule is sent from its
 * own fields: repeat start and end dates, times of day, week days, day of month, and month plus
 * day. These replace mStartDate and mEndDate.
 */
package com.dorratra.module.oa.sched.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.dorratra.module.oa.http.beens.SchedDetail;
import com.dorratra.module.oa.http.beens.SchedDetailHttpResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 日程详情的数据与控件绑定: 读取(schedGetPlan)、编辑、校验和保存(schedSaveCalendarPlan)一条日程。
 * 循环类型的位置 0..3 为按天、按周、按月、按年, 也就是服务器的 circlemode。
 */
public class SchedDetailController {

    /**
     * Called once initData is complete, whether the load succeeded, failed or never ran.
     */
    public interface OnFinishInitDataListener {
        void onFinishInitData();
    }

    /**
     * Called after mIsCircle has taken the new value of the repeat check box.
     */
    public interface OnCircleChangeListener {
        void onCircleChange(SchedDetailController sender, Boolean isCircle);
    }

    /**
     * Called with the new position, 0 to 3, after mCircleTypePosition has changed.
     */
    public interface OnCircleTypeSelectListener {
        void onCircleSelect(SchedDetailController sender, int position);
    }

    /** 新建日程的类型(个人日程); 类型2的日程不能循环 */
    static final int PLAN_TYPE_DEFAULT = 3;

    /** sched_detail_remind 各项对应的提前分钟数 */
    static final int[] REMIND_MINUTES = {0, 5, 10, 15, 30, 60, 120, 1440};

    /**
     * Used both to show dates on buttons and to format the save request; parse also accepts a form
     * with seconds.
     */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    static final String DATE = "yyyy-MM-dd";

    /**
     * Supplies the string-array resources and the parent for every dialog, and its finishing state
     * gates the init callback.
     */
    Activity mActivity;
    OnFinishInitDataListener mOnFinishInitDataListener;
    OnCircleChangeListener mOnCircleChangeListener;
    OnCircleTypeSelectListener mOnCircleTypeSelectListener;

    /**
     * Empty for a new schedule; it is sent unchanged on save.
     */
    String mId = "";
    /**
     * When a schedule is loaded, an empty value or "0" here means it does not repeat.
     */
    String mCircleId = "";
    int mPlanType = PLAN_TYPE_DEFAULT;
    String mTitle = "";
    String mContent = "";
    boolean mIsCircle;
    int mCircleTypePosition;
    boolean mOnlineRemind = true;
    boolean mSmsRemind;
    /**
     * Index into both REMIND_MINUTES and the sched_detail_remind items; 0 also stands for "no
     * reminder".
     */
    int mRemindPosition;
    Date mStartDate;
    Date mEndDate;
    /**
     * Index 0 is Sunday and 6 is Saturday. This matches Calendar.DAY_OF_WEEK minus 1 and the
     * bindXxxBySelectWeek methods.
     */
    boolean[] mSelectWeek = new boolean[7];
    /**
     * mDayOfMonth runs 1 to 31 for monthly repeats; mMonthOfYear (1 to 12) and mDayOfYear (day
     * within that month) serve yearly ones.
     */
    int mDayOfMonth = 1;
    int mMonthOfYear = 1;
    int mDayOfYear = 1;
    /**
     * Times of day for a repeating schedule; minutes picked in the form are multiples of five.
     */
    int mCircleStartHour;
    int mCircleStartMinute;
    int mCircleEndHour;
    int mCircleEndMinute;
    /**
     * Only the date part of these two is used when saving, joined with the repeat times above.
     */
    Date mCircleStartDate;
    Date mCircleEndDate;

    public SchedDetailController(Activity activity) {
        mActivity = activity;
    }

    public void setOnFinishInitDataListener(OnFinishInitDataListener l) {
        mOnFinishInitDataListener = l;
    }

    public void setOnCircleChangeListener(OnCircleChangeListener l) {
        mOnCircleChangeListener = l;
    }

    public void setOnCircleTypeSelectListener(OnCircleTypeSelectListener l) {
        mOnCircleTypeSelectListener = l;
    }

    /**
     * Without an id a new schedule starts at startDate (now when null) for one hour; with an id
     * the schedule is read from the server first. The listener is told in both cases.
     */
    public void initData(String id, String circleid, Date startDate) {
        // Example: startDate at 14:37 gives a start of 14:37 and an end of 15:37. The repeat times
        // become 14:35 and 15:35.
        Calendar c = Calendar.getInstance();
        if (startDate != null)
            c.setTime(startDate);
        mStartDate = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, 1);
        mEndDate = c.getTime();
        mCircleStartDate = mStartDate;
        Calendar s = Calendar.getInstance();
        s.setTime(mStartDate);
        mDayOfMonth = s.get(Calendar.DAY_OF_MONTH);
        mMonthOfYear = s.get(Calendar.MONTH) + 1;
        mDayOfYear = mDayOfMonth;
        // DAY_OF_WEEK is 1 for Sunday, so today's weekday becomes the one preselected day.
        mSelectWeek[s.get(Calendar.DAY_OF_WEEK) - 1] = true;
        // Repeat times are picked in steps of five minutes.
        mCircleStartHour = s.get(Calendar.HOUR_OF_DAY);
        mCircleStartMinute = s.get(Calendar.MINUTE) / 5 * 5;
        s.setTime(mEndDate);
        mCircleEndHour = s.get(Calendar.HOUR_OF_DAY);
        mCircleEndMinute = s.get(Calendar.MINUTE) / 5 * 5;
        // The default repeat end is one month after the repeat start, the daily-repeat span.
        mCircleEndDate = getCircleEndDateBySelectDay();
        mCircleId = circleid == null ? "" : circleid;
        // With no id, the listener fires synchronously before initData returns.
        if (TextUtils.isEmpty(id)) {
            finishInitData();
            return;
        }
        mId = id;
        // The request always carries the default plan type, whatever type the stored schedule has.
        HttpUtil.getRequestService().schedGetPlan(PLAN_TYPE_DEFAULT, id, CommUtil.getSessionKey())
                .enqueue(new Callback<SchedDetailHttpResult>() {
                    @Override
                    public void onResponse(Call<SchedDetailHttpResult> call, Response<SchedDetailHttpResult> response) {
                        // An unsuccessful reply, a missing body or an empty list keeps the
                        // defaults, and the screen is still released.
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getDataList() != null
                                && response.body().getDataList().size() > 0) {
                            setSchedDetail(response.body().getDataList().get(0));
                        }
                        finishInitData();
                    }

                    @Override
                    public void onFailure(Call<SchedDetailHttpResult> call, Throwable t) {
                        // A network failure also ends initialisation, so the form opens with the
                        // defaults.
                        finishInitData();
                    }
                });
    }

    void finishInitData() {
        // The check stops a late reply from binding views of a screen that is closing.
        if (mOnFinishInitDataListener != null && mActivity != null && !mActivity.isFinishing())
            mOnFinishInitDataListener.onFinishInitData();
    }

    /**
     * Overwrites the defaults from a server record. Runs only on a reply that has data, and always
     * before finishInitData.
     */
    void setSchedDetail(SchedDetail d) {
        mId = String.valueOf(d.getId());
        // An empty circleid from the server keeps the one passed to initData.
        if (!TextUtils.isEmpty(d.getCircleid()))
            mCircleId = d.getCircleid();
        // A plantype that is missing or not a number falls back to 3.
        mPlanType = toInt(d.getPlantype(), PLAN_TYPE_DEFAULT);
        mTitle = d.getTitle() == null ? "" : d.getTitle();
        mContent = d.getDescription() == null ? "" : d.getDescription();
        mOnlineRemind = d.isOnlineremind();
        mSmsRemind = d.isSmsremind();
        mRemindPosition = 0;
        // A lead time not in REMIND_MINUTES, such as 45, leaves position 0.
        if (d.isHaveremind()) {
            int ahead = toInt(d.getAhead(), 0);
            for (int i = 0; i < REMIND_MINUTES.length; i++)
                if (REMIND_MINUTES[i] == ahead)
                    mRemindPosition = i;
        }
        Date begin = parse(d.getBegintime());
        Date end = parse(d.getEndtime());
        // A begin or end time that cannot be parsed keeps the one-hour default from initData.
        if (begin != null)
            mStartDate = begin;
        if (end != null)
            mEndDate = end;
        mIsCircle = !TextUtils.isEmpty(mCircleId) && !"0".equals(mCircleId);
        // A schedule turned to repeat later starts from its own day and times.
        Calendar c = Calendar.getInstance();
        c.setTime(mStartDate);
        mCircleStartHour = c.get(Calendar.HOUR_OF_DAY);
        // Unlike initData, these minutes are not rounded. At 14:37 the field stays 37 while its
        // button shows item 37/5 = 7, the 35-minute entry.
        mCircleStartMinute = c.get(Calendar.MINUTE);
        c.setTime(mEndDate);
        mCircleEndHour = c.get(Calendar.HOUR_OF_DAY);
        mCircleEndMinute = c.get(Calendar.MINUTE);
        mCircleStartDate = mStartDate;
        // These two lines set the defaults first; the mIsCircle branch replaces them when the
        // record carries its own values.
        mCircleEndDate = getCircleEndDateBySelectDay();
        if (mIsCircle) {
            // The mode is clamped to the four positions, so 5 becomes 3 and -1 becomes 0.
            mCircleTypePosition = Math.max(0, Math.min(3, d.getCirclemode()));
            Date bd = parse(d.getCirclebd());
            Date ed = parse(d.getCircleed());
            mCircleStartDate = bd != null ? bd : mStartDate;
            // With no circleed, the fallback is the one-month default set just above.
            mCircleEndDate = ed != null ? ed : getCircleEndDate();
            // "1,3,5" selects Monday, Wednesday and Friday. Out-of-range or non-numeric entries
            // are ignored, and the new array drops initData's preselected day.
            if (!TextUtils.isEmpty(d.getSelectweek())) {
                mSelectWeek = new boolean[7];
                for (String w : d.getSelectweek().split(",")) {
                    int i = toInt(w.trim(), -1);
                    if (i >= 0 && i < 7)
                        mSelectWeek[i] = true;
                }
            }
            String selectDate = d.getSelectdate();
            if (!TextUtils.isEmpty(selectDate)) {
                // "3-15" means month 3, day 15 for a yearly repeat. Plain "20" means day 20 of
                // each month.
                if (selectDate.contains("-")) {
                    mMonthOfYear = toInt(selectDate.split("-")[0], mMonthOfYear);
                    mDayOfYear = toInt(selectDate.split("-")[1], mDayOfYear);
                } else {
                    mDayOfMonth = toInt(selectDate, mDayOfMonth);
                }
            }
        }
    }

    // ---- values

    public int getPlanType() {
        return mPlanType;
    }

    public boolean isCircle() {
        return mIsCircle;
    }

    public int getCircleTypePosision() {
        return mCircleTypePosition;
    }

    public Date getCircleEndDate() {
        return mCircleEndDate;
    }

    public void setCircleEndDate(Date date) {
        mCircleEndDate = date;
    }

    /** 按天循环: 一个月 */
    public Date getCircleEndDateBySelectDay() {
        return addToCircleStart(Calendar.MONTH, 1);
    }

    /** 按周循环: 三个月 */
    public Date getCircleEndDateBySelectWeek() {
        return addToCircleStart(Calendar.MONTH, 3);
    }

    /** 按月循环: 一年 */
    public Date getCircleEndDateBySelectMonth() {
        return addToCircleStart(Calendar.YEAR, 1);
    }

    /** 按年循环: 三年 */
    public Date getCircleEndDateBySelectYear() {
        return addToCircleStart(Calendar.YEAR, 3);
    }

    Date addToCircleStart(int field, int amount) {
        // Calendar clamps a day that does not exist. The 31st plus one month in a 30-day month
        // lands on the 30th.
        Calendar c = Calendar.getInstance();
        c.setTime(mCircleStartDate == null ? new Date() : mCircleStartDate);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * Returns null when the schedule can be saved, else the message to show.
     */
    public String verify() {
        // A title of only spaces is rejected.
        if (TextUtils.isEmpty(mTitle == null ? null : mTitle.trim()))
            return "请输入标题";
        // Type 2 schedules skip the repeat checks, even when mIsCircle is set, and are checked
        // like single ones.
        if (mIsCircle && mPlanType != 2) {
            if (mCircleEndDate == null || mCircleStartDate == null
                    || truncate(mCircleEndDate).before(truncate(mCircleStartDate)))
                return "循环结束日期不能早于开始日期";
            // Times are compared as minutes of the day. An end of 09:30 (570) after a start of
            // 09:00 (540) passes; the reverse fails.
            if (mCircleEndHour * 60 + mCircleEndMinute < mCircleStartHour * 60 + mCircleStartMinute)
                return "结束时间不能早于开始时间";
            // Only weekly repeats need a chosen weekday.
            if (mCircleTypePosition == 1) {
                boolean any = false;
                for (boolean b : mSelectWeek)
                    any |= b;
                if (!any)
                    return "请选择循环的星期";
            }
        } else if (mEndDate.before(mStartDate)) {
            return "结束时间不能早于开始时间";
        }
        return null;
    }

    public Call<HttpResult> getSaveCall() {
        // The repeat decision matches verify, so a type 2 schedule is always sent as a single
        // event.
        SimpleDateFormat f = new SimpleDateFormat(DATE_TIME, Locale.getDefault());
        boolean circle = mIsCircle && mPlanType != 2;
        String startDate, endDate, selectWeek = "", selectDate = "";
        if (circle) {
            // Example: a repeat start day with a time of 9:05 is sent as the date followed by "
            // 09:05". Locale.US keeps the digits ASCII.
            startDate = new SimpleDateFormat(DATE, Locale.getDefault()).format(mCircleStartDate)
                    + String.format(Locale.US, " %02d:%02d", mCircleStartHour, mCircleStartMinute);
            endDate = new SimpleDateFormat(DATE, Locale.getDefault()).format(mCircleEndDate)
                    + String.format(Locale.US, " %02d:%02d", mCircleEndHour, mCircleEndMinute);
            if (mCircleTypePosition == 1) {
                StringBuilder sb = new StringBuilder();
                // Builds the comma-joined indexes parse reads back; Monday, Wednesday and Friday
                // become "1,3,5".
                for (int i = 0; i < 7; i++) {
                    if (mSelectWeek[i]) {
                        if (sb.length() > 0)
                            sb.append(",");
                        sb.append(i);
                    }
                }
                selectWeek = sb.toString();
            } else if (mCircleTypePosition == 2) {
                // A daily repeat sends neither selectWeek nor selectDate; monthly sends the day
                // such as "20", yearly "month-day" such as "3-15".
                selectDate = String.valueOf(mDayOfMonth);
            } else if (mCircleTypePosition == 3) {
                selectDate = mMonthOfYear + "-" + mDayOfYear;
            }
        } else {
            startDate = f.format(mStartDate);
            endDate = f.format(mEndDate);
        }
        // The remind value is sent as minutes, so position 4 sends "30". The repeat type is sent
        // as its position even when the schedule does not repeat.
        return HttpUtil.getRequestService().schedSaveCalendarPlan(String.valueOf(mPlanType),
                startDate, endDate, mOnlineRemind ? "1" : "0", mSmsRemind ? "1" : "0", "1",
                mContent, mTitle, String.valueOf(REMIND_MINUTES[mRemindPosition]),
                circle ? "1" : "0", String.valueOf(mCircleTypePosition), selectWeek, selectDate,
                mCircleId, mId, CommUtil.getSessionKey());
    }

    // ---- bindings

    public void bindTitle(EditText v) {
        // The text is set before the watcher is added, so filling the view does not write back
        // through the watcher.
        v.setText(mTitle);
        v.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mTitle = s.toString();
            }
        });
    }

    public void bindContent(EditText v) {
        v.setText(mContent);
        v.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mContent = s.toString();
            }
        });
    }

    public void bindCircle(CheckBox v) {
        // The state is set before the listener is attached, so binding does not fire
        // onCircleChange.
        v.setChecked(mIsCircle);
        v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsCircle = isChecked;
                if (mOnCircleChangeListener != null)
                    mOnCircleChangeListener.onCircleChange(SchedDetailController.this, isChecked);
            }
        });
    }

    public void bindCircleType(final Button v) {
        // Choosing a type only updates the position; the repeat end date is not recalculated here.
        bindChoice(v, R.array.sched_detail_circle_type, mCircleTypePosition, new Chosen() {
            @Override
            public void onChosen(int which) {
                mCircleTypePosition = which;
                if (mOnCircleTypeSelectListener != null)
                    mOnCircleTypeSelectListener.onCircleSelect(SchedDetailController.this, which);
            }
        });
    }

    public void bindOnlineRemind(CheckBox v) {
        v.setChecked(mOnlineRemind);
        v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOnlineRemind = isChecked;
            }
        });
    }

    public void bindSmsRemind(CheckBox v) {
        v.setChecked(mSmsRemind);
        v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSmsRemind = isChecked;
            }
        });
    }

    public void bindRemind(Button v) {
        bindChoice(v, R.array.sched_detail_remind, mRemindPosition, new Chosen() {
            @Override
            public void onChosen(int which) {
                mRemindPosition = which;
            }
        });
    }

    /**
     * Picking changes only mStartDate; the repeat fields are left as they were.
     */
    public void bindStartDate(final Button v) {
        v.setText(format(mStartDate, DATE_TIME));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDateTime(mStartDate, new DateChosen() {
                    @Override
                    public void onChosen(Date date) {
                        mStartDate = date;
                        v.setText(format(date, DATE_TIME));
                    }
                });
            }
        });
    }

    public void bindEndDate(final Button v) {
        v.setText(format(mEndDate, DATE_TIME));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDateTime(mEndDate, new DateChosen() {
                    @Override
                    public void onChosen(Date date) {
                        mEndDate = date;
                        v.setText(format(date, DATE_TIME));
                    }
                });
            }
        });
    }

    /**
     * These seven bind methods only fix which index of mSelectWeek each check box drives, 0 for
     * Sunday to 6 for Saturday.
     */
    public void bindSunBySelectWeek(CheckBox v) {
        bindWeek(v, 0);
    }

    public void bindMonBySelectWeek(CheckBox v) {
        bindWeek(v, 1);
    }

    public void bindTueBySelectWeek(CheckBox v) {
        bindWeek(v, 2);
    }

    public void bindWedBySelectWeek(CheckBox v) {
        bindWeek(v, 3);
    }

    public void bindThuBySelectWeek(CheckBox v) {
        bindWeek(v, 4);
    }

    public void bindFriBySelectWeek(CheckBox v) {
        bindWeek(v, 5);
    }

    public void bindStaBySelectWeek(CheckBox v) {
        bindWeek(v, 6);
    }

    void bindWeek(CheckBox v, final int day) {
        v.setChecked(mSelectWeek[day]);
        v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSelectWeek[day] = isChecked;
            }
        });
    }

    public void bindDaySelectByMonth(Button v) {
        // The list position is the day minus one, so day 20 shows item 19.
        bindChoice(v, R.array.sched_detail_31_days_of_month, mDayOfMonth - 1, new Chosen() {
            @Override
            public void onChosen(int which) {
                mDayOfMonth = which + 1;
            }
        });
    }

    /**
     * Remembered so that a month change can rebuild the day list for the new month.
     */
    Button mDaySelectByYearButton;

    public void bindMonthSelectByYear(Button v) {
        bindChoice(v, R.array.sched_detail_month, mMonthOfYear - 1, new Chosen() {
            @Override
            public void onChosen(int which) {
                mMonthOfYear = which + 1;
                // A day past the end of the new month moves back to its last day.
                int days = daysOfMonth(mMonthOfYear);
                if (mDayOfYear > days) {
                    mDayOfYear = days;
                }
                // Rebinding replaces the button's text and its click listener with the list for
                // the new month.
                if (mDaySelectByYearButton != null)
                    bindDaySelectByYear(mDaySelectByYearButton);
            }
        });
    }

    public void bindDaySelectByYear(Button v) {
        mDaySelectByYearButton = v;
        int days = daysOfMonth(mMonthOfYear);
        // The day count chooses which list to show, so April shows the 30-day list.
        int array = days == 29 ? R.array.sched_detail_29_days_of_month
                : days == 30 ? R.array.sched_detail_30_days_of_month
                : R.array.sched_detail_31_days_of_month;
        bindChoice(v, array, mDayOfYear - 1, new Chosen() {
            @Override
            public void onChosen(int which) {
                mDayOfYear = which + 1;
            }
        });
    }

    /** sched_detail_month_ref holds the number of days of each month (February as 29). */
    int daysOfMonth(int month) {
        // Month 1 to 12 maps to index 0 to 11; a missing or non-numeric entry counts as 31.
        String[] ref = mActivity.getResources().getStringArray(R.array.sched_detail_month_ref);
        return toInt(ref[month - 1], 31);
    }

    public void bindCircleStartHour(Button v) {
        // The list position equals the hour, 0 to 23.
        bindChoice(v, R.array.sched_detail_circle_hours, mCircleStartHour, new Chosen() {
            @Override
            public void onChosen(int which) {
                mCircleStartHour = which;
            }
        });
    }

    public void bindCircleStartMintue(Button v) {
        // The position is the minute divided by five, and a pick stores position times five, so
        // item 7 is minute 35.
        bindChoice(v, R.array.sched_detail_circle_minutes, mCircleStartMinute / 5, new Chosen() {
            @Override
            public void onChosen(int which) {
                mCircleStartMinute = which * 5;
            }
        });
    }

    public void bindCircleEndHour(Button v) {
        bindChoice(v, R.array.sched_detail_circle_hours, mCircleEndHour, new Chosen() {
            @Override
            public void onChosen(int which) {
                mCircleEndHour = which;
            }
        });
    }

    public void bindCircleEndMintue(Button v) {
        bindChoice(v, R.array.sched_detail_circle_minutes, mCircleEndMinute / 5, new Chosen() {
            @Override
            public void onChosen(int which) {
                mCircleEndMinute = which * 5;
            }
        });
    }

    public void bindCircleStartDate(final Button v) {
        v.setText(format(mCircleStartDate, DATE));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the date part changes; the time of day comes from the separate repeat
                // times.
                pickDate(mCircleStartDate, new DateChosen() {
                    @Override
                    public void onChosen(Date date) {
                        mCircleStartDate = date;
                        v.setText(format(date, DATE));
                    }
                });
            }
        });
    }

    public void bindCircleEndDate(final Button v) {
        v.setText(format(mCircleEndDate, DATE));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(mCircleEndDate, new DateChosen() {
                    @Override
                    public void onChosen(Date date) {
                        mCircleEndDate = date;
                        v.setText(format(date, DATE));
                    }
                });
            }
        });
    }

    // ---- helpers

    interface Chosen {
        void onChosen(int which);
    }

    interface DateChosen {
        void onChosen(Date date);
    }

    /**
     * Empty before and on hooks, so the bindings only need to write afterTextChanged.
     */
    abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    void bindChoice(final Button v, int arrayId, int position, final Chosen chosen) {
        final String[] items = mActivity.getResources().getStringArray(arrayId);
        // The starting position is clamped into the list, so -1 shows item 0.
        final int checked = Math.max(0, Math.min(items.length - 1, position));
        v.setText(items[checked]);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked item is found again from the button's current text. The dialog
                // therefore reflects the latest pick, and falls back to item 0 when nothing
                // matches.
                int current = 0;
                for (int i = 0; i < items.length; i++)
                    if (items[i].contentEquals(v.getText()))
                        current = i;
                new AlertDialog.Builder(mActivity).setSingleChoiceItems(items, current,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                v.setText(items[which]);
                                chosen.onChosen(which);
                                // A single tap both applies the item and closes the dialog; there
                                // is no confirm step.
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    void pickDate(Date date, final DateChosen chosen) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only year, month and day are replaced, so the time of day of the given date
                // survives. The month is zero-based, as Calendar expects.
                c.set(year, month, day);
                chosen.onChosen(c.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    void pickDateTime(Date date, final DateChosen chosen) {
        // Chains two dialogs: the time dialog opens only after a date is chosen, and cancelling
        // either one leaves the field unchanged.
        pickDate(date, new DateChosen() {
            @Override
            public void onChosen(Date day) {
                final Calendar c = Calendar.getInstance();
                c.setTime(day);
                // Seconds from the original date are kept; only hour and minute are set. The clock
                // is shown in 24-hour form.
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        chosen.onChosen(c.getTime());
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        });
    }

    static Date truncate(Date d) {
        // Sets the time to local midnight, so that before() compares calendar days only.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static String format(Date d, String pattern) {
        // A null date shows as an empty label.
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    /** Accepts "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" and '/' or 'T' forms. */
    static Date parse(String s) {
        // Null or blank input gives null.
        if (TextUtils.isEmpty(s))
            return null;
        s = s.trim().replace('/', '-').replace('T', ' ');
        // The pattern with seconds is tried first, so a time with seconds parses in full; text
        // that matches none of the three patterns gives null.
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", DATE_TIME, DATE}) {
            try {
                return new SimpleDateFormat(p, Locale.getDefault()).parse(s);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    static int toInt(String s, int def) {
        try {
            // Null input throws inside the try and returns def; surrounding spaces are trimmed, so
            // " 7 " gives 7.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
