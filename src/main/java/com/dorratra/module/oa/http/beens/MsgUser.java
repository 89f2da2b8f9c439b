/*
 * Describes one user as both a database row and a list entry. It holds identity and contact
 * fields, organisation names, an avatar version number, an online flag and the latest message text
 * and time. It implements CheckedUsers.CheckedSystemUser, so the same object can stand where that
 * interface is expected.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.androidfwk.db.annotation.Id;
import com.dorratra.androidfwk.db.annotation.Table;
import com.dorratra.module.oa.R;

/**
 * A user of the address lists and the IM user lists.
 * Kept in the local database (msg_user) by UserUtil, keyed by userid.
 */
@Table(name = "msg_user")
public class MsgUser extends OABaseEntity implements CheckedUsers.CheckedSystemUser {
	private static final long serialVersionUID = 8490539026135319669L;
	@Id
	private String userid;
	private String username;
	private String sex;
	private String duty;
	private String mobile;
	/**
	 * Stored next to mobile as its own string. Nothing here derives one from the other.
	 */
	private String hidmobile;
	private String branchname;
	private String deptname;
	private String dept;
	/**
	 * An int that is 0 until set. Code comparing versions should treat 0 as "no version known".
	 */
	private int photoversion;
	/**
	 * Defaults to false, as does any user whose flag was never set.
	 */
	private boolean online;
	private String lastmessage;
	private String lastmessagetime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getHidmobile() {
		return hidmobile;
	}

	public void setHidmobile(String hidmobile) {
		this.hidmobile = hidmobile;
	}

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public int getPhotoversion() {
		return photoversion;
	}

	public void setPhotoversion(int photoversion) {
		this.photoversion = photoversion;
	}

	/** The default head icon, chosen by the user's sex. */
	public int getUserhead() {
		// Derived on every call, since no field backs it. Exactly "女" gives im_femaleonline; any
		// other value gives im_maleonline, for example "男", "" or null (null does not throw
		// because the literal is the receiver). The online flag plays no part in the choice.
		return "女".equals(sex) ? R.drawable.im_femaleonline : R.drawable.im_maleonline;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public String getLastmessagetime() {
		return lastmessagetime;
	}

	public void setLastmessagetime(String lastmessagetime) {
		this.lastmessagetime = lastmessagetime;
	}
}
