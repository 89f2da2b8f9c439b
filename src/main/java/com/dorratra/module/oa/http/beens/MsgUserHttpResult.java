/*
 * A page of MsgUser items in the shared envelope, plus onlinecount.
 */
package com.dorratra.module.oa.http.beens;

/**
 * A page of users, with how many of them are online.
 */
public class MsgUserHttpResult extends HttpResult<MsgUser> {
	private static final long serialVersionUID = 5086947095633979044L;
	/**
	 * Taken as given, not counted from the items' online flags, so the two can disagree.
	 */
	private int onlinecount;

	public int getOnlinecount() {
		return onlinecount;
	}

	public void setOnlinecount(int onlinecount) {
		this.onlinecount = onlinecount;
	}
}
