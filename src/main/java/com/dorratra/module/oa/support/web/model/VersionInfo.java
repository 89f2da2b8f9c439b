/*
 * Holds one system's version data behind getters and setters: number and name strings, a
 * totalVersion string, a useim string, and nested ApkInfo and ConfigInfo objects. No setter
 * validates its input and nothing is given a default, so any property never set stays null.
 */
package com.dorratra.module.oa.support.web.model;

public class VersionInfo {

	private String systemNo;
	private String systemName;
	private ApkInfo apkInfo;
	private ConfigInfo configInfo;
	private String totalVersion;
	
	private String useim;

	public String getUseim() {
		return useim;
	}

	public void setUseim(String useim) {
		this.useim = useim;
	}

	public String getTotalVersion() {
		return totalVersion;
	}
	
	public ApkInfo getApkInfo() {
		return apkInfo;
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public void setTotalVersion(String totalVersion) {
		this.totalVersion = totalVersion;
	}

	public void setApkInfo(ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	public void setConfigInfo(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public String getSystemNo() {
		return systemNo;
	}
	
}
