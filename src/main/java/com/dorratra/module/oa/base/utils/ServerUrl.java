/*
 * Builds the request addresses the app uses for its server pages and proxy endpoints, grouped by
 * feature into static nested holder classes. Each method joins a path and query string and passes
 * it to CommUtil.getServerUrl, then returns what that call returns. None of them keep state, so
 * they can be called in any order. Only some parameters go through URLEncoder with UTF-8, mostly
 * free-text keywords and titles; the rest are inserted exactly as given. When an exception is
 * caught, a method returns null or an empty string depending on which one it is, so callers must
 * handle both.
 */
package com.dorratra.module.oa.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 与服务端接口地址的Uri
 *
 */
public final class ServerUrl {

    /**
     * Returns a fixed relative path directly; unlike every other builder here, it does not pass
     * through CommUtil.getServerUrl.
     */
    public static final class Business {
        public static String getMainURLNotSession() {
            return "/business/SystemList.aspx?supportzoom=true";
        }
    }

    public static final class FlowApplyUrl {

        /**
         * The type flag decides whether id is sent as flowId or as classId, and the unused one is
         * sent as -1. Only keyWord is encoded. A null keyWord makes URLEncoder.encode throw; the
         * broad catch below handles that, so the method returns null.
         */
        public static String getWorkFlowListUrl(String workType,
                                                String id,
                                                String currentPage,
                                                String pageSize,
                                                String keyWord,
                                                String showChild, String showHis,
                                                int type) {
            String flowId = null, treeId = null;
            // Example: id "12" with type 1 gives flowId=12&classId=-1, while type 0 or any
            // negative value gives flowId=-1&classId=12.
            if (type > 0) {
                treeId = "-1";
                flowId = id;
            } else {
                treeId = id;
                flowId = "-1";
            }

            String url = null;
            try {
                String encodeKey = URLEncoder.encode(keyWord, "utf-8");
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getWorkFlowListAllWeb&" +
                        "currentPage=" + currentPage + "" +
                        "&pageSize=" + pageSize + "" +
                        "&workType=" + workType +
                        "&keyWord=" + encodeKey +
                        "&flowId=" + flowId +
                        "&classId=" + treeId +
                        "&hasSubFlow=" + showChild +
                        "&showHis=" + showHis);
            } catch (Exception e) {
                // Any failure, including one from getServerUrl, is only printed, and url stays
                // null.
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Variant that always sends showHis as the string "false" and delegates to the full
         * version.
         */
        public static String getWorkFlowListUrl(String workType,
                                                String id,
                                                String currentPage,
                                                String pageSize,
                                                String keyWord,
                                                String showChild,
                                                int type) {
            return getWorkFlowListUrl(workType, id, currentPage, pageSize, keyWord, showChild, "false", type);
        }


        /**
         * parentId is appended without encoding.
         */
        public static String getFlowApplyTreeUrl(String parentId) {
            return CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getFlowApplyTree&parentId=" + parentId);
        }

        /**
         * sType is sent as the type parameter and type is sent as curpage. showCPB is always 1,
         * and ishis is passed as showHis.
         */
        public static String getInfoUrl(String flowId,
                                        int sType,
                                        String workId,
                                        int type,
                                        String ishis) {
            String url = null;
            try {
                url = CommUtil.getServerUrl("/workflow/flowApply.aspx?flowId=" + flowId + "&type=" + sType + "&workId=" + workId + "&curpage=" + type + "&showCPB=1&showHis=" + ishis);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }


    }


    public static final class Transaction {


        /**
         * 获取待办事宜或已办共用URL
         */
        public static String getListDataURL(String axType, String currentPage, String pageSize, String keyWord, String drpType) {
            // Two list views share this endpoint and differ only by axType. Only keyWord is
            // encoded. Only UnsupportedEncodingException is caught, so a NullPointerException from
            // a null keyWord, or any runtime exception from getServerUrl, reaches the caller.
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getCommWordList" +
                        "&axType=" + axType +
                        "&currentPage=" + currentPage + "" +
                        "&pageSize=" + pageSize + "" +
                        "&keyWord=" + URLEncoder.encode(keyWord, "utf-8") +
                        "&drpType=" + drpType);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * 获取办毕事宜URL
         */
        public static String getHistoryListDataURL(String currentPage, String pageSize, String keyWord, String drpType) {
            // Same getCommWordList query as getListDataURL, but axType is fixed at 1 and
            // showHis=true is added before drpType. The exception behaviour is the same.
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getCommWordList" +
                        "&axType=" + 1 +
                        "&currentPage=" + currentPage + "" +
                        "&pageSize=" + pageSize + "" +
                        "&keyWord=" + URLEncoder.encode(keyWord, "utf-8") +
                        "&showHis=" + true +
                        "&drpType=" + drpType);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * 获取待办事宜或已办共用流程详细信息URL
         */
        public static String getDetailURL(String workId) {
            // Always opens the first page of the detail form (type=0, currentpage=1, flag=new) for
            // the given workId.
            String url = null;
            try {
                url = CommUtil.getServerUrl("/CommonWork/commonapply.aspx?type=0" +
                        "&currentpage=1" +
                        "&workid=" + workId +
                        "&flag=new");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Fixed form address with no caller parameters; it returns null if getServerUrl throws.
         */
        public static String geApplyURL() {
            String url = null;
            try {
                url = CommUtil.getServerUrl("/CommonWork/CommonApply.aspx?type=0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * The exception is swallowed without being printed, so a failure shows up only as a null
         * return.
         */
        public static String getTypeURL() {
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getSubFlowAll");
            } catch (Exception e) {

            }
            return url;
        }


    }


    public static final class Declaration {

        /**
         * 宣传栏详细页框架（CSS）
         */
        public static String getDetailURL(String newsId) {
            // url starts as an empty string, so a failure gives callers "" rather than null.
            String url = "";
            try {
                url = CommUtil.getServerUrl("/infomanage/showmemo.aspx?NewsId=" + newsId + "&currentpage=1&showtopbar=true");
            } catch (Exception e) {
            }
            return url;
        }

    }


    public static final class News {

        /**
         * 新闻详细页面框架（CSS）
         */
        public static String getDetailURL(String newsId) {
            // Same shape as Declaration.getDetailURL, but with the InfoManage path and no page
            // flags; a failure also yields "".
            String url = "";
            try {
                url = CommUtil.getServerUrl("/InfoManage/showmemo.aspx?NewsId=" + newsId);
            } catch (Exception e) {
            }
            return url;
        }

    }


    public static final class Official {

        /**
         * 获取待办或已领共用URL
         */
        public static String getListDataURL(String flowId, String axType, String currentPage, String pageSize, String keyWord) {
            // orderStr is always sent empty. Only keyWord is encoded. Only
            // UnsupportedEncodingException is caught, so a null keyWord throws to the caller.
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getWorkFlowListAd" +
                        "&flowId=" + flowId +
                        "&axType=" + axType +
                        "&currentPage=" + currentPage + "" +
                        "&pageSize=" + pageSize + "" +
                        "&orderStr=" + "" +
                        "&keyWord=" + URLEncoder.encode(keyWord, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }


        /**
         * The String.format arguments must stay in placeholder order: keyword, pagesize,
         * currentpage, flowid. folderid is fixed at 0. Example: flowid "7", currentpage "2",
         * pagesize "20", keyword "a b" gives keyword=a+b&pagesize=20&currentpage=2&flowid=7,
         * because URLEncoder turns a space into '+'.
         */
        public static String getFavoritesURL(String flowid, String currentpage, String pagesize, String keyword) {
            String url = null;
            try {
                url = CommUtil.getServerUrl(String.format("/mOAprxy/doc.aspx?type=getFavoritesList&folderid=0&keyword=%s&pagesize=%s&currentpage=%s&flowid=%s",
                        URLEncoder.encode(keyword, "utf-8"), pagesize, currentpage, flowid));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * 获取待办或已领已办改进型URL
         */
        public static String getHistorytListDataURL(String flowId, String currentPage, String pageSize, String keyWord) {
            // Same getWorkFlowListAd query as getListDataURL, with axType fixed at 1 and
            // showHis=true added after the encoded keyword.
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/doc.aspx?type=getWorkFlowListAd" +
                        "&flowId=" + flowId +
                        "&axType=" + 1 +
                        "&currentPage=" + currentPage + "" +
                        "&pageSize=" + pageSize + "" +
                        "&orderStr=" + "" +
                        "&keyWord=" + URLEncoder.encode(keyWord, "utf-8") +
                        "&showHis=" + true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * 获取待办或已领共用流程详细信息URL
         */
        public static String getDetailURL(String flowId, String type, String workId) {
            // Always requests page 1. type is a string here and is passed as given, and a failure
            // returns "".
            String url = "";
            try {
                url = CommUtil.getServerUrl("/Document/docapply.aspx?flowid=" + flowId +
                        "&type=" + type +
                        "&workid=" + workId +
                        "&curpage=" + 1);
            } catch (Exception e) {
            }
            return url;
        }

    }

    public static final class cfg {

        /**
         * cfgType is "2" by default and "3" when CommUtil.getAppType() returns "pad". Calling
         * equals on the literal keeps a null app type on the default. ver is appended without
         * encoding.
         */
        public static String getCfgAndCheckVer(String ver) {
            String verUrl = null;
            try {
                String version = "2";
                if ("pad".equals(CommUtil.getAppType())) {
                    version = "3";
                }
                verUrl = CommUtil.getServerUrl("/mOAprxy/config.aspx?type=getCfgAndCheckVer" +
                        "&cfgType=" + version +
                        "&ver=" + ver);
            } catch (Exception e) {
            }
            return verUrl;
        }

        /**
         * Builds the download address for the id given in app; it returns null if getServerUrl
         * throws.
         */
        public static String getAppFilePath(String app) {
            String url = null;
            try {
                url = CommUtil.getServerUrl(
                        "/mOAprxy/config.aspx?" +
                                "type=download" +
                                "&id=" + app);
            } catch (Exception e) {
            }
            return url;
        }
    }

    public static final class sched {
        /**
         * Both dates are appended exactly as given, so nothing here converts or encodes their
         * format.
         */
        public static String getMyPlanByDateRange(String startDate, String endDate) {
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/sched.aspx?type=getMyPlanByDateRange" +
                        "&startDate=" + startDate +
                        "&endDate=" + endDate);
            } catch (Exception e) {
            }
            return url;
        }

        /**
         * Several parameters are sent under other names: reminds as remind, Type as circleType,
         * week as selectWeek, day as selectDate, ids as circleId and defaultId as id.
         */
        public static String saveCalendarPlan(String planType,
                                              String startDate,
                                              String endDate,
                                              String onlineRemind,
                                              String smsRemind,
                                              String content,
                                              String title,
                                              String reminds,
                                              String circle,
                                              String Type,
                                              String week,
                                              String day,
                                              String ids,
                                              String defaultId) {
            // Unlike the other builders, this has no try/catch, so any exception from getServerUrl
            // reaches the caller. mailRemind is always 1, and only content and title are encoded.
            return CommUtil.getServerUrl("/mOAprxy/sched.aspx?type=saveCalendarPlan" +
                    "&planType=" + planType +
                    "&startDate=" + startDate +
                    "&endDate=" + endDate +
                    "&onlineRemind=" + onlineRemind +
                    "&smsRemind=" + smsRemind +
                    "&mailRemind=" + 1 +
                    "&content=" + encodeValue(content) +
                    "&title=" + encodeValue(title) +
                    "&remind=" + reminds +
                    "&circle=" + circle +
                    "&circleType=" + Type +
                    "&selectWeek=" + week +
                    "&selectDate=" + day +
                    "&circleId=" + ids +
                    "&id=" + defaultId);
        }

        /**
         * Null comes back as null, which string concatenation then writes as the text "null". If
         * UTF-8 were unsupported, the raw value would be used instead of failing.
         */
        private static String encodeValue(String value) {
            if (value == null) {
                return null;
            }
            try {
                return URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return value;
            }
        }

        /**
         * planType is always sent as 3 for this lookup.
         */
        public static String getPlan(String id) {
            String url = null;
            try {
                url = CommUtil.getServerUrl("/mOAprxy/sched.aspx?type=getPlan" +
                        "&planType=" + 3 +
                        "&id=" + id);
            } catch (Exception e) {
            }
            return url;
        }
    }

    public static final class ConfigFunctions {

        /**
         * 获取功能标题或者功能标题对应的图片
         */
        public static String getConfigInfo(String type) {
            // type is sent as functionType without encoding; a failure returns "" instead of null.
            try {
                return CommUtil.getServerUrl("/mOAprxy/config.aspx?type=getFunctionList&functionType=" + type);
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * id is appended as a number and type is sent as imgType; a failure returns "".
         */
        public static String getFunctionImage(int id, String type) {
            try {
                return CommUtil.getServerUrl("/mOAprxy/config.aspx?type=downloadFunctionImg&id=" + id + "&imgType=" + type);
            } catch (Exception e) {
            }
            return "";
        }
    }

    public static final class Contect {
        /**
         * 搜索联系人
         */
        public static String getSearchUsers(String key, String cp) {
            try {
                // key is appended without encoding, unlike the keywords in the list builders. The
                // page size is fixed at 10 and fields is sent empty.
                return CommUtil.getServerUrl("/mOAprxy/user.aspx?type=searchUsers&fields=&keyWord=" + key + "&pageSize=10&currentPage=" + cp);
            } catch (Exception e) {
            }
            return "";
        }
    }

    public static final class Login {
        public static String getLoginout() {
            try {
                // Returns "" rather than null when getServerUrl throws.
                return CommUtil.getServerUrl("/mOAprxy/user.aspx?type=logout");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    public static final class Mailbox {

        /**
         * 获取我的邮箱列表
         *
         * @param mailType    邮件类型
         * @param searchType  搜索类型
         * @param orderType   排序类型
         * @param keyWord     关键字
         * @param pageSize    页大小
         */
        public static String getMyList(String userId, String mailType, String searchType, String orderType, String keyWord, int pageSize, int currentPage) {
            try {
                // userId is sent as externalId. The int paging values are appended as numbers, and
                // keyWord is appended without encoding.
                return CommUtil.getServerUrl("/mOAprxy/mailbox.aspx?type=getMyList&" +
                        "externalId=" + userId +
                        "&pageSize=" + pageSize +
                        "&currentPage=" + currentPage +
                        "&mailType=" + mailType +
                        "&searchType=" + searchType +
                        "&orderType=" + orderType +
                        "&keyWord=" + keyWord);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public static String getMyExternalMailList() {
            try {
                // Takes no parameters and returns "" on failure.
                return CommUtil.getServerUrl("/mOAprxy/mailbox.aspx?type=getMyExternalMailList");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 发送邮件
         */
        public static String sendMail(int id) {
            try {
                // Opens the compose page for the given mailId with its return button hidden.
                return CommUtil.getServerUrl("/mailbox/sendMail.aspx?" +
                        "actionType=writeMail" +
                        "&showreturnbtn=false" +
                        "&mailId=" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


        public static String viewMail(int id) {
            try {
                // Same shape as sendMail, but for the view page and with actionType viewMail.
                return CommUtil.getServerUrl("/mailbox/viewMail.aspx?" +
                        "actionType=viewMail" +
                        "&showreturnbtn=false" +
                        "&mailId=" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


        /**
         * 删除邮件
         */
        public static String deleteMails(String relationId) {
            try {
                // relationId is passed through exactly as given.
                return CommUtil.getServerUrl("/mOAprxy/mailbox.aspx?" +
                        "type=deleteMails" +
                        "&showreturnbtn=false" +
                        "&relationId=" + relationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


        /**
         * 移动到
         */
        public static String moveTo(String relationId, String folderID) {
            try {
                // folderID is sent under the parameter name mailType.
                return CommUtil.getServerUrl("/mOAprxy/mailbox.aspx?" +
                        "type=moveTo" +
                        "&showreturnbtn=false" +
                        "&relationId=" + relationId +
                        "&mailType=" + folderID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 获取文件夹的未读统计数
         */
        public static String getMailFloderNotReadStat() {
            try {
                // The only parameter sent is the hidden return button flag.
                return CommUtil.getServerUrl("/mOAprxy/mailbox.aspx?" +
                        "type=getMailFloderNotReadStat" +
                        "&showreturnbtn=false");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }
}
