/*
 * Binds HttpResult to WorklogReadHis, adding only a serialization version id.
 */
package com.dorratra.module.oa.http.beens;

public class WorklogReadHisHttpResult extends HttpResult<WorklogReadHis> {
	private static final long serialVersionUID = 7090133121248447662L;
	
}
