package com.dorratra.module.oa.http.beens;

/**
 * Fixes HttpResult's type parameter to DeclarationEntity, with a fixed serialization version id.
 */
public class DeclarationHttpResult extends HttpResult<DeclarationEntity> {

    private static final long serialVersionUID = 6058563845600919000L;
}
