/*
 * Plain carrier of an int code and a string message. When unset, Code reads 0 and Msg reads null.
 */
package com.dorratra.module.oa.http.beens;

public class BeginSaveDocPizhu {
	int Code;
	String Msg;
	/**
	 * 获得返回码
	 * */
	public int getCode() {
		return Code;
	}
	/**
	 * 设置返回码
	 * @param code
	 */
	public void setCode(int code) {
		Code = code;
	}
	/**
	 * 获得返回信息
	 * */
	public String getMsg() {
		return Msg;
	}
	/**
	 * 设置返回信息
	 * @param msg
	 */
	public void setMsg(String msg) {
		Msg = msg;
	}
}
