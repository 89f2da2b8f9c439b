/*
 * Holds a reduced response for annotation backgrounds: status, message and a list of Data records.
 * Each record has a string read-only code and a list of background id and source pairs. isSuccess
 * holds for any status except exactly "-1", and read-only state is judged by the stored code
 * together with a device check.
 */
package com.dorratra.module.oa.http.beens;

import android.content.Context;
import android.text.TextUtils;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;

import java.util.List;

public class HW_DocPzBgList {
    public static String FAIL = "-1";
    public static String SUCCESS = "0";

    // {"status":1,"msg":"","datalist":[{"pizhubg":[{"bgid":"","bgsrc":""}],"isreadonly":"0"}]}
    private String status;
    private String msg;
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

    /**
     * The accessor name differs in case from the field datalist; the field spelling is the one
     * that matches the key in the sample above.
     */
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

        private String isreadonly; // 1：只读不可保存；0：可读写可保存

        private List<PizhuBg> pizhubg; //.评审人员批注

        /**
         * Only the exact string "1" counts as set; "0", null or any other text falls through to
         * the device check. For example, isreadonly null on a device where both
         * DLKJPropertiesUtils checks are false gives true.
         */
        public boolean isReadOnly(Context context) {
            return TextUtils.equals("1", isreadonly) || !DLKJPropertiesUtils.isEBenz(context) && !DLKJPropertiesUtils.isHuaweiPad(context);
        }

        /**
         * Encodes the boolean as "1" or "0" so isReadOnly's string comparison recognises it; false
         * cannot override the device rule.
         */
        public void setReadOnly(boolean readOnly) {
            isreadonly = readOnly ? "1" : "0";
        }

        public List<PizhuBg> getPizhuBg() {
            return pizhubg;
        }

        public void setPizhuBg(List<PizhuBg> pizhuBg) {
            this.pizhubg = pizhuBg;
        }


        @Override
        public String toString() {
            return "Data [isreadonly=" + isreadonly + ", pizhubg=" + pizhubg + "]";
        }

        public static class PizhuBg {
            private String bgid; // 图片ID
            private String bgsrc; //.图片地址

            public String getBgId() {
                return bgid;
            }

            public void setBgId(String bgId) {
                this.bgid = bgId;
            }

            public String getBgSrc() {
                return bgsrc;
            }

            public void setBgSrc(String bgSrc) {
                this.bgsrc = bgSrc;
            }

            @Override
            public String toString() {
                return "PizhuBg [bgid=" + bgid + ", bgsrc=" + bgsrc + "]";
            }
        }

    }
}
