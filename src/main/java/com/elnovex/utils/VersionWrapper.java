/*
 * Calls areNotificationsEnabledForPackage and setNotificationsEnabledForPackage on an
 * INotificationManager through reflection, trying a signature without a uid first and then one
 * that also takes the application's uid. CommonUtils finds and invokes the methods, and
 * getApplicationUid looks up the uid through PackageManager, giving -1 when the package is not
 * found.
 */
package com.elnovex.utils;

import android.app.INotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class VersionWrapper {

	/**
	 * The one-argument variant wins when present; the uid variant is used only when the uid lookup
	 * succeeds, and false is returned when neither applies. The invoke result is cast to Boolean
	 * and unboxed.
	 */
	public static boolean areNotificationsEnabledForPackage(final Context context,
			final INotificationManager notificationManager, final String packageName) {
		final Class<?>[] method1ParamTypes = new Class<?>[] { String.class };
		Method method = CommonUtils.isFunctionExist(
				notificationManager.getClass(),
				"areNotificationsEnabledForPackage", method1ParamTypes);
		if (method != null) {
			return ((Boolean) CommonUtils.invokeFunction(notificationManager,
					method, packageName)).booleanValue();
		}

		final Class<?>[] method2ParamTypes = new Class<?>[] { String.class,
				int.class };
		method = CommonUtils.isFunctionExist(notificationManager.getClass(),
				"areNotificationsEnabledForPackage", method2ParamTypes);
		if (method != null) {
			final int uid = getApplicationUid(context, packageName);
			if (uid != -1) {
				return ((Boolean) CommonUtils.invokeFunction(
						notificationManager, method, packageName, uid))
						.booleanValue();
			}
		}
		return false;
	}

	public static void setNotificationsEnabledForPackage(
			final Context context,
			final INotificationManager notificationManager,
			final String packageName, final boolean enabled) {
		// variant taking (package, enabled)
		Class<?>[] method1ParamTypes = new Class<?>[] { String.class,
				boolean.class };
		Method method = CommonUtils.isFunctionExist(
				notificationManager.getClass(),
				"setNotificationsEnabledForPackage", method1ParamTypes);
		// There is no return here, so when both signatures exist the setting is applied through
		// each of them.
		if (method != null) {
			CommonUtils.invokeFunction(notificationManager, method,
					packageName, enabled);
		}

		// variant taking (package, uid, enabled)
		final Class<?>[] method2ParamTypes = new Class<?>[] { String.class,
				int.class, boolean.class };
		method = CommonUtils.isFunctionExist(notificationManager.getClass(),
				"setNotificationsEnabledForPackage", method2ParamTypes);
		if (method != null) {
			// A package that is not found yields -1 and the uid variant is skipped silently.
			final int uid = getApplicationUid(context, packageName);
			if (uid != -1) {
				CommonUtils.invokeFunction(notificationManager, method,
						packageName, uid, enabled);
			}
		}
	}

	/**
	 * Flags 0 asks for the basic ApplicationInfo; a NameNotFoundException is logged and -1
	 * returned.
	 */
	private static int getApplicationUid(final Context context, final String packageName) {
		int uid = -1;
		final PackageManager packageManager = context.getPackageManager();
		try {
			final android.content.pm.ApplicationInfo appInfo = packageManager
					.getApplicationInfo(packageName, 0);
			uid = appInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

}
