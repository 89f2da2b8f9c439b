/*
 * Maps each DLAction constant to an action string read from the running application's string
 * resource of the same name.
 */
package com.dorratra.module.oa.base.utils;

import android.app.Application;

import com.dorratra.androidfwk.DLApplication;

public class DLActionUtil {
	
	public enum DLAction{
		action_start_main,
		action_start_update,
		action_start_welcome,
		action_start_download,
		action_start_launch,
		action_start_login,
		action_start_web,
		action_start_im,
		action_start_im_info,
		action_start_noti_transaction,
		action_start_sms,
		action_start_preference,
		action_start_msg_noti
	}
	
	/**
	 * The constant's name must match a string resource exactly; if none exists, getIdentifier
	 * returns 0 and getString then throws Resources.NotFoundException.
	 */
	public static String getAction(DLAction action){
		Application application = DLApplication.getApplication();
		return application.getString(
				application.getResources().getIdentifier(action.name(), "string", application.getPackageName()));
	}
	
}
