/*
 * Maps the remote user ID to the primary key column db_remote_user_id, which subclasses inherit.
 * The getter and setter do no checking.
 */
package com.dorratra.androidfwk.utils.xmpp.db.entity;

import com.dorratra.androidfwk.db.annotation.Column;
import com.dorratra.androidfwk.db.annotation.Id;

/**
 * 最近联系人表的实体基类：每个对方用户一行，主键为对方用户ID。
 * 子类中的其它@Id不改变此主键（见 db.annotation.Id）。
 */
public class BaseDBIMRecentlyUserEntity {

	@Id
	@Column(column = "db_remote_user_id")
	private String dbRemoteUserID;

	public String getDbRemoteUserID() {
		return dbRemoteUserID;
	}

	public void setDbRemoteUserID(String dbRemoteUserID) {
		this.dbRemoteUserID = dbRemoteUserID;
	}
}
