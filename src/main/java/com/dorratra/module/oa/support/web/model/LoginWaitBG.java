/*
 * Holds the login wait background as a version number, raw bytes with their URL, and a separate
 * decoded Bitmap; none of the setters keeps the others in step.
 */
package com.dorratra.module.oa.support.web.model;

import android.graphics.Bitmap;

public class LoginWaitBG {
	private String versionNO;
	private byte[] imageByte;
	private String url;
	private Bitmap loginWaitBG;
	public byte[] getImageByte() {
		return imageByte;
	}
	public void setImageByte(byte[] imageByte) {
		 // Stores the caller's array reference as is.
		 this.imageByte=imageByte;
	}
	public Bitmap getLoginWaitBG() {
		return loginWaitBG;
	}
	public void setLoginWaitBG(Bitmap loginWaitBG) {
		this.loginWaitBG = loginWaitBG;
	}
	public String getUrl() {
		return url;
	}
	public String getVersionNO() {
		return versionNO;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersionNO(String versionNO) {
		this.versionNO = versionNO;
	}

}
