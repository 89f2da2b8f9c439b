package com.dorratra.module.oa.http.beens;

/**
 * Fixes HttpResult's type parameter to DLFunctionInfoEntity, with a fixed serialization version
 * id.
 */
public class DLFunctionInfoHttpResult extends HttpResult<DLFunctionInfoEntity> {
    private static final long serialVersionUID = -5601743805210034535L;
}
