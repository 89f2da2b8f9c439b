/*
 * Shows a form for adding or editing a schedule entry and hands the data work to a
 * SchedDetailController. onCreateView finds the widgets, creates the controller, registers this
 * fragment as its three listeners and starts initData with the "id", "circleid" and "startDate"
 * arguments. The widgets are bound to the controller, and the date and recurrence sections are
 * shown or hidden, only when the controller calls onFinishInitData. Later recurrence toggles and
 * type choices come back through onCircleChange and onCircleSelect. Save asks the controller to
 * verify, sends the controller's Retrofit call, then closes through a delegate or by finishing the
 * host activity.
 */
package com.dorratra.module.oa.sched.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.dorratra.module.oa.sched.engine.SchedDetailController;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加修改日程页面
 */
public class SchedDetailFragment extends OABaseFragment implements SchedDetailController.OnFinishInitDataListener, SchedDetailController.OnCircleChangeListener, SchedDetailController.OnCircleTypeSelectListener {

    //标题
    EditText mTitleEditText;
    //内容
    EditText mContentEditText;
    //循环选择
    CheckBox mCircleCheckBox;
    //循环类型
    Button mCircleTypeButton;
    //即时提醒
    CheckBox mOnlineRemindCheckBox;
    //手机短信提醒sms_remind
    CheckBox mSmsRemindCheckBox;
    //提醒
    Button mRemindButton;
    //开始日期
    Button mStartDateButton;
    //结束日期
    Button mEndDateButton;
    //这是保存
    Button mSaveButton;
    //返回
    Button mBackButton;
    //循环日程布局
    RelativeLayout mCircleDetailLayout;
    //按周循环
    LinearLayout mCircleByWeekLayout;
    //按月循环
    LinearLayout mCircleByMonthLayout;
    //按年循环
    LinearLayout mCircleByYearLayout;
    //按周循环时选择的星期
    CheckBox mSunBySelectWeekCheckBox;
    CheckBox mMonBySelectWeekCheckBox;
    CheckBox mTueBySelectWeekCheckBox;
    CheckBox mWedBySelectWeekCheckBox;
    CheckBox mThuBySelectWeekCheckBox;
    CheckBox mFriBySelectWeekCheckBox;
    CheckBox mStaBySelectWeekCheckBox;
    //开始时间布局
    RelativeLayout mStartDateLayout;
    //结束时间布局
    RelativeLayout mEndDateLayout;
    //循环布局
    RelativeLayout mCircleLayout;
    //循环按月
    Button mDaySelectByMonthButton;
    //按年
    Button mDaySelectByYearButton;
    // 循环按年
    Button mMonthSelectByYearButton;
    //循环结束日期
    Button mCircleEndDateButton;
    //开始小时
    Button mCircleStartHourButton;
    //开始分钟
    Button mCircleStartMinuteButton;
    //结束的小时
    Button mCircleEndHourButton;
    /**
     * Ending minute of a recurring entry; it pairs with mCircleEndHourButton and is bound in
     * onFinishInitData like the other widgets.
     */
    Button mCircleEndMinuteButton;
    //开始日期
    Button mCircleStartDateButton;

    //控制器
    SchedDetailController mSchedDetailController;

    /**
     * Lets a host take over closing: close(int) passes it this fragment and a result code,
     * RESULT_OK after a successful save and RESULT_CANCELED otherwise, instead of finishing the
     * activity.
     */
    public interface Delegate {

        void close(SchedDetailFragment sender, int code);
    }

    /**
     * Held weakly so this fragment does not keep the delegate alive; it starts empty, so until
     * setDelegate is called, or once the delegate is collected, close falls back to the activity.
     */
    WeakReference<SchedDetailFragment.Delegate> mDelegateReference = new WeakReference<>(null);

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; inputs
     * arrive through the arguments bundle instead.
     */
    public SchedDetailFragment() {
    }

    //创建视图层次
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //加载布局
        View v = inflater.inflate(R.layout.sched_fragment_detail, container, false);
        //设置相应的参数
        //标题入口
        mTitleEditText = (EditText) v.findViewById(R.id.edt_title);
        //内容入口
        mContentEditText = (EditText) v.findViewById(R.id.edt_content);
        mCircleCheckBox = (CheckBox) v.findViewById(R.id.chk_circle);
        mCircleTypeButton = (Button) v.findViewById(R.id.btn_circle_type);
        mOnlineRemindCheckBox = (CheckBox) v.findViewById(R.id.chk_online_remind);
        mSmsRemindCheckBox = (CheckBox) v.findViewById(R.id.chk_sms_remind);
        mRemindButton = (Button) v.findViewById(R.id.btn_remind);
        mStartDateButton = (Button) v.findViewById(R.id.btn_start_date);
        mEndDateButton = (Button) v.findViewById(R.id.btn_end_date);
        mSaveButton = (Button) v.findViewById(R.id.btnSave);
        mBackButton = (Button) v.findViewById(R.id.btnBack);
        mCircleDetailLayout = (RelativeLayout) v.findViewById(R.id.layout_circle_detail);
        mCircleByWeekLayout = (LinearLayout) v.findViewById(R.id.layout_circle_by_week);
        mCircleByMonthLayout = (LinearLayout) v.findViewById(R.id.layout_circle_by_month);
        mCircleByYearLayout = (LinearLayout) v.findViewById(R.id.layout_circle_by_year);
        //设置按周循环
        mSunBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_sun_by_select_week);
        mMonBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_mon_by_select_week);
        mTueBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_tue_by_select_week);
        mWedBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_wed_by_select_week);
        mThuBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_thu_by_select_week);
        mFriBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_fri_by_select_week);
        mStaBySelectWeekCheckBox = (CheckBox) v.findViewById(R.id.chk_sta_by_select_week);
        //日期与循环布局
        mStartDateLayout = (RelativeLayout) v.findViewById(R.id.layout_start_date);
        mEndDateLayout = (RelativeLayout) v.findViewById(R.id.layout_end_date);
        mCircleLayout = (RelativeLayout) v.findViewById(R.id.layout_circle);
        //按月日期
        mDaySelectByMonthButton = (Button) v.findViewById(R.id.btn_day_by_select_month);
        //按年日期
        mDaySelectByYearButton = (Button) v.findViewById(R.id.btn_day_select_year);
        //按年月份
        mMonthSelectByYearButton = (Button) v.findViewById(R.id.btn_month_by_select_year);
        //循环的起始时间
        mCircleStartHourButton = (Button) v.findViewById(R.id.btn_circle_start_hour);
        mCircleStartMinuteButton = (Button) v.findViewById(R.id.btn_circle_start_minute);
        //循环结束时间
        mCircleEndHourButton = (Button) v.findViewById(R.id.btn_circle_end_hour);
        mCircleEndMinuteButton = (Button) v.findViewById(R.id.btn_circle_end_minute);
        //循环的起始日期
        mCircleStartDateButton = (Button) v.findViewById(R.id.btn_circle_start_date);
        //循环的结束日期
        mCircleEndDateButton = (Button) v.findViewById(R.id.btn_circle_end_date);

        //初始化接口
        Log.e("进入者", "好的");
        // A new controller is built each time the view is created; the listeners are registered
        // before initData, so a finish callback raised from inside initData still reaches this
        // fragment.
        mSchedDetailController = new SchedDetailController(getActivity());
        //数据初始化完成的监听器
        mSchedDetailController.setOnFinishInitDataListener(this);
        //是否循环改变的监听器
        mSchedDetailController.setOnCircleChangeListener(this);
        //循环类型的监听器
        mSchedDetailController.setOnCircleTypeSelectListener(this);
        // The three arguments go straight into initData; startDate is read as a Serializable and
        // cast, so the caller must store a Date or nothing under that key, and a missing key gives
        // null.
        String id = getArgumentsNonNull().getString("id");
        String circleid = getArgumentsNonNull().getString("circleid");
        Date startDate = (Date) getArgumentsNonNull().getSerializable("startDate");
        //信息的获取
        mSchedDetailController.initData(id, circleid, startDate);
        //按钮的绑定事件
        bindBack(mBackButton);
        // The save button is not wired here; bindSave runs only in onFinishInitData, so saving
        // becomes possible only after the controller has loaded its data.
        return v;
    }

    /**
     * Runs when the controller reports its data is ready. Each widget goes to the matching bind
     * method, then the initial visibility is set from the loaded plan type, recurrence flag and
     * recurrence type.
     */
    @Override
    public void onFinishInitData() {
        //用来打印
        Log.e("进入日程", "就区手动阀");
        //标题的绑定
        mSchedDetailController.bindTitle(mTitleEditText);
        //内容的绑定
        mSchedDetailController.bindContent(mContentEditText);
        //循环选择的绑定
        mSchedDetailController.bindCircle(mCircleCheckBox);
        //循环的类型的绑定
        mSchedDetailController.bindCircleType(mCircleTypeButton);
        //即时提醒
        mSchedDetailController.bindOnlineRemind(mOnlineRemindCheckBox);
        //短信提醒的绑定
        mSchedDetailController.bindSmsRemind(mSmsRemindCheckBox);
        //提醒
        mSchedDetailController.bindRemind(mRemindButton);
        //开始日期的绑定
        mSchedDetailController.bindStartDate(mStartDateButton);
        //结束日期的绑定
        mSchedDetailController.bindEndDate(mEndDateButton);
        //周日绑定
        mSchedDetailController.bindSunBySelectWeek(mSunBySelectWeekCheckBox);
        //周一绑定
        mSchedDetailController.bindMonBySelectWeek(mMonBySelectWeekCheckBox);
        //周二
        mSchedDetailController.bindTueBySelectWeek(mTueBySelectWeekCheckBox);
        //周三
        mSchedDetailController.bindWedBySelectWeek(mWedBySelectWeekCheckBox);
        //周四
        mSchedDetailController.bindThuBySelectWeek(mThuBySelectWeekCheckBox);
        //周五
        mSchedDetailController.bindFriBySelectWeek(mFriBySelectWeekCheckBox);
        //周六
        mSchedDetailController.bindStaBySelectWeek(mStaBySelectWeekCheckBox);
        //按月日期
        mSchedDetailController.bindDaySelectByMonth(mDaySelectByMonthButton);
        //按年月份
        mSchedDetailController.bindMonthSelectByYear(mMonthSelectByYearButton);
        //按年日期
        mSchedDetailController.bindDaySelectByYear(mDaySelectByYearButton);
        //循环的起始时间
        mSchedDetailController.bindCircleStartHour(mCircleStartHourButton);
        // Start hour and minute are bound as separate buttons, and the end time below follows the
        // same pattern.
        mSchedDetailController.bindCircleStartMintue(mCircleStartMinuteButton);
        //结束时间
        mSchedDetailController.bindCircleEndHour(mCircleEndHourButton);
        mSchedDetailController.bindCircleEndMintue(mCircleEndMinuteButton);
        //循环的起始日期
        mSchedDetailController.bindCircleStartDate(mCircleStartDateButton);
        //循环的结束日期
        mSchedDetailController.bindCircleEndDate(mCircleEndDateButton);
        //保存按钮的绑定
        bindSave(mSaveButton);

        // Plan type 2 hides the whole recurrence area, checkbox row included, and shows only the
        // plain start and end dates; the recurrence-type setup in the else branch is skipped then.
        if (mSchedDetailController.getPlanType() == 2) {
            mCircleLayout.setVisibility(View.GONE);
            mCircleDetailLayout.setVisibility(View.GONE);
            mStartDateLayout.setVisibility(View.VISIBLE);
            mEndDateLayout.setVisibility(View.VISIBLE);
        } else {
            // For any other plan type the recurrence checkbox row is shown, and the loaded
            // isCircle flag picks between the plain date rows and the recurrence detail, the same
            // split that onCircleChange applies later.
            mCircleLayout.setVisibility(View.VISIBLE);
            //根据是否循环来修改视图
            //如果是循环的话，那么开始日期和结束日期就会被隐藏，否则显示循环设置
            if (mSchedDetailController.isCircle()) {
                //如果是循环的，毕竟循环的时间是在内部进行设置
                mStartDateLayout.setVisibility(View.GONE);
                mEndDateLayout.setVisibility(View.GONE);
                mCircleDetailLayout.setVisibility(View.VISIBLE);
            } else {
                //否则留下时间设置，隐藏循环设置
                mStartDateLayout.setVisibility(View.VISIBLE);
                mEndDateLayout.setVisibility(View.VISIBLE);
                mCircleDetailLayout.setVisibility(View.GONE);
            }

            // Day and month are zero-padded to two digits, so a date on day 5 of month 3 shows as
            // yyyy-03-05.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date circleEndDate = mSchedDetailController.getCircleEndDate();
            // Positions 0 to 3 show no row, the week row, the month row or the year row; any other
            // value leaves the rows as laid out. Unlike onCircleSelect, the end date is not
            // recomputed here.
            switch (mSchedDetailController.getCircleTypePosision()) {
                case 0:
                    //如果是循环的类型为按天循环的话应该隐藏末尾的所有
                    mCircleByWeekLayout.setVisibility(View.GONE);
                    mCircleByMonthLayout.setVisibility(View.GONE);
                    mCircleByYearLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    mCircleByWeekLayout.setVisibility(View.VISIBLE);
                    mCircleByMonthLayout.setVisibility(View.GONE);
                    mCircleByYearLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    mCircleByWeekLayout.setVisibility(View.GONE);
                    mCircleByMonthLayout.setVisibility(View.VISIBLE);
                    mCircleByYearLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    mCircleByWeekLayout.setVisibility(View.GONE);
                    mCircleByMonthLayout.setVisibility(View.GONE);
                    mCircleByYearLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Formatting needs a non-null date, so the controller must hold a circle end date
            // whenever the plan type is not 2, even when recurrence is off.
            mCircleEndDateButton.setText(sdf.format(circleEndDate));
            // The loaded date is stored back unchanged, matching the show-then-store step at the
            // end of onCircleSelect.
            mSchedDetailController.setCircleEndDate(circleEndDate);
        }
    }

    //关闭页面，有代理时交给代理处理
    void close(int code) {

        // A reachable delegate fully replaces the default: the activity then gets no result and is
        // not finished.
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.close(this, code);
            return;
        }
        Log.e("怎样", "关比");
        // Without a delegate, the code becomes the activity's result and the activity finishes; if
        // the fragment is detached, getActivity is null and nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(code);
            activity.finish();
        }
    }

    //设置代理
    public void setDelegate(SchedDetailFragment.Delegate delegate) {
        // Each call replaces the reference; passing null restores the default of finishing the
        // activity.
        this.mDelegateReference = new WeakReference<>(delegate);
    }

    //绑定保存操作
    void bindSave(View v) {

        // A missing save view is ignored, which leaves the form with no way to save.
        if (v == null) {
            return;
        }
        //点击保存
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //进行录入日程操作
                //首先进行日程的验证
                String code = mSchedDetailController.verify();
                if (code == null) {
                    // enqueue runs the request off the main thread, and on Android Retrofit
                    // delivers these callbacks on the main thread, where the toasts and close run.
                    mSchedDetailController.getSaveCall().enqueue(new Callback<HttpResult>() {
                        @Override
                        public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                            // isSuccessful means an HTTP 2xx status; the HttpResult body is not
                            // inspected, so any 2xx reply counts as saved and closes with
                            // RESULT_OK.
                            if (response.isSuccessful()) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    if (response.isSuccessful()) {
                                        Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT).show();
                                        close(Activity.RESULT_OK);
                                    }
                                }
                            } else {
                                // A non-2xx status shows the failure toast and closes with
                                // RESULT_CANCELED, the same outcome as a network error in
                                // onFailure.
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Toast.makeText(activity, "保存失败！", Toast.LENGTH_SHORT).show();
                                    close(Activity.RESULT_CANCELED);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpResult> call, Throwable t) {
                            // The fragment may have been detached while the request ran; then
                            // getActivity is null and the outcome is dropped without a toast or
                            // close.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Toast.makeText(activity, "保存失败！", Toast.LENGTH_SHORT).show();
                                close(Activity.RESULT_CANCELED);
                            }
                        }
                    });

                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //绑定返回操作，点击退出
    void bindBack(View v) {
        Log.e("进入了", String.valueOf("view的东西为空" + (v == null)));
        // Unlike bindSave, there is no null check here, so the back button must exist in the
        // layout. Back goes through close() with RESULT_CANCELED, so a delegate handles it when
        // set.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.e("点击事情", "点击了");
                close(Activity.RESULT_CANCELED);
            }
        });
    }

    //是否循环改变
    @Override
    public void onCircleChange(SchedDetailController sender, Boolean isCircle) {
        // isCircle is a boxed Boolean unboxed here, so the controller must not pass null; each
        // branch shows exactly one of the recurrence detail or the plain date rows.
        if (isCircle) {
            mCircleDetailLayout.setVisibility(View.VISIBLE);
            //隐藏主日期
            mStartDateLayout.setVisibility(View.GONE);
            mEndDateLayout.setVisibility(View.GONE);
        } else {
            //隐藏循环设置
            mCircleDetailLayout.setVisibility(View.GONE);
            //显示主日期
            mStartDateLayout.setVisibility(View.VISIBLE);
            mEndDateLayout.setVisibility(View.VISIBLE);
        }
    }

    //循环类型的布局
    @Override
    public void onCircleSelect(SchedDetailController sender, int position) {
        // Unlike the initial setup, each type change recomputes the recurrence end date through
        // the controller's per-type getter; for a position outside 0 to 3, the current end date is
        // kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date circleEndDate = mSchedDetailController.getCircleEndDate();
        switch (position) {
            case 0:
                //如果是循环的类型为按天循环的话应该隐藏末尾的所有
                mCircleByWeekLayout.setVisibility(View.GONE);
                mCircleByMonthLayout.setVisibility(View.GONE);
                mCircleByYearLayout.setVisibility(View.GONE);
                //数据的获取，是一个日期的计算原理
                circleEndDate = mSchedDetailController.getCircleEndDateBySelectDay();
                break;
            case 1:
                mCircleByWeekLayout.setVisibility(View.VISIBLE);
                mCircleByMonthLayout.setVisibility(View.GONE);
                mCircleByYearLayout.setVisibility(View.GONE);
                circleEndDate = mSchedDetailController.getCircleEndDateBySelectWeek();
                break;
            case 2:
                mCircleByWeekLayout.setVisibility(View.GONE);
                mCircleByMonthLayout.setVisibility(View.VISIBLE);
                mCircleByYearLayout.setVisibility(View.GONE);
                circleEndDate = mSchedDetailController.getCircleEndDateBySelectMonth();
                break;
            case 3:
                mCircleByWeekLayout.setVisibility(View.GONE);
                mCircleByMonthLayout.setVisibility(View.GONE);
                mCircleByYearLayout.setVisibility(View.VISIBLE);
                circleEndDate = mSchedDetailController.getCircleEndDateBySelectYear();
                break;
        }
        // Showing and storing the date together keeps the button text equal to the controller's
        // value; the getters must not return null, or formatting fails.
        mCircleEndDateButton.setText(sdf.format(circleEndDate));
        mSchedDetailController.setCircleEndDate(circleEndDate);
    }
}
