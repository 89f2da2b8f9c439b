/*
 * Carries one flow application record as a flat bean layered on OABaseEntity: identifiers, branch
 * and department, creator and updater stamps, titles and URLs. It also holds values for signing,
 * timeout, urgency, read, copy and supervision state. Every accessor reads or writes one field
 * with no conversion, so dates and state codes stay in whatever String or int form they were set
 * in. Some concepts are stored more than once in different types (timeout, istimeout and
 * isTimeout; isurgent and urgent), and nothing in the class keeps those copies in step.
 */
package com.dorratra.module.oa.http.beens;

public class FlowApply extends OABaseEntity {

    /**
     * Fixed so Java serialization keeps reading previously written instances after compatible
     * field changes; altering it makes older serialized data fail to load with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3841301843267477652L;

    /**
     * Fields without a modifier are package-private, so other classes in this package can read and
     * write them directly, bypassing the setters; those marked private are reached only through
     * their accessors.
     */
    String applyurl;
    String axapplytitle;
    String dealusername;
    String dealusernameall;
    String state;
    String id;
    String branchno;
    String branchname;
    String deptno;
    String deptname;
    String creater;
    String createtm;
    String updater;
    String updatetm;
    String title;
    String bm;
    int sxrs;
    String templateid;
    String workid;
    String workupdater;
    String workcreater;
    String workcreatetm;
    String workupdatetm;
    boolean workisacc;
    /**
     * Unassigned, this reads 0, which by the meanings beside it cannot be told apart from an
     * explicit not-signed value.
     */
    int signinstatus; //是否签名，1已签名，0未签名
    int pointid; //是否评审点
    int pagemode;
    /**
     * No method in this class tests this value, so telling internal from external flows by whether
     * it is empty is left to callers.
     */
    String byflowname; // 是否外部流程申请(流程来源)，空为非外部流程，其他则为外部流程
    String worktitle;
    String flowid;
    private String content;
    String flowname;
    String url; // 外部流程申请，声像报审使用
    /**
     * Boolean returned by isTimeout(); it is separate from the int fields istimeout and isTimeout,
     * and each of the three is set on its own.
     */
    private boolean timeout;
    int istimeout;
    private String timeoutstr;
    private boolean issupervise; //.有督办权限的才返，是督办的才返True，其他返False
    private boolean iscopy;
    private boolean isurgent; //是否加急信息
    private boolean isread; //是否已读
    /**
     * Differs from istimeout only in letter case; Java treats them as two fields, reached through
     * getIsTimeout and getIstimeout respectively.
     */
    private int isTimeout;//.是否超期,1：是；0：否
    private String urgentname; // 加急状态名称
    /**
     * String code, unlike the boolean isurgent above; setting one leaves the other unchanged.
     */
    private String urgent; //加急状态(非加急为0,加急为1,加急中为 2,删除 为3)

    /**
     * The only field with a non-default initial value: -1 means never set, so a 0 from getScanmode
     * means 0 was actually assigned.
     */
    private int scanmode = -1;

    public String getFlowid() {
        return flowid;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    /**
     * Reads istimeout with a lowercase t, not the isTimeout field that getIsTimeout returns.
     */
    public int getIstimeout() {
        return istimeout;
    }

    public void setIstimeout(int istimeout) {
        this.istimeout = istimeout;
    }

    public String getApplyurl() {
        return applyurl;
    }

    public void setApplyurl(String applyurl) {
        this.applyurl = applyurl;
    }

    public String getAxapplytitle() {
        return axapplytitle;
    }

    public void setAxapplytitle(String axapplytitle) {
        this.axapplytitle = axapplytitle;
    }

    public String getDealusername() {
        return dealusername;
    }

    public void setDealusername(String dealusername) {
        this.dealusername = dealusername;
    }

    public String getDealusernameall() {
        return dealusernameall;
    }

    public void setDealusernameall(String dealusernameall) {
        this.dealusernameall = dealusernameall;
    }

    public String getWorktitle() {
        return worktitle;
    }

    public void setWorktitle(String worktitle) {
        this.worktitle = worktitle;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBranchno() {
        return branchno;
    }

    public void setBranchno(String branchno) {
        this.branchno = branchno;
    }

    public String getBranchname() {
        return branchname;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public String getDeptno() {
        return deptno;
    }

    public void setDeptno(String deptno) {
        this.deptno = deptno;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreatetm() {
        return createtm;
    }

    public void setCreatetm(String createtm) {
        this.createtm = createtm;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public String getUpdatetm() {
        return updatetm;
    }

    public void setUpdatetm(String updatetm) {
        this.updatetm = updatetm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBm() {
        return bm;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public int getSxrs() {
        return sxrs;
    }

    public void setSxrs(int sxrs) {
        this.sxrs = sxrs;
    }

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getWorkupdater() {
        return workupdater;
    }

    public void setWorkupdater(String workupdater) {
        this.workupdater = workupdater;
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

    public String getWorkupdatetm() {
        return workupdatetm;
    }

    public void setWorkupdatetm(String workupdatetm) {
        this.workupdatetm = workupdatetm;
    }

    public boolean isWorkisacc() {
        return workisacc;
    }

    public void setWorkisacc(boolean workisacc) {
        this.workisacc = workisacc;
    }

    public int getSigninstatus() {
        return signinstatus;
    }

    public void setSigninstatus(int signinstatus) {
        this.signinstatus = signinstatus;
    }

    public int getPointid() {
        return pointid;
    }

    public void setPointid(int pointid) {
        this.pointid = pointid;
    }

    public int getPagemode() {
        return pagemode;
    }

    public void setPagemode(int pagemode) {
        this.pagemode = pagemode;
    }

    public String getByflowname() {
        return byflowname;
    }

    public void setByflowname(String byflowname) {
        this.byflowname = byflowname;
    }


    public String getFlowname() {
        return flowname;
    }

    public void setFlowname(String flowname) {
        this.flowname = flowname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the boolean timeout, not the int isTimeout; getIsTimeout further down is the int
     * accessor.
     */
    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }


    public int getIsTimeout() {
        return isTimeout;
    }

    public void setIsTimeout(int isTimeout) {
        this.isTimeout = isTimeout;
    }

    public String getTimeoutstr() {
        return timeoutstr;
    }

    public void setTimeoutstr(String timeoutstr) {
        this.timeoutstr = timeoutstr;
    }

    /**
     * Boolean getters here are named "is" plus the field name, which yields isIsurgent, isIsread,
     * isIscopy and isIssupervise.
     */
    public boolean isIsurgent() {
        return isurgent;
    }

    public void setIsurgent(boolean isurgent) {
        this.isurgent = isurgent;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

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

    public String getUrgentname() {
        return urgentname;
    }

    public void setUrgentname(String urgentname) {
        this.urgentname = urgentname;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }

    public int getScanmode() {
        return scanmode;
    }

    public void setScanmode(int scanmode) {
        this.scanmode = scanmode;
    }
}
