package com.dorratra.module.oa.support.web.model;

/**
 * Holds the same six properties as VersionInfo behind getters and setters, except that apkInfo and
 * configInfo are plain strings instead of nested objects. No setter validates its input and no
 * field is given a default, so a property never set reads back as null.
 */
public class VersionInfoSimple {

	private String systemNo;
	private String systemName;
	private String apkInfo;
	private String configInfo;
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
	
	public String getApkInfo() {
		return apkInfo;
	}

	public String getConfigInfo() {
		return configInfo;
	}

	public void setTotalVersion(String totalVersion) {
		this.totalVersion = totalVersion;
	}

	public void setApkInfo(String apkInfo) {
		this.apkInfo = apkInfo;
	}

	public void setConfigInfo(String configInfo) {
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
