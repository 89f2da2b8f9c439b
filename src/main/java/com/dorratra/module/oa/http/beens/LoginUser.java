/*
 * Holds the signed-in user's profile as plain fields. These are the ids and names of the user,
 * branch and department, the IM server address, the SSO values and the list of function powers.
 * Every field is set only through its setter, with no checks or conversion.
 */
package com.dorratra.module.oa.http.beens;

import java.util.List;

/**
 * The signed-in user as the login answer gives it, with the function powers and the SSO/IM settings.
 */
public class LoginUser extends OABaseEntity {
	private static final long serialVersionUID = 5475270654777870840L;
	/**
	 * userid and username, like the branch and department number/name pairs below, are separate
	 * strings. Nothing here keeps an id consistent with its name.
	 */
	private String userid;
	private String username;
	private String sex;
	private String branchno;
	private String branchname;
	private String deptno;
	private String deptname;
	/**
	 * Kept as a single string. Nothing here parses or validates it as an address.
	 */
	private String imserver;
	/**
	 * The SSO values and ssourl are independent fields. Nothing checks that any of them is set
	 * before they are read.
	 */
	private String ssoUserId;
	private String ssoPassword;
	private String ssosessionkey;
	private String ssourl;
	/**
	 * Unlike HttpResult's dataList, this list has no default, so getFunctionPower returns null
	 * until setFunctionPower is called. Callers must check for null before iterating.
	 */
	private List<LoginFunction> functionPower;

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

	public String getBranchno() {
		return branchno;
	}

	public void setBranchno(String branchno) {
		this.branchno = branchno;
	}

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	public String getDeptno() {
		return deptno;
	}

	public void setDeptno(String deptno) {
		this.deptno = deptno;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getImserver() {
		return imserver;
	}

	public void setImserver(String imserver) {
		this.imserver = imserver;
	}

	public String getSsoUserId() {
		return ssoUserId;
	}

	public void setSsoUserId(String ssoUserId) {
		this.ssoUserId = ssoUserId;
	}

	public String getSsoPassword() {
		return ssoPassword;
	}

	public void setSsoPassword(String ssoPassword) {
		this.ssoPassword = ssoPassword;
	}

	public String getSsosessionkey() {
		return ssosessionkey;
	}

	public void setSsosessionkey(String ssosessionkey) {
		this.ssosessionkey = ssosessionkey;
	}

	public String getSsourl() {
		return ssourl;
	}

	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}

	public List<LoginFunction> getFunctionPower() {
		return functionPower;
	}

	public void setFunctionPower(List<LoginFunction> functionPower) {
		this.functionPower = functionPower;
	}
}
