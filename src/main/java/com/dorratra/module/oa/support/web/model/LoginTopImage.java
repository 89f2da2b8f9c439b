/*
 * Holds the login top image in three forms: a version number, the raw image bytes with the URL
 * they come from, and a decoded Bitmap. The bytes and the Bitmap are separate fields, so setting
 * one does not update the other.
 */
package com.dorratra.module.oa.support.web.model;

import android.graphics.Bitmap;

public class LoginTopImage {
	private String versionNO;
	private byte[] imageByte;
	private String url;
	private Bitmap loginTopImage;
	public byte[] getImageByte() {
		return imageByte;
	}
	public void setImageByte(byte[] imageByte) {
		 // Stores the caller's array reference as is.
		 this.imageByte=imageByte;
	}
	public Bitmap getLoginTopImage() {
		return loginTopImage;
	}
	public void setLoginTopImage(Bitmap loginTopImage) {
		this.loginTopImage = loginTopImage;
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
