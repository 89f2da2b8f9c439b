/*
 * Plain holder for one list entry. Every value goes in through a setter and comes out through a
 * getter unchanged, with no checks, so newsid reads 0 and each String reads null until it is set.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One declaration (news) of the declaration list.
 */
public class DeclarationEntity extends OABaseEntity {
	/**
	 * Serialization version id. Changing it makes earlier serialized forms of this class fail to
	 * load.
	 */
	private static final long serialVersionUID = 545363681616962640L;
	private int newsid;
	private String title;
	private String createtm;
	private String creater;
	/**
	 * Kept apart from creater, and nothing here keeps the id and the display name in step.
	 */
	private String creatername;

	public int getNewsid() {
		return newsid;
	}

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetm() {
		return createtm;
	}

	public void setCreatetm(String createtm) {
		this.createtm = createtm;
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
}
