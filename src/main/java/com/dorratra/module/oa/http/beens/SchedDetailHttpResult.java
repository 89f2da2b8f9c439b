package com.dorratra.module.oa.http.beens;

/**
 * Result wrapper whose payload type is SchedDetail.
 */
public class SchedDetailHttpResult extends HttpResult<SchedDetail> {
}
