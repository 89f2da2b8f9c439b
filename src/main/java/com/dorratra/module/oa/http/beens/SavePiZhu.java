/*
 * Plain Code and Msg pair. It extends no base class and does not implement Serializable.
 */
package com.dorratra.module.oa.http.beens;

public class SavePiZhu {
	int Code;
	String Msg;
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	
	
}
