/*
 * Holds one declaration row for the list. The entity carries nothing but a nested property object,
 * created up front so getProperty returns a usable object until setProperty is given null.
 */
package com.dorratra.module.oa.declaration.util;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * 公告列表项: one declaration row, its fields held in a nested property object.
 */
public class DeclarationListInfo extends OABaseEntity {

	private static final long serialVersionUID = 4437208716935306142L;

	private DeclarationProperty property = new DeclarationProperty();

	public DeclarationProperty getProperty() {
		return property;
	}

	public void setProperty(DeclarationProperty property) {
		this.property = property;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing DeclarationListInfo. Its
	 * fields are plain strings with getters and setters and no checks, and any of them may be
	 * null.
	 */
	public class DeclarationProperty {
		/** 公告ID, used to build the detail URL */
		private String newid;
		private String title;
		/** 公告标题 */
		private String content;
		private String creater;
		/** 发布人 */
		private String creatername;
		/** 发布时间 */
		private String createdTime;

		public String getNewid() {
			return newid;
		}

		public void setNewid(String newid) {
			this.newid = newid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreater() {
			return creater;
		}

		public void setCreater(String creater) {
			this.creater = creater;
		}

		public String getCreatername() {
			return creatername;
		}

		public void setCreatername(String creatername) {
			this.creatername = creatername;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
	}
}
