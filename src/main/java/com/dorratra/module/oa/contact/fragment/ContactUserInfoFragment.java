/*
 * Shows one contact's details and lets the user dial or email them. When the host activity is
 * created, it reads "id" and "title" from the arguments and sends an asynchronous Retrofit request
 * by id with the session key. A successful reply with at least one entry fills the views from the
 * first entry. Taps on the mobile, phone and email fields split the shown text on commas, offer a
 * picker when there are several values, check the choice with a static regex and start a dial or
 * mailto intent, or show a toast. The views must be bound in onCreateView before onActivityCreated
 * adds listeners and the callback writes to them.
 */
package com.dorratra.module.oa.contact.fragment;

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

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class ContactUserInfoFragment extends OABaseFragment implements View.OnClickListener {
	public interface Delegate {
		void onClose(ContactUserInfoFragment fragment);
	}

	/**
	 * Catches ActivityNotFoundException thrown from the base touch handling, shows a toast instead
	 * of crashing, and then reports the event as not consumed by returning false.
	 */
	public static class MyText extends TextView {
		Context mmContext = null;
		public MyText(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mmContext = context;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				return super.onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mmContext, "没有合适的软件打开！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			return false;
		}
	}

    /**
     * onFailure is empty, so a failed request leaves the inflated layout's default contents on
     * screen.
     */
    class UserInfoCallBack implements retrofit2.Callback<UserInfoHttpResult> {
        @Override
        public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
            if(response.isSuccessful()){
                UserInfoHttpResult httpResult = response.body();
                // Needs a non-null body and a non-empty list; only the first entry is shown and
                // any others are ignored.
                if (httpResult!=null&&httpResult.getDataList()!=null && httpResult.getDataList().size()>0) {
                    mUserInfo = httpResult.getDataList().get(0);
                    mNameTextView.setText(mUserInfo.getUsername());
                    mJobTextView.setText(mUserInfo.getDuty());
                    mMobileTextView.setText(mUserInfo.getMobile());
                    mFaxTextView.setText(mUserInfo.getFax());
                    mEmailTextView.setText(mUserInfo.getEmail());
                    mBranchnameTextView.setText(mUserInfo.getCompany());
                    mDeptnameTextView.setText(mUserInfo.getDept());
                    mPhoneTextView.setText(mUserInfo.getPhone());
                    // A fetched photo bitmap wins; otherwise the placeholder is the female
                    // drawable only when the sex field equals "女" exactly, and any other value,
                    // including null, gets the male drawable.
                    if ( mUserInfo.getPhoto() != null ) {
                        mIconImageView.setImageBitmap(mUserInfo.getPhoto());
                    } else {
                        mIconImageView.setImageResource(TextUtils.equals(mUserInfo.getSex(), "女") ? R.drawable.im_femaleonline : R.drawable.im_maleonline);
                    }
                }
            }
        }
    }
	Button mBackButton;
	TextView mBranchnameTextView;

	TextView mDeptnameTextView;

	TextView mEmailTextView;
	TextView mFaxTextView;
	ImageView mIconImageView;
	TextView mJobTextView;
	TextView mMobileTextView;
	TextView mNameTextView;
	TextView mPhoneTextView;
	TextView mTitleTextView;
	/**
	 * Set only by the callback and read in onDetach to release the photo; it stays null if no
	 * usable reply arrived.
	 */
	UserInfo mUserInfo;

	/**
	 * Starts out empty, so close() finishes the host activity until setDelegate is called; the
	 * weak reference keeps the fragment from holding the delegate alive.
	 */
	WeakReference<Delegate> mDelegateReference = new WeakReference<Delegate>(null);

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		mMobileTextView.setOnClickListener(this);
		mPhoneTextView.setOnClickListener(this);
		mEmailTextView.setOnClickListener(this);
		// Both values come from the base class's argument bundle; a missing id is passed to the
		// request as null.
		String id = getArgumentsNonNull().getString("id");
		String title = getArgumentsNonNull().getString("title");
		if (title != null) {
			mTitleTextView.setText(title);
		}
        // The reply arrives later on the callback, which writes straight into the views found in
        // onCreateView.
        HttpUtil.getRequestService(true).userGetContactById(id,"",1, CommUtil.getSessionKey(true)).enqueue(new UserInfoCallBack());
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewGroup, Bundle bundle) {
		super.onCreateView(layoutinflater, viewGroup, bundle);
		View view = layoutinflater.inflate(R.layout.contact_user_info_fragment, null);
		mJobTextView = (TextView)view.findViewById(R.id.tvJob);
		mTitleTextView = (TextView)view.findViewById(R.id.title);
		mNameTextView = (TextView)view.findViewById(R.id.tvName);
		mMobileTextView = (TextView)view.findViewById(R.id.tvMobile);
		mPhoneTextView = (TextView)view.findViewById(R.id.tvPhone);
		mFaxTextView = (TextView)view.findViewById(R.id.tvFax);
		mEmailTextView = (TextView)view.findViewById(R.id.tvEmail);
		mBranchnameTextView = (TextView)view.findViewById(R.id.tvBranchname);
		mDeptnameTextView = (TextView)view.findViewById(R.id.tvDeptname);
		mIconImageView = (ImageView)view.findViewById(R.id.ivIcon);
		mBackButton = (Button)view.findViewById(R.id.btnBack);
		mBackButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDetach() {
		// The null check covers detaching before any reply filled mUserInfo.
		if (mUserInfo != null) {
			mUserInfo.recycleOnlinephoto();
		}
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnBack) {
			close();
		}
		else if (view.getId() == R.id.tvMobile) {
			callMobile(mMobileTextView.getText().toString());
		}
		else if (view.getId() == R.id.tvPhone) {
			callPhone(mPhoneTextView.getText().toString());
		}
		else if (view.getId() == R.id.tvEmail) {
			sendEmail(mEmailTextView.getText().toString());
		}
	}

	public static boolean isEmail(String str) {
		Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$"); // 正则表达式
		Matcher matcher = pattern.matcher(str); // 操作的字符串
		com.dorratra.androidfwk.System.out.println(matcher.matches() + "---"); // 如果str 和pattern相匹配返回true
		return matcher.matches();
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits: 13x, 15x with x not 4, or 18x, then eight more digits. So
		// "13812345678" matches and "15412345678" fails.
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		com.dorratra.androidfwk.System.out.println(matcher.matches() + "---");
		return matcher.matches();
	}

	public static boolean isPhoneNO(String phones) {
		// Optional area code of 0 plus two or three digits and an optional hyphen, then digit runs
		// starting 2–9, then an optional hyphen with up to four extension digits. For example,
		// "010-62345678" matches. Anything that fails still passes if isMobileNO accepts it.
		Pattern pattern = Pattern.compile("^(0[0-9]{2,3}\\-{0,1})?([2-9][0-9]{6,7})+(\\-{0,1}[0-9]{1,4})?$");
		Matcher matcher = pattern.matcher(phones);
		com.dorratra.androidfwk.System.out.println(matcher.matches() + "---");
		return matcher.matches() || isMobileNO(phones);
	}

	void callMobile(String sFull) {
		// split , 
		if (sFull.trim().length() == 0) return;
		// Parts are not trimmed, so in "13812345678, 13912345678" the second part keeps a leading
		// space and fails isMobileNO. The input "," is not blank but splits into an empty array,
		// so neither branch runs and nothing happens.
		final String[] mobiles = sFull.split(",");
		if (mobiles.length > 1) // ---------------------more
		{
			// The picker lists the same array that is indexed by which, so the tapped label is the
			// value that gets checked.
			new AlertDialog.Builder(getActivity()).setTitle("拨号").setItems(mobiles,
	
			new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 这里item是根据选择的项目的下标
					if (mobiles[which].length() > 0 && isMobileNO(mobiles[which])) {
						if (mobiles[which].length() > 0
								 && isMobileNO(mobiles[which])) {
							Intent intent = new Intent();
							// The DIAL action opens the dialer with the number filled in; it does
							// not place the call.
							intent.setAction("android.intent.action.DIAL");
							intent.setData(Uri.parse("tel:" + mobiles[which]));
							startActivity(intent);
						}
						else {
							Toast.makeText(getActivity(),
									mobiles[which] + "不是正确的手机号码！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}).show();
		}
		else // --------------------1 one
		if (mobiles.length == 1) {
			if (mobiles[0].length() > 0 && isMobileNO(mobiles[0])) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + mobiles[0]));
				startActivity(intent);
			}
			else {
				Toast.makeText(getActivity(), mobiles[0] + "不是正确的手机号码！",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Same flow as callMobile, but the check is isPhoneNO, so both landline and mobile numbers are
	 * accepted.
	 */
	void callPhone(final String sFull) {
		// split , 
		if (sFull.trim().length() == 0) return;
		final String[] phones = sFull.split(",");
		if (phones.length > 1) // ---------------------more
		{
			new AlertDialog.Builder(getActivity()).setTitle("拨号").setItems(phones,
			new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 这里item是根据选择的项目的下标
					if (phones[which].length() > 0 && isPhoneNO(phones[which])) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + phones[which]));
						startActivity(intent);
					}
					else {
						Toast.makeText(getActivity(),
								phones[which] + "不是正确的电话号码！", Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
		}
		else // --------------------1 one
		if (phones.length == 1) {
			String sTemp = phones[0];
			if (sTemp.length() > 0 && isPhoneNO(sTemp)) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + sTemp));
				startActivity(intent);
			}
			else {
				Toast.makeText(getActivity(), sTemp + "不是正确的电话号码！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// setup email handling
	void sendEmail(String sFull) {
		if (sFull.trim().length() == 0) return;
		// Splitting and picking follow callMobile; a valid address opens an ACTION_SENDTO intent
		// on a mailto URI.
		final String[] emails = sFull.split(",");
		if (emails.length > 1) // ---------------------more
		{
			new AlertDialog.Builder(getActivity()).setTitle("发送email").setItems(emails,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 这里item是根据选择的项目的下标
					if (emails[which].length() > 0 && isEmail(emails[which])) {
						Uri mUri = Uri.parse("mailto:" + emails[which]);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
						// Wrapping the intent in a chooser lets the user pick the mail app each
						// time.
						startActivity(Intent.createChooser(mIntent, "请选择邮件发送软件"));
					}
					else {
						Toast.makeText(getActivity(),
								emails[which] + "不是正确的email！", Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
		}
		else // --------------------1 one
		if (emails.length == 1) {
			String sTemp = emails[0];
			if (sTemp.length() > 0 && isEmail(sTemp)) {
				Uri mUri = Uri.parse("mailto:" + sTemp);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
				startActivity(Intent.createChooser(mIntent, "请选择邮件发送软件"));
			}
			else {
				Toast.makeText(getActivity(), sTemp + "不是正确的email！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Replaces any earlier delegate; passing null brings back the finish-the-activity behavior in
	 * close().
	 */
	public void setDelegate(Delegate delegate) {
		mDelegateReference = new WeakReference<Delegate>(delegate);
	}

	void close() {
		Delegate delegate = mDelegateReference.get();
		if (delegate != null) {
			delegate.onClose(this);
		}
		else {
			// Without a live delegate, the back button finishes the whole host activity rather
			// than just removing this fragment.
			getActivity().finish();
		}
	}
}
