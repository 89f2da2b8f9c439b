/*
 * Serializable data holder for one plan entry: identifiers, owner, content, ordering and state as
 * plain fields, plus flags for distribution, permission and whether a plan id is absent. Every
 * accessor only reads or writes its own field, and nothing validates or derives values, so callers
 * must set related fields together.
 */
package com.dorratra.module.oa.http.beens;

import java.io.Serializable;

public class WorkflowCommonPlanInfo implements Serializable{
	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -6507949268791813965L;
	private String id;
	private String planid;
	private String userid;
	private String content;
	private String orderno;
	/**
	 * Primitive ints such as state, plantype, plandate and readnum read 0 until set, so 0 cannot
	 * be told apart from an absent value.
	 */
	private int state;
	private String username;
	private String planInfoId;	//周计划Id
	private String createtm;
	private String updatetm;
	private int plantype;
	private int plandate;  //计划日期
	private String branchdeptno;
	private int readnum;
	
	/**
	 * Reports the stored flag, not whether planid is null: it starts true and only setPlanIDNull
	 * changes it, so setPlanid leaves it unchanged unless the caller updates both.
	 */
	public boolean isPlanIDNull() {
		return isPlanIDNull;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}

	public String getBranchname() {
		return branchname;
	}


	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	/**
	 * These fields come after the earlier accessors but are ordinary instance fields;
	 * hasDistributed and hasPower start false and isPlanIDNull starts true until their setters
	 * run.
	 */
	private boolean hasDistributed=false;
	private String branchname;
	private boolean hasPower=false;
	private boolean isPlanIDNull=true;
	private int index;
	public void setPlanIDNull(boolean isPlanIDNull) {
		this.isPlanIDNull = isPlanIDNull;
	}


	public boolean isHasPower() {
		return hasPower;
	}


	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}


	public String getPlanInfoId() {
		return planInfoId;
	}


	public boolean isHasDistributed() {
		return hasDistributed;
	}

	public void setHasDistributed(boolean hasDistributed) {
		this.hasDistributed = hasDistributed;
	}


	public void setPlanInfoId(String planInfoId) {
		this.planInfoId = planInfoId;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}
	

	public String getPlanid() {
		return planid;
	}


	public void setPlanid(String planid) {
		this.planid = planid;
	}


	public String getUserid() {
		return userid;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getOrderno() {
		return orderno;
	}


	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}


	public int getState() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getCreatetm() {
		return createtm;
	}


	public void setCreatetm(String createtm) {
		this.createtm = createtm;
	}


	public String getUpdatetm() {
		return updatetm;
	}


	public void setUpdatetm(String updatetm) {
		this.updatetm = updatetm;
	}


	public int getPlantype() {
		return plantype;
	}


	public void setPlantype(int plantype) {
		this.plantype = plantype;
	}


	public int getPlandate() {
		return plandate;
	}


	public void setPlandate(int plandate) {
		this.plandate = plandate;
	}


	public String getBranchdeptno() {
		return branchdeptno;
	}


	public void setBranchdeptno(String branchdeptno) {
		this.branchdeptno = branchdeptno;
	}


	public int getReadnum() {
		return readnum;
	}


	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

}
