/*
 * Holds one message as sender and receiver ids with int system numbers, a tousers string, content,
 * send and create times, a read flag and an attachment flag. It adds direction flags and upload
 * details. Every field is set through its setter, and nothing here derives one field from another.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.module.oa.support.web.model.FileInfoUpload;
import java.util.ArrayList;
import java.util.List;

/**
 * One message record (IM chat or SMS). sendBySelf, receiveBySelf and fileInfoUploads are kept on the phone only (the server sends none of them).
 */
public class Record extends OABaseEntity {
	private static final long serialVersionUID = 5182513832886728665L;
	private String id;
	private String fromuserid;
	private int fromsystemno;
	private String touserid;
	private int tosystemno;
	/**
	 * A second, free-form receiver field beside touserid. Nothing here keeps the two consistent.
	 */
	private String tousers;
	private String content;
	private String sendtime;
	/**
	 * createtime and sendtime are separate strings. Neither is filled from the other.
	 */
	private String createtime;
	/**
	 * An int that defaults to 0 when not set. The values it may take are not defined here.
	 */
	private int readflag;
	/**
	 * Independent of fileInfoUploads: a record can say true with an empty list, or false with
	 * items. Check both when deciding what to show.
	 */
	private boolean hasfile;
	/**
	 * sendBySelf and receiveBySelf are independent booleans, both false by default, so a record
	 * can claim neither direction or both.
	 */
	private boolean sendBySelf;
	private boolean receiveBySelf;
	/**
	 * Starts as an empty list, so uploads can be added without a null check. setFileInfoUploads
	 * swaps in the given list object itself, so later changes to that list show here.
	 */
	private List<FileInfoUpload> fileInfoUploads = new ArrayList<FileInfoUpload>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}

	public int getFromsystemno() {
		return fromsystemno;
	}

	public void setFromsystemno(int fromsystemno) {
		this.fromsystemno = fromsystemno;
	}

	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	public int getTosystemno() {
		return tosystemno;
	}

	public void setTosystemno(int tosystemno) {
		this.tosystemno = tosystemno;
	}

	public String getTousers() {
		return tousers;
	}

	public void setTousers(String tousers) {
		this.tousers = tousers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public boolean isHasfile() {
		return hasfile;
	}

	public void setHasfile(boolean hasfile) {
		this.hasfile = hasfile;
	}

	public boolean isSendBySelf() {
		return sendBySelf;
	}

	public void setSendBySelf(boolean sendBySelf) {
		this.sendBySelf = sendBySelf;
	}

	public boolean isReceiveBySelf() {
		return receiveBySelf;
	}

	public void setReceiveBySelf(boolean receiveBySelf) {
		this.receiveBySelf = receiveBySelf;
	}

	public List<FileInfoUpload> getFileInfoUploads() {
		return fileInfoUploads;
	}

	public void setFileInfoUploads(List<FileInfoUpload> fileInfoUploads) {
		this.fileInfoUploads = fileInfoUploads;
	}
}
