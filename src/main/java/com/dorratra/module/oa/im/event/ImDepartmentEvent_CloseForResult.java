package com.dorratra.module.oa.im.event;

import android.content.Intent;

/**
 * Close event that also carries an Intent as result data in ol, plus the isEx flag.
 */
public class ImDepartmentEvent_CloseForResult {

    Intent ol;
    boolean isEx;

    public ImDepartmentEvent_CloseForResult(Intent ol, boolean isEx) {
        this.ol = ol;
        this.isEx = isEx;
    }

    public Intent getOl() {
        return ol;
    }

    public void setOl(Intent ol) {
        this.ol = ol;
    }

    public boolean isEx() {
        return isEx;
    }

    public void setEx(boolean ex) {
        isEx = ex;
    }
}
