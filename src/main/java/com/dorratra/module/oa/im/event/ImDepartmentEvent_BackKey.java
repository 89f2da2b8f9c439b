/*
 * Carries no data; only its type tells subscribers what happened.
 */
package com.dorratra.module.oa.im.event;

public class ImDepartmentEvent_BackKey {
    public ImDepartmentEvent_BackKey() {

    }
}
