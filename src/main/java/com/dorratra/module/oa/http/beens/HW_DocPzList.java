/*
 * Holds a parsed response listing review points: status, message and Data records of id,
 * coordinate string and text. isSuccess holds for any status except exactly "-1".
 */
package com.dorratra.module.oa.http.beens;

import java.util.List;

public class HW_DocPzList {
    public static String FAIL = "-1";
    public static String SUCCESS = "0";

    private String status;
    private String msg;
    /**
     * The field is spelled datalist, while its accessors say DataList.
     */
    private List<Data> datalist;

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
        return datalist;
    }

    public void setDataList(List<Data> datalist) {
        this.datalist = datalist;
    }

    public boolean isSuccess() {
        return !FAIL.equals(status);
    }

    public void setSuccess() {
        status = SUCCESS;
    }

    public void setFail() {
        status = FAIL;
    }


    public static class Data {
        //{"pzid":1,"content":"测试"}
        private int pzid; // 评审点ID
        /**
         * Kept as one raw string; this class never splits or checks the numbers, so grouping them
         * into pairs is left to callers.
         */
        private String axisstr; // 坐标 坐标以逗号隔开，两个一组， 135,64,11,85
        private String content; // 评审点文字内容
        public int getPzId() {
            return pzid;
        }

        public void setPzId(int pzId) {
            this.pzid = pzId;
        }

        public String getAxisStr() {
            return axisstr;
        }

        public void setAxisStr(String axisStr) {
            this.axisstr = axisStr;
        }



        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


    }

}
