/*
 * Shared base type for several entities here; it adds only serialVersionUID to DLEntity.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.androidfwk.entities.DLEntity;

public class OABaseEntity extends DLEntity {
    private static final long serialVersionUID = 8253804028126115434L;
}
