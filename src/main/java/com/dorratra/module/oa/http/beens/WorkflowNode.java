/*
 * Holds one node of a tree that is rebuilt from string numbers: no identifies the node, and
 * parentno names its parent's no.
 */
package com.dorratra.module.oa.http.beens;

/**
 * A department or user node of the work log tree.
 */
public class WorkflowNode extends OABaseEntity {
	private static final long serialVersionUID = 557380681191578132L;
	private String no;
	private String name;
	/**
	 * Nothing here checks that parentno matches another node, or that the links form no cycle.
	 */
	private String parentno;
	/**
	 * A String, so ordering by it is textual: "10" before "2".
	 */
	private String orderno;
	/**
	 * Defaults to 0 when not set. Its values are not defined here.
	 */
	private int flag;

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

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
