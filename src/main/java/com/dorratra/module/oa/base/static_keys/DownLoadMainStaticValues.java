/*
 * Keys for passing a list of download entries or a single entry.
 */
package com.dorratra.module.oa.base.static_keys;

/**
 * 下载文件Activity的Intent传入的参数/key
 */
public interface DownLoadMainStaticValues {

    String VALUE_DOWNLOAD_SINGLE_INFO_LIST = "single.nfo.list";

    String VALUE_DOWNLOAD_SINGLE_INFO = "single.Info";

}
