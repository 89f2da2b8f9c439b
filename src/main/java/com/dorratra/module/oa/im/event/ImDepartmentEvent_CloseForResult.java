package com.dorratra.module.oa.im.event;

import android.content.Intent;

/**
 * Close event that also carries an Intent as result data in resultIntent, plus the isEx flag.
 */
public class ImDepartmentEvent_CloseForResult {

    Intent resultIntent;
    boolean isEx;

    public ImDepartmentEvent_CloseForResult(Intent resultIntent, boolean isEx) {
        this.resultIntent = resultIntent;
        this.isEx = isEx;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    public boolean isEx() {
        return isEx;
    }

    public void setEx(boolean ex) {
        isEx = ex;
    }
}
