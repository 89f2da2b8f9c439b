/*
 * A server entity for one notification to-do item. Every field sits in a nested
 * NotiTransactionProperty object rather than on the entity. The entity creates an empty property
 * object up front, so a freshly built entity is already usable.
 */
package com.dorratra.module.oa.notification.transaction.util;

import com.dorratra.module.oa.http.beens.OABaseEntity;

import java.io.Serializable;

/**
 * NotiTransactionInfo
 * <p>
 * 通知待办事项,字段放在内部的property对象中
 */
public class NotiTransactionInfo extends OABaseEntity {

	private static final long serialVersionUID = 3126553904118761254L;

	/**
	 * Starts non-null, so getProperty() is non-null unless setProperty(null) is called.
	 */
	private NotiTransactionProperty property = new NotiTransactionProperty();

	public NotiTransactionProperty getProperty() {
		return property;
	}

	public void setProperty(NotiTransactionProperty property) {
		this.property = property;
	}

	/**
	 * Not static: each property holds a hidden reference to its NotiTransactionInfo. Serializing a
	 * property on its own therefore also writes the enclosing entity.
	 */
	public class NotiTransactionProperty implements Serializable {
		/**
		 * The id is set either as an int or from text through the String overload.
		 */
		private int id;
		/** 标题 */
		private String title;
		private String subject;
		/**
		 * keyvalue, keyname and tablename are stored and returned unchanged; nothing here reads
		 * them.
		 */
		private String keyvalue;
		private String keyname;
		private String tablename;
		private String url;
		/** 来源系统 */
		private String fromSystem;
		private String type;
		/** 提醒时间 */
		private String remindTime;
		private String userid;
		/** 必须处理的提醒不能取消 */
		private boolean mustdeal;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/** The reminder bean carries the id as text; a non-numeric id gives 0. */
		public void setId(String id) {
			// The text is trimmed before parsing, so " 42 " gives 42. A null id throws inside the
			// try and also gives 0.
			try {
				this.id = Integer.parseInt(id.trim());
			} catch (Exception e) {
				this.id = 0;
			}
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getKeyvalue() {
			return keyvalue;
		}

		public void setKeyvalue(String keyvalue) {
			this.keyvalue = keyvalue;
		}

		public String getKeyname() {
			return keyname;
		}

		public void setKeyname(String keyname) {
			this.keyname = keyname;
		}

		public String getTablename() {
			return tablename;
		}

		public void setTablename(String tablename) {
			this.tablename = tablename;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getFromSystem() {
			return fromSystem;
		}

		public void setFromSystem(String fromSystem) {
			this.fromSystem = fromSystem;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getRemindTime() {
			return remindTime;
		}

		public void setRemindTime(String remindTime) {
			this.remindTime = remindTime;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public boolean isMustdeal() {
			return mustdeal;
		}

		public void setMustdeal(boolean mustdeal) {
			this.mustdeal = mustdeal;
		}
	}
}
