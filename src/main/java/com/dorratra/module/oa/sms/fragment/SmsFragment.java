/*
 * Runs an SMS compose screen: the user collects recipients as removable buttons, types or picks a
 * message, optionally schedules a send time, and posts everything to the server through Retrofit.
 * Recipients come from three sources: users chosen on a separate screen and held in the shared
 * "sms" CheckedUsers instance, manually typed numbers kept in mMobiles, and the number still in
 * the mobile box at send time. sendSms merges these into comma-separated id and mobile lists,
 * validates them, and enqueues the request; SendSmsCallBack clears the form and notifies the
 * delegate on success. Navigation goes to a weakly held Delegate when one is set, otherwise
 * straight to activities.
 */
package com.dorratra.module.oa.sms.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressRelativeLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.component.DateTimePickerDialog;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.CheckedUsers;
import com.dorratra.module.oa.http.beens.CommonStatement;
import com.dorratra.module.oa.http.beens.CommonStatementHttpResult;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.sms.activity.RecordActivity;
import com.dorratra.module.oa.sms.activity.UsersActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class SmsFragment extends OABaseFragment implements View.OnClickListener {

    /**
     * Passed both in the bundle to the user picker and to startActivityForResult, and checked in
     * onActivityResult to rebuild the recipient buttons.
     */
    final int REQUEST_CODE_ADD_USERS = 1;

    EditText mMobileEditText;
    EditText mContentEditText;

    //添加按钮
    Button mAddUsersButton;
    //发送按钮
    Button mSendButton;
    Button mClearButton;
    Button mCommonStatementButton;
    Button mRecordButton;
    TextView mMobileTextView;
    Button mTimingButton;
    Button mTimingModifyButton;
    Button mTimingCancelButton;
    TextView mTimingTextView;

    //用户布局
    LinearLayout mSendersLinearLayout;

    LinearLayout mTimingLayout;

    ProgressRelativeLayout mSendingLayout;

    CheckedUsers mCheckedUsers;
    /**
     * Manually entered numbers in insertion order; the set drops a number that is added twice, so
     * re-creating a button for an existing number does not duplicate it.
     */
    LinkedHashSet<String> mMobiles=new LinkedHashSet<>();

    /**
     * Last date handed to the picker's verify, whether accepted or rejected; sendSms rechecks it
     * against the current minute when the timing panel is visible.
     */
    Date mTiming;

    /**
     * Taken from the "systemNo" argument; when non-null, user info comes from the external
     * getUserInfo endpoint and the recipient is shown as a mobile-number button.
     */
    String mExternalSystemNo;

    /**
     * Every recipient button added to mSendersLinearLayout, kept so they can be removed before the
     * list is rebuilt or after a successful send.
     */
    List<MyButton> mMyButtons=new ArrayList<>();

    /**
     * Host callbacks that replace the default activity navigation and closing, and receive the
     * server result after a send succeeds.
     */
    public interface Delegate {
        void onOpenUsers(SmsFragment smsFragment,Bundle bundle);

        void onOpenRecords(SmsFragment smsFragment);

        void onClose(SmsFragment smsFragment);

        void onSendSmsSuccess(SmsFragment smsFragment,HttpResult result);
    }

    /**
     * Starts with an empty reference, so every navigation method falls back to activities until
     * setDelegate is called; the weak reference does not keep the host from being collected.
     */
    WeakReference<Delegate> mDelegateReference = new WeakReference<>(null);

    /**
     * Inflates the layout, wires every button to this fragment's onClick, and, when a "userid"
     * argument is present, preloads that user as the first recipient.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //使用sms_frament布局文件 把xml文件转化成View对象
        View view = inflater.inflate(R.layout.sms_fragment, container, false);
        // The instance named "sms" is shared with the user picker, which fills it through the same
        // name passed in the bundle; reset runs on every view creation before anything reads it.
        mCheckedUsers=CheckedUsers.getInstance("sms");

        mCheckedUsers.reset();

        //查找控件
        mAddUsersButton = (Button) view.findViewById(R.id.btnAddUsers);
        mSendersLinearLayout=(LinearLayout) view.findViewById(R.id.sendersLinearLayout);
        mMobileTextView = (TextView) view.findViewById(R.id.tvMobile);
        mMobileEditText = (EditText) view.findViewById(R.id.etMobile);
        mContentEditText = (EditText) view.findViewById(R.id.etContent);
        mSendButton = (Button) view.findViewById(R.id.btnSend);
        mClearButton = (Button) view.findViewById(R.id.btnClear);
        mCommonStatementButton = (Button) view.findViewById(R.id.button_common_statement);
        mRecordButton = (Button) view.findViewById(R.id.button_record);
        mTimingLayout = (LinearLayout) view.findViewById(R.id.layout_timing);
        mTimingTextView = (TextView) view.findViewById(R.id.txt_timing);
        mTimingButton = (Button) view.findViewById(R.id.btnTiming);
        mTimingModifyButton = (Button) view.findViewById(R.id.button_timing_modify);
        mTimingCancelButton = (Button) view.findViewById(R.id.button_timing_cancel);
        mSendingLayout = (ProgressRelativeLayout) view.findViewById(R.id.layout_sending);
        btn_Back = (Button) view.findViewById(R.id.btnBack);
        initBackButton();

        //添加点击事件
        mAddUsersButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mCommonStatementButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mTimingButton.setOnClickListener(this);
        mTimingModifyButton.setOnClickListener(this);
        mTimingCancelButton.setOnClickListener(this);
        btn_Back.setOnClickListener(this);

        // "content" is read later by UserInfoCallBack, so prefilled text only appears when a
        // userid is also given.
        String userid = getArgumentsNonNull().getString("userid");
        mExternalSystemNo=getArgumentsNonNull().getString("systemNo");
        if (userid != null) {
            loadUserInfo(userid);
            mContentEditText.requestFocus();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18 plus 0
        // or 5 to 9, then eight digits; "13812345678" matches, "15412345678" and "1381234567" do
        // not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);

        com.dorratra.androidfwk.System.out.println(m.matches() + "---");
        return m.matches();
    }

    /**
     * 点击事件
     * @param v
     */
    public void onClick(final View v) {
        if (v.getId() == R.id.btnBack) {
            close();
        }else if(v.getId()==R.id.btnAddUsers){
            // The add button does two jobs: with text in the mobile box it validates and turns the
            // number into a recipient button, and with an empty box it opens the user picker.
            if(mMobileEditText.getText().length()>0){
                if(isMobileNO(mMobileEditText.getText().toString())){
                    // The MyButton constructor also stores the number in mMobiles, so the button
                    // and the send list stay in step.
                    MyButton myButton=new MyButton(mMobileEditText.getText().toString());
                    mMyButtons.add(myButton);
                    mSendersLinearLayout.addView(myButton);
                    mMobileEditText.setText("");
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }else{
                    Toast.makeText(getActivity(),"请输入正确的手机号吗!",Toast.LENGTH_SHORT).show();
                }
            }else{
                Bundle bundle=new Bundle();
                bundle.putString("com.dorratra.androidoa.sms.entity.CheckedUsers.Name","sms");
                bundle.putInt("requestCode",REQUEST_CODE_ADD_USERS);
                openUsers(bundle);
            }
        }else if(v.getId()==R.id.btnSend){
            sendSms();
        }else if(v.getId()==R.id.btnClear){
            mContentEditText.setText("");
        }else if(v.getId()==R.id.button_common_statement){
            requestCommonStatement();
        }else if(v.getId()==R.id.button_record){
            openRecords();
        }else if(v.getId()==R.id.btnTiming||v.getId()==R.id.button_timing_modify){
            // Both the schedule and modify buttons reopen the picker; the picker itself makes the
            // timing panel visible once a valid date is chosen.
            showTimingPanel();
        }else if(v.getId()==R.id.button_timing_cancel){
            // Hiding the panel is what cancels scheduling: sendSms then uses the current minute
            // instead of the panel text.
            mTimingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only an OK result for the picker request rebuilds the buttons: all existing ones are
     * removed, then checked users are added first and manual numbers after them, in mMobiles
     * order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        if(requestCode==REQUEST_CODE_ADD_USERS){
            //移除已有的按钮
            for(int i=0;i<mMyButtons.size();i++){
                mSendersLinearLayout.removeView(mMyButtons.get(i));
            }

            //获取已选中的人员
            List<CheckedUsers.CheckedUser> checkedUsers=mCheckedUsers.getList();

            for (int i=0;i<checkedUsers.size();i++){

                MyButton myButton=new MyButton(checkedUsers.get(i));
                mMyButtons.add(myButton);
                mSendersLinearLayout.addView(myButton);
            }
            // Each new MyButton re-adds its number to mMobiles while the loop runs; a number
            // already present leaves the set's structure unchanged, so the loop is not disturbed.
            for(String mobile:mMobiles){
                MyButton myButton=new MyButton(mobile);
                mMyButtons.add(myButton);
                mSendersLinearLayout.addView(myButton);
            }
        }
    }


    /**
     * Shows the progress overlay first, so every early return below must hide it again.
     */
    void sendSms(){
        mSendingLayout.showProgress();
        StringBuilder mobilesStringBuilder=new StringBuilder();
        StringBuilder mobileidsStringBuilder=new StringBuilder();
        //获取已选中人员
        List<CheckedUsers.CheckedUser> checkedUsers=mCheckedUsers.getList();
        // System users contribute ids and private users contribute mobiles; e.g. system users 7
        // and 9, private number A and manual number B give ids "7,9" and mobiles "A,B".
        for(int i=0;i<checkedUsers.size();i++){
            if(checkedUsers.get(i) instanceof CheckedUsers.CheckedSystemUser){
                CheckedUsers.CheckedSystemUser checkedSystemUser=(CheckedUsers.CheckedSystemUser) checkedUsers.get(i);
                // Commas go in only between entries, so neither list starts or ends with one.
                if(mobileidsStringBuilder.length() != 0) {mobileidsStringBuilder.append(",");}
                mobileidsStringBuilder.append(checkedSystemUser.getUserid());
            }else{
                CheckedUsers.CheckedPrivateUser checkPrivateUser=(CheckedUsers.CheckedPrivateUser)checkedUsers.get(i);
                if(mobilesStringBuilder.length() != 0) {mobilesStringBuilder.append(",");}
                mobilesStringBuilder.append(checkPrivateUser.getMobile());
            }
        }

        for(String mobile:mMobiles){
            if(mobilesStringBuilder.length() != 0) {mobilesStringBuilder.append(",");}
            mobilesStringBuilder.append(mobile);
        }

        // Checks run in order: some recipient exists (the unvalidated mobile box counts), the box
        // text, if any, is a valid number, and the message is non-empty.
        if(mobilesStringBuilder.length()==0
                &&mobileidsStringBuilder.length()==0
                &&mMobileEditText.getText().length()==0){
            Toast.makeText(getActivity(),"请添加用户或者手机号！",Toast.LENGTH_SHORT).show();

            mSendingLayout.hideProgress();
            return;
        }else if(mMobileEditText.getText().length()>0
                &&(!isMobileNO(mMobileEditText.getText().toString()))){
            Toast.makeText(getActivity(),"请输入正确的手机号吗!",Toast.LENGTH_SHORT).show();
            mSendingLayout.hideProgress();
            return;
        }else if(mContentEditText.getText().length()==0){
            Toast.makeText(getActivity(),"请输入内容！",Toast.LENGTH_SHORT).show();
            mSendingLayout.hideProgress();
            return;
        }

        // Seconds and milliseconds are zeroed so a time picked in the current minute is not
        // rejected; at 10:30:45 the bound becomes 10:30:00 and 10:30 passes.
        Calendar now=Calendar.getInstance();
        now.set(Calendar.SECOND,0);
        now.set(Calendar.MILLISECOND,0);
        if(mTimingLayout.getVisibility()==View.VISIBLE&&mTiming.before(now.getTime())){
            Toast.makeText(getActivity(),"送发时间不能比当前时间早！",Toast.LENGTH_SHORT).show();
            mSendingLayout.hideProgress();
            return;
        }

        // The number left in the mobile box is appended only here, after validation, and never
        // becomes a button or enters mMobiles.
        if(mMobileEditText.getText().length()>0){
            if(mobilesStringBuilder.length() != 0) {mobilesStringBuilder.append(",");}
            mobilesStringBuilder.append(mMobileEditText.getText().toString());
        }


        // With the timing panel shown, the text the picker wrote into mTimingTextView is sent as
        // the send time; otherwise the current minute is formatted (24-hour).
        String timing=mTimingLayout.getVisibility()==View.VISIBLE?
                mTimingTextView.getText().toString()
                :
                DateFormat.format("yyyy-MM-dd HH:mm",now.getTime()).toString();

        // Empty id or mobile lists are sent as empty strings; the result arrives in
        // SendSmsCallBack.
        HttpUtil.getRequestService(true).smsSend(
                mobilesStringBuilder.toString(),
                mobileidsStringBuilder.toString(),
                mContentEditText.getText().toString(),
                timing,
                CommUtil.getSessionKey(true)
        ).enqueue(new SendSmsCallBack());
    }

    /**
     * Fetches the saved phrases; CommonStatementCallBack shows them as a picker dialog.
     */
    void requestCommonStatement(){
        HttpUtil.getRequestService(true).userGetCommonWordsList(
                CommUtil.getSessionKey(true)
        ).enqueue(new CommonStatementCallBack());
    }

    /**
     * Every branch hides the progress overlay and keyboard, except when the fragment is no longer
     * attached to an activity, in which case it returns without touching any views.
     */
    class SendSmsCallBack implements retrofit2.Callback<HttpResult>{
        @Override
        public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
            if(response.isSuccessful()){
                if(getActivity()==null){
                    return;
                }
                HttpResult httpResult=response.body();
                // A transport-level success can still carry a server-side failure flag; its
                // message is shown and the form is kept so the user can retry.
                if(!httpResult.isSuccess()){
                    Toast.makeText(getActivity(),httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                    mSendingLayout.hideProgress();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                    return;
                }

                // On success the form resets completely: content, buttons, checked users, manual
                // numbers and the mobile box, then the delegate, if any, receives the result.
                Toast.makeText(getActivity(),"消息发送成功",Toast.LENGTH_SHORT).show();
                mContentEditText.setText("");
                for(int i=0;i<mMyButtons.size();i++){
                    mSendersLinearLayout.removeView(mMyButtons.get(i));
                }
                mCheckedUsers.reset();
                mMobiles.clear();
                mMobileEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                mSendingLayout.hideProgress();
                Delegate delegate=mDelegateReference.get();
                if(delegate!=null){
                    delegate.onSendSmsSuccess(SmsFragment.this,httpResult);
                }
            }else{
                // Non-2xx responses and network failures in onFailure are handled the same way,
                // with a generic failure toast.
                Activity activity= getActivity();
                if(activity==null){
                    return;
                }
                mSendingLayout.hideProgress();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                mSendingLayout.hideProgress();
                Toast.makeText(activity, "消息发送失败", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onFailure(Call<HttpResult> call, Throwable t) {
            Activity activity= getActivity();
            if(activity==null){
                return;
            }
            mSendingLayout.hideProgress();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
            mSendingLayout.hideProgress();
            Toast.makeText(activity, "消息发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful response with at least one phrase opens the dialog; unsuccessful responses
     * and failures change nothing on screen.
     */
    class CommonStatementCallBack implements retrofit2.Callback<CommonStatementHttpResult>{
        @Override
        public void onResponse(Call<CommonStatementHttpResult> call, Response<CommonStatementHttpResult> response) {
            if(response.isSuccessful()){
                if(getActivity()==null){
                    return;
                }
                //获取服务器返回对象
                List<CommonStatement> commonStatements=response.body().getDataList();
                if(commonStatements.size()>0){
                    final String[] items = new String[commonStatements.size()];
                    for (int i=0;i<commonStatements.size();i++){
                        items[i]=commonStatements.get(i).getWords();
                    }

                    new AlertDialog.Builder(getActivity()).setTitle("常用短语")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen phrase is appended to the existing content rather
                                    // than replacing it, so several phrases can be combined.
                                    mContentEditText.setText(mContentEditText.getText() + items[which]);
                                }
                            }).show();
                }else{
                    Toast.makeText(getActivity(), "没有常短语！", Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        public void onFailure(Call<CommonStatementHttpResult> call, Throwable t) {
        }
    }


    /**
     * The internal endpoint is asked for "hidmobile" and the external one for "mobile" along with
     * the system number; both answers go to UserInfoCallBack.
     */
    void loadUserInfo(String id){
        if(mExternalSystemNo==null){
            HttpUtil.getRequestService(true).userGetUserInfo(
                    id,
                    "userid,hidmobile,username",
                    CommUtil.getSessionKey(true)
            ).enqueue(new UserInfoCallBack());
        }else {
            HttpUtil.getRequestService().getUserInfo(
                    id,
                    "userid,mobile,username",
                    mExternalSystemNo,
                    CommUtil.getSessionKey()
            ).enqueue(new UserInfoCallBack());
        }
    }

    /**
     * Turns the loaded user into the first recipient and fills in the "content" argument when
     * present.
     */
    class UserInfoCallBack implements retrofit2.Callback<UserInfoHttpResult>{
        @Override
        public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
            if(response.isSuccessful()){
                List<UserInfo> userInfos=response.body().getDataList();
                // Uses only the first entry of the returned list.
                UserInfo userInfo=userInfos.get(0);

                String content=getArgumentsNonNull().getString("content");

                // The user is marked as checked and saved in the shared "sms" selection, so
                // sendSms includes it via mCheckedUsers.
                mCheckedUsers.setCheckUser(userInfo,true);
                mCheckedUsers.save();
                MyButton myButton;
                // For an external system the button is built from the mobile, which also enters
                // mMobiles, and then relabelled with the username.
                if(mExternalSystemNo==null){
                    myButton=new MyButton(userInfo);
                }else{
                    myButton=new MyButton(userInfo.getMobile());
                    myButton.setText(userInfo.getUsername());
                }
                mMyButtons.add(myButton);
                mSendersLinearLayout.addView(myButton);

                if(content!=null){
                    mContentEditText.setText(content);
                }
            }
        }
        @Override
        public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
        }
    }

    /**
     * 显示时间选择面板
     */
    void showTimingPanel(){
        new MyDateTimePickerDialog(getActivity()).dateTimePicKDialog(mTimingTextView,0);
    }

    /**
     * Rejects a send time earlier than the current minute with a toast; otherwise shows the timing
     * panel and lets the base dialog accept the date.
     */
    class MyDateTimePickerDialog extends DateTimePickerDialog {

        public MyDateTimePickerDialog(Context context) {
            super(context);
        }

        @Override
        protected boolean verify(Date date) {
            // Stored before the check, so even a rejected date ends up in mTiming.
            mTiming=date;
            Calendar now=Calendar.getInstance();
            now.set(Calendar.SECOND,0);
            now.set(Calendar.MILLISECOND,0);
            if(mTiming.before(now.getTime())){
                Toast.makeText(getActivity(),"送发时间不能比当前时间早！",Toast.LENGTH_SHORT).show();
                return false;
            }else {
                if(mTimingLayout.getVisibility()== View.GONE){
                    mTimingLayout.setVisibility(View.VISIBLE);
                }
                return  super.verify(date);
            }
        }
    }

    /**
     * One removable recipient chip: either a plain mobile number or a checked user, with a
     * confirmation dialog on click that removes it from the view and from whichever list holds it.
     */
    class MyButton extends Button implements View.OnClickListener {
        String mMobile;
        CheckedUsers.CheckedUser mCheckedUser;
        int mLeft = 0;

        public MyButton(String mobile){
            super(getActivity());
            mMobile = mobile;
            setText(mobile);
            // Registering the number here means every mobile-number button also puts its number in
            // the send list.
            mMobiles.add(mMobile);
            // Ids derive from the count of buttons created so far, read before this one is added:
            // with two in the list, the next gets 4099.
            setId(mMyButtons.size() + 4097);
            setOnClickListener(this);

            setBackgroundResource(R.drawable.common_button_bg_gray);
            setTextColor(getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置之间的间隔
            params.setMargins(5,10,5,0);
            setLayoutParams(params);
        }

        /**
         * Checked-user buttons wrap their content width and add padding, unlike the full-width
         * number buttons, and do not touch mMobiles.
         */
        public MyButton(CheckedUsers.CheckedUser checkedUser){
            super(getActivity());
            mCheckedUser = checkedUser;
            setText(mCheckedUser.getUsername());
            setId(mMyButtons.size() + 4097);
            setOnClickListener(this);

            setBackgroundResource(R.drawable.common_button_bg_gray);
            setTextColor(getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置之间的间隔
            params.setMargins(5,10,5,0);
            setPadding(5,8,5,8);
            setLayoutParams(params);
        }

        CheckedUsers.CheckedUser getCheckedUser(){
            return mCheckedUser;
        }

        String getMobile(){
            return mMobile;
        }

        /**
         * The dialog title uses the number or the username, matching which constructor built the
         * button.
         */
        public void onClick(final View v) {
            String title;
            if(mCheckedUser==null){
                title=mMobile;
            }else {
                title=mCheckedUser.getUsername();
            }
            new AlertDialog.Builder(getActivity()).setTitle("是否删除["+title+"]？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // A number button is removed from mMobiles; a user button is
                                    // unchecked and the selection saved, so neither is included by
                                    // sendSms afterwards.
                                    if(mCheckedUser==null){
                                        mMobiles.remove(mMobile);
                                        mSendersLinearLayout.removeView(v);
                                    }else{
                                        mCheckedUsers.setCheckUser(mCheckedUser,false);
                                        mCheckedUsers.save();
                                        mSendersLinearLayout.removeView(v);
                                    }
                                }

                            }).setNegativeButton("否", null).show();
        }
    }

    /**
     * Replaces the host callbacks; passing null restores the activity-based fallbacks.
     */
    public void setDelegate(Delegate delegate) {
        mDelegateReference=new WeakReference<Delegate>(delegate);
    }

    /**
     * Without a delegate the hosting activity is finished.
     */
    void close() {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onClose(this);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Without a delegate the picker activity is started for REQUEST_CODE_ADD_USERS, so its result
     * returns to onActivityResult.
     */
    void openUsers(Bundle bundle) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenUsers(this,bundle);
        } else {
            Intent intent = new Intent(getContext(), UsersActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_ADD_USERS);
        }
    }

    /**
     * Without a delegate the records screen is started as a plain activity, with no result
     * expected.
     */
    void openRecords() {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenRecords(this);
        } else {
            getActivity().startActivity(new Intent(getActivity(), RecordActivity.class));
        }
    }

}
