/*
 * Fetches one user's profile and photo fields from the OA HTTP service in a blocking call,
 * returning the first user in the response or null.
 */
package com.dorratra.module.oa.base.utils.download;

import android.content.Context;

import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.http.service.RequestService;

import java.util.List;

/**
 * 同步获取用户用来获取用户大图或者小图
 */
public class DLImageSyncUpdateForUsers {

	private Context mContext;
	private String mUserID = "";
	private boolean isGetBigImage = false;
    
	RequestService service;
	
	/**
	 * A null context or user id is rejected with a RuntimeException.
	 */
	public DLImageSyncUpdateForUsers(Context context, String userID,
			boolean isBig) {
		if (context == null || userID == null) {
			throw new RuntimeException(
					"DLImageSyncUpdateForUsers - context or userid can not to be null");
		}
		mContext = context;
		mUserID = userID;
		isGetBigImage = isBig;
	}

	public com.dorratra.module.oa.http.beens.UserInfo getImage() {
		return getUserInfoPhoto(mUserID);
	}

    
	/**
	 * execute() blocks the calling thread until the response arrives. An empty data list gives
	 * null, and any exception, such as a failed request or a null body, is printed and also gives
	 * null.
	 */
	private com.dorratra.module.oa.http.beens.UserInfo getUserInfoPhoto(
			String userId) {

		try {
			UserInfoHttpResult res = HttpUtil.getRequestService().userGetUserInfo(userId,
					"userid,username,onlinephoto,photoversion,onlinesmallphoto",
					CommUtil.getSessionKey()).execute().body();
			List<com.dorratra.module.oa.http.beens.UserInfo> userList = res.getDataList();
			if (userList.size() == 0) {
				return null;
			} else {
				return userList.get(0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
