/*
 * Data entity for one transaction row: a TransactionInfo owns a TransactionProperty that holds the
 * row's string fields, such as work id, title, sender, times, URLs and flow name.
 * TransactionAdapter reads the content, work title, sender, reach time and flow name from it. The
 * property starts as an empty instance, so getProperty returns a usable object until setProperty
 * replaces it.
 */
package com.dorratra.module.oa.transaction.util;

import com.dorratra.module.oa.http.beens.OABaseEntity;

public class TransactionInfo extends OABaseEntity {
    private static final long serialVersionUID = -7271349488493081819L;
    /**
     * Created along with the entity, so all its fields are null until filled in.
     */
    private TransactionProperty property = new TransactionProperty();

    public TransactionProperty getProperty() {
        return property;
    }

    public void setProperty(TransactionProperty property) {
        this.property = property;
    }

    /**
     * This is an inner, non-static class. Each TransactionProperty is tied to an enclosing
     * TransactionInfo, so creating one from outside needs an existing instance, as in info.new
     * TransactionProperty().
     */
    public class TransactionProperty {
        private String workid;
        /**
         * A null or empty value here makes TransactionAdapter show its fixed state label instead.
         */
        private String worktitle;
        private String sendingPerson;
        private String reachTime;
        private String state;
        private String url;
        private String detailURL;
        private String creater;
        /**
         * Shown as the row's main text; a null or empty value gives the adapter's placeholder
         * title.
         */
        private String itemContent;
        private String createdTime;
        private String flowname;
        private String type;

        public String getWorktitle() {
            return worktitle;
        }

        public void setWorktitle(String worktitle) {
            this.worktitle = worktitle;
        }

        public String getFlowname() {
            return flowname;
        }

        public void setFlowname(String flowname) {
            this.flowname = flowname;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public void setDetailURL(String detailURL) {
            this.detailURL = detailURL;
        }

        public String getCreater() {
            return creater;
        }

        public void setCreater(String creater) {
            this.creater = creater;
        }

        public String getItemContent() {
            return itemContent;
        }

        public void setItemContent(String itemContent) {
            this.itemContent = itemContent;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getWorkid() {
            return workid;
        }

        public void setWorkid(String workid) {
            this.workid = workid;
        }

        public String getSendingPerson() {
            return sendingPerson;
        }

        public void setSendingPerson(String sendingPerson) {
            this.sendingPerson = sendingPerson;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getReachTime() {
            return reachTime;
        }

        public void setReachTime(String reachTime) {
            this.reachTime = reachTime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
