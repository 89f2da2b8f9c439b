/*
 * Extends HttpResult typed on BranchDept with the department's no and name, its parentno and
 * parentname, and the int userversion. All of them are plain bean properties without checks, left
 * null or 0 until set.
 */
package com.dorratra.module.oa.http.beens;

/**
 * Departments under one department, with that department itself.
 */
public class BranchDeptHttpResult extends HttpResult<BranchDept> {
	private static final long serialVersionUID = 1328320887535867595L;
	private String no;
	private String name;
	private String parentno;
	private String parentname;
	private int userversion;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentno() {
		return parentno;
	}

	public void setParentno(String parentno) {
		this.parentno = parentno;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public int getUserversion() {
		return userversion;
	}

	public void setUserversion(int userversion) {
		this.userversion = userversion;
	}
}
