/*
 * Serializable holder for the "dlAction" and "url" values that SaveReceiver fills from cached JSON
 * through Gson.
 */
package com.dorratra.module.oa.base.wps.utils;

import java.io.Serializable;

public class DlAction implements Serializable {

    private static final long serialVersionUID = 3116267944762345413L;

    /**
     * SaveReceiver compares this name against "openDocFile" to decide whether to upload.
     */
    private String dlAction;

    private String url;

    public String getDlAction() {
        return dlAction;
    }

    public void setDlAction(String dlAction) {
        this.dlAction = dlAction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
