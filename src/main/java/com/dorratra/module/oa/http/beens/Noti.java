/*
 * Holds one conversation row as plain fields. These are an id, a user, the sending and receiving
 * users each with an int system number, the last content and its send time, an online flag and an
 * unread count. Nothing here derives one field from another, so a consumer must set every field it
 * reads.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One conversation of the message centre: last message between two users.
 */
public class Noti extends OABaseEntity {
	private static final long serialVersionUID = 2080241222855773941L;
	private int id;
	/**
	 * userid and username are a third user pair next to the from and to pairs. Nothing here
	 * relates the three.
	 */
	private String userid;
	private String username;
	private String fromuserid;
	private String fromusername;
	/**
	 * System numbers are ints here, while ImDepartmentEvent_OpenExSystem carries its systemNo as a
	 * String, so matching the two needs a conversion.
	 */
	private int fromsystemno;
	private String touserid;
	private String tousername;
	private int tosystemno;
	private String content;
	/**
	 * Kept as text. Sorting rows by it only orders them by time if every value has the same
	 * format.
	 */
	private String sendtime;
	/**
	 * Defaults to false, so a row without this value reads as offline.
	 */
	private boolean online;
	/**
	 * Defaults to 0 when never set, so 0 cannot tell "no unread messages" from "count not
	 * supplied".
	 */
	private int unreadedcnt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}

	public String getFromusername() {
		return fromusername;
	}

	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}

	public int getFromsystemno() {
		return fromsystemno;
	}

	public void setFromsystemno(int fromsystemno) {
		this.fromsystemno = fromsystemno;
	}

	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public int getTosystemno() {
		return tosystemno;
	}

	public void setTosystemno(int tosystemno) {
		this.tosystemno = tosystemno;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public boolean getOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getUnreadedcnt() {
		return unreadedcnt;
	}

	public void setUnreadedcnt(int unreadedcnt) {
		this.unreadedcnt = unreadedcnt;
	}
}
