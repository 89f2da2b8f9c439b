/*
 * Serializable bean describing an app package update: version, download URL, update text, a size
 * kept as a string, and flags for whether the package is downloaded and installed. Every method
 * only stores or returns a field.
 */
package com.dorratra.module.oa.support.web.model;

import java.io.Serializable;

public class ApkInfo implements Serializable{
	private String apkVersion;
	private String apkUrl;
	private String apkUpdateInfo;
	/**
	 * Kept as text, so any number formatting comes from whoever sets it.
	 */
	private String  apkSize;
	private boolean isDownload;
	private boolean isInstalled;
	
	public String getApkSize() {
		return apkSize;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public boolean isInstalled() {
		return isInstalled;
	}
	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}
	public String getApkVersion() {
		return apkVersion;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public String getApkUpdateInfo() {
		return apkUpdateInfo;
	}
	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public void setApkUpdateInfo(String apkUpdateInfo) {
		this.apkUpdateInfo = apkUpdateInfo;
	}

	
	
}
