/*
 * Runs the personal settings screen: it reads flags from its arguments, sends every button to one
 * onClick dispatcher, and reports logout and exit to the host through
 * OnPreferenceMainFragmenEventsListener. The Retrofit service built in onCreateView is used by
 * checkVersion, which asks the server for the current configuration, caches the returned systemNo
 * and compares the remote apk version with the installed one part by part. Views are looked up
 * through getActivity() and not through the fragment's own view, so they are found only once the
 * fragment's layout is inside the activity.
 */
package com.dorratra.module.oa.preference.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.widgets.UserBigImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ConfigVersion;
import com.dorratra.module.oa.http.beens.ConfigVersionHttpResult;
import com.dorratra.module.oa.http.beens.LoginBg;
import com.dorratra.module.oa.http.beens.LoginUser;
import com.dorratra.module.oa.http.service.RequestService;
import com.dorratra.module.oa.preference.activity.PreferenceMsgNotiActivity;
import com.dorratra.module.oa.preference.activity.PreferenceSaftSettingActivity;
import com.dorratra.module.oa.preference.activity.PreferenceServerActivity;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人设置主界面Fragment
 */
public class PreferenceMainFragment extends OABaseFragment implements View.OnClickListener ,PreferenceStaticValues{

	private Button btn_server_setting = null;
	private Button btnShowSaftSetting = null;

	/** 交易通知 */
	private Button btnTransactionNoti = null;

	private Button btn_DownloadManager = null;
	private Button btn_MsgNoti = null;
	private UserBigImageView iv_HeadPhoto = null;
	private Button btn_PersonalDetail = null;
	/** 检测更新 **/
	private Button btn_CheckUpdate = null;
	/** 退出登录 */
	private Button btnLogout;
	/** 系统退出 */
	private Button btnExit;
	/**人名**/
	private TextView tv_UserName=null;
	/**版本号**/
	private TextView tv_APPVersion=null;

	/**是否允许编辑服务器信息**/
	private boolean isCanEditeServerInfo=true;

	/** 是否展示注销按钮 */
	private boolean showLogoutButton = false;
	
	public boolean isShowLogoutButton() {
		return showLogoutButton;
	}

	public void setShowLogoutButton(boolean showLogoutButton) {
		this.showLogoutButton = showLogoutButton;
	}

	/**
	 * Built in onCreateView with two 10-second timeouts; checkVersion relies on it, so it must not
	 * run before the view is created.
	 */
	RequestService service;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		service = HttpUtil.createRequestService(true, 10, TimeUnit.SECONDS, 10,
				TimeUnit.SECONDS);
		return inflater.inflate(R.layout.preference_fragment_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArgumentsNonNull();
		if (bundle != null) {

			// showLogoutButton has to be set here, before initViewsAndData reads it.
			if (bundle.containsKey("preference_key_is_show_logout")) {
				setShowLogoutButton(bundle.getBoolean("preference_key_is_show_logout"));
			}

			if (bundle.containsKey("preference_key_is_setup_bg")) {
				if (bundle.getBoolean("preference_key_is_setup_bg")) {
					// View.setBackground exists from API 16; older versions use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						getView().setBackground(getResources().getDrawable(R.drawable.preference_bg));
					} else {
						getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.preference_bg));
					}
				}
			}
		}

		initViewsAndData();

	}

	/**
	 * Runs from onActivityCreated, when the activity's hierarchy already holds this fragment's
	 * layout, so getActivity().findViewById can find its views.
	 */
	private void initViewsAndData() {

		// 服务器地址设置
		btn_server_setting = (Button) getActivity().findViewById(R.id.preference_btn_server_setting);
		btn_server_setting.setOnClickListener(this);

		//安全设置
		btnShowSaftSetting = (Button) getActivity().findViewById(R.id.preference_btn_saft_setting);
		btnShowSaftSetting.setOnClickListener(this);

		// 返回
		btn_Back = (Button) getActivity().findViewById(R.id.preference_btn_back);
		initBackButton();
		btn_Back.setOnClickListener(this);

		// 下载管理
		btn_DownloadManager = (Button) getActivity().findViewById(R.id.preference_btn_download_manager);
		btn_DownloadManager.setOnClickListener(this);

		btn_MsgNoti = (Button) getActivity().findViewById(R.id.preference_btn_noti_msg_manager);
		btn_MsgNoti.setOnClickListener(this);

		iv_HeadPhoto = (UserBigImageView) getActivity().findViewById(R.id.preference_iv_personal_head);

		btn_PersonalDetail = (Button) getActivity().findViewById(R.id.preference_btn_personal_detail);
		btn_PersonalDetail.setOnClickListener(this);

		//注销
		btnLogout=(Button)getActivity().findViewById(R.id.preference_btn_logout);
		btnLogout.setOnClickListener(this);
		//系统退出
		btnExit=(Button)getActivity().findViewById(R.id.preference_btn_exit);
		btnExit.setOnClickListener(this);

		btnTransactionNoti = (Button) getActivity().findViewById(R.id.preference_btn_transaction_noti);
		btnTransactionNoti.setOnClickListener(this);

		btn_CheckUpdate = (Button) getActivity().findViewById(R.id.preference_btn_check_update);
		btn_CheckUpdate.setOnClickListener(this);

		tv_UserName=(TextView)getActivity().findViewById(R.id.preference_tv_personal_name);
		tv_APPVersion=(TextView)getActivity().findViewById(R.id.preference_tv_app_versions);
		
		tv_APPVersion.setText(DLSystemInfoUtil.getVersionName(getActivity()));

		// Logout, exit, user name and head photo all depend on showLogoutButton; when it is false
		// the two buttons are INVISIBLE, which keeps their space in the layout, and the name stays
		// as the layout sets it.
		if (isShowLogoutButton()) {
			btnLogout.setVisibility(View.VISIBLE);
			btnExit.setVisibility(View.VISIBLE);
			LoginUser user = CommUtil.getCurUser();
			// With no current user, the name and head photo are left as the layout defines them.
			if (user != null) {
				tv_UserName.setText(CommUtil.getCurUser().getUsername());
				iv_HeadPhoto.loadData(user.getUserid(), 1, R.drawable.im_maleonline);
			}
		} else {
			btnExit.setVisibility(View.INVISIBLE);
			btnLogout.setVisibility(View.INVISIBLE);
		}

		// isCanEditeServerInfo starts true, so only an explicit false in the arguments makes the
		// server screen read-only.
		Bundle bundle = getArgumentsNonNull();
		if (bundle != null) {
			if (bundle.containsKey("key_is_can_edite")) {
				isCanEditeServerInfo=bundle.getBoolean("key_is_can_edite");
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.preference_btn_server_setting) {// 服务器地址设置

			Intent intent = new Intent(getActivity(), PreferenceServerActivity.class);
			// The extra is added only when editing is off, which matches PreferenceServerActivity
			// turning editing off only on an explicit false.
			if (!isCanEditeServerInfo) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_is_can_edite", isCanEditeServerInfo);
				intent.putExtras(bundle);
			}

			startActivity(intent);

		} else if (v.getId() == R.id.preference_btn_back) {// 返回

			getActivity().finish();

		} else if (v.getId() == R.id.preference_btn_download_manager) {// 下载管理

			showDownloadManager();

		}else if (v.getId() == R.id.preference_btn_noti_msg_manager) {// 消息通知设置

			startActivity(new Intent(getActivity(), PreferenceMsgNotiActivity.class));

		}else if(v.getId()==R.id.preference_btn_saft_setting){//安全设置

			startActivity(PreferenceSaftSettingActivity.createIntent(getActivity()));

		}else if(v.getId()==R.id.preference_btn_check_update){//检查更新

			checkVersion();

		}else if(v.getId()==R.id.preference_btn_logout){//注销
			// Logout and exit clicks do nothing unless the host has set a listener.
			if (onEventsListener != null) {
				onEventsListener.OnLogoutClick(v);
			}

		}else if(v.getId()==R.id.preference_btn_exit){//退出
			if (onEventsListener != null) {
				onEventsListener.OnExitClick(v);
			}
		} else if (v.getId() == R.id.preference_btn_transaction_noti) {//交易通知
			startActivity(new Intent(getActivity(), DLClassUtil.getClass(DLClassUtil.DLClass.class_noti_transaction)));
		}
	}

	/**
	 * 检测版本 服务器配置中获取
	 */
	private void checkVersion() {

		// Stops early when the base class reports no usable connection; no request is made.
		if (!super.validateInternet()) {
			return;
		}
		String ext = "login_bg";
		String mobileUrl = CommUtil.getMobileOAUrl(null);
		mobileUrl += ext;


		// Looks up a cached LoginBg stored under the mobile OA URL plus "login_bg"; without one,
		// ver is sent as an empty string.
		LoginBg cfg = (LoginBg)FwkCommUtil.cache.getAsObject(mobileUrl);

		String ver = "";
		if (cfg != null) {
			ver += cfg.getVer();
		}

		// 应用来源：平板为"3"，手机为"2"
		String appSource = "2";
		if ("pad".equals(CommUtil.getAppType())) {
			appSource = "3";
		} else {
			appSource = "2";
		}




		Call<ConfigVersionHttpResult> call ;
		// The same two DLKJPropertiesUtils checks used by the layouts choose the overload that
		// takes an extra argument of 4.
		if(!DLKJPropertiesUtils.isEBenz(context)&& !DLKJPropertiesUtils.isHuaweiPad(context)){
			call = service.configGetCfgAndCheckVer(appSource, ver);
		}else{
			call = service.configGetCfgAndCheckVer(appSource, ver, 4);
		}
		call.enqueue(new Callback<ConfigVersionHttpResult>() {
			@Override
			public void onResponse(Call<ConfigVersionHttpResult> call,
					Response<ConfigVersionHttpResult> response) {
				// A non-successful HTTP response, and onFailure below, end the check without any
				// message to the user.
				if(response.isSuccessful()){
					ConfigVersionHttpResult result = response.body();
					if(result.isSuccess()){
						if(result.getDataList() == null || result.getDataList().size() <= 0)
							return;
						final ConfigVersion configVersion = result.getDataList().get(0);

						String systemNo = configVersion.getSystemNo();
						// systemNo is cached before the getActivity check, so it is stored even
						// when the fragment has left its activity by the time the response
						// arrives.
						FwkCommUtil.cache.put("key_local_cache_systemNo", systemNo);

						// The response can arrive after the fragment is detached; without this
						// check there is no context for getVersionName or the dialog.
						if (getActivity() == null) {
							return;
						}

						String curVer = DLSystemInfoUtil.getVersionName(getActivity());
						String reVer = configVersion.getApkVersion();

						// Removes every "v" and lowercases before splitting, so "V1.2.10" becomes
						// parts 1, 2 and 10; a non-numeric part ends the check as failed.
						reVer = reVer.toLowerCase().replace("v", "");
						reVer = reVer.trim();

						curVer = curVer.toLowerCase().replace("v", "");
						curVer = curVer.trim();

						boolean isNewVer = false;

						String[] reVers = reVer.split("\\.");
						String[] curVers = curVer.split("\\.");

						boolean sharedPartsEqual = true;
						// Only the parts both versions have are compared, left to right, stopping
						// at the first difference: remote "2.0" against installed "1.9.9" compares
						// 2 with 1 and finds a new version at once.
						int compare = reVers.length < curVers.length ? reVers.length : curVers.length;
						for (int i = 0; i < compare; i++) {
							int r;
							int o;
							try {
								r = Integer.parseInt(reVers[i]);
								o = Integer.parseInt(curVers[i]);
							} catch (NumberFormatException e) {
								CommUtil.showShortToast("检查更新失败！");
								return;
							}
							// Parts are compared as integers, not text, so remote 1.10 is newer
							// than installed 1.9 because 10 > 9.
							if (r > o) {
								isNewVer = true;
								sharedPartsEqual = false;
								break;
							} else if (r < o) {
								isNewVer = false;
								sharedPartsEqual = false;
								break;
							}
						}

						if (sharedPartsEqual) {// 前面段版本号都匹配，跟据段数比较
							// Reached only when every shared part matched: remote "1.2.1" against
							// "1.2" counts as new, while "1.2" against "1.2.0" or "1.2" against
							// "1.2" does not.
							if (reVers.length > curVers.length) {
								isNewVer = true;
							} else {
								isNewVer = false;
							}
						}

						if (isNewVer) {
							new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage("检测到新版本[" + configVersion.getApkVersion() + "]！是否更新？")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									// The download address comes from ServerUrl.cfg for this
									// config record's id and is opened with a VIEW intent, so the
									// system picks the app that handles the address.
									Uri content_url = Uri.parse(ServerUrl.cfg.getAppFilePath(configVersion.getId()));
									intent.setData(content_url);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.cancel, null).create().show();
						} else {
							// Reached when the remote version is equal to or older than the
							// installed one.
							CommUtil.showShortToast("当前程序版本已经是最新版本！");
						}
					}else{
						// The HTTP call succeeded but the server's result reported failure.
						CommUtil.showShortToast("检查更新失败！");
					}
				}
			}
			@Override
			public void onFailure(Call<ConfigVersionHttpResult> call, Throwable t) {

			}
		});
	}

	/** 接口回调 */
	private OnPreferenceMainFragmenEventsListener onEventsListener;

	/** 获取接口 */
	public OnPreferenceMainFragmenEventsListener getOnEventsListener() {
		return onEventsListener;
	}

	/** 设置接口 */
	public void setOnEventsListener(OnPreferenceMainFragmenEventsListener onEventsListener) {
		this.onEventsListener = onEventsListener;
	}

	/** 事件接口 */
	public interface OnPreferenceMainFragmenEventsListener {

		/** 注销事件 */
		void OnLogoutClick(View v);

		/** 退出事件 */
		void OnExitClick(View v);
	}

	// 展示下载管理
	private void showDownloadManager() {
		// Started from the application context, but through the fragment's startActivity, so the
		// new screen opens from this fragment's activity.
		startActivity(new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_download)));
	}

}
