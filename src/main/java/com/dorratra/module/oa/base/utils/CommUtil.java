/*
 * Static helpers that hold the logged-in user, the session key and the cached login and preference
 * configuration, and use them to build every server request URL. The URL builders all feed
 * getServerUrl, which prefixes an SSO base or an http/https base built from the login config, then
 * appends the session key and a style flag through addSesscionKey. A lazily loaded list of recent
 * IM conversations is kept in memory and merged with incoming messages according to where each one
 * came from. After each change the list is written back through DLOAORMUtil, and the unread badge
 * on the shared DLCommonNewsMsgLayout is refreshed. The remaining helpers show toasts and alerts,
 * open the web page activity, and restart the app or send the user back to login.
 */
package com.dorratra.module.oa.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLPreferenceConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.androidfwk.utils.xmpp.utils.DLDateUtil;
import com.dorratra.androidfwk.utils.xmpp.utils.comparators.DLIMMessageComparator;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.popup.title.DLCommonPopupTitleMenu;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListViewUtils;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshWithSwipDeleteListView;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshWithSwipDeleteListViewUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.utils.db.DLOAORMUtil;
import com.dorratra.module.oa.base.utils.model.DLCommonValuesManager;
import com.dorratra.module.oa.base.widgets.DLCommonNewsMsgLayout;
import com.dorratra.module.oa.http.beens.LoginUser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CommUtil {
	
	/**
	 * Subfolder of getAppDir() that clearDownloadedFilesIfNeeds removes recursively.
	 */
	public static final String DOWNLOAD_DIR="DownloadedFiles";//用于删除下载过的文件
	
	/**
	 * Bundle key under which ReLaunchApplicationInActivity passes the appType to the relaunched
	 * app.
	 */
	public static final String EXTRA_RELAUNCH_APP_MSG = "ReLaunchApplicationMSG";
	
	
	public static LoginUser getCurUser() {
		
		// Rebuilt lazily from persisted values on first use, so this never returns null; a rebuilt
		// user carries only id, name, branch number and department number, and every other field
		// keeps whatever a new LoginUser starts with.
		if(curUser==null){
			curUser=new LoginUser();
			curUser.setUserid(DLCommonValuesManager.getUserId());
			curUser.setUsername(DLCommonValuesManager.getUserName());
			curUser.setBranchno(DLCommonValuesManager.getBranchNum());
			curUser.setDeptno(DLCommonValuesManager.getDepartmentNum());
		}
		
		return curUser;
	}
	
	public static void setCurUser(LoginUser curUser) {
		// A null argument is ignored and the previous user stays; otherwise the four key fields
		// are persisted so getCurUser can rebuild the user after the static field is lost.
		if(curUser!=null){
			CommUtil.curUser = curUser;
			DLCommonValuesManager.saveUserId(curUser.getUserid());
			DLCommonValuesManager.saveUserName(curUser.getUsername());
			DLCommonValuesManager.saveBranchNum(curUser.getBranchno());
			DLCommonValuesManager.saveDepartmentNum(curUser.getDeptno());
		
		}
	}

	/**
	 * In-memory current user shared by all session and URL helpers; filled either by setCurUser or
	 * lazily by getCurUser.
	 */
	private static LoginUser curUser;

    /**
     * Plain holders for the chat partner currently open, identified by user id plus system number;
     * nothing in this class reads them.
     */
    public static String getTalkingUserId() {
        return talkingUserId;
    }

    public static void setTalkingUserId(String talkingUserId) {
        CommUtil.talkingUserId = talkingUserId;
    }

    public static int getTalkingUserSystemNo() {
        return talkingUserSystemNo;
    }

    public static void setTalkingUserSystemNo(int talkingUserSystemNo) {
        CommUtil.talkingUserSystemNo = talkingUserSystemNo;
    }

    private static String talkingUserId;
    private static int talkingUserSystemNo;
	
	public static String getBranchDeptNo(){
		String deptno = DLCommonValuesManager.getDepartmentNum();
		String branchno= DLCommonValuesManager.getBranchNum();
		// A department number of exactly "0" means no department, so the branch number is returned
		// instead; for example dept "0" and branch "12" gives "12".
		if("0".equals(deptno)){
			return branchno;
		}
		return deptno;
	}
	
	public static String getBranchDeptName(){
		// Falls back to the branch name only when the department name is null; an empty department
		// name is still returned.
		if(getCurUser().getDeptname()!=null){
			return getCurUser().getDeptname();
		}
		
		return  getCurUser().getBranchname();
	}


	public static String getSessionKey() {
		return  getSessionKey(false);
	}
	

	public static String getSessionKey(boolean single) {
		LoginUser cu=getCurUser();
		// The SSO session key wins only when single is true and that key is non-empty; in every
		// other case the stored session from DLCommonValuesManager is used.
		if(single&&cu!=null&&!TextUtils.isEmpty(cu.getSsosessionkey())){
			return cu.getSsosessionkey();
		}
		else{
			return DLCommonValuesManager.getSession();
		}
	}
	
	public static void setSessionKey(String sessionKey) {
		DLCommonValuesManager.saveSession(sessionKey);
	}
	
	
	public static  String getServerUrl(String url) {
		LoginUser curUser=getCurUser();
		String curl;
		// An SSO URL on the current user overrides the configured host entirely, and the SSO
		// session key is used in place of the stored one.
		if(curUser!=null&&!TextUtils.isEmpty(curUser.getSsourl())){
			curl= addSesscionKey(curUser.getSsourl(),url,curUser.getSsosessionkey());
			
		}
		else {
			// The "transfer_https" flag in the "update_alert" preferences picks the scheme; it
			// defaults to false, so http is used until it is set.
			SharedPreferences prefs = DLApplication.getApplication().getSharedPreferences("update_alert",Context.MODE_PRIVATE);
			boolean isEnableTransferByHttps = prefs.getBoolean("transfer_https", false);
			if (isEnableTransferByHttps) {
				StringBuffer sb = new StringBuffer();
				sb.append("https://")
						.append(getLoginConfig().getXmppHost())
						.append("".equals(getLoginConfig().getWebPort()) ? "" : (":" + getLoginConfig().getWebPort()))
						.append("/mobileoa");
				curl=  addSesscionKey(sb.toString(), url, getSessionKey());
			
			}
			else{
				StringBuffer sb = new StringBuffer();
				sb.append("http://").append(getLoginConfig().getXmppHost())
				.append( "".equals(getLoginConfig().getWebPort()) ? "" :(":" + getLoginConfig().getWebPort()))
				.append("/mobileoa");
				curl=  addSesscionKey(sb.toString(),url,getSessionKey());
			}
		}
		
		return curl;
	}
	
	/**
	 * Returns only the base with no path and no session key; the SSO base is used only when sso is
	 * true and the user has an SSO URL.
	 */
	public static String getBaseUrl(boolean sso){
		LoginUser cu=getCurUser();
		
		String curl;
		if(sso&&cu!=null&&!TextUtils.isEmpty(cu.getSsourl())){
			curl= cu.getSsourl();
			
		}else{
			SharedPreferences prefs = DLApplication.getApplication().getSharedPreferences("update_alert",Context.MODE_PRIVATE);
			boolean isEnableTransferByHttps = prefs.getBoolean("transfer_https", false);
			if (isEnableTransferByHttps) 
				curl="https://" + getLoginConfig().getXmppHost() + 
				       ("".equals(getLoginConfig().getWebPort()) ? "" : (":" + getLoginConfig().getWebPort())) +
				       "/mobileoa";
			else
				curl="http://" + getLoginConfig().getXmppHost() + 
				       ("".equals(getLoginConfig().getWebPort()) ? "" : (":" + getLoginConfig().getWebPort())) +
				       "/mobileoa";
			
		}
		
		return curl;
	}
	
	

	/**
	 * Same as getServerUrl except that it always ignores the SSO URL and uses the configured host
	 * with the stored session key.
	 */
	public static String getMobileOAUrl(String url){
		SharedPreferences prefs = DLApplication.getApplication().getSharedPreferences("update_alert",Context.MODE_PRIVATE);
		boolean isEnableTransferByHttps = prefs.getBoolean("transfer_https", false);
		String  curl;
		if (isEnableTransferByHttps) 
			curl="https://" + getLoginConfig().getXmppHost() + 
			       ("".equals(getLoginConfig().getWebPort()) ? "" : (":" + getLoginConfig().getWebPort())) +
			       "/mobileoa";
		else
			curl="http://" + getLoginConfig().getXmppHost() + 
			       ("".equals(getLoginConfig().getWebPort()) ? "" : (":" + getLoginConfig().getWebPort())) +
			       "/mobileoa";
		return addSesscionKey(curl,url,getSessionKey());
	}
	
	
	/**
	 * The first parameter is the base and the second the path. A null path returns base + "/" with
	 * no parameters. Otherwise base + path gets "sessionkey=" and "dlStyle=flat" appended unless
	 * already present, matched case-insensitively, each joined with "&" if a "?" exists and with
	 * "?" if not.
	 */
	private static String addSesscionKey(String url, String curl,String sessionKey) {
		if(curl!=null){
			curl=url+curl;
			// Both checks use this lowercased copy taken before anything is appended, so a caller
			// can supply its own sessionkey or dlStyle and it will not be duplicated.
			String lc=curl.toLowerCase(Locale.getDefault());
			if(!lc.contains("sessionkey".toLowerCase(Locale.getDefault())+"=")){
				String ch=curl.contains("?")?"&":"?";
				curl=curl+ch+"sessionkey"+"="+sessionKey;
			}
			if(!lc.contains("dlStyle".toLowerCase(Locale.getDefault())+"=")){
				String ch=curl.contains("?")?"&":"?";
				curl=curl+ch+"dlStyle"+"="+"flat";
			}
		}
		else{
			curl=url+"/";
		}
		return curl;
	}
	
	public static String getServerUrl() {
		// Passing null yields just the base followed by "/", with no session key attached.
		return getServerUrl(null);
	}
	
	public static String getJsonStr(String dataList){
		// Builds the wrapper with single quotes and a fixed status '0'; dataList is inserted
		// verbatim, so it must already be a valid literal, e.g. "[]" gives
		// {'status':'0','msg':'','dataList':[]}.
		return "{'status':'0','msg':''," + "'dataList':"+dataList+"}";
	}
	public static String getJsonByMsg(String msg){
		// msg is inserted between quotes as given, with no escaping.
		return "{'status':'0','msg':'"+msg+"','dataList':null}";
	}
	
	public static String getDbPath(){
		// Database folder under the SD card root, inside the same "dlkj" folder as getAppDir().
		return FwkCommUtil.getSdCardPathStr() + "/dlkj/db/";
	}
	
	
	/**
	 * Passes the target url and title to the web page activity as the extras "url" and "title".
	 */
	public static void showWebPage(Context context,String url, String title){
		Intent i = new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_web));
		  Bundle b = new Bundle(); 
		  b.putString("url", url);
		  b.putString("title", title);
		  i.putExtras(b);
		
        // An Activity starts it for a result with SysConstant.WEB_BROWSER; any other Context
        // cannot receive a result and, being outside an activity task, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity){
        	// 13202: 网页界面的请求码
        	((Activity) context).startActivityForResult(i, SysConstant.WEB_BROWSER);	
         }else{
         	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         	context.startActivity(i);
         }
	}
	
	
	public static void showWebPage(Fragment context, String url, String title) {
		showWebPage(context, url, title, "");
	}
	
	/**
	 * Adds "dl_noti_action" for the web page; the two-argument overload passes an empty string.
	 * The result comes back to the fragment under SysConstant.WEB_BROWSER.
	 */
	public static void showWebPage(Fragment context,String url, String title,String noticeReadUrl){
		Intent i = new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_web));
		  Bundle b = new Bundle(); 
		  b.putString("url", url);
		  b.putString("title", title);
		  b.putString("dl_noti_action", noticeReadUrl);
		  i.putExtras(b);
				
	    	context.startActivityForResult(i,SysConstant.WEB_BROWSER);	
         }
		
	
	/**
	 * Like showWebPage for a fragment but lets the caller choose the request code, and sends no
	 * "dl_noti_action" extra.
	 */
	public static void showWebPageForFragment(Fragment frag, String url, String title,int requestCode){
		Intent i = new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_web));
		Bundle b = new Bundle(); 
		b.putString("url", url);
		b.putString("title", title);
		i.putExtras(b);
		frag.startActivityForResult(i, requestCode);
	}
	
	

	public static String getListDataURLByType(String applicationId,String typeId,String extype,String currentPage,String pageSize,String keyword){
		try {
			// Only the keyword is URL-encoded; the other values are inserted verbatim, and a null
			// keyword makes URLEncoder.encode throw a NullPointerException, which this method does
			// not catch.
			String urlTemp = "/common/flipPage.aspx?type="+applicationId+"&flowId="+typeId+"&axType="+
							extype + "&currentPage="+currentPage+"&pageSize="+pageSize+"&orderStr=&keyWord="+URLEncoder.encode(keyword, "utf-8");
			
			return getServerUrl(urlTemp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UTF-8 is always available in Java, so in practice the built URL is returned rather than
		// this null.
		return null;
	}
	
	/**
	 * 公文管理-收文
	 * 公文管理-收文-收文拟办
	 * 公文管理-收文-收文处理
	 * 公文管理-收文-收文审批
	 */
	public static String getOfficialDocumentsReceivedListURL(String extype,String currentPage,String pageSize,String keyword){
		// Example: extype "1", page "1", size "20", keyword "" gives
		// "/common/flipPage.aspx?type=gongwenguanli&flowId=105&axType=1&currentPage=1&pageSize=20&orderStr=&keyWord=",
		// after which getServerUrl adds the base and the session key.
		return getListDataURLByType("gongwenguanli", "105", extype, currentPage, pageSize, keyword);
	}
	
	/**
	 * 公文管理-发文
	 * 公文管理-发文-发文审批
	 */
	public static String getOfficialDocumentsSendListURL(String extype,String currentPage,String pageSize,String keyword){
		// Same list endpoint as received documents, differing only in the flow id passed.
		return getListDataURLByType("gongwenguanli", "106", extype, currentPage, pageSize, keyword);
	}
	
	
	/**
	 * 事务流程
	 * 事务流程-请假审批
	 * 事务流程-出差审批
	 * 事务流程-会议审批
	 * 事务流程-物品领用
	 */
	public static String getTransactionProcessingListURL(String extype,String currentPage,String pageSize,String keyword){
		// Uses flow id "0" with its own type; extype chooses the sub-list.
		return getListDataURLByType("shiWuLiuCheng", "0", extype, currentPage, pageSize, keyword);
	}
	
	
	/**
	 * fields 可取值如下
	*	    "getMemoList%7Cgonggao"公告
	*		"getMemoList%7Cjituanneice" 集团内册
	*		"getMemoListByUserDept%7Cgongwenguanli"公文管理
	*		"getMemoList%7Ch2"行政制度	"getMemoList%7Ch4"调查
	*		"getMemoList%7Ch3"会议提醒	"getMemoList%7Ch5"任务提醒
	*		"getMemoList%7Ch6"总经理信箱	"getMemoList%7Ch7"日程提醒
	*		"getMemoList%7Ch1"人事管理	
	 */
	public static String getDeclarationListURL(String fields,String currentPage,String pageSize,String keyword){
		// fields is inserted without encoding, so callers pass it already percent-encoded as in
		// the values listed above; only keyword is encoded and must not be null.
		try {
			String urlTemp = "/mOAprxy/noti.aspx?type=getMemoList&fields="+fields+
					"&keyWord="+URLEncoder.encode(keyword, "utf-8") + "&pageSize="+pageSize+"&currentPage="+currentPage;
			return getServerUrl(urlTemp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public static String getTransactionNoticeListURL(String currentPage,String pageSize){
		// Neither argument is encoded; both are usually plain numbers.
		String urlTemp = "/mOAprxy/noti.aspx?type=getRemindList&pageSize="+pageSize+"&currentPage="+currentPage;
		return getServerUrl(urlTemp);
	}
	
	
	//提醒标记为已读
	public static String getURLRemindNotiCancel(int id){
		// Like the other builders below, any exception from getServerUrl is swallowed and an empty
		// string comes back, so callers should treat "" as no URL.
		try {
			String urlTemp = "/mOAprxy/noti.aspx?type=remindRead&id="+id;
			return getServerUrl(urlTemp);
		}catch(Exception e){}
		return"";
	}
	
	//通过网址返回用户API
	public static String getUserInfoURL(String userId,String fields){
		try{
			// userId and fields are inserted without encoding.
			String urlTemp = "/mOAprxy/user.aspx?type=getUserInfo&userId="+userId+"&fields="+fields;
		return  getServerUrl(urlTemp);
		}catch(Exception e){}
		return"";
	}
	
	//新闻图片地址
	public static String getURLNewsImages(){
		try{
		// Fixed query; the only variable part is the base and the session key added by
		// getServerUrl.
		return getServerUrl("/mOAprxy/info.aspx?type=getTopNews");
		}catch(Exception e){
			return"";
		}
	}

	//大图接口
	public static String getURLNewsImageBig(String newId) {
		try {
		// Large and small image URLs differ only in the type value; newId is not encoded.
		return getServerUrl("/showImage.aspx?type=newsPicture&id="+newId);
		}catch(Exception e){
			return"";
		}
	}

	//小图片接口
	public static String getURLNewsImageSmall(String newId) {
		try{
		return getServerUrl("/showImage.aspx?type=newsShortPicture&id="+newId);
		}catch(Exception e){
			return"";
		}
	}

	//获取工作计划信息列表
	public static String getURLWorkPlanInfos(String planType, String date,String deptno, String userId){
		try {
			// Four parameters joined in a fixed order; a null argument becomes the text "null" in
			// the query.
			String url ="/mOAprxy/workLog.aspx?type=getWorkPlanByDate" +
			"&planType="+planType+
			"&selectedDate="+date+
			"&branchDeptNo="+deptno+
			"&userId="+userId;

			return getServerUrl(url);
		}catch(Exception e){}
		return	"";
	}

	//获取每一个工作计划中每项任务
	public static String getURLWorkPlanDetailsList(String planId, String userId) {

		try{
			// Lists the task items of one plan for the given user.
			String url = "/mOAprxy/workLog.aspx?type=getWorkPlanInfoList&planId="+planId+"&userId="+userId;

			return getServerUrl(url);
		}catch(Exception e){}

		return"";
	}
	
	/**
	 * 保存计划,planType 周计划还是日计划, planDate ID
	 * 
	 * **/
	public static String getURLWorkPlanEditePlan(String planType, String planDate,String planId){
		try {
			// Saves a plan header; planType, planDate and planId are passed through unchanged.
			String url="/mOAprxy/workLog.aspx?type=saveWorkPlan&planType="+planType+
					"&planDate="+planDate+"&planId="+planId;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";
	}
	
	/**
	 * 新增保存计划详情，planId 计划ID , planInfoId project id, state = other
	 * 
	 * */
	public static String getURLWorkPlanEditeDetail(String planId, String planInfoId,String state){
		try {
			// Saves one detail entry of a plan; state is sent as given.
			String url="/mOAprxy/workLog.aspx?type=saveWorkPlanInfo&planId="+planId+
					"&planInfoId="+planInfoId+"&state="+state;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";
	}
	/**
	 * 发布计划
	 */
	public static String getURLWorkPlanDistribution(String planId,String state){
		try {
			// Sets the plan state to the given value on the server.
			String url="/mOAprxy/workLog.aspx?type=setWorkPlanState&planId="+planId+"&state="+state;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	/**
	 * 取消计划
	 */
	public static String getURLWorkPlanUndoDistribution(String planId){
		try {
			// Reverses a plan publish identified only by planId.
			String url="/mOAprxy/workLog.aspx?type=cancelWorkPlanPublish&planId="+planId;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	
	/**
	 * 获取计划明细的附件
	 */
	public static String getURLWorkLogExtrasFilesInfos(String planId,String state){
		try {
			// planId is sent as keyId and state as uploadType, matching the upload URL below.
			String url="/mOAprxy/workLog.aspx?type=getWorklogFileList&keyId="+planId+"&uploadType="+state;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	
	
	public static String getURLWorkLogExtrasFilesSave(String planId,String state){
		try {
			// Upload endpoint, outside the proxy path, for files of a work-log entry; uses the
			// same keyId and uploadType pair as the file list request.
			String url="/UploadFile.ashx?type=WorkLog&keyId="+planId+"&uploadType="+state;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	
	/**
	 * 删除计划明细和附件
	 */
	public static String getURLWorkLogDeletePlanAttachmentAndLog(String extrasplanId){
		try {
			// Deletes one attachment or detail record by its id.
			String url="/mOAprxy/workLog.aspx?type=deleteWorklogFile&id="+extrasplanId;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	
	/**
	 * 删除工作计划
	 */
	public static String getURLWorkLogDeletePlan(String planId){
		try {
			// Deletes a whole plan by its id.
			String url="/mOAprxy/workLog.aspx?type=deleteWorkPlan&id="+planId;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}
	
	
	/**
	 * 下载明细附件
	 * 
	 * **/
	public static String getURLWorkLogDownloadAttachment(String detailId){
		try {
			// Download endpoint, outside the proxy path; getServerUrl still attaches the session
			// key.
			String url="/DownloadEx.aspx?downloadtype=workLog&id="+detailId;
			return getServerUrl(url);
		}catch(Exception e){}
		return"";

	}

	/**
	 * 当前时间格式化为 yyyy-MM-dd HH:mm:ss SSS
	 */
	public static String getCurrentTimeDefaultFormat(){
		try {
			// Includes milliseconds after a space, e.g. "2000-01-02 03:04:05 678"; returns "" if
			// formatting throws.
			return  DLDateUtil.date2Str(  Calendar.getInstance() ,"yyyy-MM-dd HH:mm:ss SSS" );
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * 当前星期
	 */
	public static String getCurrentWeekDate(){
		try {
			// Weekday text comes from DLDateUtil; "" on any exception.
			return  DLDateUtil.getWeekDayOfDate(new Date());
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * 当前日期
	 */
	public static int  getCurrentDataNum(){
		try {
			// Day of the month, 1 to 31; -1 marks a failure.
			return  Calendar.getInstance().get(Calendar.DATE);
		} catch (Exception e) {
		}
		return -1;
	}
	
	
	
	/**
	 * 当前时间格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTimeFormatSecond(){
		try {
			// Seconds precision with no milliseconds; "" on failure.
			return  DLDateUtil.date2Str(  Calendar.getInstance() ,"yyyy-MM-dd HH:mm:ss" );
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * 当前时间格式化为 yyyy-MM-dd
	 */
	public static String getCurrentTimeFormatByDay(){
		try {
			// Date only; "" on failure.
			return  DLDateUtil.date2Str(  Calendar.getInstance() ,"yyyy-MM-dd" );
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Source of an incoming IM message; addImMsgOnlineListItem uses it to choose the merge rule
	 * for unread count and message id.
	 */
	public enum DLIMMessagFrom {
	    /**
	     * http
	     */
	    fromHTTP,
	    /**
	     * xmpp
	     */
	    fromXMPP,
	    /**
	     * 自己发起的
	     */
	    fromSelfSend
	}

	/**
	 * 在线IM消息列表
	 */
	private static List<DLIMMessage> imMsgOnlineList;

	/**
	 * Loaded from the database once and cached; a null result becomes an empty list, but if the
	 * load throws, the field stays null and null is returned.
	 */
	public static List<DLIMMessage> getImMsgOnlineList() {
		try {
			if (imMsgOnlineList == null) {
				imMsgOnlineList = DLOAORMUtil.getIMRecentlyTalkingMsgsOrderByDate(DLOAApplication.getApplication()
						.getApplicationContext());
				if (imMsgOnlineList == null)
					imMsgOnlineList = new ArrayList<DLIMMessage>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imMsgOnlineList;
	}

	/**
	 * Forces a reload from the database; if the load throws, the previous list is kept.
	 */
	public static void resetIMOnlineList() {

		try {
			imMsgOnlineList = DLOAORMUtil.getIMRecentlyTalkingMsgsOrderByDate(DLOAApplication.getApplication()
					.getApplicationContext());
			if (imMsgOnlineList == null)
				imMsgOnlineList = new ArrayList<DLIMMessage>();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Empties the list before dropping it, so any caller still holding the old reference also sees
	 * it empty; the next getImMsgOnlineList reloads from the database.
	 */
	public static void clearImCache(){
		if(imMsgOnlineList!=null){
			imMsgOnlineList.clear();
			imMsgOnlineList=null;
		}
	}
	

	/**
	 * Returns the list entry now representing the conversation, which may be an existing object
	 * updated in place rather than the argument. The whole list is then re-sorted with
	 * DLIMMessageComparator.
	 */
	public static DLIMMessage addImMsgOnlineListItem(final DLIMMessage imMessage, DLIMMessagFrom dlimMessagFrom) {
		DLIMMessage resultMsg = addDLIMMessageToDLIMMessageList(imMessage, CommUtil.getImMsgOnlineList(), dlimMessagFrom);
		Collections.sort(CommUtil.getImMsgOnlineList(), new DLIMMessageComparator());
		return resultMsg;
	}

	public synchronized static DLIMMessage getDLIMMessageFromImMsgOnlineList(String userId, int fromSystemNo) {
		try {
			for (int count = 0; count < CommUtil.getImMsgOnlineList().size(); count++) {

				DLIMMessage tempDLIMMessage = CommUtil.getImMsgOnlineList().get(count);
				// A conversation's system number is fromsystemno unless that is 0, in which case
				// tosystemno is used; e.g. from 0 and to 3 gives 3.
				int curSystemNo = tempDLIMMessage.getFromsystemno() == 0 ? tempDLIMMessage.getTosystemno() : tempDLIMMessage
						.getFromsystemno();
				// TextUtils.equals treats two null user ids as equal; returns null when nothing
				// matches or any exception occurs.
				if (TextUtils.equals(tempDLIMMessage.getUserId(), userId) && curSystemNo == (fromSystemNo)) {
					return tempDLIMMessage;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	private synchronized static DLIMMessage addDLIMMessageToDLIMMessageList(DLIMMessage imMessage,
			List<DLIMMessage> dlIMMessageList, DLIMMessagFrom from) {
		// A null source makes the enum switch throw a NullPointerException.
		switch (from) {
		case fromHTTP:
			return addDLIMMessageFromHTTP(imMessage, dlIMMessageList);
		case fromXMPP:
			return addDLIMMessageFromXMPP(imMessage, dlIMMessageList);
		case fromSelfSend:
			return addDLIMMessageFromSelfSend(imMessage, dlIMMessageList);
		default:
			return null;
		}
	}

	private static synchronized DLIMMessage addDLIMMessageFromSelfSend(DLIMMessage imMessage,
			List<DLIMMessage> dlIMMessageList) {
		int indexInCurArray = -1;// netDLIMMessage的UserId要和List的UserId有关系
		// Matching relies on DLIMMessage.equals to find the existing conversation entry.
		indexInCurArray = dlIMMessageList.indexOf(imMessage);
		if (indexInCurArray != -1)// 有记录
		{
			DLIMMessage curDLIMMessage = dlIMMessageList.get(indexInCurArray);
			// A message sent by the user always overwrites the entry with no message id
			// comparison, and leaves the unread count and the badge untouched.
			curDLIMMessage.setMsgId(imMessage.getMsgId());
			curDLIMMessage.setUserName(imMessage.getUserName());
			curDLIMMessage.setContent(imMessage.getContent());
			curDLIMMessage.setTime(imMessage.getTime());
			DLOAORMUtil.updateIMRecentlyTalkingMsg(curDLIMMessage, DLOAApplication.getApplication()
					.getApplicationContext());
			return curDLIMMessage;
		} else// 没有记录
		{
			// A new conversation started by the user counts as read with zero unread before it is
			// stored and counted.
			imMessage.setReaded(true);
			imMessage.setUnReadedCount(0);
			dlIMMessageList.add(imMessage);
			CommUtil.getNewsMsgLayout().updateMsgCount(dlIMMessageList);
			DLOAORMUtil.updateIMRecentlyTalkingMsg(imMessage, DLOAApplication.getApplication()
					.getApplicationContext());
			return imMessage;
		}
	}

	private synchronized static DLIMMessage addDLIMMessageFromXMPP(DLIMMessage imMessage,
			List<DLIMMessage> dlIMMessageList) {
		int indexInCurArray = -1;// netDLIMMessage的UserId要和List的UserId有关系
		indexInCurArray = dlIMMessageList.indexOf(imMessage);
		if (indexInCurArray != -1)// 有记录
		{
			DLIMMessage curDLIMMessage = dlIMMessageList.get(indexInCurArray);
			// Message ids are compared as integers and a non-numeric id throws
			// NumberFormatException; only a strictly newer id updates, e.g. stored "41" with
			// incoming "42" updates, but a repeated "41" is ignored so the same push is not
			// counted twice.
			if (Integer.parseInt(curDLIMMessage.getMsgId()) < Integer.parseInt(imMessage.getMsgId())) {
				curDLIMMessage.setMsgId(imMessage.getMsgId());
				curDLIMMessage.setUserName(imMessage.getUserName());
				curDLIMMessage.setContent(imMessage.getContent());
				curDLIMMessage.setTime(imMessage.getTime());
				// Each newer unread push adds one to the unread count instead of taking a count
				// from the message.
				if (!imMessage.isReaded())
					curDLIMMessage.setUnReadedCount(curDLIMMessage.getUnReadedCount() + 1);
				CommUtil.getNewsMsgLayout().updateMsgCount(dlIMMessageList);
				DLOAORMUtil.updateIMRecentlyTalkingMsg(curDLIMMessage, DLOAApplication.getApplication()
						.getApplicationContext());
			}
			// Online status is copied even when the message itself is older and ignored.
			curDLIMMessage.setOnline(imMessage.isOnline());
			return curDLIMMessage;
		} else// 没有记录
		{
			// A push for an unknown conversation always starts it as unread with a count of 1,
			// whatever the message carries.
			imMessage.setReaded(false);
			imMessage.setUnReadedCount(1);
			dlIMMessageList.add(imMessage);
			CommUtil.getNewsMsgLayout().updateMsgCount(dlIMMessageList);
			DLOAORMUtil.updateIMRecentlyTalkingMsg(imMessage, DLOAApplication.getApplication()
					.getApplicationContext());
			return imMessage;
		}
	}

	private synchronized static DLIMMessage addDLIMMessageFromHTTP(DLIMMessage imMessage,
			List<DLIMMessage> dlIMMessageList) {
		int indexInCurArray = -1;// netDLIMMessage的UserId要和List的UserId有关系
		indexInCurArray = dlIMMessageList.indexOf(imMessage);
		if (indexInCurArray != -1)// 有记录
		{
			DLIMMessage curDLIMMessage = dlIMMessageList.get(indexInCurArray);
			// Unlike the XMPP rule an equal id also updates, so a server refresh of the latest
			// message is applied, and the server's unread count replaces the local one.
			if (Integer.parseInt(curDLIMMessage.getMsgId()) <= Integer.parseInt(imMessage.getMsgId())) {
				curDLIMMessage.setMsgId(imMessage.getMsgId());
				curDLIMMessage.setUserName(imMessage.getUserName());
				curDLIMMessage.setContent(imMessage.getContent());
				curDLIMMessage.setTime(imMessage.getTime());
				curDLIMMessage.setUnReadedCount(imMessage.getUnReadedCount());
				CommUtil.getNewsMsgLayout().updateMsgCount(dlIMMessageList);
				DLOAORMUtil.updateIMRecentlyTalkingMsg(curDLIMMessage, DLOAApplication.getApplication()
						.getApplicationContext());
			}
			return curDLIMMessage;
		} else// 没有记录
		{
			// A conversation new to the list is added with the flags and unread count it arrived
			// with.
			dlIMMessageList.add(imMessage);
			CommUtil.getNewsMsgLayout().updateMsgCount(dlIMMessageList);
			DLOAORMUtil.updateIMRecentlyTalkingMsg(imMessage, DLOAApplication.getApplication()
					.getApplicationContext());
			return imMessage;
		}
	}

	/**
	 * 偏好配置
	 */
	private static DLPreferenceConfig preferenceConfig;

	/**
	 * 获取偏好配置
	 */
	public static DLPreferenceConfig getPreferenceConfig() {

		// Read from storage only on the first call; later calls return the cached object.
		if (preferenceConfig == null)
			preferenceConfig = DLSaveValue.getPreferenceConfig(DLApplication.getApplication().getApplicationContext());

		return preferenceConfig;
	}

	/**
	 * 设置偏好配置
	 * 
	 * @param preferenceConfig
	 *            preferenceConfig
	 */
	public static void savePreferenceConfig(DLPreferenceConfig preferenceConfig) {
		// Updates the cache and storage together so both stay in step.
		CommUtil.preferenceConfig = preferenceConfig;
		DLSaveValue.savePreferenceConfig(DLApplication.getApplication().getApplicationContext(), preferenceConfig);
	}

	/**
	 * 登录配置
	 */
	private static DLLoginConfig loginConfig;

	/**
	 * 获取登录配置
	 */
	public static DLLoginConfig getLoginConfig() {
		// The first call loads the whole config; later calls reread only the auto-login flag from
		// storage and keep every other field as held in memory.
		if (loginConfig == null){
			loginConfig = DLSaveValue.getDlLoginConfig(DLApplication.getApplication().getApplicationContext());
		}
		else{
			loginConfig.setAutoLogin(DLSaveValue.getStateAutoLogin(DLApplication.getApplication().getApplicationContext()));
		}
	
		
		return loginConfig;
	}
	
	/**
	 * 设置登录配置
	 */
	public static void setLoginConfig(DLLoginConfig loginConfig) {
		// Memory only; the change is lost on restart unless saveLoginConfig() is called
		// afterwards.
		CommUtil.loginConfig=loginConfig ;
	}

	/**
	 * 设置并保存登录配置
	 * 
	 */
	public static void saveLoginConfig(DLLoginConfig loginConfig) {
		// Replaces the cache and persists it in one step.
		CommUtil.loginConfig = loginConfig;
		DLSaveValue.saveDLLoginConfig(loginConfig, DLApplication.getApplication().getApplicationContext());
	}

	
	public static void saveLoginConfig() {
		// Persists the cached config as changed in memory; does nothing if it was never loaded or
		// set.
		if (loginConfig != null)
			DLSaveValue.saveDLLoginConfig(loginConfig, DLApplication.getApplication().getApplicationContext());
	}
	
	

	/**
	 * One shared badge layout, built with the application context, that the IM merge methods
	 * update after every change.
	 */
	private static DLCommonNewsMsgLayout newsMsgLayout;

	public static DLCommonNewsMsgLayout getNewsMsgLayout() {
		// Created on first use; after destroyNewsMsgLayout the next call builds a fresh one.
		if (newsMsgLayout == null) {
			newsMsgLayout = new DLCommonNewsMsgLayout(DLApplication.getApplication().getApplicationContext());
		}

		return newsMsgLayout;
	}


	public static void destroyNewsMsgLayout() {
		if (newsMsgLayout != null) {
			newsMsgLayout = null;
			System.gc();
		}

	}
	
	public static DLCommonLoadMoreLayout getViewForLoadMore(Activity activity) {
		// Uses the shared load-more builder with this module's "more" button drawable.
		return DLUIUtil.viewForLoadMore(activity, R.drawable.common_button_more);
	}
	
	/**
	 * Overloads for the plain pull-to-refresh list and the swipe-to-delete variant, each
	 * forwarding to its own utility.
	 */
	public static void styleForPullListViewDefaultNoDivider(Context context,
			DLPullToRefreshListView pullLv) {
		DLPullToRefreshListViewUtils.stylePullListViewDefaultNoDivider(context,pullLv);
	}
	
	public static void styleForPullListViewDefaultNoDivider(Context context,
			DLPullToRefreshWithSwipDeleteListView pullLv) {
		DLPullToRefreshWithSwipDeleteListViewUtils.stylePullListViewDefaultNoDivider(context,pullLv);
	}
	
	public static String stringForRefreshingDate(Context context) {
		try {
			// Abbreviated date and time for the current moment; "" if formatting throws.
			return DateUtils.formatDateTime(context,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
		} catch (Exception e) {
		}

		return "";
	}
	
	/**
	 * One-shot message shown by showSysMsg; starts empty.
	 */
	private static String sysMsg = "";
	
	public static String getSysMsg() {
		return sysMsg;
	}

	public static void setSysMsg(String sysMsg) {
		CommUtil.sysMsg = sysMsg;
	}
	
	public static void showSysMsg(){
		// Null, empty or whitespace-only text shows nothing; shown text is cleared so it appears
		// only once.
		if(sysMsg!=null&&sysMsg.trim().length()>0){
			Toast.makeText(DLApplication.getApplication(), sysMsg, Toast.LENGTH_SHORT).show();
			setSysMsg("");
		}
	}
	
	
	public static void gotoLogin() {
		// CLEAR_TOP removes activities above login, NEW_TASK is needed because the application
		// context starts it, and the extra tells the login screen this is a logout.
		Intent intent = new Intent(DLApplication.getApplication(),DLClassUtil.getClass(DLClassUtil.DLClass.class_login));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("loginActivity_key_logout", true);
		showLongToast("会话超时,请重新登录！");
		// The XMPP connection is dropped before the login screen opens.
		DLXmppConnectionManager.disconnect();
		DLApplication.getApplication().startActivity(intent);
	}
	
	/**
	 * Starts the package's launch activity with CLEAR_TOP and, when appType is non-null, passes it
	 * under EXTRA_RELAUNCH_APP_MSG, then System.exit(0) ends the current process, so nothing after
	 * this call runs.
	 */
	public static void ReLaunchApplicationInActivity(String appType) {
    	/***************将程序重新启动***************/
    	Intent intent = DLOAApplication.getApplication().getBaseContext().getPackageManager()
    			.getLaunchIntentForPackage(DLOAApplication.getApplication().getBaseContext().getPackageName());  
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    		
    	if(appType != null){
    		Bundle b = new Bundle();
    		b.putString(EXTRA_RELAUNCH_APP_MSG, appType);
    		intent.putExtras(b);
    	}
    	DLOAApplication.getApplication().startActivity(intent);
    	
    	/***************关闭当前进程***************/
    	System.exit(0);
    }
	
	public static void styleForDLCommonPopuoTitleMenu(
			DLCommonPopupTitleMenu pupuw) {
		// Gives the title popup menu the frame drawable shown below the title.
		pupuw.setBackgroundDrawable(pupuw.getContext().getResources().getDrawable(R.drawable.common_popup_titlemenu_frame_below));
		
	}
	
	
	public static  String getAppDir() {
		// Root folder on the SD card for this app's files; getDbPath and the download folder sit
		// under it.
		return FwkCommUtil.getSdCardPathStr() + "/dlkj";
	}
	
	//message
	/**
	 * 显示短的提示信息
	 *
	 * @param msg     提示信息
	 */
	public static void showShortToast(String msg) {

		// All toast helpers use the application context, so they do not depend on an activity
		// being alive.
		Toast.makeText(DLApplication.getApplication().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

	}
    /**
     * 显示长的提示信息
     *
     * @param msg     提示信息
     */
    public static void showLongToast(String msg) {

        Toast.makeText(DLApplication.getApplication().getApplicationContext(), msg, Toast.LENGTH_LONG).show();

    }
    /**
     * 居中显示短的提示信息
     *
     * @param msg     提示信息
     */
    public static void showShortCenterToast(String msg) {

        // Center variants only add Gravity.CENTER with zero offset.
        Toast toast = Toast.makeText(DLApplication.getApplication().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }
    /**
     * 居中显示长的提示信息
     *
     * @param msg     提示信息
     */
    public static void showLongCenterToast(String msg) {

        Toast toast = Toast.makeText(DLApplication.getApplication().getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public interface DLToastCallback {
        void run();
    }

    /**
     * delay is in seconds, e.g. 2 gives 2000 ms. After that the toast is cancelled and the
     * callback runs on the Timer's background thread, so any UI work inside it must be posted to
     * the main thread.
     */
    public static void showToast(String msg, boolean isCenter, final int delay, final DLToastCallback running) {

        final Toast toast = Toast.makeText(DLApplication.getApplication().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        if(isCenter)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                if(running != null){
                    running.run();
                }
            }
        }, delay*1000);
    }
    /**************************************** Toast *********************************************/
	
	
	public static  String getAppType(){
		// Looks up the string resource named "app_type" by name at runtime; if it does not exist,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		return DLApplication.getApplication().getResources().getString(DLApplication.getApplication().getResources().getIdentifier("app_type", "string", DLApplication.getApplication().getPackageName()));
	}
	
	
	/**
	 * 根据配置文件
	 * 清除下载的文件
	 */
	public static  void  clearDownloadedFilesIfNeeds(Context context){
		// Deletion happens only when the properties file enables it; the target is getAppDir() +
		// "/DownloadedFiles".
		if(DLKJPropertiesUtils.isCleanDownloadedFiles(context)){
			File dir=new File(CommUtil.getAppDir()+"/"+DOWNLOAD_DIR);
			FwkCommUtil.recursionDeleteFile(dir);
		}
		
	}

    /***************************************错误show********************************************/
    /**
     * 提示并返回
     */
    public static void showAlertAndReturn(final Activity activity) {

        // Uses the generic data-load failure text.
        showAlertAndReturn(activity, R.string.get_data_fail);

    }

    /**
     * 提示并返回
     */
    public static void showAlertAndReturn(final Activity activity, int alertStringId) {


        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.prompt)
                .setTitle(alertStringId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();


    }
    /**
     * 提示并返回
     */
    public static void showAlertAndReturn(final Activity activity, String alertStr) {


        // Same as the string-resource version but takes literal text as the title.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.prompt)
                .setTitle(alertStr)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();


    }

    /**
     * 提示
     */
    public static void showAlert(final Activity activity, String alertStr) {
        // Not cancellable either, but OK only closes the dialog and leaves the activity open.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.prompt)
                .setTitle(alertStr)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false)
                .show();


    }


}
