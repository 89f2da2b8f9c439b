/*
 * Holds app-wide mutable state in one lazily created instance: notification switches, open
 * activities, cached contexts, a message count and per-file download status. getInstance builds
 * the object on first call and returns the same one afterwards, so every caller shares these
 * fields.
 */
package com.dorratra.module.oa.support.web.util;

import android.app.Activity;
import android.content.Context;

import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.module.oa.support.web.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CommonData为存放通用数据的类
 */
public class CommonData {
	public boolean openSoundNotify; // 是否开启声音提醒功能
	public boolean openShakeNotify; // 是否开启震动提醒功能
	public File msgNotifySound = null; // 消息提示音
	public boolean needGlobalCatcher = true;// 是否需异常捕获器。默认是true
	static CommonData instance;
	private byte[] mistakenInDeptList;
	public List<Activity> activityList = new ArrayList<Activity>();

	private HashMap<String, Context> myContexts = new HashMap<String, Context>();// 缓存的Context

	private int msgCount;

	private Map<String, FileInfo> downloadFiles;// 记录正在下载的文件的下载状态

	/**
	 * Gets the single instance of CommonData.
	 * 
	 */
	public static CommonData getInstance() {
		if (instance == null) {
			instance = new CommonData();
		}

		return instance;
	}

	/**
	 * One-shot hand-off: returns the stored bytes and clears the field, so a second call returns
	 * null until the bytes are set again.
	 */
	public byte[] getMistakenInDeptList() {
		DLLog.v("wtyTest", "getMistakenInDeptList");
		byte[] list = mistakenInDeptList;
		mistakenInDeptList = null;
		return list;
	}

	public void setMistakenInDeptList(byte[] mistakenInDeptList) {
		DLLog.v("wtyTest", "setMistakenInDeptList");
		this.mistakenInDeptList = mistakenInDeptList;
	}

	public HashMap<String, Context> getMyContexts() {
		return myContexts;
	}

	public void setMyContexts(HashMap<String, Context> myContexts) {
		this.myContexts = myContexts;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		DLLog.i("ttyTest", "---------------------setMsgCount" + msgCount);
		this.msgCount = msgCount;
	}

	/**
	 * Created on first access, so callers always get a non-null map, and it is shared through the
	 * single instance.
	 */
	public Map<String, FileInfo> getDownloadFiles() {
		if (downloadFiles == null) {
			downloadFiles = new HashMap<String, FileInfo>();
		}
		return downloadFiles;
	}
}
