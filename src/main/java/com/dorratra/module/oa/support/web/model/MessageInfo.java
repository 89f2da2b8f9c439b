/*
 * Plain record of one message between users. It holds the sender and recipient ids and names, the
 * system numbers on each side, a source message id, the content, and send and read times kept as
 * strings. Boolean flags mark an attachment, multiple recipients, deletion and readability, and an
 * int read flag sits beside them. isExpand is view state kept on the same object, so the list can
 * remember which messages are shown open. Every method only stores or returns a field, apart from
 * toString.
 */
package com.dorratra.module.oa.support.web.model;

public class MessageInfo {
	private boolean isExpand;// 是否展开
	private int id;// 消息id

	private String fromuserid;
	private String fromusername;
	private String touserid;
	private String tousername;
	private String content;
	/**
	 * Times are stored as text; no parsing or format check happens here.
	 */
	private String sendtime;
	private boolean hasfile;
	private boolean multirec;
	private String readtime;
	private String fromsystemno;
	private String tosystemno;
	private String frommsgid;
	/**
	 * Size is kept as a string, like the times.
	 */
	private String msgsize;
	private boolean isdel;
	private String otherinfo;
	private boolean canread;
	/**
	 * An int, separate from the canread boolean; this class gives no meaning to its values.
	 */
	private int readflag;
	
	public int getReadflag() {
		return readflag;
	}
	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}
	
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFromuserid() {
		return fromuserid;
	}
	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}
	public String getFromusername() {
		return fromusername;
	}
	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}
	public String getTouserid() {
		return touserid;
	}
	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}
	public String getTousername() {
		return tousername;
	}
	public void setTousername(String tousername) {
		this.tousername = tousername;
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
	public boolean isHasfile() {
		return hasfile;
	}
	public void setHasfile(boolean hasfile) {
		this.hasfile = hasfile;
	}
	public boolean isMultirec() {
		return multirec;
	}
	public void setMultirec(boolean multirec) {
		this.multirec = multirec;
	}
	public String getReadtime() {
		return readtime;
	}
	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}
	public String getFromsystemno() {
		return fromsystemno;
	}
	public void setFromsystemno(String fromsystemno) {
		this.fromsystemno = fromsystemno;
	}
	public String getTosystemno() {
		return tosystemno;
	}
	public void setTosystemno(String tosystemno) {
		this.tosystemno = tosystemno;
	}
	public String getFrommsgid() {
		return frommsgid;
	}
	public void setFrommsgid(String frommsgid) {
		this.frommsgid = frommsgid;
	}
	public String getMsgsize() {
		return msgsize;
	}
	public void setMsgsize(String msgsize) {
		this.msgsize = msgsize;
	}
	/**
	 * The getter name follows the boolean "is" convention on top of a field already named isdel.
	 */
	public boolean isIsdel() {
		return isdel;
	}
	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}
	public String getOtherinfo() {
		return otherinfo;
	}
	public void setOtherinfo(String otherinfo) {
		this.otherinfo = otherinfo;
	}
	public boolean isCanread() {
		return canread;
	}
	public void setCanread(boolean canread) {
		this.canread = canread;
	}
	/**
	 * isExpand is left out, so two messages that differ only in expansion print the same.
	 */
	@Override
	public String toString() {
		return "MessageInfo [id=" + id + ", fromuserid=" + fromuserid
				+ ", fromusername=" + fromusername + ", touserid=" + touserid
				+ ", tousername=" + tousername + ", content=" + content
				+ ", sendtime=" + sendtime + ", hasfile=" + hasfile
				+ ", multirec=" + multirec + ", readtime=" + readtime
				+ ", fromsystemno=" + fromsystemno + ", tosystemno="
				+ tosystemno + ", frommsgid=" + frommsgid + ", msgsize="
				+ msgsize + ", isdel=" + isdel + ", otherinfo=" + otherinfo
				+ ", canread=" + canread + ", readflag=" + readflag + "]";
	}
	
}
