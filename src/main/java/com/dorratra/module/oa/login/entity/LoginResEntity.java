/*
 * A serializable bean for the login response: the response code and message, a session id, status,
 * user name, and branch and department numbers. The sample in the block comment shows that the
 * field names match the JSON keys, with RespCode 0 and an empty RespMsg. All fields are primitives
 * except the strings, so fields that are missing stay 0 instead of null.
 */
package com.dorratra.module.oa.login.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

public class LoginResEntity extends OABaseEntity{
	private static final long	serialVersionUID	= -5110659737750825787L;
	
	/*
	 *
	{"RespCode":0,"RespMsg":"",
	"SessionId":"<session-id>",
	"UserName":"管理员A","BranchNo":0,
	"DeptNo":0,
	"Status":1}
	*/

	private int RespCode;
	/**
	 * In the sample, an empty RespMsg comes with RespCode 0.
	 */
	private String RespMsg;
	private String SessionId;
	/**
	 * Stored as a byte, so it holds values from -128 to 127; the sample shows 1.
	 */
	private byte Status;
	private String UserName;
	private int BranchNo;
	private int DeptNo;
	public int getRespCode() {
		return RespCode;
	}
	public void setRespCode(int respCode) {
		RespCode = respCode;
	}
	public String getRespMsg() {
		return RespMsg;
	}
	public void setRespMsg(String respMsg) {
		RespMsg = respMsg;
	}
	public byte getStatus() {
		return Status;
	}
	public void setStatus(byte status) {
		Status = status;
	}
	public String getSessionId() {
		return SessionId;
	}
	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getBranchNo() {
		return BranchNo;
	}
	public void setBranchNo(int branchNo) {
		BranchNo = branchNo;
	}
	public int getDeptNo() {
		return DeptNo;
	}
	public void setDeptNo(int deptNo) {
		DeptNo = deptNo;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
