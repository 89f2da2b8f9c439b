/*
 * Department or branch node built from package-private fields. Parents are held twice as int
 * numbers, but the node's own number is a String, so comparing them needs a conversion. Unset ints
 * read 0.
 */
package com.dorratra.module.oa.http.beens;

public class BranchDept extends OABaseEntity{
	int parentno;
	int parentno2;
	String parentname;
	String no;
	String name;
	int childrencount;
	boolean isdept;
	int userversion;
	public int getUserversion() {
		return userversion;
	}
	public void setUserversion(int userversion) {
		this.userversion = userversion;
	}
	public int getParentno() {
		return parentno;
	}
	public void setParentno(int parentno) {
		this.parentno = parentno;
	}
	public int getParentno2() {
		return parentno2;
	}
	public void setParentno2(int parentno2) {
		this.parentno2 = parentno2;
	}
	public String getParentname() {
		return parentname;
	}
	public void setParentname(String parentname) {
		this.parentname = parentname;
	}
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
	public int getChildrencount() {
		return childrencount;
	}
	public void setChildrencount(int childrencount) {
		this.childrencount = childrencount;
	}
	/**
	 * The getter is named isIsdept because bean naming adds "is" to the field name isdept.
	 */
	public boolean isIsdept() {
		return isdept;
	}
	public void setIsdept(boolean isdept) {
		this.isdept = isdept;
	}
	
	
}
