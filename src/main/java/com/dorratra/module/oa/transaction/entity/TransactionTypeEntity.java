/*
 * Data holder with a string id and flowname and plain getters and setters; the fixed
 * serialVersionUID keeps its serialized form stable.
 */
package com.dorratra.module.oa.transaction.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * One transaction type (sub flow): its id and flow name.
 */
public class TransactionTypeEntity extends OABaseEntity {
	private static final long serialVersionUID = 2971645338412705571L;
	private String id;
	private String flowname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}
}
