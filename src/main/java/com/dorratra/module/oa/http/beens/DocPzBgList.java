/*
 * Holds one parsed response for review annotation backgrounds: a status string, a message and a
 * list of Data records. Each record nests three lists (PizhuUser, PizhuBg, HisGroup) alongside its
 * own flags and labels. Success is judged only by comparing status with FAIL. Data.isReadOnly
 * combines the stored flag with a device check through DLKJPropertiesUtils, so its answer depends
 * on the Context passed in and not only on parsed data. The toString methods chain down through
 * the nested lists, so one call prints the whole tree.
 */
package com.dorratra.module.oa.http.beens;

import android.content.Context;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;

import java.io.Serializable;
import java.util.List;

public class DocPzBgList {
    /**
     * Status codes read by isSuccess and written by setSuccess and setFail; they are public,
     * static and not final, so reassigning FAIL anywhere changes what every instance treats as
     * failure.
     */
    public static String FAIL = "-1";
    public static String SUCCESS = "0";

    // {"status":"0","msg":"","dataList":[]}
    private String status;
    private String msg;
    /**
     * Stays null until setDataList is called; getDataList returns this same reference, so a caller
     * that mutates the returned list changes this object.
     */
    private List<Data> dataList;

    @Override
    public String toString() {
        return "DocPzBgList{" + "status='" + status + '\'' + ", msg='" + msg + '\'' + ", dataList=" + dataList + '}';
    }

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
     * Any status other than exactly "-1" counts as success: "0" gives true, "1" gives true, and
     * null also gives true because FAIL.equals(null) is false; only "-1" gives false.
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
     * One record per list entry; its three List fields stay null unless set, and their getters
     * return the stored references directly.
     */
    public static class Data {
        private String workId;
        /**
         * Raw flag as given to setReadOnly; isReadOnly(Context) can still report true while this
         * is false, depending on the device.
         */
        private boolean isReadOnly;
        private int workstate;

        private String submitNo; //审签号
        private String pointName; //标段名称
        private String dealUserName; //审核人员

        private List<PizhuUser> pizhuUser; //.评审点批注识别符
        private List<PizhuBg> pizhuBg; //.评审人员批注
        private List<HisGroup> hisGroup; //.历史批注

        private boolean isJiaoban; //是否交办
        private boolean isComplte; //是否应答
        private String msg; //提示语
        private boolean isMakeUpMemo; //是否补充意见
        private boolean needPizhu;


        @Override
        public String toString() {
            return "Data{" +
                    "workId='" + workId + '\'' +
                    ", isReadOnly=" + isReadOnly +
                    ", workstate=" + workstate +
                    ", submitNo='" + submitNo + '\'' +
                    ", pointName='" + pointName + '\'' +
                    ", dealUserName='" + dealUserName + '\'' +
                    ", pizhuUser=" + pizhuUser +
                    ", pizhuBg=" + pizhuBg +
                    ", hisGroup=" + hisGroup +
                    ", isJiaoban=" + isJiaoban +
                    ", isComplte=" + isComplte +
                    ", msg='" + msg + '\'' +
                    ", isMakeUpMemo=" + isMakeUpMemo +
                    ", needPizhu=" + needPizhu +
                    '}';
        }

        public boolean isNeedPizhu() {
            return needPizhu;
        }

        public void setNeedPizhu(boolean needPizhu) {
            this.needPizhu = needPizhu;
        }

        public boolean isJiaoban() {
            return isJiaoban;
        }

        public void setJiaoban(boolean jiaoban) {
            isJiaoban = jiaoban;
        }

        public boolean isComplte() {
            return isComplte;
        }

        public void setComplte(boolean complte) {
            isComplte = complte;
        }

        public boolean isMakeUpMemo() {
            return isMakeUpMemo;
        }

        public void setMakeUpMemo(boolean makeUpMemo) {
            isMakeUpMemo = makeUpMemo;
        }

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        /**
         * && binds tighter than ||, so this is isReadOnly || (neither EBenz nor HuaweiPad).
         * Example: flag false on a device where isHuaweiPad is true gives false, editable; flag
         * false where both checks are false gives true; flag true gives true without calling
         * DLKJPropertiesUtils at all, since || short-circuits.
         */
        public boolean isReadOnly(Context context) {
            return isReadOnly || !DLKJPropertiesUtils.isEBenz(context) && !DLKJPropertiesUtils.isHuaweiPad(context);
        }

        /**
         * Sets only the stored flag; passing false cannot make isReadOnly(Context) return false on
         * a device where both DLKJPropertiesUtils checks are false.
         */
        public void setReadOnly(boolean readOnly) {
            isReadOnly = readOnly;
        }

        public int getWorkstate() {
            return workstate;
        }

        public void setWorkstate(int workstate) {
            this.workstate = workstate;
        }

        public String getSubmitNo() {
            return submitNo;
        }

        public void setSubmitNo(String submitNo) {
            this.submitNo = submitNo;
        }

        public String getPointName() {
            return pointName;
        }

        public void setPointName(String pointName) {
            this.pointName = pointName;
        }

        public String getDealUserName() {
            return dealUserName;
        }

        public void setDealUserName(String dealUserName) {
            this.dealUserName = dealUserName;
        }

        public List<PizhuUser> getPizhuUser() {
            return pizhuUser;
        }

        public void setPizhuUser(List<PizhuUser> pizhuUser) {
            this.pizhuUser = pizhuUser;
        }

        public List<PizhuBg> getPizhuBg() {
            return pizhuBg;
        }

        public void setPizhuBg(List<PizhuBg> pizhuBg) {
            this.pizhuBg = pizhuBg;
        }

        public List<HisGroup> getHisGroup() {
            return hisGroup;
        }

        public void setHisGroup(List<HisGroup> hisGroup) {
            this.hisGroup = hisGroup;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * The only class in this file that declares Serializable, with an explicit public no-arg
         * constructor; the enclosing Data and DocPzBgList do not declare it.
         */
        public static class PizhuUser implements Serializable {
            private String creater;
            private String createrName;

            public PizhuUser() {
            }

            @Override
            public String toString() {
                return "PizhuUser{" + "creater='" + creater + '\'' + ", createrName='" + createrName + '\'' + '}';
            }

            public String getCreater() {
                return creater;
            }

            public void setCreater(String creater) {
                this.creater = creater;
            }

            public String getCreaterName() {
                return createrName;
            }

            public void setCreaterName(String createrName) {
                this.createrName = createrName;
            }
        }

        /**
         * bgIndex is an int, so a record that never sets it reads 0, the same as an explicit 0.
         */
        public static class PizhuBg {
            private String bgId;
            private String creater;
            private int bgIndex;
            private String bgSrc;

            public PizhuBg() {
            }

            @Override
            public String toString() {
                return "PizhuBg{" + "bgId='" + bgId + '\'' + ", creater='" + creater + '\'' + ", bgIndex=" + bgIndex + ", bgSrc='" + bgSrc + '\'' + '}';
            }

            public String getBgId() {
                return bgId;
            }

            public void setBgId(String bgId) {
                this.bgId = bgId;
            }

            public String getCreater() {
                return creater;
            }

            public void setCreater(String creater) {
                this.creater = creater;
            }

            public int getBgIndex() {
                return bgIndex;
            }

            public void setBgIndex(int bgIndex) {
                this.bgIndex = bgIndex;
            }

            public String getBgSrc() {
                return bgSrc;
            }

            public void setBgSrc(String bgSrc) {
                this.bgSrc = bgSrc;
            }
        }


        /**
         * index likewise reads 0 when unset; hisTm is kept as a raw String with no parsing or
         * formatting in this class.
         */
        public static class HisGroup {
            private String serialNo;
            private String hisTm;
            private int index;
            private String text;

            public HisGroup() {
            }

            @Override
            public String toString() {
                return "HisGroup{" + "serialNo='" + serialNo + '\'' + ", hisTm='" + hisTm + '\'' + ", index=" + index + ", text='" + text + '\'' + '}';
            }

            public String getSerialNo() {
                return serialNo;
            }

            public void setSerialNo(String serialNo) {
                this.serialNo = serialNo;
            }

            public String getHisTm() {
                return hisTm;
            }

            public void setHisTm(String hisTm) {
                this.hisTm = hisTm;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }

    }
}
