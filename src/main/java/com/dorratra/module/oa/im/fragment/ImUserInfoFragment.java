/*
 * Shows one user's contact profile and turns taps on its fields into chat, SMS, dial or email
 * actions. onCreateView binds the views. onActivityCreated then reads the arguments and fills the
 * same set of text fields, either through UserInfoUtil (when a positive version is given) or
 * through an HTTP request handled by UserInfoCallBack. Both paths store the loaded record in
 * mUserInfo, which the click handlers read afterwards. Each action is first offered to an optional
 * Delegate held weakly; without one, the fragment starts an activity or intent itself and, for
 * chat and SMS, finishes its host activity.
 */
package com.dorratra.module.oa.im.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.UserInfoUtil;
import com.dorratra.module.oa.base.widgets.UserBigImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.im.activity.ImActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects onCreateView to run before onActivityCreated, because the listeners and loaders use the
 * views bound there.
 */
public class ImUserInfoFragment extends OABaseFragment implements View.OnClickListener {

    public static final int MENU_IM = 2;
    public static final int MENU_SMS = 3;
    Button mBackButton;
    TextView mBranchnameTextView;
    TextView mDeptnameTextView;
    TextView mEmailTextView;
    TextView mFaxTextView;
    UserBigImageView mIconImageView;
    ImageView mImImageView;
    TextView mJobTextView;
    TextView mMobileTextView;
    TextView mNameTextView;
    TextView mPhoneTextView;
    ImageView mSmsImageView;
    /**
     * Identifies which user system the profile belongs to. "0" selects the hidmobile handling and
     * a separate icon overload; any other value is passed to the server and icon loader. The IM
     * action parses it as an int.
     */
    String mSystemNo;
    TextView mTitleTextView;
    UserInfo mUserInfo;
    /**
     * A value above zero loads through UserInfoUtil; zero or less, including a missing argument,
     * sends the HTTP request.
     */
    int mVersion;
    /**
     * Starts as an empty reference, so get() returns null and the default actions run until
     * setDelegate is called. Being weak, it does not keep the delegate alive.
     */
    WeakReference<Delegate> mDelegateReference = new WeakReference<>(null);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMobileTextView.setOnClickListener(this);
        mPhoneTextView.setOnClickListener(this);
        mEmailTextView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mImImageView.setOnClickListener(this);
        mSmsImageView.setOnClickListener(this);
        final String userid = getArgumentsNonNull().getString("userid");
        String title = getArgumentsNonNull().getString("title");
        mSystemNo = getArgumentsNonNull().getString("systemNo");
        // A missing systemNo argument is treated as "0", which selects the "0" branches below.
        if (mSystemNo == null) {
            mSystemNo = "0";
        }
        mVersion = getArgumentsNonNull().getInt("version");
        if (title != null) {
            mTitleTextView.setText(title);
        }
        // Either branch fills the same fields. Only the HTTP path varies the requested field list
        // and the icon overload by system.
        if (mVersion > 0) {
            UserInfoUtil.loadUserInfo(context, userid, mSystemNo, mVersion, new UserInfoUtil.loadUserInfoCallBack() {

                @Override
                public void onSuccess(UserInfo userInfo) {
                    mUserInfo = userInfo;
                    mNameTextView.setText(mUserInfo.getUsername());
                    mJobTextView.setText(mUserInfo.getDuty());

                    // For system "0", a hidmobile argument overrides the loaded value. If the key
                    // is present but maps to null, the mobile field is not set and stays empty,
                    // which blocks the SMS action.
                    if (TextUtils.equals(mSystemNo, "0")) {
                        if (getArgumentsNonNull().containsKey("hidmobile")) {
                            if (getArgumentsNonNull().getString("hidmobile") != null) {
                                mMobileTextView.setText(getArgumentsNonNull().getString("hidmobile"));
                            }
                        } else {
                            mMobileTextView.setText(mUserInfo.getHidmobile());
                        }
                    } else {
                        mMobileTextView.setText(mUserInfo.getMobile());
                    }
                    mPhoneTextView.setText(mUserInfo.getPhone());
                    mFaxTextView.setText(mUserInfo.getFax());
                    mEmailTextView.setText(mUserInfo.getEmail());
                    mBranchnameTextView.setText(mUserInfo.getBranchname());
                    mDeptnameTextView.setText(mUserInfo.getDeptname());
                    // The female online drawable is chosen when sex equals "女"; every other value,
                    // including null, gets the male one.
                    mIconImageView.loadData(mUserInfo.getUserid(), mSystemNo, mUserInfo.getPhotoversion(), "女".equals(mUserInfo.getSex()) ? R.drawable.im_femaleonline : R.drawable.im_maleonline, false);
                }
            });
        } else {
            if (TextUtils.equals(mSystemNo, "0")) {
                // The comma-separated string names the columns to fetch. The "0" request also asks
                // for hidmobile and passes an empty system number; the other request passes
                // mSystemNo.
                HttpUtil.getRequestService().getUserInfo(userid, "userid,mobile,hidmobile,username,duty,email,fax,phone,branchname,deptname,sex,photoversion", "", CommUtil.getSessionKey()).enqueue(new UserInfoCallBack());
            } else {
                HttpUtil.getRequestService().getUserInfo(userid, "userid,mobile,username,duty,sex,email,fax,branchname,phone,deptname,photoversion", mSystemNo, CommUtil.getSessionKey()).enqueue(new UserInfoCallBack());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the returned view is attached by the fragment machinery
        // rather than here.
        View view = inflater.inflate(R.layout.im_user_info_fragment, null);
        mJobTextView = view.findViewById(R.id.tvJob);
        mTitleTextView = view.findViewById(R.id.title);
        mNameTextView = view.findViewById(R.id.tvName);
        mMobileTextView = view.findViewById(R.id.tvMobile);
        mPhoneTextView = view.findViewById(R.id.tvPhone);
        mFaxTextView = view.findViewById(R.id.tvFax);
        mEmailTextView = view.findViewById(R.id.tvEmail);
        mBranchnameTextView = view.findViewById(R.id.tvBranchname);
        mDeptnameTextView = view.findViewById(R.id.tvDeptname);
        mIconImageView = view.findViewById(R.id.ivIcon);
        mBackButton = view.findViewById(R.id.btnBack);
        mImImageView = view.findViewById(R.id.img_im);
        mSmsImageView = view.findViewById(R.id.img_sms);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The IM, SMS and contact handlers read mUserInfo or the filled text fields. Before either
        // load has succeeded, mUserInfo is null; the IM handler ignores the tap then, and the SMS
        // handler stops at the still empty mobile field.
        if (v.getId() == R.id.btnBack) {
            close();
        } else if (v.getId() == R.id.img_im) {
            if (mUserInfo == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("senderId", mUserInfo.getUserid());
            bundle.putString("senderName", mUserInfo.getUsername());
            bundle.putString("externalSystemNo", mSystemNo);
            // parseInt throws NumberFormatException if a non-numeric systemNo was passed in the
            // arguments.
            openIM(bundle, mUserInfo.getUserid(), Integer.parseInt(mSystemNo));
        } else if (v.getId() == R.id.img_sms) {
            if (mMobileTextView.getText().length() == 0) {
                Toast.makeText(getActivity(), "没有手机号码！", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userid", mUserInfo.getUserid());
            bundle.putString("content", "");
            // systemNo is added to the SMS extras only when it is not zero or empty. The receiving
            // screen therefore sees no key for the default system.
            if (!DLKJStringUtils.isZeroOrEmpty(mSystemNo)) {
                bundle.putString("systemNo", mSystemNo);
            }
            openSms(bundle, mUserInfo.getUserid());
        } else if (v.getId() == R.id.tvMobile) {
            callMobile(mMobileTextView.getText().toString());
        } else if (v.getId() == R.id.tvPhone) {
            callPhone(mPhoneTextView.getText().toString());
        } else if (v.getId() == R.id.tvEmail) {
            sendEmail(mEmailTextView.getText().toString());
        }
    }

    public static boolean isEmail(String str) {
        Pattern pattern = Pattern.compile(
                "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        Matcher matcher = pattern.matcher(str);
        com.dorratra.androidfwk.System.out.println(matcher.matches() + "---");
        return matcher.matches();
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches 11 digits starting with 13x, 15x other than 154, or 18x. For example
        // "13812345678" matches, while "15412345678" and "12345678901" fail.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        com.dorratra.androidfwk.System.out.println(m.matches() + "---");
        return m.matches();
    }

    public static boolean isPhoneNO(String str) {
        Pattern p1;
        Matcher m;
        // Matches an optional area code (0 plus 2–3 digits, optional hyphen), a local part
        // beginning 2–9, and an optional hyphenated extension of 1–4 digits. For example
        // "010-23456789" matches. Strings that fail here are still accepted if isMobileNO matches.
        p1 = Pattern.compile("^(0[0-9]{2,3}\\-{0,1})?([2-9][0-9]{6,7})+(\\-{0,1}[0-9]{1,4})?$");
        m = p1.matcher(str);
        com.dorratra.androidfwk.System.out.println(m.matches() + "---");
        return (m.matches() || isMobileNO(str));
    }

    public void setDelegate(Delegate delegate) {
        // Replaces any earlier delegate. Passing null restores the default actions.
        this.mDelegateReference = new WeakReference<>(delegate);
    }

    /**
     * With no delegate, the whole host activity is finished, not just this fragment.
     */
    void close() {
        Delegate delegate = this.mDelegateReference.get();
        if (delegate != null) {
            delegate.onClose(this);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Three outcomes: the delegate handles it; or, when opened with isFromIM true, the host
     * finishes so the user returns to the existing chat; otherwise ImActivity is started with
     * CLEAR_TOP and the host finishes.
     */
    void openIM(Bundle bundle, String userId, int systemNo) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenIM(this, bundle, userId, systemNo);
        } else if (getArgumentsNonNull().getBoolean("isFromIM", false)) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), ImActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }

    }

    void openSms(Bundle bundle, String userId) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onOpenSms(this, bundle, userId);
        } else {
            // The SMS screen class is looked up through DLClassUtil and started from the
            // application context with the prepared extras, then the host finishes.
            Intent intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_sms));
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * A delegate receives the raw field text without checks. Otherwise blank text does nothing,
     * and the text is split on commas. Several numbers open a chooser dialog, while a single one
     * dials directly. Each entry must pass isMobileNO before ACTION_DIAL opens the dialer; no call
     * is placed automatically.
     */
    void callMobile(String mobile) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onCallMobile(this, mobile);
        } else if (mobile.trim().length() == 0) {
        } else {
            // split drops trailing empty strings, so "13812345678," yields one entry and ","
            // yields none, in which case neither branch runs.
            final String[] mobiles = mobile.split(",");
            if (mobiles.length > 1) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("拨号")
                        .setItems(mobiles,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only valid entries reach the inner branch, so a tapped
                                        // invalid number closes the dialog without any message.
                                        if (mobiles[which].length() > 0 && isMobileNO(mobiles[which])) {
                                            if (mobiles[which].length() > 0 && isMobileNO(mobiles[which])) {
                                                Intent callIntent = new Intent();
                                                callIntent.setAction(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri
                                                        .parse("tel:"
                                                                + mobiles[which]));
                                                startActivity(callIntent);
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        mobiles[which] + "不是正确的手机号码！",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }
                                }).show();
            } else if (mobiles.length == 1) {
                if (mobiles[0].length() > 0 && isMobileNO(mobiles[0])) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mobiles[0]));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(),
                            mobiles[0] + "不是正确的手机号码！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Same flow as callMobile, but entries are validated with isPhoneNO, so both landline and
     * mobile formats are dialed.
     */
    void callPhone(String phone) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onCallPhone(this, phone);
        } else if (phone.trim().length() == 0) {
        } else {
            final String[] phones = phone.split(",");
            if (phones.length > 1) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("拨号")
                        .setItems(phones,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // An invalid entry shows a toast naming it instead of
                                        // dialing.
                                        if (phones[which].length() > 0 && isPhoneNO(phones[which])) {
                                            Intent callIntent = new Intent();
                                            callIntent.setAction(Intent.ACTION_DIAL);
                                            callIntent.setData(Uri.parse("tel:"
                                                    + phones[which]));
                                            startActivity(callIntent);
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    phones[which] + "不是正确的电话号码！",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();
            } else if (phones.length == 1) {
                if (phones[0].length() > 0 && isPhoneNO(phones[0])) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phones[0]));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(),
                            phones[0] + "不是正确的电话号码！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

    /**
     * Same split-and-choose flow as the dial actions. Each valid address becomes a mailto:
     * ACTION_SENDTO intent shown through a chooser, so the user picks the mail app.
     */
    void sendEmail(String email) {
        Delegate delegate = mDelegateReference.get();
        if (delegate != null) {
            delegate.onSendEmail(this, email);
        } else if (email.trim().length() == 0) {
        } else {
            final String[] emails = email.split(",");
            if (emails.length > 1) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("发送email")
                        .setItems(emails,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (emails[which].length() > 0 && isEmail(emails[which])) {
                                            Uri uri = Uri
                                                    .parse("mailto:"
                                                            + emails[which]);
                                            Intent it = new Intent(
                                                    Intent.ACTION_SENDTO, uri);
                                            startActivity(Intent.createChooser(
                                                    it, "请选择邮件发送软件"));
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    emails[which] + "不是正确的email！",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();
            } else if (emails.length == 1) {
                if (emails[0].length() > 0 && isEmail(emails[0])) {
                    Uri uri = Uri.parse("mailto:" + emails[0]);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(Intent.createChooser(it, "请选择邮件发送软件"));
                } else {
                    Toast.makeText(getActivity(), emails[0] + "不是正确的email！",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Lets a host take over each action. A non-null delegate receives every action, and the
     * fragment then performs none of its own defaults.
     */
    public interface Delegate {
        void onClose(ImUserInfoFragment imuserinfofragment);

        void onOpenIM(ImUserInfoFragment fragment, Bundle args, String userId, int systemNo);

        void onOpenSms(ImUserInfoFragment fragment, Bundle args, String userId);

        void onCallMobile(ImUserInfoFragment fragment, String mobile);

        void onCallPhone(ImUserInfoFragment fragment, String phone);

        void onSendEmail(ImUserInfoFragment fragment, String email);

    }

    /**
     * Wraps TextView touch handling so that an ActivityNotFoundException thrown from it shows a
     * toast instead of crashing. The event is then reported as unhandled.
     */
    public static class MyText extends TextView {
        Context mmContext;

        public MyText(Context context, AttributeSet attributeset) {
            super(context, attributeset);
            mmContext = context;
        }

        public boolean onTouchEvent(MotionEvent tevent) {
            try {
                return super.onTouchEvent(tevent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mmContext, "没有合适的软件打开！", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Handles the HTTP user lookup on the callback thread Retrofit delivers to.
     */
    class UserInfoCallBack implements Callback<UserInfoHttpResult> {

        @Override
        public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
            // A non-successful response is ignored, leaving the fields blank and mUserInfo null.
            if (response.isSuccessful()) {
                UserInfoHttpResult userInfoHttpResult = response.body();
                // An empty data list likewise leaves everything unset. Otherwise only the first
                // record is used.
                if (userInfoHttpResult.getDataList().size() == 0) {
                    return;
                }
                mUserInfo = userInfoHttpResult.getDataList().get(0);
                mNameTextView.setText(mUserInfo.getUsername());
                mJobTextView.setText(mUserInfo.getDuty());

                if (TextUtils.equals(mSystemNo, "0")) {
                    if (getArgumentsNonNull().containsKey("hidmobile")) {
                        if (getArgumentsNonNull().getString("hidmobile") != null) {
                            mMobileTextView.setText(getArgumentsNonNull().getString("hidmobile"));
                        }
                    } else {
                        mMobileTextView.setText(mUserInfo.getHidmobile());
                    }
                } else {
                    mMobileTextView.setText(mUserInfo.getMobile());
                }
                mPhoneTextView.setText(mUserInfo.getPhone());
                mFaxTextView.setText(mUserInfo.getFax());
                mEmailTextView.setText(mUserInfo.getEmail());
                mBranchnameTextView.setText(mUserInfo.getBranchname());
                mDeptnameTextView.setText(mUserInfo.getDeptname());
                // For system "0" the icon is loaded with the overload that takes no system number;
                // other systems pass mSystemNo.
                if (TextUtils.equals(mSystemNo, "0")) {
                    mIconImageView.loadData(mUserInfo.getUserid(), mUserInfo.getPhotoversion(), TextUtils.equals(mUserInfo.getSex(), "女") ? R.drawable.im_femaleonline : R.drawable.im_maleonline, false);
                } else {
                    mIconImageView.loadData(mUserInfo.getUserid(), mSystemNo, mUserInfo.getPhotoversion(), TextUtils.equals(mUserInfo.getSex(), "女") ? R.drawable.im_femaleonline : R.drawable.im_maleonline, false);
                }
            }

        }

        /**
         * Failures are silent: the screen keeps its empty fields, and the IM action keeps ignoring
         * taps because mUserInfo stays null.
         */
        @Override
        public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {

        }
    }
}
