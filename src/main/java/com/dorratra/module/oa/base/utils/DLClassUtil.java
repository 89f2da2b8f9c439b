/*
 * Resolves each DLClass constant to a Class once, when this class initialises. For each constant
 * it reads the string resource of the same name as a fully qualified class name and loads it with
 * Class.forName. Constants with no such resource, or whose class cannot be found, are left out of
 * the map, so getClass returns null for them. DLApplication.getApplication() must already return
 * the application when this class is first used.
 */
package com.dorratra.module.oa.base.utils;

import android.app.Application;

import com.dorratra.androidfwk.DLApplication;

import java.util.HashMap;
import java.util.Map;

public class DLClassUtil {
	
	private final static Map<DLClass, Class> map = new HashMap<DLClassUtil.DLClass, Class>();
	
	public  enum DLClass{
		class_main,
		class_update,
		class_welcome,
		class_download,
		class_launch,
		class_login,
		class_web,
		class_im,
		class_im_info,
		class_noti_transaction,
		class_sms,
		class_preference,
		class_im_service,
		class_msg_noti,
		class_sms_fragment,
		class_im_info_fragment
	}
	
	static {
		DLClass[] dlClasses = DLClass.values();
		Application application = DLApplication.getApplication();
		for (int i = 0; i < dlClasses.length; i++) {
			int id = application.getResources().getIdentifier(dlClasses[i].name(), "string", application.getPackageName());
			if(id != 0){
				String className = application.getString(id);
				Class c = null;
				try {
					c = Class.forName(className);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(c != null){
					map.put(dlClasses[i], c);
				}
			}
		}
	}
	
	public static Class getClass(DLClass dlClass){
		return map.get(dlClass);
	}
	
}
