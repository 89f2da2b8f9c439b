/*
 * Holds a functionId, a menuNo and an int power as package-private fields with plain accessors;
 * power defaults to 0 and nothing checks its range.
 */
package com.dorratra.module.oa.http.beens;

public class LoginFunction extends OABaseEntity {

    String functionId;
    String menuNo;
    int power;

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getMenuNo() {
        return menuNo;
    }

    public void setMenuNo(String menuNo) {
        this.menuNo = menuNo;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
