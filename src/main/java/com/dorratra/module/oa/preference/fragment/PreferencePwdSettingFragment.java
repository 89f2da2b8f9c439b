/*
 * Lets the user change the login password. It checks three text fields locally, DES-encrypts the
 * old and new values, and sends them with the session key through the Retrofit request service.
 * While a request is in flight the save button's listener is removed, and it is restored on every
 * response or failure path. On success the typed new password replaces the stored one, and a toast
 * runs a callback that closes the activity.
 */
package com.dorratra.module.oa.preference.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HttpResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreferencePwdSettingFragment extends OABaseFragment implements View.OnClickListener {
	Button btnBack;
	EditText edtOldPwd;
	EditText edtNewPwd;
	EditText edtConformPwd;
	Button btnSave;
	
	
	/**
	 * Handed to showToast after a successful change so the screen closes once the toast is done.
	 * The null check covers the fragment having been detached from its activity by then.
	 */
	CommUtil.DLToastCallback callback = new CommUtil.DLToastCallback() {
		@Override
		public void run() {
			if (getActivity()!=null){
				getActivity().finish();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.preference_fragment_pwd_setting, container, false);
		
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		edtOldPwd = (EditText) view.findViewById(R.id.edtOldPwd);
		edtNewPwd = (EditText) view.findViewById(R.id.edtNewPwd);
		edtConformPwd = (EditText) view.findViewById(R.id.edtConformPwd);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			getActivity().finish();
		}else if(v.getId() == R.id.btnSave){
			save();
		}
	}
	
	/**
	 * Nothing is sent unless valid() passes. If encryption throws, the stack trace is printed and
	 * the empty initial strings are what get sent.
	 */
	void save(){
		String oldPwd = "";
		String newPwd = "";
		if (valid()){
			//加密
			try {
				oldPwd = DES.encryptDES(edtOldPwd.getText().toString());
				newPwd = DES.encryptDES(edtNewPwd.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing the listener makes further taps on save do nothing until the callback
			// re-attaches this fragment, so only one request is in flight at a time.
			btnSave.setOnClickListener(null);
			String key = CommUtil.getSessionKey();
			Call<HttpResult> call = HttpUtil.getRequestService().userSetPassword(oldPwd, newPwd, key);
			call.enqueue(new Callback<HttpResult>() {

				@Override
				public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
					if (response.isSuccessful()) {
						try {
							HttpResult httpResult = response.body();
							// A successful HTTP status can still carry a failed business result;
							// the server's message is shown in either case.
							if (httpResult.isSuccess()) {
								//保存修改后的密码
								if (CommUtil.getLoginConfig()!=null){
									// The in-memory login config is updated only when one exists,
									// and it gets the text as typed, not the DES form sent to the
									// server.
									CommUtil.getLoginConfig().setPassword(edtNewPwd.getText().toString());
								}
								// The password is also persisted as typed, so later logins read
								// the new value.
								DLSaveValue.savePassword(context,edtNewPwd.getText().toString());
								CommUtil.showToast(httpResult.getMsg(), true,1,callback);


							} else {
								CommUtil.showShortCenterToast(httpResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reached whether the body succeeded, failed, or threw, so the button is
						// always usable again after a successful HTTP response.
						btnSave.setOnClickListener(PreferencePwdSettingFragment.this);

					} else {
						CommUtil.showShortCenterToast("未知错误");
						btnSave.setOnClickListener(PreferencePwdSettingFragment.this);
					}
				}
				@Override
				public void onFailure(Call<HttpResult> call, Throwable error) {
					CommUtil.showShortCenterToast(error!=null?error.getMessage():"未知错误");
					btnSave.setOnClickListener(PreferencePwdSettingFragment.this);
				}
			});
		}
	}

	/**
	 * The checks run in a fixed order and only the first failing one shows its message. For
	 * example, "12345" is rejected as all digits before length is checked, "abcdefg" as all
	 * letters, "ab1" for being under 6 characters, and "abc123" passes if it differs from the old
	 * password and matches the confirmation.
	 */
	boolean valid(){
		boolean isValid = false;
		if (edtOldPwd.getText().toString().equals("")){
			CommUtil.showShortCenterToast("旧密码不能为空。");
		}else if (edtNewPwd.getText().toString().equals("")){
			CommUtil.showShortCenterToast("新密码不能为空。");
		}else if (edtConformPwd.getText().toString().equals("")){
			CommUtil.showShortCenterToast("复核密码不能为空。");
		}else if (edtOldPwd.getText().toString().equals(edtNewPwd.getText().toString())){
			CommUtil.showShortCenterToast("新密码与旧密码不能相同！");
		}else if (!edtConformPwd.getText().toString().equals(edtNewPwd.getText().toString())){
			CommUtil.showShortCenterToast("新密码和复核密码必须一致。");
		}else if (edtNewPwd.getText().toString().matches("^[0-9]+$")){
			CommUtil.showShortCenterToast("新密码不能全为数字。");
		}else if (edtNewPwd.getText().toString().matches("^[a-zA-Z]+$")){
			CommUtil.showShortCenterToast("新密码不能全为字母。");
		}else if (edtNewPwd.getText().toString().length()<6){
			CommUtil.showShortCenterToast("新密码长度必须6位以上。");
		}else{
			isValid = true;
		}
		return isValid;
	}
}
