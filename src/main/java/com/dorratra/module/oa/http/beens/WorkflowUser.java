/*
 * Data holder for one workflow user record, extending OABaseEntity with user, branch, department,
 * creator and duty fields; each accessor only reads or writes its own field.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowUser extends OABaseEntity {

	/**
	 * Numeric record id, separate from the String gzuserid; as a primitive it reads 0 until set.
	 */
	int gzid;

	/**
	 * 用户ID
	 */
	String gzuserid;
	/**
	 * 用户名称
	 */
	String gzusername;
	/**
	 * 机构代码
	 */
	int gzbranchno;
	/**
	 * 部门代码
	 */
	int gzdeptno;
	/**
	 * 创建人
	 */
	String creater;
	/**
	 * 创建时间
	 */
	String createtm;
	/**
	 * 创建人姓名
	 */
	String createname;
	/**
	 * 职位
	 */
	String duty;

	public int getGzid() {
		return gzid;
	}

	public void setGzid(int gzid) {
		this.gzid = gzid;
	}

	public String getGzuserid() {
		return gzuserid;
	}

	public void setGzuserid(String gzuserid) {
		this.gzuserid = gzuserid;
	}

	public String getGzusername() {
		return gzusername;
	}

	public void setGzusername(String gzusername) {
		this.gzusername = gzusername;
	}

	/**
	 * Branch and department codes are plain ints, so a code with leading zeros loses them and an
	 * unset code reads 0.
	 */
	public int getGzbranchno() {
		return gzbranchno;
	}

	public void setGzbranchno(int gzbranchno) {
		this.gzbranchno = gzbranchno;
	}

	public int getGzdeptno() {
		return gzdeptno;
	}

	public void setGzdeptno(int gzdeptno) {
		this.gzdeptno = gzdeptno;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreatetm() {
		return createtm;
	}

	public void setCreatetm(String createtm) {
		this.createtm = createtm;
	}

	public String getCreatename() {
		return createname;
	}

	public void setCreatename(String createname) {
		this.createname = createname;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}
	
}
