/*
 * Declares no fields of its own. An instance carries only what OABaseEntity provides.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One picture news of the top news.
 */
public class NotiNewsImageEntity extends OABaseEntity {
	private static final long serialVersionUID = 892723338049442008L;
}
