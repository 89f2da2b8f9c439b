/*
 * Fixes the envelope's item type to Record and adds no fields.
 */
package com.dorratra.module.oa.http.beens;

public class RecordHttpResult extends HttpResult<Record> {
	private static final long serialVersionUID = 5267461299025127992L;
}
