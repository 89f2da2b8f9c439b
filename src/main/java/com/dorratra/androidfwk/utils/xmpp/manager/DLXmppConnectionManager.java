/*
 * Keeps one XMPP connection configuration and one connection object for the process, each built
 * lazily under the class lock. The configuration comes from the saved login settings, or from the
 * deployment properties when no host was saved. The connection is built from that configuration on
 * first use, so configuration changes need to happen before then. connect and disconnect reuse
 * that same object. The broadcast helpers keep receivers and intents within this app's package.
 */
package com.dorratra.androidfwk.utils.xmpp.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.util.dns.HostAddressConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 全应用唯一的XMPP连接。配置在第一次使用时由保存的登录设置（没有时取部署属性）生成，
 * 之后由调用者修改（服务器设置页）；同一个连接对象在断开后可再次连接，已加的监听保留。
 */
public class DLXmppConnectionManager {

	/**
	 * Built once and then handed out as the same mutable object, so callers' changes apply to it
	 * directly.
	 */
	private static HostAddressConfiguration connectionConfig;
	private static XMPPConnection connection;

	/**
	 * 连接配置：SASL登录、服务器提供TLS时使用TLS（STARTTLS）、服务器断开时自动重连（网络变化时另由重连服务重连）
	 */
	public static synchronized HostAddressConfiguration getConnectionConfig() {
		if (connectionConfig == null) {
			Context context = DLApplication.getApplication();
			DLLoginConfig loginConfig = DLSaveValue.getDlLoginConfig(context);
			String host = loginConfig.getXmppHost();
			int port = loginConfig.getXmppPort();
			// With no saved host, both host and port come from the properties, and any saved port
			// is ignored.
			if (TextUtils.isEmpty(host)) {
				host = DLKJPropertiesUtils.getXMPPHost(context);
				port = DLKJPropertiesUtils.getXMPPPort(context);
			}
			// An empty saved service name falls back to the host. For example, a saved host of
			// chat.local with no service name gives the service name chat.local.
			String serviceName = TextUtils.isEmpty(loginConfig.getXmppServiceName()) ? host
					: loginConfig.getXmppServiceName();
			HostAddressConfiguration config = new HostAddressConfiguration(host, port, serviceName);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			config.setSASLAuthenticationEnabled(true);
			config.setReconnectionAllowed(true);
			config.setSendPresence(true);
			connectionConfig = config;
		}
		return connectionConfig;
	}

	/**
	 * 连接对象（未连接时也返回同一个对象）
	 */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			connection = new XMPPConnection(getConnectionConfig()) {
				/**
				 * Smack为每次断开后的连接再加一个重连管理器；只留第一个，服务器断开时只有一个线程重连
				 */
				@Override
				public void addConnectionListener(ConnectionListener listener) {
					// A reconnection manager is only added when none is registered yet; every
					// other listener goes straight through.
					if (listener instanceof ReconnectionManager) {
						for (ConnectionListener added : getConnectionListeners()) {
							if (added instanceof ReconnectionManager) {
								return;
							}
						}
					}
					super.addConnectionListener(listener);
				}
			};
		}
		return connection;
	}

	/**
	 * 连接服务器；已连接时不做任何事
	 */
	public static void connect() throws XMPPException {
		XMPPConnection conn = getConnection();
		// getConnection creates the object on first call, so connect may be called before anything
		// else.
		if (!conn.isConnected()) {
			conn.connect();
		}
	}

	public static synchronized boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * 断开连接；连接对象保留，可再次connect
	 */
	public static void disconnect() {
		XMPPConnection conn;
		// Only the field read is locked; the disconnect itself runs outside the lock, so the
		// synchronized getters are not blocked while it runs.
		synchronized (DLXmppConnectionManager.class) {
			conn = connection;
		}
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
	}

	/**
	 * 注册只接收本应用广播的接收者
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// API level 33 and above require an export flag for runtime receivers, and this one is not
		// exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 注销接收者；未注册过时忽略
	 */
	public static void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}

	/**
	 * 发送只在本应用内（各进程）接收的广播
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
