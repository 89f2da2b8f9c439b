/*
 * Keeps one process-wide XMPP connection built from the logged-in user's IM server address.
 * Loading the class registers Smack packet providers and calls initConnection, which creates a
 * connection object without connecting it; callers then call connect(). getConnection rebuilds the
 * object whenever its socket is closed or it is not connected. A shared listener records the
 * outcome under the application key IS_SSO_LOGIN_SUCCESS. Local-broadcast helpers let components
 * exchange intents within the process.
 */
package com.dorratra.module.oa.base.utils.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.beens.LoginUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SocketAwareXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

public class DLSSOLoginUtils {

	/**
	 * The single connection; initConnection replaces it and every other method reads it.
	 */
	private static SocketAwareXMPPConnection mConnection;

	/**
	 * Built once from the first user with a non-empty IM server and reused afterwards; a later
	 * change of user does not rebuild it.
	 */
	private static ConnectionConfiguration connectionConfig;

	private static String XMPP_IDENTITY_NAME = "Android_IM";

	private static String XMPP_IDENTITY_TYPE = "Phone";
	
	/**
	 * When the old object is missing, has a closed socket or is disconnected, the result is a
	 * freshly built, unconnected object, so callers must still call connect().
	 */
	public static XMPPConnection getConnection() {
		if (mConnection == null || mConnection.isSocketClosed() || !mConnection.isConnected()) {
			DLSSOLoginUtils.initConnection();
		}
		return mConnection;
	}

	/**
	 * Returns null while no user or IM server is known and no configuration has been built yet.
	 */
	public static ConnectionConfiguration getConnectionConfig() {
		LoginUser loguser = CommUtil.getCurUser();
		if (loguser != null && !TextUtils.isEmpty(loguser.getImserver())) {
			if (connectionConfig == null) {
				HttpUrl sp;
				// Addresses without a scheme get http, e.g. "im.host" parses as http with port
				// 80, which is swapped below.
				Pattern pn = Pattern.compile("^(http://|https://)");
				Matcher mr = pn.matcher(loguser.getImserver());
				if (mr.find()) {
					sp = HttpUrl.parse(loguser.getImserver());
				} else {
					sp = HttpUrl.parse("http://" + loguser.getImserver());
				}
				String ip = sp.host();
				int port = sp.port();
				// Port 80, whether defaulted or given, becomes the XMPP client port 5222.
				if (port == 80) {
					port = 5222;
				}
				// The third argument is the service name, left empty.
				connectionConfig = new ConnectionConfiguration(ip, port, "");
				// SASL is off, automatic reconnection is allowed, TLS is used when the server
				// offers it, and initial presence is sent on login.
				connectionConfig.setSASLAuthenticationEnabled(false);
				connectionConfig.setReconnectionAllowed(true);
				connectionConfig
						.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				connectionConfig.setSendPresence(true);
			}
		}
		return connectionConfig;
	}

	/**
	 * One shared instance, so closeConnection removes exactly the listener that initConnection
	 * added. A successful reconnection sets IS_SSO_LOGIN_SUCCESS true, a failed reconnection or a
	 * normal close sets it false, and an error close or a countdown leaves it unchanged.
	 */
	private static final ConnectionListener mConnectionListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
			DLApplication.getApplication().put("IS_SSO_LOGIN_SUCCESS",
					true);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			DLApplication.getApplication().put("IS_SSO_LOGIN_SUCCESS",
					false);
		}

		@Override
		public void reconnectingIn(int seconds) {

		}

		@Override
		public void connectionClosedOnError(Exception e) {

		}

		@Override
		public void connectionClosed() {
			DLApplication.getApplication().put("IS_SSO_LOGIN_SUCCESS",
					false);
		}
	};

	static {
		try {
			// Load the reconnection manager so it registers itself with Smack
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Providers are registered before the first connection is created, and that connection is
		// built at class load, reading whichever user is current at that moment.
		configureXmpp(ProviderManager.getInstance());
		initConnection();
	}

	private DLSSOLoginUtils() {
	}

	/**
	 * Each call puts a new object into mConnection, advertises client features on it, re-runs
	 * provider registration and attaches the shared listener.
	 */
	public static void initConnection() {
		ConnectionConfiguration config = DLSSOLoginUtils.getConnectionConfig();
		mConnection = new SocketAwareXMPPConnection(config);
		DLSSOLoginUtils.initXMPPConnectionFeatures(mConnection);
		DLSSOLoginUtils.configureXmpp(ProviderManager.getInstance());
		mConnection.addConnectionListener(mConnectionListener);
	}

	/**
	 * LocalBroadcastManager delivers only within this process; register and unregister must pass
	 * the same receiver instance.
	 */
	public static void registerReceiver(Context context,
			BroadcastReceiver receiver, IntentFilter intentFilter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				intentFilter);
	}

	public static void unRegisterReceiver(Context context,
			BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context)
				.unregisterReceiver(receiver);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Removing the listener first keeps this close from reaching mConnectionListener, whereas
	 * disconnect() leaves it attached; both send an unavailable presence.
	 */
	public static void closeConnection() {
		if (mConnection != null && mConnection.isConnected()) {
			mConnection.removeConnectionListener(mConnectionListener);
			mConnection.disconnect(new Presence(Presence.Type.unavailable));
		}
	}

	/**
	 * Applies the same checks getConnection uses, inverted: an object exists, its socket is open
	 * and Smack reports it connected.
	 */
	public static boolean isConnected() {
		if (mConnection != null && !mConnection.isSocketClosed()
				&& mConnection.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when already connected; an XMPPException is passed to the caller unchanged.
	 */
	public static void connect() throws XMPPException {
		if (mConnection == null) {
			throw new RuntimeException(
					"Please first initialize the XMPPConnection connection");
		}

		if (!mConnection.isConnected()) {
			try {
				mConnection.connect();
			} catch (XMPPException e) {
				throw e;
			}
		}
	}

	public static void disconnect() {
		if (mConnection != null && mConnection.isConnected()) {
			mConnection.disconnect(new Presence(Presence.Type.unavailable));
		}
	}

	/**
	 * Registers providers in Smack's shared ProviderManager by element name and namespace, so
	 * incoming IQs and extensions of these kinds are parsed into typed packets.
	 */
	private static void configureXmpp(ProviderManager pm) {
		Connection.DEBUG_ENABLED = false;
		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time and Version are looked up by class name, and a missing class skips that provider
		// silently.
		try {
			pm.addIQProvider("query", "jabber:iq:time", Class
					.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
		}

		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());

		// Stream initiation
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());

		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference",
				new GroupChatInvitation.Provider());

		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());

		// MUC Admin
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());

		// MUC Owner
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new MUCOwnerProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay",
				new DelayInformationProvider());
		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version", Class
					.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());

		// Offline Message Indicator
		pm.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		pm.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new MultipleAddressesProvider());
		
		// Every incoming subscription request is accepted automatically.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		
		 // 10 * 1000 ms is a 10-second wait for replies; -1 turns keep-alive pings off.
		 SmackConfiguration.setPacketReplyTimeout(10 * 1000); //超时时间
		 SmackConfiguration.setKeepAliveInterval(-1); 
	}

	/**
	 * Sets the disco identity from XMPP_IDENTITY_NAME and XMPP_IDENTITY_TYPE and lists the
	 * namespaces this client reports as supported in answer to disco#info queries.
	 */
	public static void initXMPPConnectionFeatures(XMPPConnection connection) {
		ServiceDiscoveryManager f = ServiceDiscoveryManager
				.getInstanceFor(connection);
		if (f == null) {
			f = ServiceDiscoveryManager.getInstanceFor(connection);
		}
		f.setIdentityName(XMPP_IDENTITY_NAME);
		f.setIdentityType(XMPP_IDENTITY_TYPE);
		f.addFeature("http://jabber.org/protocol/disco#info");
		f.addFeature("http://jabber.org/protocol/caps");
		f.addFeature("urn:xmpp:avatar:metadata");
		f.addFeature("urn:xmpp:avatar:metadata+notify");
		f.addFeature("urn:xmpp:avatar:data");
		f.addFeature("http://jabber.org/protocol/nick");
		f.addFeature("http://jabber.org/protocol/nick+notify");
		f.addFeature("http://jabber.org/protocol/xhtml-im");
		f.addFeature("http://jabber.org/protocol/muc");
		f.addFeature("http://jabber.org/protocol/commands");
		f.addFeature("http://jabber.org/protocol/si/profile/file-transfer");
		f.addFeature("http://jabber.org/protocol/si");
		f.addFeature("http://jabber.org/protocol/bytestreams");
		f.addFeature("http://jabber.org/protocol/ibb");
		f.addFeature("http://jabber.org/protocol/feature-neg");
		f.addFeature("jabber:iq:privacy");
	}
}
