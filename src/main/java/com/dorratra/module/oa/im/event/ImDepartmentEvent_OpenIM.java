/*
 * Event object bundling a Bundle, a user id string and an integer system number. All three are
 * given to the constructor, and each can be read and replaced through its getter and setter. It
 * holds no other logic.
 */
package com.dorratra.module.oa.im.event;

import android.os.Bundle;

public class ImDepartmentEvent_OpenIM {

    Bundle data;
    String userid;
    int systemNo;

    public ImDepartmentEvent_OpenIM(Bundle data, String userid, int systemNo) {
        this.data = data;
        this.userid = userid;
        this.systemNo = systemNo;
    }


    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getSystemNo() {
        return systemNo;
    }

    public void setSystemNo(int systemNo) {
        this.systemNo = systemNo;
    }
}
