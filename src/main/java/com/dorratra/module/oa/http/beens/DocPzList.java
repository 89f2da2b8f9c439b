/*
 * Holds one parsed response listing review annotations: status, message and a list of Data
 * records. Each record carries annotation text, its creator, a coordinate string, a background id
 * and a content type, plus fields for sync state, handover and completion. isSuccess treats every
 * status except exactly FAIL as success. No method here parses or validates a field; values pass
 * through setters and getters unchanged.
 */
package com.dorratra.module.oa.http.beens;

import java.util.List;

public class DocPzList {
    /**
     * Same non-final codes as in DocPzBgList; changing FAIL changes isSuccess for every instance
     * of this class.
     */
    public static String FAIL = "-1";
    public static String SUCCESS = "0";

    // {"status":"0","msg":"","dataList":[]}
    private String status;
    private String msg;
    private List<Data> dataList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
    }

    /**
     * A null status also returns true here, since "-1".equals(null) is false; only "-1" yields
     * false.
     */
    public boolean isSuccess() {
        return !FAIL.equals(status);
    }

    public void setSuccess() {
        status = SUCCESS;
    }

    public void setFail() {
        status = FAIL;
    }


    /**
     * Field names keep the exact spelling and capital letters of the keys in the sample record
     * below, unlike the camelCase accessors that wrap them.
     */
    public static class Data {
        //{"PointName":"","AxisStr":"","Content":"aaa","Creater":"aaa","CreaterName":"aaa","Createtm":"","ContentType":1,"PzId":1,"BgId":1}
        private int PzId;
        private String PointName;
        private String AxisStr;
        private String Content;
        private String Creater;
        private String CreaterName;
        /**
         * Kept as the raw string; no date parsing happens here.
         */
        private String Createtm;
        private int BgId;
        private int ContentType;

        /**
         * Reads 0 when never set, which is the in-progress value in the list beside it, so a
         * freshly built Data reports as syncing.
         */
        private int workState; // 是否同步  -1:同步失败  0:同步中  1：同步成功  2：无效
        /**
         * isJiaoban and isComplete are absent from the sample record and read false until set.
         */
        private boolean isJiaoban;
        private boolean isComplete;

        public int getPzId() {
            return PzId;
        }

        public void setPzId(int pzId) {
            PzId = pzId;
        }

        public String getPointName() {
            return PointName;
        }

        public void setPointName(String pointName) {
            PointName = pointName;
        }

        public String getAxisStr() {
            return AxisStr;
        }

        public void setAxisStr(String axisStr) {
            AxisStr = axisStr;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getCreater() {
            return Creater;
        }

        public void setCreater(String creater) {
            Creater = creater;
        }

        public String getCreaterName() {
            return CreaterName;
        }

        public void setCreaterName(String createrName) {
            CreaterName = createrName;
        }

        public String getCreatetm() {
            return Createtm;
        }

        public void setCreatetm(String createtm) {
            Createtm = createtm;
        }

        public int getBgId() {
            return BgId;
        }

        public void setBgId(int bgId) {
            BgId = bgId;
        }

        public int getContentType() {
            return ContentType;
        }

        public void setContentType(int contentType) {
            ContentType = contentType;
        }

        public int getWorkState() {
            return workState;
        }

        public void setWorkState(int workState) {
            this.workState = workState;
        }

        public boolean isJiaoban() {
            return isJiaoban;
        }

        public void setJiaoban(boolean jiaoban) {
            isJiaoban = jiaoban;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }

        /**
         * Prints every field in declaration order, including the three that do not appear in the
         * sample record.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "PzId=" + PzId +
                    ", PointName='" + PointName + '\'' +
                    ", AxisStr='" + AxisStr + '\'' +
                    ", Content='" + Content + '\'' +
                    ", Creater='" + Creater + '\'' +
                    ", CreaterName='" + CreaterName + '\'' +
                    ", Createtm='" + Createtm + '\'' +
                    ", BgId=" + BgId +
                    ", ContentType=" + ContentType +
                    ", workState=" + workState +
                    ", isJiaoban=" + isJiaoban +
                    ", isComplete=" + isComplete +
                    '}';
        }
    }

}
