/*
 * Fixes the envelope's item type to Sched and adds no fields.
 */
package com.dorratra.module.oa.http.beens;

public class SchedHttpResult extends HttpResult<Sched> {
	private static final long serialVersionUID = 6390364617955584047L;
}
