package com.dorratra.module.oa.mail.entity;

import com.dorratra.module.oa.http.beens.HttpResult;

public class MailFloderNotReadStatHttpResult extends HttpResult<MailFloderNotReadStat> {

	private static final long serialVersionUID = -8463201325881741183L;

	private boolean hasPower = true;

	public boolean isHasPower() {
		return hasPower;
	}

	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}

}
