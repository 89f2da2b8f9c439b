/*
 * Concrete HttpResult of ConfigVersion with a fixed serialization version id.
 */
package com.dorratra.module.oa.http.beens;

public class ConfigVersionHttpResult extends HttpResult<ConfigVersion> {

    private static final long serialVersionUID = -1829141341581610L;

}
