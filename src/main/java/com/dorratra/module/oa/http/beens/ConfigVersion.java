/*
 * An answer bean of plain properties: the system number and name, the apk version and its
 * description, the force-update flag, and a list of LoginBg entries.
 */
package com.dorratra.module.oa.http.beens;

import java.util.List;

/**
 * Client configuration and version check answer: system, newest apk and login backgrounds.
 */
public class ConfigVersion extends OABaseEntity {
	private static final long serialVersionUID = 3741603982383516983L;
	private String id;
	private String systemNo;
	private String systemName;
	private String apkVersion;
	private String apkDesc;
	/**
	 * The flag is kept as text rather than a boolean, so callers compare its string value; it is
	 * null when the answer leaves it out.
	 */
	private String isForceUpdate;
	/**
	 * This stays null until set, because no empty list is provided.
	 */
	private List<LoginBg> loginBg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemNo() {
		return systemNo;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getApkDesc() {
		return apkDesc;
	}

	public void setApkDesc(String apkDesc) {
		this.apkDesc = apkDesc;
	}

	public String getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(String isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public List<LoginBg> getLoginBg() {
		return loginBg;
	}

	public void setLoginBg(List<LoginBg> loginBg) {
		this.loginBg = loginBg;
	}
}
