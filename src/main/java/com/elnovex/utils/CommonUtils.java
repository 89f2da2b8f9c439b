/*
 * Static helpers for a device's private-mode features, plus a few unrelated utilities. Most
 * methods read or write keys in Settings.System, so every caller shares one system-wide store.
 * enableGlobalPrivateSetting keeps enableGlobalPrivate at the opposite value, and the
 * instance-level register/unRegister pair watches both keys. Password and login state goes through
 * the binder service named "Tsecure", which is looked up on each call; every wrapper returns false
 * or does nothing when the service is absent or the call throws. The rest formats relative
 * timestamps, wraps reflection calls and reads name lists from an XML file.
 */
package com.elnovex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.elnovex.aidls.ISecureManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommonUtils {
	/**
	 * Any positive stored value counts as disabled; an unset key reads as 0.
	 */
	private static final String KEYNAME_TOURIST_DISABLED = "tourist_disabled";

	/**
	 * Values for the format argument of getTimeBeforeNow: 0 keeps HH:mm in the absolute forms, and
	 * 1 shows only the date or weekday.
	 */
	public static final int FORMAT_SHOW_TIME = 0;
	public static final int FORMAT_NO_TIME = 1;
	/**
	 * 
	 * @Description: 将日期安装“几分钟内”"昨天"等方式来显示
	 * @param when
	 * @param format
	 * @param showtime
	 * @return String
	 */
	public static String getTimeBeforeNow(long when, int format,
			String[] showtime) {
		// Each instant becomes a 14-digit number yyyyMMddHHmmss, so integer division by a power of
		// ten keeps a prefix of its fields. Dividing by 10^10 leaves the year, by 10^8 the year
		// and month, by 10^6 everything through the day, by 10^4 through the hour and by 100
		// through the minute.
		SimpleDateFormat sdf_long = new SimpleDateFormat("yyyyMMddHHmmss");
		Date dt = new Date(when);
		Date curDate = new Date(System.currentTimeMillis());

		String curTime = sdf_long.format(curDate);
		long cur_l = Long.parseLong(curTime);

		String modifyTime = sdf_long.format(dt);
		long mod_l = Long.parseLong(modifyTime);

		SimpleDateFormat sdf_short = new SimpleDateFormat("HH:mm", Locale.getDefault());
		SimpleDateFormat sdf_other = null;
		SimpleDateFormat sdf_full = null;

		switch (format) {
		case 0:
			sdf_other = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
			sdf_full = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			break;
		case 1:
			sdf_other = new SimpleDateFormat("MM-dd", Locale.getDefault());
			sdf_full = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			break;

		default:
			break;
		}

		if (mod_l == 0) {
			return "";
		}

		try {
			// Checks run from the coarsest field to the finest, and each compares prefixes rather
			// than elapsed time. A time on the last day of the previous month differs in the month
			// prefix and shows MM-dd, even though only one day has passed.
			if (cur_l / 10000000000L - mod_l / 10000000000L > 0) {
				return sdf_full.format(when);
			}

			if (cur_l / 100000000L - mod_l / 100000000L > 0) {
				return sdf_other.format(when);
			}

			long dif_day = cur_l / 1000000L - mod_l / 1000000L;
			if (dif_day > 0) {
				// A one-day gap uses showtime[2] as a format string for the HH:mm text.
				// showtime[1] takes the minute count and showtime[0] is returned as is, so the
				// array needs three entries for these branches.
				if (dif_day == 1) {
					return String.format(showtime[2], sdf_short.format(when));
				}

				// For two or more days back, a time in the same calendar week shows its weekday
				// name, and any earlier time shows MM-dd.
				if (!isSameDate(System.currentTimeMillis(), when)) {
					return sdf_other.format(when);
				}

				switch (format) {
				case 0:
					return getWeekday(when) + sdf_short.format(when);

				case 1:
					return getWeekday(when);

				default:
					break;
				}
			}

			// Same day but an earlier hour shows plain HH:mm.
			if (cur_l / 10000L - mod_l / 10000L > 0) {
				return sdf_short.format(when);
			}

			// Within the same hour the prefix gap equals real minutes: now at HH:30 and the time
			// at HH:27 give 3, which is formatted through showtime[1]. A negative gap means a
			// future time; above -1440 it shows HH:mm, otherwise the full form.
			long dif_minute = cur_l / 100L - mod_l / 100L;
			if (dif_minute > 0) {
				return String.format(showtime[1], String.valueOf(dif_minute));
			} else if (dif_minute == 0) {
				return showtime[0];
			} else if (dif_minute > -24 * 60 && dif_minute < 0) {
				return sdf_short.format(when);
			}
			return sdf_full.format(when);
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 判断两个日期是否在同一周
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDate(long date1, long date2) {

		java.util.Date d1 = null;
		java.util.Date d2 = null;
		try {
			d1 = new Date(date1);
			d2 = new Date(date2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(d1);
		cal2.setTime(d2);

		// This compares calendar weeks, not days. It returns true for the same year with equal
		// WEEK_OF_YEAR, or for adjacent years where the earlier date falls in December (MONTH 11).
		// That way, late-December days that Calendar counts as week 1 match a January date in week
		// 1. Week numbering follows the default locale's Calendar rules.
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

		if (subYear == 0) {

			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}

		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) {// 如果12月的最后一周横跨了来年第一周的话则最后一周即算做来年的第一周

			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}

		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {

			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * 获取指定时间为星期几
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekday(long date) {

		// Formatting to yyyy-MM-dd and parsing back truncates the time to local midnight. The "E"
		// pattern then gives the short weekday name in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat bartDateFormat = new SimpleDateFormat("E");
		String days = sdf.format(date);
		java.util.Date d = null;
		try {
			d = sdf.parse(days);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bartDateFormat.format(d);
	}
	
	/**
	 * 设置私密的万能密码
	 * @param context
	 * @param password
	 * @return
	 */
	public static boolean setMasterPassword(Context context,String password){
		boolean result = false;
		  // Returns the boolean from Settings.System.putString for the master_password key.
		  result = 
		Settings.System.putString(context.getContentResolver(),"master_password", password);
		return result;
	}
	
	/**
	 * 获取私密的万能密码
	 * @param context
	 * @return
	 */
	public static String getMasterPassword(Context context){
		return Settings.System.getString(context.getContentResolver(),"master_password");
	}
	
	/**
	 * 设置安全setting显示模式
	 * @param context  context
	 * @param mode  显示模式
	 */
	public static void setPrivateDisplayMode(Context context,int mode){
		Settings.System.putInt(context.getContentResolver(), "safety_display_mode", mode);
	}
	
	/**
	 * 获取当前安全setting模式
	 * @return
	 */
	public static int getPrivateDisplayMode(Context context){
		// Returns 1 when the key has never been written.
		return Settings.System.getInt(context.getContentResolver(), "safety_display_mode",1);
	}
	
	/**
	 *  判断是否支持安全功能
	 * @return
	 */
	public static boolean isGlobalPrivateEnabled(Context context){
		// An unset key counts as enabled, and only the exact value 1 returns true.
		return Settings.System.getInt(context.getContentResolver(), "enableGlobalPrivate", 1) == 1 ? true : false;
	}
	
	/**
	 * 设置是否支持安全
	 * @param context
	 * @param enable
	 */
	public static void enableGlobalPrivate(Context context, boolean enable){
		ContentResolver cr = context.getContentResolver();
		int val = enable ? 1 : 0;
		// The default -1 never equals 0 or 1, so an unset key is always written, while an
		// unchanged value is not rewritten.
		if (val != Settings.System.getInt(cr, "enableGlobalPrivate", -1))
		Settings.System.putInt(context.getContentResolver(), "enableGlobalPrivate", val);
	}
	
	/**
	 *  判断设置菜单是否支持安全功能
	 * @return
	 */
	public static boolean isGlobalPrivateEnabledSetting(Context context){
		// Unlike enableGlobalPrivate, an unset key here counts as disabled.
		return Settings.System.getInt(context.getContentResolver(), "enableGlobalPrivateSetting", 0) == 1 ? true : false;
	}
	
	/**
	 * 设置设置菜单是否支持安全，同时将全局安全设为相反的值
	 * @param context
	 * @param enable
	 */
	public static void enableGlobalPrivateSetting(Context context, boolean enable){
		ContentResolver cr = context.getContentResolver();
		int val = enable ? 1 : 0;
		// Writes only when the value changes, and then also stores the opposite value in
		// enableGlobalPrivate: enable=true gives setting 1 and global 0. Both keys are watched by
		// register, so one call can fire ischanged twice.
		if (val != Settings.System.getInt(cr, "enableGlobalPrivateSetting", -1)) {
			Settings.System.putInt(cr, "enableGlobalPrivateSetting", val);
			Settings.System.putInt(cr, "enableGlobalPrivate", enable ? 0 : 1);
		}
	}
	
	/**
	 * Observer created by the latest register call and removed by unRegister.
	 */
	public Obersver mObersver;
	
	/**
	 * 观察者
	 *
	 */
	private class Obersver extends ContentObserver{

		public Obersver(Handler handler){
			super(handler);
		}
		
		
		@Override
		public void onChange(boolean selfChange){
			mCallBackForPrivate.ischanged();
			super.onChange(selfChange);
		}
		
	}
	
	public CallBackForPrivate mCallBackForPrivate;
	/**
	 * 回调接口，当值改变时回调
	 *
	 */
	public interface CallBackForPrivate{
		void ischanged();
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so register must run on a thread that
	 * has one, and callbacks arrive on that thread. One observer watches both keys, with
	 * descendant notifications on.
	 */
	public void register(Context context, CallBackForPrivate callBack){
		mCallBackForPrivate = callBack;
		mObersver = new Obersver(new Handler());
		context.getContentResolver().registerContentObserver(
				Settings.System.getUriFor("enableGlobalPrivate"),
				true, mObersver);
		context.getContentResolver().registerContentObserver(
				Settings.System.getUriFor("enableGlobalPrivateSetting"),
				true, mObersver);
	}
	
	public void unRegister(Context context){
		// mObersver is only assigned in register, so this must follow a register call on the same
		// instance.
		context.getContentResolver().unregisterContentObserver(mObersver);
	}
	
	private static ISecureManager getSecureManager(){
		// checkService returns null instead of waiting when nothing is published under "Tsecure",
		// and the AIDL asInterface maps null to null, so callers must null-check. The lookup is
		// repeated on every call.
		return ISecureManager.Stub.asInterface(ServiceManager.checkService("Tsecure"));
	}
	
	/**
	 * 设置公共隐私密码
	 * @param password
	 * @return
	 */
	public static boolean setGlobalPrivatePassword(String password){
		// Stays false when the service is missing or the remote call throws; the wrappers below
		// follow the same pattern.
		boolean isSaved = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isSaved = iSecureManager.setGlobalPrivatePassword(password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSaved;
	}
	
	/**
	 * 验证公共隐私密码
	 * @return
	 */
	public static boolean isGlobalPrivateLoginValid(){
		boolean isLogin = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isLogin = iSecureManager.isGlobalPrivateLoginValid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isLogin;
	}
	
	/**
	 * 查看公共隐私密码是否设置
	 * @return
	 */
	public static boolean isGlobalPrivatePassword(){
		// The result comes straight from the service; an unreachable service gives false.
		boolean isPwdNull = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isPwdNull = iSecureManager.isGlobalPrivatePassword();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isPwdNull;
	}
	
	/**
	 * 控制数据是否能显示
	 * @param isNeedCheck
	 */
	public static void setGlobalPrivateLoginValid(boolean isNeedCheck){
		// With no service the flag is dropped without any signal to the caller.
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				iSecureManager.setGlobalPrivateLoginValid(isNeedCheck);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置虚拟密码
	 * @param password
	 * @return
	 */
	public static boolean setVirtualSecurePassword(String password){
		boolean isSaved = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isSaved = iSecureManager.setVirtualSecurePassword(password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSaved;
	}
	
	/**
	 * 验证虚拟密码是否设置
	 * @return
	 */
	public static boolean isVirtualSecurePassword(){
		boolean isPwdNull = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isPwdNull = iSecureManager.isVirtualSecurePassword();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isPwdNull;
	}
	
	/**
	 * 判断虚拟密码是否验证通过
	 * @return
	 */
	public static boolean isVirtualSecureLoginValid(){
		boolean isLonged = false;
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				isLonged = iSecureManager.isVirtualSecureLoginValid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isLonged;
	}
	
	/**
	 * 控制数据是否能显示
	 * @param isNeedCheck
	 */
	public static void setVirtualSecureLoginValid(boolean isNeedCheck){
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				iSecureManager.setVirtualSecureLoginValid(isNeedCheck);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * 获取隐私内容的名称
	 * @param context
	 * @return
	 */
	public static String getPrivateName(Context context){
		return Settings.System.getString(context.getContentResolver(),"privateName");
	}
	
	/**
	 * 设置隐私内容名称
	 * @param context
	 * @param privatename
	 */
	public static void setPrivateName(Context context,String privatename){
		Settings.System.putString(context.getContentResolver(),"privateName",privatename);
	}
	
	public static void disableStatusbar(int flag){
		ISecureManager iSecureManager = getSecureManager();
		if ( iSecureManager != null){
			try {
				// flag is passed to the service unchanged.
				iSecureManager.disableStatusbar(flag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	
	}
	/**
	 *  判断游客按钮的可用性,
	 * @return
	 */
	public static boolean isTouristSettingDisabled(Context context){
		return Settings.System.getInt(context.getContentResolver(), KEYNAME_TOURIST_DISABLED, 0) > 0;
	}
	
	/**
	 * 禁止在设置菜单中显示游客按钮
	 * @param context
	 * @param disable
	 */
	public static void setTouristSettingDisabled(Context context, boolean disable){
		Settings.System.putInt(context.getContentResolver(), KEYNAME_TOURIST_DISABLED, disable ? 1 : 0);
	}
	
	/**
	 * 判断Method是否存在
	 * @param clazz
	 * @param funcName
	 * @param paramTypes
	 * @return
	 * return null, if no function found
	 */
	public static Method isFunctionExist(Class<?> clazz, String funcName, Class<?>[] paramTypes){
		// getDeclaredMethod finds methods declared on clazz itself, including non-public ones, but
		// not inherited ones. A null paramTypes is treated as no parameters.
		if (clazz == null || funcName == null){
			return null;
		}
		try {
			return clazz.getDeclaredMethod(funcName, paramTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 调用一个方法
	 * @param implObj
	 * @param function
	 * @param parameters
	 * @return null, means calling failed
	 */
	public static Object invokeFunction(Object implObj, Method function, Object...parameters){
		// A null return is ambiguous: it can mean a failed call, a void method, or a method that
		// returned null. Static methods still need a non-null implObj to pass this guard.
		if (implObj == null || function == null){
			return null;
		}
		try {
			return function.invoke(implObj, parameters);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getMydocStorage() {
		// Fixed path; the File is not checked for existence.
		return new File("/mydoc");
	}
	
	/**
	 * Streams /etc/familyname.xml and collects every "item" start tag found between a start and an
	 * end tag named entryName, at any depth. The keyName attribute becomes the key and items
	 * without it are skipped. A later duplicate replaces the earlier entry, and with valName null
	 * every value is null.
	 */
	private static HashMap<String, String> loadFromFamilyName(String entryName, String keyName, String valName){
		XmlPullParser parser;
		FileInputStream fis = null;
		HashMap<String, String> nameMap = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			
			fis = new FileInputStream("/etc/familyname.xml");
			parser.setInput(fis, null);
			
			int event = parser.getEventType();
			boolean	foundSection = false;
			String curTag;

			while( event != XmlPullParser.END_DOCUMENT) {
				switch(event) {
					case XmlPullParser.START_TAG:
						curTag = parser.getName();
						if (TextUtils.equals(curTag, entryName)) {
							foundSection = true;
	                    } else if (TextUtils.equals(curTag, "item") && foundSection) {
	                    	String name = parser.getAttributeValue(null, keyName);
	                    	if (name != null) {
	                    		String value = valName != null ? parser.getAttributeValue(null, valName) : null;
	                    		nameMap.put(name, value);
	                    	}
	                    }
						break;
	
					case XmlPullParser.END_TAG: 
	                    curTag = parser.getName();
						if (TextUtils.equals(curTag, entryName)) {
							foundSection = false;
	                    }
						break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Returns null rather than an empty map when nothing was found, including when the file is
		// missing or malformed. Entries read before a parse error are kept.
		return nameMap.size() > 0 ? nameMap : null;
	}
	
	public static HashMap<String, String> getCompoundSurnamList() {
		// Only the keys carry data here; every value is null.
		return loadFromFamilyName("compoundsurname", "name", null);
	}
	
	public static HashMap<String, String> getPolyphoneNameList() {
		// Maps each item's name attribute to its spell attribute.
		return loadFromFamilyName("polyphone", "name", "spell");
	}

    public static int getCurrentWorkingMode(Context context){
        return Settings.System.getInt(context.getContentResolver(), "current_workingmode", 0);
    }
    
	public static void setCurrentWorkingMode(Context context, int mode){
		ContentResolver cr = context.getContentResolver();
		// Compares against -1 so an unset key is always written, even though getCurrentWorkingMode
		// reads an unset key as 0.
		if (mode != Settings.System.getInt(cr, "current_workingmode", -1))
        Settings.System.putInt(cr,
                "current_workingmode",
                mode);
	}
	
	/**
	 * VIPMode是否开启定时功能
	 * @param context
	 * @return
	 */
	public static boolean isAutoVIPModeEnabled(Context context) {
		// Any positive stored value means enabled.
		return Settings.System.getInt(context.getContentResolver(), "vipmode_auto_enabled", 0) > 0;
	}
	
	/**
	 * 开启或关闭VIPMode定时功能
	 * @param context
	 * @param enable
	 */
	public static void enableAutoVIPMode(Context context, boolean enable){
		Settings.System.putInt(context.getContentResolver(), "vipmode_auto_enabled", enable ? 1 : 0);
	}
	
	/**
	 * 获取VIPMode定时时间
	 * @param context
	 * @param timeType 时间类型（未使用）
	 * @return 格式为 HH:mm-HH:mm 的开始和结束时间
	 */
	public static String getVIPModeTimeRange(Context context, int timeType) {
		 // timeType is ignored. Returns null when unset, otherwise the string stored by
		 // setVIPModeTimeRange.
		 return Settings.System.getString(context.getContentResolver(), "vipmode_timerange");
	}
	
	/**
	 * 设置VIPMode定时时间
	 * @param context
	 * @param timeType 时间类型（未使用）
	 * @param startHour 开始时间（小时）
	 * @param startMin 开始时间（分钟）
	 * @param endHour 结束时间（小时）
	 * @param endMin 结束时间（分钟）
	 */
	public static void setVIPModeTimeRange(Context context, int timeType,
			int startHour, int startMin, int endHour, int endMin) {
		// Each field is zero-padded to two digits with no range check. (8, 0, 18, 30) gives
		// "08:00-18:30", while 123 would print three digits.
		String timeStamp = String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin); 
		Settings.System.putString(context.getContentResolver(), "vipmode_timerange", timeStamp);
	}
	
	public static String getSerialNumber(){
		String sn = null;
		// SystemProperties.get returns the given default when the property is missing or empty, so
		// the result is null then.
		sn = SystemProperties.get("gsm.scril.sn",null);
		return sn;
	}
}
