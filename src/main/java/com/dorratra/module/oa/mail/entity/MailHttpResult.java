package com.dorratra.module.oa.mail.entity;

import com.dorratra.module.oa.http.beens.HttpResult;

public class MailHttpResult extends HttpResult<Mail> {

	private static final long serialVersionUID = 441383482871250644L;

}
