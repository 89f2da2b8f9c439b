/*
 * Binds HttpResult's payload type to ExternalSystem as a concrete, non-generic class.
 */
package com.dorratra.module.oa.http.beens;

public class ExternalSystemHttpResult extends HttpResult<ExternalSystem> {
}
