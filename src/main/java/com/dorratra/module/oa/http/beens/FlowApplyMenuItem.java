/*
 * Holds one node of a tree whose links are string ids. parentid names another node's id, and
 * nothing here checks that such a node exists or that the links form no cycle.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One node of the flow application tree.
 */
public class FlowApplyMenuItem extends OABaseEntity {
	private static final long serialVersionUID = 7674918311415852851L;
	private String id;
	private String parentid;
	private String name;
	/**
	 * Defaults to 0 when not set, as does isApply. Their meanings are not defined in this class.
	 */
	private int flag;
	/**
	 * Kept as the raw String the data carries, so callers compare its text rather than test a
	 * boolean.
	 */
	private String hassubflow;
	private int isApply;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getHassubflow() {
		return hassubflow;
	}

	public void setHassubflow(String hassubflow) {
		this.hassubflow = hassubflow;
	}

	public int getIsApply() {
		return isApply;
	}

	public void setIsApply(int isApply) {
		this.isApply = isApply;
	}
}
