/*
 * Plain data holder for one schedule attachment row, filled and read only through its getters and
 * setters, with no checks or conversion of its own.
 */
package com.dorratra.module.oa.sched.entity;

/**
 * One attachment (picture, audio...) of a schedule, as stored in the SchedMedia table; flag is
 * set on rows kept only locally.
 */
public class SchedMedia {
	private String id;
	private String mediaType;
	/**
	 * Both URLs are kept as the strings given; nothing here checks their form or that the
	 * thumbnail exists.
	 */
	private String mediaUrl;
	private String thumbUrl;
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
