/*
 * Event object holding one boolean flag, set by the constructor and replaceable through setEx.
 */
package com.dorratra.module.oa.im.event;

public class ImDepartmentEvent_Close {
    boolean isEx;

    public boolean isEx() {
        return isEx;
    }

    public void setEx(boolean ex) {
        isEx = ex;
    }

    public ImDepartmentEvent_Close(boolean isEx) {
        this.isEx = isEx;
    }

}
