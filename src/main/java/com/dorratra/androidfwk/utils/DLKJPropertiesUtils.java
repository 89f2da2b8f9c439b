/*
 * Loads the bundled properties asset once per process and serves typed lookups with per-key
 * defaults. Every getter goes through getProperties, which caches the parsed file in a static
 * field. Values are trimmed before use. A missing key or an unreadable file falls back to each
 * method's default.
 */
package com.dorratra.androidfwk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 设备及部署属性：读取随应用发布的 assets/dlkj_config.properties。
 * 文件或键不存在时使用各方法说明中的默认值。
 */
public class DLKJPropertiesUtils {

	/** 随应用发布的属性文件（assets下） */
	public static final String CONFIG_FILE = "dlkj_config.properties";

	/**
	 * Shared by all callers after the first load.
	 */
	private static Properties properties;

	/**
	 * 读取属性文件（只读一次）
	 */
	public static synchronized Properties getProperties(Context context) {
		// A missing or unreadable file still caches the Properties object, possibly empty, so the
		// file is not read again for the rest of the process.
		if (properties == null) {
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = context.getApplicationContext().getAssets().open(CONFIG_FILE);
				p.load(in);
			} catch (IOException e) {
				// 没有属性文件：全部取默认值
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			properties = p;
		}
		return properties;
	}

	public static String getString(Context context, String key, String defValue) {
		String value = getProperties(context).getProperty(key);
		return value == null ? defValue : value.trim();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		String value = getProperties(context).getProperty(key);
		// Boolean.parseBoolean accepts only "true", ignoring case, so "yes" or "1" read as false.
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * 部署使用的VPN类型（如"xdja"），无VPN为""
	 */
	public static String getVPN(Context context) {
		return getString(context, "vpn", "");
	}

	/**
	 * 是否为EBenz设备，默认false
	 */
	public static boolean isEBenz(Context context) {
		return getBoolean(context, "isEBenz", false);
	}

	/**
	 * 是否为华为平板，默认false
	 */
	public static boolean isHuaweiPad(Context context) {
		return getBoolean(context, "isHuaweiPad", false);
	}

	/**
	 * 启动时是否清理已下载的文件，默认false
	 */
	public static boolean isCleanDownloadedFiles(Context context) {
		return getBoolean(context, "isCleanDownloadedFiles", false);
	}

	/**
	 * 默认服务器地址（XMPP与Web同一主机）
	 */
	public static String getXMPPHost(Context context) {
		return getString(context, "xmppHost", "127.0.0.1");
	}

	/**
	 * 默认Web端口
	 */
	public static String getWebPort(Context context) {
		return getString(context, "webPort", "80");
	}

	/**
	 * 默认XMPP端口
	 */
	public static int getXMPPPort(Context context) {
		try {
			// A non-numeric value falls back to the same default as a missing key.
			return Integer.parseInt(getString(context, "xmppPort", "5222"));
		} catch (NumberFormatException e) {
			return 5222;
		}
	}
}
