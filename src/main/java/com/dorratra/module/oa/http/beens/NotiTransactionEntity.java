/*
 * Holds one reminder as raw strings: id, subject, a keyname/keyvalue/tablename triple, url, source
 * system, type, remind time and user, plus a mustdeal flag. Nothing is parsed or checked here.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One transaction reminder.
 */
public class NotiTransactionEntity extends OABaseEntity {
	private static final long serialVersionUID = 3956957380441106266L;
	private String id;
	private String subject;
	/**
	 * keyname, keyvalue and tablename are three independent strings. Nothing keeps them
	 * consistent, so set all three together.
	 */
	private String keyname;
	private String keyvalue;
	private String tablename;
	private String url;
	/**
	 * A String here, while Noti and Record keep system numbers as ints.
	 */
	private String fromsys;
	private String type;
	/**
	 * Stored as text and never parsed here. Ordering by it is textual unless the formats match.
	 */
	private String remindtime;
	private String userid;
	/**
	 * Defaults to false, so a reminder whose flag was never set reads as not mandatory.
	 */
	private boolean mustdeal;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getKeyname() {
		return keyname;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFromsys() {
		return fromsys;
	}

	public void setFromsys(String fromsys) {
		this.fromsys = fromsys;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(String remindtime) {
		this.remindtime = remindtime;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isMustdeal() {
		return mustdeal;
	}

	public void setMustdeal(boolean mustdeal) {
		this.mustdeal = mustdeal;
	}
}
