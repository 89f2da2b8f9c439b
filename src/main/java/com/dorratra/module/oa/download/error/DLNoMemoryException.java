/*
 * DLDownloadException subtype that callers can catch on its own. It is built from a message only,
 * so getExtra returns null.
 */
package com.dorratra.module.oa.download.error;

public class DLNoMemoryException extends DLDownloadException {
    private static final long serialVersionUID = 1L;

    public DLNoMemoryException(String detailMessage) {
        super (detailMessage);
    }

}
