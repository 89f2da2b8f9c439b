/*
 * Carries the parsed body of an incoming message together with its type, sender, send time,
 * message count and the sender and receiver system numbers. The TYPE_ constants give the values of
 * type, and getBody checks them to decide whether to strip markup before returning the text.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

import com.dorratra.androidfwk.entities.DLEntity;
import com.dorratra.androidfwk.utils.DLKJStringUtils;

public class DLIMMessageBody extends DLEntity {

	private static final long serialVersionUID = 7764145819715752453L;

	public static final String IMMESSAGEBODY_KEY = "immessagebody.key";
	/**
	 * Values for type; only TYPE_TODO changes what getBody returns.
	 */
	public static final int TYPE_IM = 0;

	public static final int TYPE_TODO = 1;

	public static final int TYPE_LOGINED = 2;

	public static final int TYPE_LOGOUTED = 3;
	private String msgId;
	private int type;
	private int typeKey;
	private String body;
	/**
	 * A boxed Boolean, so it stays null until set, unlike the primitive fields, which start at 0.
	 */
	private Boolean hasAttachs;
	private String fromUserName;
	private String sendtime;
	private int msgCnt;
	private int fromSystemNo;
	
	private int toSystemNo;
	

	public int getMsgCnt() {
		return msgCnt;
	}

	public void setMsgCnt(int msgCnt) {
		this.msgCnt = msgCnt;
	}

	public int getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(int typeKey) {
		this.typeKey = typeKey;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored text unchanged when it is null or the type is not TYPE_TODO; for
	 * TYPE_TODO it runs DLKJStringUtils.removeHtmlTag on every call and leaves the stored field as
	 * it was.
	 */
	public String getBody() {
		if (body == null || type != TYPE_TODO)
			return body;
		return DLKJStringUtils.removeHtmlTag(body);
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Boolean getHasAttachs() {
		return hasAttachs;
	}

	public void setHasAttachs(Boolean hasAttachs) {
		this.hasAttachs = hasAttachs;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	

	public int getFromSystemNo() {
		return fromSystemNo;
	}

	public void setFromSystemNo(int fromSystemNo) {
		this.fromSystemNo = fromSystemNo;
	}

	public int getToSystemNo() {
		return toSystemNo;
	}

	public void setToSystemNo(int toSystemNo) {
		this.toSystemNo = toSystemNo;
	}
}
