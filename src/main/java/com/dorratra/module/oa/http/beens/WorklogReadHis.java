/*
 * Record of one user's viewing of a work-log entry, extending OABaseEntity with viewer, time, view
 * type, entry id and view count; accessors only read or write their fields.
 */
package com.dorratra.module.oa.http.beens;

public class WorklogReadHis extends OABaseEntity {
	private static final long serialVersionUID = -1546366919422190316L;
	String userid;//用户ID
	String username;//用户名称  ,
	String readtm;//查看时间  ,
	/**
	 * As an int, readtype reads 0 on a record where it was never set, which is the direct-view
	 * value.
	 */
	int readtype;//查看类型，0表示直接查看  
	String keyid;//工作日志记录Id  
	int readnum;//查看次数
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
	public String getReadtm() {
		return readtm;
	}
	public void setReadtm(String readtm) {
		this.readtm = readtm;
	}
	public int getReadtype() {
		return readtype;
	}
	public void setReadtype(int readtype) {
		this.readtype = readtype;
	}
	public String getKeyid() {
		return keyid;
	}
	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}
	public int getReadnum() {
		return readnum;
	}
	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}
	
}
