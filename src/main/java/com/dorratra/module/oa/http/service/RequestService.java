/*
 * Declares the Retrofit contract the app uses to call its OA server: login and SMS checks,
 * configuration, workflow document lists and Pizhu saves, meeting EAjax calls, notices, address
 * books, work logs and plans, mail, SMS, uploads and downloads. Retrofit builds the
 * implementation, and each method turns its arguments into one HTTP request whose reply is
 * converted into the declared result type, or left raw when that type is ResponseBody. Relative
 * paths resolve against the Retrofit base URL, while @Url methods take the address from the
 * caller. Most methods take a sessionkey query value that the caller supplies on every call, since
 * the interface holds no state. Call results run only on execute or enqueue; the two downloads
 * return Observables.
 */
package com.dorratra.module.oa.http.service;

import com.dorratra.module.oa.http.beens.AdditionHttpResult;
import com.dorratra.module.oa.http.beens.BeginSaveDocPizhu;
import com.dorratra.module.oa.http.beens.BranchDeptHttpResult;
import com.dorratra.module.oa.http.beens.CommonStatementHttpResult;
import com.dorratra.module.oa.http.beens.ConfigVersionHttpResult;
import com.dorratra.module.oa.http.beens.DLFunctionInfoHttpResult;
import com.dorratra.module.oa.http.beens.DeclarationHttpResult;
import com.dorratra.module.oa.http.beens.DocPzBgHisList;
import com.dorratra.module.oa.http.beens.DocPzBgList;
import com.dorratra.module.oa.http.beens.DocPzList;
import com.dorratra.module.oa.http.beens.ExternalSystemHttpResult;
import com.dorratra.module.oa.http.beens.FlowApplyHttpResult;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItemHttpResult;
import com.dorratra.module.oa.http.beens.FlowMenuHttpResult;
import com.dorratra.module.oa.http.beens.HW_DocPzBgList;
import com.dorratra.module.oa.http.beens.HW_DocPzList;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.dorratra.module.oa.http.beens.ImAttachHttpResult;
import com.dorratra.module.oa.http.beens.LoginUserHttpResult;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;
import com.dorratra.module.oa.http.beens.NotiHttpResult;
import com.dorratra.module.oa.http.beens.NotiNewsImageHttpResult;
import com.dorratra.module.oa.http.beens.NotiTrantionHttpResult;
import com.dorratra.module.oa.http.beens.OfficialHttpResult;
import com.dorratra.module.oa.http.beens.PrivateUserHttpResult;
import com.dorratra.module.oa.http.beens.RecordHttpResult;
import com.dorratra.module.oa.http.beens.SaveDocPizhuTmp;
import com.dorratra.module.oa.http.beens.SavePiZhu;
import com.dorratra.module.oa.http.beens.SchedDetailHttpResult;
import com.dorratra.module.oa.http.beens.SchedHttpResult;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonEditePlanHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonExtraFilesHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowCommonWorkPlanHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowDirectiveHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowIssueHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowNodeHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowReportHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowSuggestHttpResult;
import com.dorratra.module.oa.http.beens.WorkflowUserHttpResult;
import com.dorratra.module.oa.http.beens.WorklogReadHisHttpResult;
import com.dorratra.module.oa.mail.entity.MailFloderNotReadStatHttpResult;
import com.dorratra.module.oa.mail.entity.MailHttpResult;
import com.dorratra.module.oa.transaction.entity.TransactionTypeHttpResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 *
 * 网络数据接口
 */

public interface RequestService {
    @Multipart
    @POST
    Call<ImAttachHttpResult> uploadFile(@Url String url, @Part("description") RequestBody description, @Part MultipartBody.Part file);

    /**
     * Same multipart upload, but sent to UploadFile.ashx under the base URL. Here sessionkey is
     * appended as a query parameter rather than a body part, and the reply is parsed into the same
     * ImAttachHttpResult.
     */
    @Multipart
    @POST("UploadFile.ashx")
    Call<ImAttachHttpResult> uploadFile(@Part("description") RequestBody description, @Part MultipartBody.Part file, @Query("sessionkey") String sessionkey);

    @FormUrlEncoded
    @POST("mOAprxy/login.aspx")
    Call<LoginUserHttpResult> login(@Query("p1") String p1, @Query("p2") String p2, @Field("functionList") String functionList);

    /**
     * Overload that posts to the same page and adds loginType to the query. A null loginType is
     * omitted by Retrofit, which yields the same request as the three-argument form.
     */
    @FormUrlEncoded
    @POST("mOAprxy/login.aspx")
    Call<LoginUserHttpResult> login(@Query("p1") String p1, @Query("p2") String p2, @Field("functionList") String functionList, @Query("loginType") String loginType);

    @GET("mOAprxy/user.aspx?type=isLoginSmsValid")
    Call<HttpResult> userIsLoginSmsValid(@Query("loginType") String loginType, @Query("loginCode") String loginCode, @Query("systemVersion") String systemVersion, @Query("appVersion") String appVersion, @Query("sessionkey") String sessionkey);

    /**
     * Shares loginType, loginCode, systemVersion and appVersion with userIsLoginSmsValid, and adds
     * ipAddress, deviceIMSI, deviceBrand and deviceModel. All nine values travel as query
     * parameters of a GET.
     */
    @GET("mOAprxy/user.aspx?type=addLoginSmsValid")
    Call<HttpResult> userAddLoginSmsValid(@Query("loginType") String loginType, @Query("loginCode") String loginCode, @Query("systemVersion") String systemVersion, @Query("appVersion") String appVersion, @Query("ipAddress") String ipAddress, @Query("deviceIMSI") String deviceIMSI, @Query("deviceBrand") String deviceBrand, @Query("deviceModel") String deviceModel, @Query("sessionkey") String sessionkey);

    /**
     * Takes only the session key. The fixed type value in the path chooses the action, and the
     * plain HttpResult wrapper carries the outcome.
     */
    @GET("mOAprxy/user.aspx?type=sendSmsValidCode")
    Call<HttpResult> userSendSmsValidCode(@Query("sessionkey") String sessionkey);

    /**
     * p1 and p2 are query values of a GET, so they appear in the request URL together with
     * sessionkey.
     */
    @GET("mOAprxy/user.aspx?type=setPassword")
    Call<HttpResult> userSetPassword(@Query("p1") String p1, @Query("p2") String p2, @Query("sessionkey") String sessionkey);

    /**
     * pageSize and currentPage are primitive ints, so they are always sent, whereas a null fields
     * or keyWord is left out of the query. The same paging pair recurs on the list calls below.
     */
    @GET("mOAprxy/user.aspx?type=getOftenUsers")
    Call<MsgUserHttpResult> userGetOftenUsers(@Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Takes no sessionkey parameter. bgType is a primitive int and is always present in this
     * overload.
     */
    @GET("mOAprxy/config.aspx?type=getCfgAndCheckVer")
    Call<ConfigVersionHttpResult> configGetCfgAndCheckVer(@Query("cfgType") String cfgType, @Query("ver") String ver, @Query("bgType") int bgType);

    /**
     * Same action with only cfgType and ver. Because bgType is a primitive in the other overload,
     * this form is the only way to leave bgType out of the query.
     */
    @GET("mOAprxy/config.aspx?type=getCfgAndCheckVer")
    Call<ConfigVersionHttpResult> configGetCfgAndCheckVer(@Query("cfgType") String cfgType, @Query("ver") String ver);

    /**
     * A null parentId is omitted from the query rather than sent as an empty value.
     */
    @GET("mOAprxy/doc.aspx?type=getFlowApplyTree")
    Call<FlowApplyMenuItemHttpResult> docGetFlowApplyTree(@Query("parentId") String parentId, @Query("sessionkey") String sessionkey);

    /**
     * currentPage comes before pageSize here, while docGetWorkFlowListAd puts pageSize first.
     * Positional arguments must follow each declaration, or the two numbers end up swapped on the
     * wire.
     */
    @GET("mOAprxy/doc.aspx?type=getWorkFlowListAllWeb")
    Call<FlowApplyHttpResult> docGetWorkFlowListAllWeb(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("workType") int workType, @Query("keyWord") String keyWord, @Query("flowId") String flowId, @Query("classId") String classId, @Query("hasSubFlow") String hasSubFlow, @Query("showHis") String showHis, @Query("sessionkey") String sessionkey);

    /**
     * showHis is a String rather than a boolean, so whatever text the caller passes is sent
     * verbatim. Each non-null value becomes its own query key.
     */
    @GET("mOAprxy/doc.aspx?type=getWorkFlowListAd")
    Call<OfficialHttpResult> docGetWorkFlowListAd(@Query("flowId") String flowId, @Query("axType") String axType, @Query("orderStr") String orderStr, @Query("keyWord") String keyWord, @Query("showHis") String showHis, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Raw variant that returns ResponseBody, so no converter runs; the caller must read and close
     * the body itself. Only orderStr, keyWord, paging and sessionkey are appended to the caller's
     * URL, so any type, flowId or axType value must already be inside that URL.
     */
    @GET
    Call<ResponseBody> docGetWorkFlowListAd1(@Url String url, @Query("orderStr") String orderStr, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Typed twin of docGetWorkFlowListAd1, with the same dynamic URL and parameters. Java tells it
     * apart from the fixed-path docGetWorkFlowListAd by its six-parameter signature.
     */
    @GET
    Call<OfficialHttpResult> docGetWorkFlowListAd(@Url String url, @Query("orderStr") String orderStr, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * The keys folderid and flowid are lower-case here, unlike flowId elsewhere. Query names are
     * sent exactly as written in the annotations.
     */
    @GET("mOAprxy/doc.aspx?type=getFavoritesList")
    Call<OfficialHttpResult> docGetFavoritesList(@Query("folderid") String folderid, @Query("keyWord") String keyWord, @Query("flowid") String flowid, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Queries config.aspx, not doc.aspx, for one flowId, and returns a FlowMenuHttpResult.
     */
    @GET("mOAprxy/config.aspx?type=getFlowMenu")
    Call<FlowMenuHttpResult> workGetFlowMenu(@Query("flowId") String flowId, @Query("sessionkey") String sessionkey);

    /**
     * Same paging and showHis shape as docGetWorkFlowListAd, but it adds drpType and takes no
     * flowId.
     */
    @GET("mOAprxy/doc.aspx?type=getCommWordList")
    Call<OfficialHttpResult> docGetCommWordList(@Query("axType") String axType, @Query("drpType") String drpType, @Query("keyWord") String keyWord, @Query("showHis") String showHis, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Needs only the session key.
     */
    @GET("mOAprxy/doc.aspx?type=getSubFlowAll")
    Call<TransactionTypeHttpResult> docGetSubFlowAll(@Query("sessionkey") String sessionkey);

    /**
     * Served from info.aspx. The reply is parsed into NotiNewsImageHttpResult.
     */
    @GET("mOAprxy/info.aspx?type=getTopNews")
    Call<NotiNewsImageHttpResult> workLogGetTopNews(@Query("sessionkey") String sessionkey);

    /**
     * Dates travel as plain strings, and the interface does no formatting, so the caller must
     * produce the form the server accepts.
     */
    @GET("mOAprxy/sched.aspx?type=getMyPlanByDateRange")
    Call<SchedHttpResult> schedGetMyPlanByDateRange(@Query("startDate") String startDate, @Query("endDate") String endDate, @Query("sessionkey") String sessionkey);

    /**
     * Paged form of schedGetMyPlanByDateRange with a text filter. The filter key here is the
     * lower-case keyword, not the keyWord used by other list calls.
     */
    @GET("moaprxy/sched.aspx?type=getMyPlanByDateRangeForPage")
    Call<SchedHttpResult> schedGetMyPlanByDateRangeForPage(@Query("startDate") String startDate, @Query("endDate") String endDate, @Query("keyword") String keyword, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * planType is an int here but a String in schedSaveCalendarPlan, so callers convert between
     * the two.
     */
    @GET("mOAprxy/sched.aspx?type=getPlan")
    Call<SchedDetailHttpResult> schedGetPlan(@Query("planType") int planType, @Query("id") String id, @Query("sessionkey") String sessionkey);

    /**
     * Sends sixteen values, all as query parameters of a GET, content and title included, so they
     * are URL-encoded into the request line. Any null among them is dropped from the query instead
     * of being sent empty.
     */
    @GET("mOAprxy/sched.aspx?type=saveCalendarPlan")
    Call<HttpResult> schedSaveCalendarPlan(@Query("planType") String planType, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("onlineRemind") String onlineRemind, @Query("smsRemind") String smsRemind, @Query("mailRemind") String mailRemind, @Query("content") String content, @Query("title") String title, @Query("remind") String remind, @Query("circle") String circle, @Query("circleType") String circleType, @Query("selectWeek") String selectWeek, @Query("selectDate") String selectDate, @Query("circleId") String circleId, @Query("id") String id, @Query("sessionkey") String sessionkey);

    /**
     * Takes the same workId and submitNo pair as docwriteSaveDocPizhuTmp and docwriteSavePiZhu
     * below.
     */
    @GET("mOAprxy/docwrite.aspx?type=beginSaveDocPizhu")
    Call<BeginSaveDocPizhu> docwriteBeginSaveDocPizhu(@Query("workId") String workId, @Query("submitNo") String submitNo, @Query("sessionkey") String sessionkey);

    /**
     * Needs serialNo in addition to workId.
     */
    @GET("mOAprxy/docwrite.aspx?type=getDocPzBgHisList")
    Call<DocPzBgHisList> docwriteGetDocPzBgHisList(@Query("workId") String workId, @Query("serialNo") String serialNo, @Query("sessionkey") String sessionkey);

    /**
     * Takes only workId and sessionkey.
     */
    @GET("mOAprxy/docwrite.aspx?type=getDocPzBgList")
    Call<DocPzBgList> docwriteGetDocPzBgList(@Query("workId") String workId, @Query("sessionkey") String sessionkey);

    /**
     * isDraft is an int and always sent, while a null bgId is dropped.
     */
    @GET("mOAprxy/docwrite.aspx?type=getDocPzList")
    Call<DocPzList> docwriteGetDocPzList(@Query("workId") String workId, @Query("bgId") String bgId, @Query("isDraft") int isDraft, @Query("sessionkey") String sessionkey);

    /**
     * Only content goes in the form body, and the other six values go in the query. In the
     * argument list, content sits between axis and bgId.
     */
    @FormUrlEncoded
    @POST("mOAprxy/docwrite.aspx?type=saveDocPizhuTmp")
    Call<SaveDocPizhuTmp> docwriteSaveDocPizhuTmp(@Query("workId") String workId, @Query("submitNo") String submitNo, @Query("axis") String axis, @Field("content") String content, @Query("bgId") String bgId, @Query("isDraft") int isDraft, @Query("sessionkey") String sessionkey);

    /**
     * Plain GET carrying the same workId and submitNo pair as docwriteBeginSaveDocPizhu.
     */
    @GET("mOAprxy/docwrite.aspx?type=savePiZhu")
    Call<SavePiZhu> docwriteSavePiZhu(@Query("workId") String workId, @Query("submitNo") String submitNo, @Query("sessionkey") String sessionkey);

    /**
     * Parameter names do not match the query keys: workId is sent as meetingfileId, submitNo as
     * meetingId, axis as IssueId, serialNo as ispz and isDraft as creater. Fill the arguments by
     * those keys. The path starts with AxXhMeeting, outside mOAprxy, and still resolves against
     * the base URL.
     */
    @GET("AxXhMeeting/eben/EAjax.aspx?ptype=1")
    Call<HW_DocPzBgList> eAjaxPtype1(@Query("meetingfileId") String workId, @Query("meetingId") String submitNo, @Query("IssueId") String axis, @Query("ispz") String serialNo, @Query("creater") String isDraft, @Query("sessionkey") String sessionkey);

    /**
     * Same request and key mapping as eAjaxPtype1, but it returns a raw ResponseBody that the
     * caller parses and closes.
     */
    @GET("AxXhMeeting/eben/EAjax.aspx?ptype=1")
    Call<ResponseBody> eAjaxPtype(@Query("meetingfileId") String workId, @Query("meetingId") String submitNo, @Query("IssueId") String axis, @Query("ispz") String serialNo, @Query("creater") String isDraft, @Query("sessionkey") String sessionkey);

    /**
     * Here the query keys match the parameter names.
     */
    @GET("AxXhMeeting/eben/EAjax.aspx?ptype=2")
    Call<HW_DocPzList> eAjaxPtype2(@Query("bgId") String bgId, @Query("creater") String creater, @Query("sessionkey") String sessionkey);

    /**
     * Mapping by position: workId→meetingId, submitNo→IssueId, axis→submitno, serialNo→axis,
     * isDraft→the content form field, which is the only body value, and isdraft→bgId. The text to
     * save must therefore be the fifth argument.
     */
    @FormUrlEncoded
    @POST("AxXhMeeting/eben/EAjax.aspx?ptype=3")
    Call<SaveDocPizhuTmp> eAjaxPtype3(@Query("meetingId") String workId, @Query("IssueId") String submitNo, @Query("submitno") String axis, @Query("axis") String serialNo, @Field("content") String isDraft, @Query("bgId") String isdraft, @Query("sessionkey") String sessionkey);

    /**
     * workId is sent under the key submitNo, and the reply is parsed into SavePiZhu, as in
     * docwriteSavePiZhu.
     */
    @GET("AxXhMeeting/eben/EAjax.aspx?ptype=4")
    Call<SavePiZhu> eAjaxPtype4(@Query("submitNo") String workId, @Query("sessionkey") String sessionkey);

    /**
     * The reply is typed FlowApplyHttpResult, the same wrapper used by
     * notiReadAllMessagesByUserId.
     */
    @GET("mOAprxy/noti.aspx?type=readMessage")
    Call<FlowApplyHttpResult> notiReadMessage(@Query("msgId") String msgId, @Query("sessionkey") String sessionkey);

    /**
     * Sends systemNo, userId and fields together with the usual paging pair.
     */
    @GET("mOAprxy/noti.aspx?type=getMyNotReadMessageListToUserId")
    Call<RecordHttpResult> notiGetMyNotReadMessageListToUserId(@Query("systemNo") String systemNo, @Query("userId") String userId, @Query("fields") String fields, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Typed history lookup for a single userId.
     */
    @GET("mOAprxy/noti.aspx?type=getMsgHistoryByUserId")
    Call<NotiHttpResult> notiGetMsgHistoryByUserId(@Query("userId") String userId, @Query("sessionkey") String sessionkey);

    /**
     * Identical request to notiGetMsgHistoryByUserId, but the body comes back unconverted and must
     * be closed by the caller.
     */
    @GET("mOAprxy/noti.aspx?type=getMsgHistoryByUserId")
    Call<ResponseBody> notiGetMsgHistoryByUserId1(@Query("userId") String userId, @Query("sessionkey") String sessionkey);

    /**
     * Keys the call on fromUserId rather than userId, together with systemNo.
     */
    @GET("mOAprxy/noti.aspx?type=readAllMessagesByUserId")
    Call<FlowApplyHttpResult> notiReadAllMessagesByUserId(@Query("systemNo") String systemNo, @Query("fromUserId") String fromUserId, @Query("sessionkey") String sessionkey);

    /**
     * Paged memo list parsed into DeclarationHttpResult.
     */
    @GET("mOAprxy/noti.aspx?type=getMemoList")
    Call<DeclarationHttpResult> notiGetMemoList(@Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Sends msgId and fields, with no paging.
     */
    @GET("mOAprxy/noti.aspx?type=getFileList")
    Call<AdditionHttpResult> notiGetFileList(@Query("msgId") String msgId, @Query("fields") String fields, @Query("sessionkey") String sessionkey);

    /**
     * Sends only the paging pair and sessionkey.
     */
    @GET("mOAprxy/noti.aspx?type=getRemindList")
    Call<NotiTrantionHttpResult> notiGetRemindList(@Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Raw twin of notiGetRemindList, with the same query and an unconverted body.
     */
    @GET("mOAprxy/noti.aspx?type=getRemindList")
    Call<ResponseBody> notiGetRemindList1(@Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    /**
     * Takes a single id.
     */
    @GET("mOAprxy/noti.aspx?type=remindRead")
    Call<NotiTrantionHttpResult> notiRemindRead(@Query("id") String id, @Query("sessionkey") String sessionkey);

    /**
     * The action selector travels as the type form field in the body instead of the path, so the
     * posted value picks the server action; sessionkey stays in the query. A null type leaves the
     * body empty.
     */
    @FormUrlEncoded
    @POST("mOAprxy/noti.aspx")
    Call<NotiTrantionHttpResult> notiAllRead(@Field("type") String type, @Query("sessionkey") String sessionkey);

    /**
     * Recipients, the SMS flag, the target system and attachment ids go in the query, and only
     * content is in the form body. toUserIdStr and fileIdStr are single strings, so the caller
     * joins any list before the call.
     */
    @FormUrlEncoded
    @POST("mOAprxy/noti.aspx?type=send")
    Call<RecordHttpResult> notiSend(@Query("toUserIdStr") String toUserIdStr, @Query("sendSms") String sendSms, @Query("toSystemNo") String toSystemNo, @Query("fileIdStr") String fileIdStr, @Field("content") String content, @Query("sessionkey") String sessionkey);

    // 获取外部单位
    @GET("mOAprxy/user.aspx?type=getForeignSystems")
    Call<ExternalSystemHttpResult> userGetForeignSystems(@Query("sessionkey") String sessionkey);

    /**
     * Looks up userId without systemNo. getUserInfo below calls the same action and adds systemNo.
     */
    @GET("mOAprxy/user.aspx?type=getUserInfo")
    Call<UserInfoHttpResult> userGetUserInfo(@Query("userId") String userId, @Query("fields") String fields, @Query("sessionkey") String sessionkey);

    /**
     * state is an int and is always present in the query.
     */
    @GET("mOAprxy/user.aspx?type=getContactById")
    Call<UserInfoHttpResult> userGetContactById(@Query("id") String id, @Query("fields") String fields, @Query("state") int state, @Query("sessionkey") String sessionkey);

    /**
     * Same action as userGetUserInfo with systemNo added. A null systemNo produces exactly the
     * request userGetUserInfo sends.
     */
    @GET("mOAprxy/user.aspx?type=getUserInfo")
    Call<UserInfoHttpResult> getUserInfo(@Query("userId") String userId, @Query("fields") String fields, @Query("systemNo") String systemNo, @Query("sessionkey") String sessionkey);

    // 个人地址簿接口
    @GET("mOAprxy/user.aspx?type=getPrivatePersonList")
    Call<PrivateUserHttpResult> userGetPrivatePersonList(@Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 系统地址簿接口
    @GET("mOAprxy/user.aspx?type=getSysAddressList")
    Call<MsgUserHttpResult> userGetSysAddressList(@Query("deptNo") String deptNo, @Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 内部地址簿接口
    @GET("mOAprxy/user.aspx?type=getVisUserByOrgNoPageing")
    Call<MsgUserHttpResult> userGetVisUserByOrgNoPageing(@Query("deptNo") String deptNo, @Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 动态选人接口
    @GET("mOAprxy/user.aspx?type=getUserByBranchDeptLeader")
    Call<WorkflowNodeHttpResult> userGetUserByBranchDeptLeader(@Query("isShowUser") String isShowUser, @Query("sessionkey") String sessionkey);

    // 搜索用户
    @GET("mOAprxy/user.aspx?type=searchUsers")
    Call<MsgUserHttpResult> userSearchUsers(@Query("fields") String fields, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 外部组织机构接口
    @GET("mOAprxy/branchDept.aspx?type=getForeignBranchDept")
    Call<BranchDeptHttpResult> branchDeptGetForeignBranchDept(@Query("systemNo") String systemNo, @Query("parentNo") String parentNo, @Query("sessionkey") String sessionkey);

    // 获得下级部门和人员
    @GET("mOAprxy/branchDept.aspx?type=getParentAndChildrens")
    Call<BranchDeptHttpResult> userGetParentAndChildrens(@Query("no") String no, @Query("userid") String userid, @Query("sessionkey") String sessionkey);

    // 获取外部单位人员
    @GET("mOAprxy/branchDept.aspx?type=getForeignUserList")
    Call<MsgUserHttpResult> branchDeptGetForeignUserList(@Query("systemNo") String systemNo, @Query("branchDeptNo") String branchDeptNo, @Query("isloop") int isloop, @Query("sessionkey") String sessionkey);

    // 获得功能权限列表
    @GET("mOAprxy/config.aspx?type=getFunctionList")
    Call<DLFunctionInfoHttpResult> configGetFunctionList(@Query("functionType") String functionType);

    // 获取常用语列表
    @GET("mOAprxy/user.aspx?type=getCommonWordsList")
    Call<CommonStatementHttpResult> userGetCommonWordsList(@Query("sessionkey") String sessionkey);

    // 工作日志获取工作计划信息列表
    @GET("mOAprxy/workLog.aspx?type=getWorkPlanInfoList")
    Call<WorkflowCommonWorkPlanHttpResult> workLogGetWorkPlanInfoList(@Query("planType") String planType, @Query("selectedDate") String selectedDate, @Query("branchDeptNo") String branchDeptNo, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    /**
     * Overload on the same action that sends planId and userId instead of planType, selectedDate
     * and branchDeptNo. Java picks it by its three-argument signature.
     */
    @GET("mOAprxy/workLog.aspx?type=getWorkPlanInfoList")
    Call<WorkflowCommonWorkPlanHttpResult> workLogGetWorkPlanInfoList(@Query("planId") String planId, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 工作计划根据日期
    @GET("mOAprxy/workLog.aspx?type=getWorkPlanByDate")
    Call<WorkflowCommonWorkPlanHttpResult> workLogGetWorkPlanByDate(@Query("planType") String planType, @Query("selectedDate") String selectedDate, @Query("branchDeptNo") String branchDeptNo, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 工作计划保存工作计划
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorkPlan")
    Call<WorkflowCommonWorkPlanHttpResult> workLogSaveWorkPlan(@Query("planType") int planType, @Query("selectedDate") String selectedDate, @Query("planId") String planId, @Field("issue") String issue, @Field("summary") String summary, @Query("sessionkey") String sessionkey);

    // 工作计划设置工作计划状态
    @GET("mOAprxy/workLog.aspx?type=setWorkPlanState")
    Call<WorkflowCommonWorkPlanHttpResult> workLogSetWorkPlanState(@Query("planId") String planId, @Query("state") int state, @Query("sessionkey") String sessionkey);

    // 删除工作计划
    @GET("mOAprxy/workLog.aspx?type=deleteWorkPlan")
    Call<WorkflowCommonWorkPlanHttpResult> workLogDeleteWorkPlan(@Query("id") String id, @Query("sessionkey") String sessionkey);

    // 保存日志
    @GET("mOAprxy/user.aspx?type=saveLog")
    Call<ResponseBody> saveWXLog(@Query("descript") String descript, @Query("sessionkey") String sessionkey);

    // 工作计划保存工作计划执行情况
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorkPlanInfo")
    Call<WorkflowCommonEditePlanHttpResult> workLogSaveWorkPlanInfo(@Query("planId") String planId, @Query("planInfoId") String planInfoId, @Query("state") int state, @Field("content") String content, @Query("sessionkey") String sessionkey);

    // 工作计划取消工作计划末发布
    @GET("mOAprxy/workLog.aspx?type=cancelWorkPlanPublish")
    Call<WorkflowCommonWorkPlanHttpResult> workLogCancelWorkPlanPublish(@Query("planId") String planId, @Query("sessionkey") String sessionkey);

    // 工作计划删除计划文件
    @GET("mOAprxy/workLog.aspx?type=deleteWorklogFile")
    Call<WorkflowCommonEditePlanHttpResult> workLogDeleteWorklogFile(@Query("id") String id, @Query("sessionkey") String sessionkey);

    // 工作计划获取文件列表
    @GET("mOAprxy/workLog.aspx?type=getWorklogFileList")
    Call<WorkflowCommonExtraFilesHttpResult> workLogGetWorklogFileList(@Query("keyId") String keyId, @Query("uploadType") int uploadType, @Query("sessionkey") String sessionkey);

    // 获取工作日志分析
    @GET("mOAprxy/workLog.aspx?type=getWorklogInfo")
    Call<WorkflowSuggestHttpResult> workLogGetWorklogInfo(@Query("userId") String userId, @Query("logDate") String logDate, @Query("sessionkey") String sessionkey);

    // 保存日志小结
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorklog")
    Call<WorkflowSuggestHttpResult> workLogSaveWorklog(@Query("logDate") String logDate, @Field("suggest") String suggest, @Query("logId") String logId, @Query("sessionkey") String sessionkey);

    // 取消周日志发布
    @GET("mOAprxy/workLog.aspx?type=cancelWorkLogPublish")
    Call<ResponseBody> workLogCancelWorkLogPublish(@Query("logId") String logId, @Query("sessionkey") String sessionkey);

    // 获取工作日志问题
    @GET("mOAprxy/workLog.aspx?type=getWorklogIssue")
    Call<WorkflowIssueHttpResult> workLogGetWorklogIssue(@Query("logId") String logId, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 删除工作日志问题
    @GET("mOAprxy/workLog.aspx?type=deleteWorklogIssue")
    Call<ResponseBody> workLogDeleteWorklogIssue(@Query("issueIdStr") String issueIdStr, @Query("sessionkey") String sessionkey);

    // 保存工作日志问题
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorklogIssue")
    Call<ResponseBody> workLogSaveWorklogIssue(@Query("issueId") String isAdd, @Query("logId") String logId, @Query("state") int state, @Field("content") String content, @Query("sessionkey") String sessionkey);

    // 取消关注
    @GET("mOAprxy/workLog.aspx?type=cancelWorklogGz")
    Call<ResponseBody> workLogCancelWorklogGz(@Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 设置关注
    @GET("mOAprxy/workLog.aspx?type=setWorklogGz")
    Call<ResponseBody> workLogSetWorklogGz(@Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 获取关注人列表
    @GET("mOAprxy/workLog.aspx?type=getWorklogGzList")
    Call<WorkflowUserHttpResult> workLogGetWorklogGzList(@Query("sessionkey") String sessionkey);

    // 保存工作报告
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorklogReport")
    Call<ResponseBody> workLogSaveWorklogReport(@Query("reportId") String reportId, @Query("logId") String logId, @Query("jindu") int jindu, @Query("state") int state, @Field("content") String content, @Query("sessionkey") String sessionkey);

    // 获取工作报告
    @GET("mOAprxy/workLog.aspx?type=getWorklogReport")
    Call<WorkflowReportHttpResult> workLogGetWorklogReport(@Query("logId") String logId, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 删除工作报告
    @GET("mOAprxy/workLog.aspx?type=deleteWorklogReport")
    Call<ResponseBody> workLogDeleteWorklogReport(@Query("reportIdStr") String reportIdStr, @Query("sessionkey") String sessionkey);

    // 保存阅读指示
    @FormUrlEncoded
    @POST("mOAprxy/workLog.aspx?type=saveWorklogDirective")
    Call<ResponseBody> workLogSaveWorklogDirective(@Query("Id") String isAdd, @Query("keyId") String keyId, @Query("planType") int planType, @Query("userId") String userId, @Field("content") String content, @Query("sessionkey") String sessionkey);

    // 获得阅读指示列表
    @GET("mOAprxy/workLog.aspx?type=getWorklogDirective")
    Call<WorkflowDirectiveHttpResult> workLogGetWorklogDirective(@Query("planType") int planType, @Query("keyId") String keyId, @Query("userId") String userId, @Query("sessionkey") String sessionkey);

    // 删除阅读指示
    @GET("mOAprxy/workLog.aspx?type=deleteWorklogDirective")
    Call<ResponseBody> workLogDeleteWorklogDirectiveg(@Query("idStr") String idStr, @Query("userid") String userid, @Query("sessionkey") String sessionkey);

    // 阅读指示阅读情况
    @GET("mOAprxy/workLog.aspx?type=getWorklogReadHis")
    Call<WorklogReadHisHttpResult> workLogGetWorklogReadHis(@Query("planType") int planType, @Query("keyId") String keyId, @Query("sessionkey") String sessionkey);

    // 发布周报
    @GET("mOAprxy/workLog.aspx?type=publicWorklog")
    Call<ResponseBody> workLogPublicWorklog(@Query("reportIdStr") String reportIdStr, @Query("issueIdStr") String issueIdStr, @Query("state") int state, @Query("sessionkey") String sessionkey);

    // 获取邮件列表
    @GET("mOAprxy/mailbox.aspx?type=getMyList")
    Call<MailHttpResult> mailboxGetMyList(@Query("externalId") String externalId, @Query("mailType") String mailType, @Query("searchType") String searchType, @Query("orderType") String orderType, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 获取邮件文件夹未读统计
    @GET("mOAprxy/mailbox.aspx?type=getMailFloderNotReadStat")
    Call<MailFloderNotReadStatHttpResult> mailboxGetMailFloderNotReadStat(@Query("showreturnbtn") String showreturnbtn, @Query("sessionkey") String sessionkey);

    // 删除电子邮件
    @GET("mOAprxy/mailbox.aspx?type=deleteMails")
    Call<HttpResult> mailboxDeleteMails(@Query("showreturnbtn") String showreturnbtn, @Query("relationId") String relationId, @Query("sessionkey") String sessionkey);

    // 移动邮件
    @GET("mOAprxy/mailbox.aspx?type=moveTo")
    Call<HttpResult> mailboxMoveTo(@Query("showreturnbtn") String showreturnbtn, @Query("relationId") String relationId, @Query("mailType") String mailType, @Query("sessionkey") String sessionkey);

    @POST("mOAprxy/user.aspx?type=setUserLoginDevice")
    Call<HttpResult> userSetUserLoginDevice(@Query("loginType") int loginType, @Query("loginCode") String loginCode, @Query("systemVersion") String systemVersion, @Query("appVersion") String appVersion, @Query("ipAddress") String ipAddress, @Query("deviceIMSI") String deviceIMSI, @Query("deviceBrand") String deviceBrand, @Query("deviceModel") String deviceModel, @Query("sessionkey") String sessionkey);

    // 退出登录
    @GET("mOAprxy/user.aspx?type=logout")
    Call<ResponseBody> userLogout(@Query("sessionkey") String sessionkey);

    // 短信删除接口
    @GET("mOAprxy/sms.aspx?type=deleteSms")
    Call<com.dorratra.module.oa.http.beens.RecordHttpResult> smsDeleteSms(@Query("idStr") String idStr, @Query("sessionkey") String sessionkey);

    // 获取短信列表
    @GET("mOAprxy/sms.aspx?type=getSmsList")
    Call<com.dorratra.module.oa.http.beens.RecordHttpResult> smsGetSmsList(@Query("smsType") int smsType, @Query("keyWord") String keyWord, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    // 新建短信
    @FormUrlEncoded
    @POST("mOAprxy/sms.aspx?type=send")
    Call<HttpResult> smsSend(@Query("mobileStr") String mobileStr, @Field("userIdStr") String userIdStr, @Field("content") String content, @Query("sendTime") String sendTime, @Query("sessionkey") String sessionkey);

    // 读系统消息历史
    @GET("mOAprxy/noti.aspx?type=talkToUserList")
    Call<RecordHttpResult> notiTalkToUserList(@Query("msgid") String msgid, @Query("systemNo") String systemNo, @Query("toUserId") String toUserId, @Query("fields") String fields, @Query("pageSize") int pageSize, @Query("currentPage") int currentPage, @Query("sessionkey") String sessionkey);

    @Headers("Connection:close")
    @Streaming
    @GET
    Observable<ResponseBody> download1(@Url String url);

    /**
     * Same streaming GET without the close header, so OkHttp may return the connection to its pool
     * once the body is consumed.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);
}
