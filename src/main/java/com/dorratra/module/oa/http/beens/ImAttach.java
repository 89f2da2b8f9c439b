/*
 * Adds no fields to OABaseEntity and only pins a serialVersionUID.
 */
package com.dorratra.module.oa.http.beens;

/**
 * 附件类
 */
public class ImAttach extends OABaseEntity {

    private static final long serialVersionUID = 1580367048905934435L;

}
