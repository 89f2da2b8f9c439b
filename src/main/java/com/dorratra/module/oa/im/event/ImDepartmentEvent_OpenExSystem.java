/*
 * Carries a system number and a name from whoever posts it to BaseImDepartmentFragment. That
 * fragment copies both values into the arguments of the list it opens.
 */
package com.dorratra.module.oa.im.event;

/**
 * Event asking to open an external system's department list: systemNo and name of the system.
 */
public class ImDepartmentEvent_OpenExSystem {

    /**
     * Package-private and not final, so code in this package can still change them after
     * construction.
     */
    String systemNo;
    String name;

    public ImDepartmentEvent_OpenExSystem(String systemNo, String name) {
        this.systemNo = systemNo;
        this.name = name;
    }

    public String getSystemNo() {
        return systemNo;
    }

    public String getName() {
        return name;
    }
}
