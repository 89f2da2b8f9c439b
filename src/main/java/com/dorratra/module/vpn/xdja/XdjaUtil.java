/*
 * Static helpers for the external VPN client: start it by launching its activity and then polling
 * its status with VpnTask, stop it with a broadcast, and show one-button alerts.
 */
package com.dorratra.module.vpn.xdja;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class XdjaUtil {

	/** 弹出提示对话框 **/
	public static void popAlert(Context context, String title, String message) {
		// With a null listener, the button just closes the dialog.
		popAlert(context, title, message, null);
	}

	/**
	 * Any exception while building or showing the dialog is printed rather than thrown to the
	 * caller.
	 */
	public static void popAlert(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(context);

			b.setTitle(title);
			b.setMessage(message);
			b.setNeutralButton("确定", onClickListener);
			b.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 开始VPN连接 **/
	public static void startVpn(Context context, final VpnTask.VpnCallback vpnCallback) {
		ComponentName cn = new ComponentName("com.xdja.safeclient", "com.xdja.safeclient.StartVpnActivity");

		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cn);
			context.startActivity(intent);
		} catch (Exception e) {
			popAlert(context, "Error", e.getMessage());
			e.printStackTrace();
		}
		// The status task runs whether or not the launch above succeeded; it reports failure
		// through the callback if the service never answers.
		new VpnTask(context, vpnCallback).execute();// 启动vpn连接
	}

	/** 断开VPN连接 **/
	public static void stopVpn(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.xdja.safeclient.action.STOP_SERVICE");
		context.sendBroadcast(intent);
	}
}
