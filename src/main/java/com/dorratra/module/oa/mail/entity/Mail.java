package com.dorratra.module.oa.mail.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

public class Mail extends OABaseEntity {
	private static final long serialVersionUID = -8351304985682851981L;
	private Integer mailid;
	private String title;
	private String body;
	private String mailsendto;
	private Boolean readflag;
	private String mailtype;
	private Integer filesize;
	private String mailfrom;
	private String mailfromname;
	private String mailsendtoname;
	private String sendtime;
	private Integer priority;
	private Integer flag;
	private Integer hasreply;
	private String hastranspond;
	private String rowstat;
	private Integer relationid;
	private Boolean hasfile;
	
	
	public Boolean getHasfile() {
		return hasfile;
	}

	public void setHasfile(Boolean hasfile) {
		this.hasfile = hasfile;
	}

	public Integer getRelationid() {
		return relationid;
	}
	
	public void setRelationid(Integer relationid) {
		this.relationid = relationid;
	}
	
	public Integer getMailid() {
		return mailid;
	}


	public void setMailid(Integer mailid) {
		this.mailid = mailid;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getBody() {
		return body;
	}


	public void setBody(String body) {
		this.body = body;
	}


	public String getMailsendto() {
		return mailsendto;
	}


	public void setMailsendto(String mailsendto) {
		this.mailsendto = mailsendto;
	}


	public Boolean getReadflag() {
		return readflag;
	}


	public void setReadflag(Boolean readflag) {
		this.readflag = readflag;
	}


	public String getMailtype() {
		return mailtype;
	}


	public void setMailtype(String mailtype) {
		this.mailtype = mailtype;
	}


	public Integer getFilesize() {
		return filesize;
	}


	public void setFilesize(Integer filesize) {
		this.filesize = filesize;
	}


	public String getMailfrom() {
		return mailfrom;
	}


	public void setMailfrom(String mailfrom) {
		this.mailfrom = mailfrom;
	}


	public String getMailfromname() {
		return mailfromname;
	}


	public void setMailfromname(String mailfromname) {
		this.mailfromname = mailfromname;
	}


	public String getMailsendtoname() {
		return mailsendtoname;
	}


	public void setMailsendtoname(String mailsendtoname) {
		this.mailsendtoname = mailsendtoname;
	}


	public String getSendtime() {
		return sendtime;
	}


	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}


	public Integer getPriority() {
		return priority;
	}


	public void setPriority(Integer priority) {
		this.priority = priority;
	}


	public Integer getFlag() {
		return flag;
	}


	public void setFlag(Integer flag) {
		this.flag = flag;
	}


	public Integer getHasreply() {
		return hasreply;
	}


	public void setHasreply(Integer hasreply) {
		this.hasreply = hasreply;
	}


	public String getHastranspond() {
		return hastranspond;
	}


	public void setHastranspond(String hastranspond) {
		this.hastranspond = hastranspond;
	}


	public String getRowstat() {
		return rowstat;
	}


	public void setRowstat(String rowstat) {
		this.rowstat = rowstat;
	}
}
