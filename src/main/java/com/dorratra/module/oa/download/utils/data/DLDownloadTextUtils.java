/*
 * Treats null and the zero-length string as empty; a whitespace-only string counts as not empty.
 */
package com.dorratra.module.oa.download.utils.data;

/**
 * 文本工具类
 *
 */
public class DLDownloadTextUtils {

    public static boolean isEmpty(String text) {

        if (text == null || text.equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
