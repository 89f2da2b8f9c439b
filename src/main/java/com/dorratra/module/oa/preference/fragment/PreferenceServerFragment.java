/*
 * Edits the server connection settings: host, IM port, web port, a tips switch and an
 * HTTPS-transfer switch. Fields are filled from the saved login config and the "update_alert"
 * shared preferences, and can be shown read-only through isCanEdite. Saving validates the input,
 * writes the login config to storage and to CommUtil, and points the XMPP connection config at the
 * new host and port after disconnecting. If host, web port or the HTTPS choice changed, or the
 * screen was opened from launch, the app restarts at LaunchActivity with a cleared task; otherwise
 * the activity just closes.
 */
package com.dorratra.module.oa.preference.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.widgets.DLProgressAlertHUD;
import com.dorratra.module.oa.update.activity.LaunchActivity;

import org.jivesoftware.smack.util.dns.HostAddress;

public class PreferenceServerFragment extends OABaseFragment implements
		View.OnClickListener {

	CheckedTextView tips;
	CheckedTextView transfer_https;

	private DLProgressAlertHUD progressAlertHUD = null;
	private Button btn_save = null;
	private EditText et_server_address = null;
	private EditText et_server_port = null;
	private EditText et_web_port = null;

	/**
	 * The HTTPS switch state when the screen opened; saving compares against it to tell whether
	 * the transfer mode changed.
	 */
	private boolean isCurrentHttps;
	// true，可以编辑，false编辑框未激活，不可编辑。
	private boolean isCanEdite = true;

	/**
	 * Only read in initViews, so setCanEdite has an effect only if called before
	 * onActivityCreated.
	 */
	public boolean isCanEdite() {
		return isCanEdite;
	}

	public void setCanEdite(boolean isCanEdite) {
		this.isCanEdite = isCanEdite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.preference_fragment_server_setting, container, false);
		view.setBackgroundResource(R.drawable.common_background);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
	}

	private void initViews() {

		// 返回按钮的初始化
		btn_Back = (Button) this.getActivity().findViewById(
				R.id.preference_server_btn_back);
		initBackButton();

		btn_Back.setOnClickListener(this);

		// 保存按钮的初始化
		btn_save = (Button) this.getActivity().findViewById(
				R.id.preference_server_btn_save);
		btn_save.setOnClickListener(this);

		// 初始化服务器地址框
		et_server_address = (EditText) this.getActivity().findViewById(
				R.id.preference_server_et_address);
		// 初始化服务器端口
		et_server_port = (EditText) this.getActivity().findViewById(
				R.id.preference_server_et_port_im);
		// 初始化Web端口
		et_web_port = (EditText) this.getActivity().findViewById(
				R.id.preference_server_et_web_port);

		// The IM port is an int and needs string conversion; the web port is already stored as
		// text.
		DLLoginConfig loginConfig = DLSaveValue.getDlLoginConfig(getActivity());
		et_server_address.setText(loginConfig.getXmppHost());
		et_server_port.setText(loginConfig.getXmppPort() + "");
		et_web_port.setText(loginConfig.getWebPort());

		tips = (CheckedTextView)this.getActivity().findViewById(
				R.id.tips);
		tips.setVisibility(View.VISIBLE);

		transfer_https = (CheckedTextView)this.getActivity().findViewById(
				R.id.transfer_https);
		transfer_https.setVisibility(View.VISIBLE);

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"update_alert", Context.MODE_PRIVATE);
		// The stored flag means "no tips", so the checkbox shows its inverse: with nothing stored,
		// tips appear checked.
		tips.setChecked(!prefs.getBoolean("no_tips", false));
		transfer_https
				.setChecked(prefs.getBoolean("transfer_https", false));
		isCurrentHttps = transfer_https.isChecked();

		// CheckedTextView does not change its own state on click, so both switches toggle by hand.
		// Their new state is only stored when save is pressed.
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView)v).toggle();
			}
		});

		transfer_https.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView)v).toggle();
			}
		});

		if (isCanEdite) {
			enableWidgets(true);
		} else {
			enableWidgets(false);
		}

	}

	// 是否可编辑
	private void enableWidgets(boolean enable) {
		// Greys the fields and hides the save button when editing is off. The disabled branch also
		// makes them non-focusable.
		if (enable) {
			btn_save.setVisibility(Button.VISIBLE);
			et_server_address.setEnabled(true);
			et_server_port.setEnabled(true);
			et_web_port.setEnabled(true);
			tips.setEnabled(true);
			transfer_https.setEnabled(true);

			et_server_address.setTextColor(getResources().getColor(
					R.color.black));
			et_server_port.setTextColor(getResources()
					.getColor(R.color.black));
			et_web_port.setTextColor(getResources()
					.getColor(R.color.black));
			tips.setTextColor(getResources().getColor(
					R.color.black));
			transfer_https.setTextColor(getResources().getColor(
					R.color.black));
		} else {
			et_server_address.setTextColor(getResources().getColor(
					R.color.common_item_state_color));
			et_server_port.setTextColor(getResources().getColor(
					R.color.common_item_state_color));
			et_web_port.setTextColor(getResources().getColor(
					R.color.common_item_state_color));
			tips.setTextColor(getResources().getColor(
					R.color.common_item_state_color));
			transfer_https.setTextColor(getResources().getColor(
					R.color.common_item_state_color));

			btn_save.setVisibility(Button.GONE);
			et_server_address.setEnabled(false);
			et_server_port.setEnabled(false);
			et_web_port.setEnabled(false);
			tips.setEnabled(false);
			transfer_https.setEnabled(false);
			et_server_address.setFocusable(false);
			et_server_port.setFocusable(false);
			et_web_port.setFocusable(false);
			tips.setFocusable(false);
			transfer_https.setFocusable(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.preference_server_btn_back) {
			// When opened from launch, the launch screen is started again before this activity
			// finishes.
			if(getActivity().getIntent().getBooleanExtra("IsFromLaunch", false)){
				Intent i = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_launch));
				startActivity(i);
			}
			
			this.getActivity().finish();
		} else if (v.getId() == R.id.preference_server_btn_save) {
			saveServerInfo();
		}
	}

	private void saveServerInfo() {

		// The web port stays a string and is never parsed; only the IM port below must be numeric.
		String serverPort = et_web_port.getText().toString().trim();
		String serverIp = et_server_address.getText().toString().trim();
		String xmPort = et_server_port.getText().toString().trim();

		// Any empty field stops the save with a top-aligned toast, before anything is written.
		if (serverPort.equals("") || serverIp.equals("") || xmPort.equals("")) {
			Toast toast = Toast.makeText(getActivity(), "请完善服务器信息！",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
			return;
		}

		int port;
		try {
			// Whitespace is trimmed, so " 5222 " parses. A non-numeric value stops the save the
			// same way as an empty field.
			port = Integer.valueOf(et_server_port.getText().toString()
					.trim());
		} catch (NumberFormatException e) {
			Toast toast = Toast.makeText(getActivity(), "服务器端口格式不正确！",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
			return;
		}

		progressAlertHUD = DLProgressAlertHUD.show(getActivity(), "正在保存...");
		// 保存配置信息

		DLLoginConfig loginConfig = DLSaveValue
				.getDlLoginConfig(getActivity());

		// These comparisons run before the setters below overwrite loginConfig. The IM port is not
		// part of them. Example: with the same host and web port but HTTPS switched on, prot is
		// false, configChanged is true, and the app restarts.
		boolean prot = isCurrentHttps == transfer_https.isChecked();
		boolean webAddress = loginConfig.getWebPort().equals(serverPort);
		boolean serverAddress = loginConfig.getXmppHost()
				.equals(serverIp);

		boolean configChanged = !(prot && webAddress && serverAddress);

		loginConfig.setXmppHost(serverIp);
		loginConfig.setXmppPort(port);
		// The XMPP service name is always set equal to the host address.
		loginConfig.setXmppServiceName(serverIp);
		loginConfig.setWebPort(serverPort);

		DLSaveValue.saveDLLoginConfig(loginConfig, getActivity());
		CommUtil.setLoginConfig(loginConfig);

		// Requires the connection config to hold at least one host address. Only the first one is
		// rewritten, and the used host address is replaced as well.
		DLXmppConnectionManager.disconnect();
		DLXmppConnectionManager.getConnectionConfig().getHostAddresses()
				.get(0).setFqdn(serverIp);
		DLXmppConnectionManager.getConnectionConfig().getHostAddresses()
				.get(0).setPort(port);

		DLXmppConnectionManager.getConnectionConfig().setUsedHostAddress(
				new HostAddress(serverIp, port));
		
		DLXmppConnectionManager.getConnectionConfig().setServiceName(serverIp);

		// All saving above runs synchronously, so the progress HUD is dismissed in the same call
		// that showed it.
		progressAlertHUD.cancel();

		Boolean isFromLaunch = (Boolean)getActivity().getIntent().getBooleanExtra("IsFromLaunch", false);
		
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"update_alert", Context.MODE_PRIVATE);
		// The inverse of the tips checkbox is stored, matching how initViews reads it. The isEdit
		// flag is set on every successful save.
		prefs.edit().putBoolean("no_tips",
				!tips.isChecked())
				.commit();
		prefs.edit().putBoolean("transfer_https",
				transfer_https.isChecked()).commit();
		prefs.edit().putBoolean("isEdit", true).commit();

		// 服务器地址和端口（既门神端口）或者传输方式改变,软件重启
		if (configChanged || isFromLaunch) {
			// NEW_TASK with CLEAR_TASK drops the current back stack, so the app restarts at the
			// launch screen with the new settings.
			Intent intent = new Intent(context, LaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			// Nothing relevant changed and the screen was not opened from launch, so only this
			// activity closes.
			getActivity().finish();
		}

	}
}
