/*
 * Checked exception for download failures that carries an optional extra string with the message.
 * getExtra returns null when the one-argument constructor was used.
 */
package com.dorratra.module.oa.download.error;

/**
 * 定义异常
 * 
 */

public class DLDownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    private String mExtra;

    public DLDownloadException(String detailMessage) {
        super(detailMessage);
    }

    public DLDownloadException(String detailMessage, String extra) {
    	super(detailMessage);
    	mExtra = extra;
    }
    
    public String getExtra() {
        return mExtra;
    }
}
