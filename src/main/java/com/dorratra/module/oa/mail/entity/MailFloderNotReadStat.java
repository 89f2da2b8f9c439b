package com.dorratra.module.oa.mail.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

public class MailFloderNotReadStat extends OABaseEntity {

	private static final long serialVersionUID = -6894102670837007957L;

	private int externalid;// 文件夹编号
	private String mailtype;
	private String flodername;// 文件夹名称
	private int notread;// 未读封数
	private int floadertype;// 文件夹类型

	public int getExternalid() {
		return externalid;
	}

	public void setExternalid(int externalid) {
		this.externalid = externalid;
	}

	public String getMailtype() {
		return mailtype;
	}

	public void setMailtype(String mailtype) {
		this.mailtype = mailtype;
	}

	public String getFlodername() {
		return flodername;
	}

	public void setFlodername(String flodername) {
		this.flodername = flodername;
	}

	public int getNotread() {
		return notread;
	}

	public void setNotread(int notread) {
		this.notread = notread;
	}

	public int getFloadertype() {
		return floadertype;
	}

	public void setFloadertype(int floadertype) {
		this.floadertype = floadertype;
	}
}
