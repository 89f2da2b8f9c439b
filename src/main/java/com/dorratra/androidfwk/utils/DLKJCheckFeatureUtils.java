/*
 * Reads a boolean feature flag from the bundled properties through DLKJPropertiesUtils, falling
 * back to defValue.
 */
package com.dorratra.androidfwk.utils;

import android.content.Context;

/**
 * 功能开关：与设备属性同在 assets/dlkj_config.properties 中，键为功能名
 */
public class DLKJCheckFeatureUtils {

	/**
	 * 功能开关的值，未配置时返回defValue
	 */
	public static boolean getBoolean(Context context, String feature, boolean defValue) {
		return DLKJPropertiesUtils.getBoolean(context, feature, defValue);
	}
}
