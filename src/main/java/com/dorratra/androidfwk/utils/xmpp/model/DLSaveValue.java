/*
 * Reads and writes the app's saved login, server and notification settings through Android
 * SharedPreferences, with static helpers that open the preference file by name on every call.
 * Credentials, server address, the auto-login flag and the first-start marker all share the
 * dl_login_set file, so clearLoginConfig wipes them together. Notification switches live in
 * dl_preference_set, and a snapshot of the bundled network defaults lives in a separate private
 * file. getDlLoginConfig and saveDLLoginConfig move the whole login file to and from a
 * DLLoginConfig at once, while the single-key getters and setters touch one entry each.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;

import java.util.ArrayList;
import java.util.List;

public class DLSaveValue {

	/**
	 * MODE_MULTI_PROCESS makes the file reload when another process has changed it, so processes
	 * using these helpers read the same login settings.
	 */
	private static final int MODE_SAVE_LOGIN_SET = Context.MODE_MULTI_PROCESS;
	private static final String DL_LOGIN_SET = "dl_login_set";
	private static final String DL_PREFERENCE_SET = "dl_preference_set";
	private static final String LAST_APP_DEFAULT_NETWOKING_SETTINGS = "last_app_default_netwoking_settings";


	private static final String IS_FIRST_START = "isFirstStart";

	private static final String HAS_INIT_XML_CONFIG = "has_init_xml_config";

	private static final String HOST_XMPP = "xmpp_host";
	private static final String PORT_XMPP = "xmpp_port";
	private static final String PORT_WEB = "web_port";
	private static final String SERVICE_NAME_XMPP = "xmpp_service_name";
	private static final String USER_NAME = "username";
	private static final String USER_PASSWORD = "password";
	private static final String PASSWORD_SHA1 = "password_sha1";
	private static final String USER_NICK_NAME = "usernickname";
	private static final String SSO_SESSION_KEY = "ssosessionkey";
	private static final String SSO_URL = "ssourl";

	private static final String IS_AUTOLOGIN = "isAutoLogin";
	private static final String IS_NOVISIBLE = "isNovisible";
	private static final String IS_REMEMBER = "isRemember";

	private static final String LAST_XMPPHost = "XMPPHost";
	private static final String LAST_WebPort = "WebPort";
	private static final String LAST_XMPPPort = "XMPPPort";

	/**
	 * Defaults to true, so a fresh install, or a login file emptied by clearLoginConfig, reports a
	 * first start.
	 */
	public static boolean getAPPIsFirstStart(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		return sharedPreferences.getBoolean(IS_FIRST_START,
				true);
	}

	public static void setAPPIsFirstStart(Context context,
			boolean isFirstStart) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		sharedPreferences.edit().putBoolean(IS_FIRST_START, isFirstStart)
				.commit();
	}

	/**
	 * Defaults to false until setHasInitConfig stores true.
	 */
	public static boolean getHasInitConfig(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		return sharedPreferences.getBoolean(HAS_INIT_XML_CONFIG, false);
	}

	public static void setHasInitConfig(Context context,
			boolean hasInitConfig) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		sharedPreferences.edit().putBoolean(HAS_INIT_XML_CONFIG, hasInitConfig)
				.commit();
	}

	public static boolean getStateAutoLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		return sharedPreferences.getBoolean(IS_AUTOLOGIN, false);
	}

	/**
	 * commit writes synchronously and blocks until the file is stored, unlike the apply used by
	 * the bulk save and clear methods.
	 */
	public static void setStateAutoLogin(Context context,
			boolean isAutoLogin) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		sharedPreferences.edit().putBoolean(IS_AUTOLOGIN, isAutoLogin).commit();
	}

	public static SharedPreferences getLoginUserSharedPre(Context context) {
		return context.getSharedPreferences(DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
	}

	/**
	 * Returns an empty string when no name is saved, whereas getDlLoginConfig yields null for the
	 * same missing key.
	 */
	public static String getUserName(Context context) {
		return getLoginUserSharedPre(context).getString(USER_NAME,
				"");
	}

	/**
	 * Returns the result of commit, which is true only when the value reached storage.
	 */
	public static boolean saveUserName(Context context, String username) {
		return getLoginUserSharedPre(context).edit()
				.putString(USER_NAME, username).commit();
	}

	public static String getPassword(Context context) {
		return getLoginUserSharedPre(context).getString(
				USER_PASSWORD, "");
	}

	public static boolean savePassword(Context context, String password) {
		return getLoginUserSharedPre(context).edit()
				.putString(USER_PASSWORD, password).commit();
	}

	/**
	 * Builds a DLLoginConfig from the login file and fills each missing key with a default: XMPP
	 * port 5222, web port "80", first start true, username and SHA-1 password null, and the other
	 * strings empty.
	 */
	public static DLLoginConfig getDlLoginConfig(Context context) {
		DLLoginConfig config = new DLLoginConfig();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		config.setXmppHost(sharedPreferences.getString(HOST_XMPP, ""));
		config.setXmppPort(sharedPreferences.getInt(PORT_XMPP, 5222));
		config.setWebPort(sharedPreferences.getString(PORT_WEB, "80"));
		config.setUsername(sharedPreferences.getString(USER_NAME, null));
		config.setPassword(sharedPreferences.getString(USER_PASSWORD, ""));
		config.setXmppServiceName(sharedPreferences.getString(
				SERVICE_NAME_XMPP, ""));
		config.setAutoLogin(sharedPreferences.getBoolean(IS_AUTOLOGIN, false));
		config.setNovisible(sharedPreferences.getBoolean(IS_NOVISIBLE, false));
		config.setRemember(sharedPreferences.getBoolean(IS_REMEMBER, false));
		config.setFirstStart(sharedPreferences.getBoolean(IS_FIRST_START, true));
		config.setPasswordSHA1(sharedPreferences.getString(PASSWORD_SHA1, null));
		config.setUserNickName(sharedPreferences.getString(USER_NICK_NAME, ""));
		config.setHasInitConfig(sharedPreferences.getBoolean(HAS_INIT_XML_CONFIG, false));
		return config;
	}

	/**
	 * Compares the host, web port and XMPP port now returned by DLKJPropertiesUtils with the
	 * snapshot last stored by updateUpdatedDefaultNetworkingSettings, position by position, and
	 * returns true at the first difference. Before any snapshot exists the stored values are empty
	 * strings, so the result is true unless the current values are empty too.
	 */
	public static boolean isUpdatedDefaultNetworkingSettings(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LAST_APP_DEFAULT_NETWOKING_SETTINGS, Context.MODE_PRIVATE);
		List<String> nowConfig = new ArrayList<String>();
		nowConfig.add(DLKJPropertiesUtils.getXMPPHost(context));
		nowConfig.add(DLKJPropertiesUtils.getWebPort(context));
		// The port is turned into text so it matches the string form kept in the snapshot.
		nowConfig.add(DLKJPropertiesUtils.getXMPPPort(context)+"");
		
		List<String> oldConfig = new ArrayList<String>();
		oldConfig.add(sharedPreferences.getString(LAST_XMPPHost, ""));
		oldConfig.add(sharedPreferences.getString(LAST_WebPort, ""));
		oldConfig.add(sharedPreferences.getString(LAST_XMPPPort, ""));
		for(int i=0;i<nowConfig.size();i++){
			
			if(!TextUtils.equals(nowConfig.get(i), oldConfig.get(i))){
				return true;
			}
		}
		
		return false;

	}

	/**
	 * Stores the current defaults as the new snapshot, after which
	 * isUpdatedDefaultNetworkingSettings returns false until the properties change again; apply
	 * writes in the background.
	 */
	public static void updateUpdatedDefaultNetworkingSettings(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LAST_APP_DEFAULT_NETWOKING_SETTINGS, Context.MODE_PRIVATE);
		String xmppHost = DLKJPropertiesUtils.getXMPPHost(context);
		String webPort = DLKJPropertiesUtils.getWebPort(context);
		String xmppPort = (DLKJPropertiesUtils.getXMPPPort(context) + "");
		sharedPreferences.edit().putString(LAST_XMPPHost, xmppHost)
				.putString(LAST_WebPort, webPort)
				.putString(LAST_XMPPPort, xmppPort).apply();
	}

	/**
	 * Removes every key in the login file, including the first-start and init-config flags, not
	 * just the credentials.
	 */
	public static void clearLoginConfig(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
		sharedPreferences.edit().clear().apply();
	}

	/**
	 * Writes all login fields with one editor and one apply; any exception, such as one from a
	 * null config, is caught and printed, so the caller gets no sign of failure.
	 */
	public static void saveDLLoginConfig(DLLoginConfig config, Context context) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					DL_LOGIN_SET, MODE_SAVE_LOGIN_SET);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(HOST_XMPP, config.getXmppHost());
			editor.putInt(PORT_XMPP, config.getXmppPort());
			editor.putString(PORT_WEB, config.getWebPort());
			editor.putString(SERVICE_NAME_XMPP, config.getXmppServiceName());
			editor.putString(USER_NAME, config.getUsername());
			editor.putString(USER_PASSWORD, config.getPassword());
			editor.putBoolean(IS_AUTOLOGIN, config.isAutoLogin());
			editor.putBoolean(IS_NOVISIBLE, config.isNovisible());
			editor.putBoolean(IS_REMEMBER, config.isRemember());
			editor.putBoolean("is_online",config.isOnline());
			editor.putString(PASSWORD_SHA1, config.getPasswordSHA1());
			editor.putString(USER_NICK_NAME, config.getUserNickName());
			// The SSO session key and URL are kept only as a pair: an empty or null URL removes
			// both, even when a session key is set.
			if(TextUtils.isEmpty(config.getSsourl())){
				editor.remove(SSO_SESSION_KEY);
				editor.remove(SSO_URL);
			}else{
				editor.putString(SSO_SESSION_KEY, config.getSsosessionkey());
				editor.putString(SSO_URL, config.getSsourl());
			}
			
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sound and shake default to on and lights to off when nothing has been saved; these keys must
	 * match those in savePreferenceConfig exactly, including the space in the lights key.
	 */
	public static DLPreferenceConfig getPreferenceConfig(Context context) {
		DLPreferenceConfig config = new DLPreferenceConfig();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_PREFERENCE_SET, MODE_SAVE_LOGIN_SET);
		config.setSoundNoti(sharedPreferences.getBoolean("dl_preference_sound",
				true));
		config.setShakeNoti(sharedPreferences.getBoolean("dl_preference_shake",
				true));
		config.setLights(sharedPreferences.getBoolean(
				"dl_preference_is lights", false));
		return config;
	}

	public static void savePreferenceConfig(Context context,
			DLPreferenceConfig config) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				DL_PREFERENCE_SET, MODE_SAVE_LOGIN_SET);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Each value is committed on its own, so if a later commit fails, the switches written
		// before it are already stored.
		edit.putBoolean("dl_preference_sound", config.isSoundNoti()).commit();
		edit.putBoolean("dl_preference_shake", config.isShakeNoti()).commit();
		edit.putBoolean("dl_preference_is lights", config.isLights()).commit();
	}

	

}
