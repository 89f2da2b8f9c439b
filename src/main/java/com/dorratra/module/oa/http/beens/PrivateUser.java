/*
 * Holds one private contact: an int id, name, duty, mobile and an in-memory icon.
 */
package com.dorratra.module.oa.http.beens;

import android.graphics.Bitmap;

/**
 * A contact of the private address book.
 */
public class PrivateUser extends OABaseEntity implements CheckedUsers.CheckedPrivateUser {
	private static final long serialVersionUID = 2319724388333390735L;
	/**
	 * An int that defaults to 0, so an unset id cannot be told from an id of 0.
	 */
	private int id;
	private String username;
	private String duty;
	private String mobile;
	/**
	 * Marked transient, so the bitmap is left out when the object is serialized and reads back as
	 * null. It must be set again after deserializing.
	 */
	private transient Bitmap icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
