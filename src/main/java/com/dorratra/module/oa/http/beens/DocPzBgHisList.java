/*
 * Result of a history query carrying a string status, a message and a list of Data entries. Each
 * entry has an id, a creator, an index and a source string.
 */
package com.dorratra.module.oa.http.beens;

import java.util.List;

public class DocPzBgHisList {
	public static String SUCCESS  ="0";
	public static String FAIL  ="-1";
	private String status;
	private String msg;
	private List<Data> dataList;
	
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
	public List<Data> getDataList() {
		return dataList;
	}
	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}
	/**
	 * Only the exact value "-1" counts as failure. A null (never set) status or any other value
	 * such as "0" or "1" reports success.
	 */
	public boolean isSuccess(){
		return !FAIL.equals(status);
	}
	/**
	 * setSuccess and setFail write the shared constants, so isSuccess compares against the same
	 * strings.
	 */
	public void setSuccess(){
		status = SUCCESS;
	}
	public void setFail(){
		status = FAIL;
	}
	/**
	 * One history entry. The ints read 0 and the strings read null until set.
	 */
	public static class Data {
		private int bgId;
		private String creater;
		private int bgIndex;
		private String bgSrc;

		public int getBgId() {
			return bgId;
		}

		public void setBgId(int bgId) {
			this.bgId = bgId;
		}

        public String getCreater() {
            return creater;
        }

        public void setCreater(String creater) {
            this.creater = creater;
        }

        public int getBgIndex() {
			return bgIndex;
		}

		public void setBgIndex(int bgIndex) {
			this.bgIndex = bgIndex;
		}

		public String getBgSrc() {
			return bgSrc;
		}

		public void setBgSrc(String bgSrc) {
			this.bgSrc = bgSrc;
		}

	}
}
