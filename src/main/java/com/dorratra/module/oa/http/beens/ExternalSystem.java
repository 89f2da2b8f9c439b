/*
 * Bean holding a name, a department flag and parent and system number strings on top of
 * OABaseEntity; its fields are package-private, so classes in this package can assign them without
 * the setters.
 */
package com.dorratra.module.oa.http.beens;

public class ExternalSystem extends OABaseEntity {

    String name;
    boolean isdept;
    String parentno;
    String systemno;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsdept() {
        return isdept;
    }

    public void setIsdept(boolean isdept) {
        this.isdept = isdept;
    }

    public String getParentno() {
        return parentno;
    }

    public void setParentno(String parentno) {
        this.parentno = parentno;
    }

    public String getSystemno() {
        return systemno;
    }

    public void setSystemno(String systemno) {
        this.systemno = systemno;
    }


}
