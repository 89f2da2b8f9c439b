/*
 * Holds one schedule entry: an id, title, begin and end time strings, and a circle id.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One schedule entry.
 */
public class Sched extends OABaseEntity {
	/**
	 * Keep this value unchanged so that previously serialized entries still deserialize.
	 */
	private static final long serialVersionUID = 645198181100374566L;
	private int id;
	private String title;
	private String begintime;
	private String endtime;
	private String circleid;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBegintime() {
		return begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getCircleid() {
		return circleid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
}
