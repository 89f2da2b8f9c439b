package com.dorratra.module.oa.http.beens;

/**
 * One schedule entry.
 */
public class Sched extends OABaseEntity {
	private static final long serialVersionUID = 645198181100374566L;
}
