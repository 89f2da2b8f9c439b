/*
 * Serializable holder of a power flag, a key id and an upload type. It implements Serializable
 * directly rather than extending OABaseEntity.
 */
package com.dorratra.module.oa.http.beens;

import java.io.Serializable;

public class WorkflowCommonExtraFilesInfos implements Serializable {
	private static final long serialVersionUID = -2852565312956933948L;
	private boolean hasPower; // 查询和跟新时是否有权限
	private String keyId;// 拟稿和经办描述内容关键字(拟稿为DocId,经办为描述表Id)
	/**
	 * Starts at 0, so an instance whose type is never set counts as type 0. setUploadType accepts
	 * any int, not only 0 or 1.
	 */
	private int uploadType = 0;// 上传文件关键字类型(拟稿 = 0,经办 = 1)
	
	public boolean isHasPower() {
		return hasPower;
	}

	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}
}
