/*
 * Holds one official-document work item as plain strings, ints and booleans, with one getter and
 * setter per field and no logic between them. Date and time values such as createtm, workcreatetm
 * and workupdatetm stay unparsed strings. toString is the only method that reads several fields
 * together.
 */
package com.dorratra.module.oa.http.beens;

public class OfficialEntity extends OABaseEntity {

	private static final long serialVersionUID = -1731732761979090295L;
	private String title;      //标题
	private String dirname;   // 流转目录
	private String createtm;   // 接收日期(注意：这里的创建时间，并不是公文创建到系统的时间，而是到达某个部门的时间)
	private String byflowname; // 收文步骤
	private String worktitle; // 执行步骤
	private String workcreater; // 转交人
	private String workcreatetm; // 转交日期
	private String workid;    // 流水号
	private String axapplytitle; // 流水号
	private String state;     // 状态
	private String workupdater; // 接收人
	private String workupdatetm; // 接收日期
	/**
	 * Starts at -1, which is outside the documented 0 and 1, so until setScanmode runs, callers
	 * can tell an unset mode apart from either real value.
	 */
	private int scanmode = -1; // 阅览类型: 0 默认类型 1新阅览类型
	private boolean workisacc;
	/**
	 * Stored separately from the boolean timeout below. Neither setter touches the other field, so
	 * the two can disagree.
	 */
	private int isTimeout;// 0不到期，1到期，2即将到期
	private boolean timeout;
	private String timeoutstr;
	private boolean isurgent;
	private boolean isread;
	private boolean iscopy;
	private boolean issupervise;
	private String content;
	private String url;
	private String type; // 任务类型
	private String flowname;
	private String urgentname;
	/**
	 * urgent and urgentname are kept apart from the boolean isurgent, and nothing here keeps the
	 * three in step.
	 */
	private String urgent;

	/**
	 * 是否加急
	 * @return
     */
	public boolean isIsurgent() {
		// Under JavaBeans naming, isIsurgent/setIsurgent describe a property called isurgent,
		// matching the field. isIsread, isIscopy and isIssupervise follow the same pattern.
		return isurgent;
	}

	public void setIsurgent(boolean isurgent) {
		this.isurgent = isurgent;
	}
	/**
	 * 是否已读
	 * @return
     */
	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}
	/**
	 * 是否传阅
	 * @return
     */
	public boolean isIscopy() {
		return iscopy;
	}

	public void setIscopy(boolean iscopy) {
		this.iscopy = iscopy;
	}

	public boolean isIssupervise() {
		return issupervise;
	}

	public void setIssupervise(boolean issupervise) {
		this.issupervise = issupervise;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * 任务加急名字
	 * @return
     */
	public String getUrgentname() {
		return urgentname;
	}

	public void setUrgentname(String urgentname) {
		this.urgentname = urgentname;
	}
	/**
	 * 任务加急
	 * @return
     */
	public String getUrgent() {
		return urgent;
	}

	public void setUrgent(String urgent) {
		this.urgent = urgent;
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDirname() {
		return dirname;
	}

	public void setDirname(String dirname) {
		this.dirname = dirname;
	}

	public String getCreatetm() {
		return createtm;
	}

	public void setCreatetm(String createtm) {
		this.createtm = createtm;
	}


	public String getByflowname() {
		return byflowname;
	}

	public void setByflowname(String byflowname) {
		this.byflowname = byflowname;
	}

	public String getWorktitle() {
		return worktitle;
	}

	public void setWorktitle(String worktitle) {
		this.worktitle = worktitle;
	}

	public String getWorkcreater() {
		return workcreater;
	}

	public void setWorkcreater(String workcreater) {
		this.workcreater = workcreater;
	}

	public String getWorkcreatetm() {
		return workcreatetm;
	}

	public void setWorkcreatetm(String workcreatetm) {
		this.workcreatetm = workcreatetm;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}


	public String getAxapplytitle() {
		return axapplytitle;
	}

	public void setAxapplytitle(String axapplytitle) {
		this.axapplytitle = axapplytitle;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}


	public String getWorkupdater() {
		return workupdater;
	}

	public void setWorkupdater(String workupdater) {
		this.workupdater = workupdater;
	}

	public String getWorkupdatetm() {
		return workupdatetm;
	}

	public void setWorkupdatetm(String workupdatetm) {
		this.workupdatetm = workupdatetm;
	}


	public int getScanmode() {
		return scanmode;
	}

	public void setScanmode(int scanmode) {
		this.scanmode = scanmode;
	}

	public boolean isWorkisacc() {
		return workisacc;
	}

	public void setWorkisacc(boolean workisacc) {
		this.workisacc = workisacc;
	}

	/**
	 * Reads the int field. Under JavaBeans naming this pair forms a property called isTimeout.
	 */
	public int getIsTimeout() {
		return isTimeout;
	}

	public void setIsTimeout(int isTimeout) {
		this.isTimeout = isTimeout;
	}

	/**
	 * Reads the boolean field, not the int behind getIsTimeout. This pair forms a property called
	 * timeout, so the two stay distinct when mapped by name.
	 */
	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public String getTimeoutstr() {
		return timeoutstr;
	}

	public void setTimeoutstr(String timeoutstr) {
		this.timeoutstr = timeoutstr;
	}


	@Override
	public String toString() {
		// Concatenates all 27 instance fields in an order that differs from their declaration
		// order. Null strings print as "null", and content appears in full, so the output grows
		// with it.
		return "OfficialEntity [workid=" + workid + ", axapplytitle="
				+ axapplytitle + ", state=" + state + ", workupdater="
				+ workupdater + ", workupdatetm=" + workupdatetm
				+ ", workcreater=" + workcreater + ", workcreatetm="
				+ workcreatetm + ", worktitle=" + worktitle + ", byflowname="
				+ byflowname + ", url=" + url + ", title=" + title
				+ ", dirname=" + dirname + ", createtm=" + createtm + ", type="
				+ type + ", flowname=" + flowname + ", workisacc=" + workisacc
				+ ", timeout=" + timeout + ", isTimeout=" + isTimeout
				+ ", timeoutstr=" + timeoutstr + ", isurgent=" + isurgent
				+ ", isread=" + isread + ", iscopy=" + iscopy
				+ ", issupervise=" + issupervise + ", content=" + content
				+ ", urgentname=" + urgentname + ", urgent=" + urgent
				+ ", scanmode=" + scanmode + "]";
	}
}
