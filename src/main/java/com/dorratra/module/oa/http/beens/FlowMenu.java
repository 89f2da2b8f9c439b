/*
 * Pairs a tab title with the URL its list is loaded from. Both stay null until their setters are
 * called.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One tab of a custom official document list: its title and list URL.
 */
public class FlowMenu extends OABaseEntity {
	private static final long serialVersionUID = 968196408185819179L;
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
