/*
 * Holds one record shown by OfficialAdapter: the entity wraps an OfficialProperty bean carrying
 * the string fields for headings, creator, times, document type, numbers and links. The property
 * starts as a new empty instance, so getProperty is non-null until setProperty is given null, and
 * every string field starts as null until a setter fills it.
 */
package com.dorratra.module.oa.official.util;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * 官方事务
 *
 */
public class OfficialInfo extends OABaseEntity {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving a new ID from the class
	 * shape, so stored or passed forms stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -9162392776561970667L;



	/**
	 * Created when the record is, so the adapter can chain getProperty().getX() without a null
	 * check.
	 */
	private OfficialProperty property  = new OfficialProperty();

	public OfficialProperty getProperty() {
		return property;
	}

	public void setProperty(OfficialProperty property) {
		// Accepts null; after that, every getProperty() chain in OfficialAdapter throws and the
		// row binder returns null.
		this.property = property;
	}


	/**
	 * A non-static inner class, so each OfficialProperty is bound to an enclosing OfficialInfo and
	 * cannot be built without one.
	 */
	public class OfficialProperty{

		/**
		 * Read as the heading of favorites rows, while general rows use officialContent instead.
		 */
		private String title;

		/** 公文标题 */
		private String officialContent;

		/** 文档类型*/
		private String dirname;

		/**
		 * 公文发起月份
		 */
		private String createtm;

		private String url;
		private String workid;
		//公文发起人
		private String creater;
		//当前审批人
		private String worktitle;
		/** 公文发起时间 */
		private String createdTime;
		/** 到达时间 */
		private String reachTime;
		//'文件字号'
		private String byflowname;
		//'登记号'
		private String urgentname;
		//'发文文号'
		private String sendingPerson;


		private String detailURL;


		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDirname() {
			return dirname;
		}

		public void setDirname(String dirname) {
			this.dirname = dirname;
		}

		public String getCreatetm() {
			return createtm;
		}

		public void setCreatetm(String createtm) {
			this.createtm = createtm;
		}

		public String getByflowname() {
			return byflowname;
		}

		public void setByflowname(String byflowname) {
			this.byflowname = byflowname;
		}


		public String getDetailURL() {
			return detailURL;
		}

		public void setDetailURL(String detailURL) {
			this.detailURL = detailURL;
		}

		public String getCreater() {
			return creater;
		}

		public void setCreater(String creater) {
			this.creater = creater;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public String getWorkid() {
			return workid;
		}

		public void setWorkid(String workid) {
			this.workid = workid;
		}

		public String getSendingPerson() {
			return sendingPerson;
		}

		public void setSendingPerson(String sendingPerson) {
			this.sendingPerson = sendingPerson;
		}

		public String getWorktitle() {
			return worktitle;
		}

		public void setWorktitle(String worktitle) {
			this.worktitle = worktitle;
		}

		public String getReachTime() {
			return reachTime;
		}

		public void setReachTime(String reachTime) {
			this.reachTime = reachTime;
		}

		public String getOfficialContent() {
			return officialContent;
		}

		public void setOfficialContent(String officialContent) {
			this.officialContent = officialContent;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrgentname() {
			return urgentname;
		}

		public void setUrgentname(String urgentname) {
			this.urgentname = urgentname;
		}



	}
}
