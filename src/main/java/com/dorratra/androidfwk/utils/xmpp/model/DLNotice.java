/*
 * Mutable record of one received notice: an int id, title, content, sender, a type code, a status
 * code and the time as text, each read and written directly.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

import com.dorratra.androidfwk.entities.DLEntity;

/**
 * 收到的通知（会话信息等），由 DLNoticeManager 保存
 */
public class DLNotice extends DLEntity {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	/**
	 * noticeType and status are bare int codes; this class defines no allowed values and checks
	 * none.
	 */
	private int noticeType;
	private String content;
	private String from;
	private int status;
	/**
	 * noticeTime is kept as a String, not a Date, so any parsing or ordering by time is left to
	 * the caller.
	 */
	private String noticeTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
