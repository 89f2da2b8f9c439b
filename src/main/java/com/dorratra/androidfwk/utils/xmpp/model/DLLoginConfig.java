/*
 * Holds login and server settings as a mutable bean. Each getter and setter reads or writes one
 * field directly, with no validation, conversion or derived values. Defaults are Java's own: null
 * strings, port 0 and every flag false.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

/**
 * 登录及服务器设置（由 DLSaveValue 保存在偏好文件中）
 */
public class DLLoginConfig {

	private String xmppHost;
	/**
	 * xmppPort is an int while webPort is a String, so a port taken from text must be parsed
	 * before setXmppPort but is stored as text by setWebPort.
	 */
	private int xmppPort;
	private String webPort;
	private String xmppServiceName;
	private String username;
	/**
	 * password and passwordSHA1 are independent fields; setting one never updates the other, so
	 * callers must keep them consistent.
	 */
	private String password;
	private String passwordSHA1;
	private String userNickName;
	/**
	 * All flags, including firstStart and hasInitConfig, start false on a new instance until a
	 * setter is called.
	 */
	private boolean autoLogin;
	private boolean novisible;
	private boolean remember;
	private boolean firstStart;
	private boolean hasInitConfig;
	private boolean online;
	private String ssosessionkey;
	private String ssourl;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getWebPort() {
		return webPort;
	}

	public void setWebPort(String webPort) {
		this.webPort = webPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordSHA1() {
		return passwordSHA1;
	}

	public void setPasswordSHA1(String passwordSHA1) {
		this.passwordSHA1 = passwordSHA1;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNovisible() {
		return novisible;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public boolean isHasInitConfig() {
		return hasInitConfig;
	}

	public void setHasInitConfig(boolean hasInitConfig) {
		this.hasInitConfig = hasInitConfig;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getSsosessionkey() {
		return ssosessionkey;
	}

	public void setSsosessionkey(String ssosessionkey) {
		this.ssosessionkey = ssosessionkey;
	}

	public String getSsourl() {
		return ssourl;
	}

	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}
}
