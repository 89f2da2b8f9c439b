/*
 * Carries one schedule entry as package-private fields, each with a getter and setter and no logic
 * between them. Classes in this package can read or write the fields directly, bypassing the
 * accessors. Times, dates and most ids are unparsed Strings, while id and circlemode are ints and
 * the reminder and display flags are booleans.
 */
package com.dorratra.module.oa.http.beens;

public class SchedDetail extends OABaseEntity {
    /**
     * id is an int, while userid, groupid, workid, flowid, taskid and circleid are Strings, so
     * compare those with equals rather than ==.
     */
    int id;      //ID
    String userid; // 用户ID
    String title;
    String description;
    /**
     * updatetm and createtm are raw Strings, and no parsing or format check happens here.
     */
    String updatetm;
    String createtm;
    String updater;
    String creater;
    /**
     * begintime/endtime and begindate/enddate are four separate fields. Setting one pair leaves
     * the other pair unchanged.
     */
    String begintime;
    String endtime;
    /**
     * ahead is a String, not a number, and keeps whatever text the setter receives.
     */
    String ahead;
    /**
     * haveremind is stored on its own. Setting onlineremind, smsremind or mailremind to true does
     * not set it, and clearing it does not clear them.
     */
    boolean haveremind;
    boolean onlineremind;
    boolean smsremind;
    boolean mailremind;
    String circleid;
    String taskid;
    String plantype;
    String username;
    String creatername;
    String updatername;
    boolean singleshow;
    String groupid;
    String workid;
    String flowid;
    String workname;
    /**
     * circlemode has no range check. circleid, selectdate, selectweek, circlebd and circleed are
     * Strings kept beside it with no link enforced here.
     */
    int circlemode;
    String selectdate;
    String selectweek;
    String circlebd;
    String circleed;
    /**
     * complete is a String rather than a boolean, so any text, including empty or null, is kept as
     * given.
     */
    String complete;

    String begindate;
    String enddate;

    /**
     * Returns 0 when setId was never called, because int fields default to zero.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public boolean isOnlineremind() {
        return onlineremind;
    }

    public void setOnlineremind(boolean onlineremind) {
        this.onlineremind = onlineremind;
    }

    public boolean isSmsremind() {
        return smsremind;
    }

    public void setSmsremind(boolean smsremind) {
        this.smsremind = smsremind;
    }

    public boolean isMailremind() {
        return mailremind;
    }

    public void setMailremind(boolean mailremind) {
        this.mailremind = mailremind;
    }

    public String getAhead() {
        return ahead;
    }

    public void setAhead(String ahead) {
        this.ahead = ahead;
    }

    public boolean isHaveremind() {
        return haveremind;
    }

    public void setHaveremind(boolean haveremind) {
        this.haveremind = haveremind;
    }

    /**
     * Returns null when never set, so callers must handle null before comparing it to any text.
     */
    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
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

    public String getCircleid() {
        return circleid;
    }

    public void setCircleid(String circleid) {
        this.circleid = circleid;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getPlantype() {
        return plantype;
    }

    public void setPlantype(String plantype) {
        this.plantype = plantype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreatername() {
        return creatername;
    }

    public void setCreatername(String creatername) {
        this.creatername = creatername;
    }

    public String getUpdatername() {
        return updatername;
    }

    public void setUpdatername(String updatername) {
        this.updatername = updatername;
    }

    /**
     * False by default, like every boolean field here until its setter runs.
     */
    public boolean isSingleshow() {
        return singleshow;
    }

    public void setSingleshow(boolean singleshow) {
        this.singleshow = singleshow;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getFlowid() {
        return flowid;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    /**
     * Returns 0 until set, which callers cannot tell apart from an explicit 0.
     */
    public int getCirclemode() {
        return circlemode;
    }

    public void setCirclemode(int circlemode) {
        this.circlemode = circlemode;
    }

    public String getSelectdate() {
        return selectdate;
    }

    public void setSelectdate(String selectdate) {
        this.selectdate = selectdate;
    }

    public String getSelectweek() {
        return selectweek;
    }

    public void setSelectweek(String selectweek) {
        this.selectweek = selectweek;
    }

    public String getCirclebd() {
        return circlebd;
    }

    public void setCirclebd(String circlebd) {
        this.circlebd = circlebd;
    }

    public String getCircleed() {
        return circleed;
    }

    public void setCircleed(String circleed) {
        this.circleed = circleed;
    }

    /**
     * May return null even when begintime is set, because the two fields are filled independently.
     */
    public String getBegindate() {
        return begindate;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }
}
