package com.dorratra.module.oa.consts;

/**
 * 功能key
 */
public class DLKJFeatues {
	//公文处理类型
	public static final String FEATUE_ISUSE_DOCWRITE_SUBMITTYPE = "isUse_docwrite_submitType";
}
