/*
 * Generic envelope for a paged server answer: a status text, a message, the paging counts and a
 * typed item list. Subclasses fix T and add fields that only some answers carry.
 */
package com.dorratra.module.oa.http.beens;

import java.util.ArrayList;
import java.util.List;

/**
 * Common answer of the OA server, {"status":"0","msg":"","dataList":[...]} with the paging counts.
 * As in DocPzBgList, only the status "-1" counts as failure.
 */
public class HttpResult<T> extends OABaseEntity {
	private static final long serialVersionUID = -4126735712098271402L;
	public static final String FAIL = "-1";
	public static final String SUCCESS = "0";
	private String status;
	private String msg;
	private int pageCount;
	private int currentPage;
	private int recCount;
	/**
	 * Starts as an empty list, so a result whose list was never set still iterates as empty
	 * instead of throwing. setDataList can still replace it with null.
	 */
	private List<T> dataList = new ArrayList<T>();

	/**
	 * The constant is the receiver, so a null status does not throw. Null, "0" and any other text
	 * all give true; for example, status "2" counts as success.
	 */
	public boolean isSuccess() {
		return !FAIL.equals(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getRecCount() {
		return recCount;
	}

	public void setRecCount(int recCount) {
		this.recCount = recCount;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}
}
