/*
 * Groups the configuration items: a version string, a login top image, a list of FunctionIcon desk
 * entries and a login wait background; every method only stores or returns a field.
 */
package com.dorratra.module.oa.support.web.model;

import java.util.ArrayList;

public class ConfigInfo {
	private String configVersion;
	private LoginTopImage loginTopImage;
	private ArrayList<FunctionIcon> deskInfos;
	/**
	 * Unlike the other fields this one is package-private, so classes in this package can also
	 * read it directly.
	 */
	LoginWaitBG loginWaitBG;
	public String getConfigVersion() {
		return configVersion;
	}
	public LoginTopImage getLoginTopImage() {
		return loginTopImage;
	}
	public ArrayList<FunctionIcon> getDeskInfos() {
		return deskInfos;
	}
	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}
	public void setLoginTopImage(LoginTopImage loginTopImage) {
		this.loginTopImage = loginTopImage;
	}
	public void setDeskInfos(ArrayList<FunctionIcon> deskInfos) {
		this.deskInfos = deskInfos;
	}
	public LoginWaitBG getLoginWaitBG() {
		return loginWaitBG;
	}
	public void setLoginWaitBG(LoginWaitBG loginWaitBG) {
		this.loginWaitBG = loginWaitBG;
	}
	
}
