/*
 * Callback that receives a thread task number and a downloaded size.
 */
package com.dorratra.module.oa.support.web.util;

public interface DownloadProgressListener {
	public void onDownloadSize(int threadTask,int size);
}
