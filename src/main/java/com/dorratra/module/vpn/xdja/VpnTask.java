/*
 * Checks a VPN connection on a background thread behind a progress dialog, talking to a local
 * service on port 3001. doInBackground returns a message string. onPostExecute treats only the
 * exact success message as success and calls onSuccess. Any other message stops the VPN, is shown
 * in an alert, and leads to onFail when the alert's button is tapped.
 */
package com.dorratra.module.vpn.xdja;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/** Vpn任务处理器  **/
public class VpnTask extends AsyncTask<Object, Object, Object> {
	private Context					context   = null;
	private ProgressDialog			pDialog   = null;
	/**
	 * Buffer that receives each status reply; vpnstatelen holds the byte count of the last reply.
	 */
	private byte[]					vpnstate = new byte[100];
	private int						vpnstatelen = 0;
	private VpnCallback				vpnCallback = null;
	
	/**VpnTask构造 **/
	public VpnTask(Context context, VpnCallback callback) {
		this.context = context;
		this.vpnCallback = callback;
	}
	
	protected void onPreExecute() {
		pDialog = new ProgressDialog(context);

		pDialog.setTitle("连接中");
		pDialog.setMessage("正在连接VPN，请稍候");
		pDialog.show();
	}
	
	protected void onPostExecute(Object result) {
		pDialog.dismiss();

		String str = (String) result;
		
		// This must match the string returned at the end of doInBackground exactly, or a good
		// connection is treated as failed.
		if (str.equals("vpn安全认证成功")) {
			if (null != vpnCallback) {
				vpnCallback.onSuccess();
			}
		} else {
			XdjaUtil.stopVpn(context);
			XdjaUtil.popAlert(context, "提示", str,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != vpnCallback) {
						vpnCallback.onFail();
					}
				}
			});
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// A connect result of 0 means connected. Any other result is retried about once a second,
		// and the attempt is abandoned after 60 seconds.
		VpnSocket vpnSocket = new VpnSocket("127.0.0.1", 3001);

		int connect = vpnSocket.connect();
		if (0 != connect) {
			long lgoffset = System.currentTimeMillis();
			while (0 != connect) {
				if (System.currentTimeMillis() - lgoffset > 60000)
					return "连接vpn服务失败！";
				connect = vpnSocket.connect();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
		
		String str = "";
		long lgoffset = System.currentTimeMillis();
		// Sends GETSTATUS once a second until the reply starts with "OK 100", and returns a
		// timeout message after 60 seconds. A negative length skips the parse and polls again.
		while (!str.startsWith("OK 100")) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			
			if (System.currentTimeMillis() - lgoffset > 60000) {
				return "vpn连接建立超时";
			}
			// 获取vpn连接状态
			vpnSocket.sendData("GETSTATUS");
			vpnstatelen = vpnSocket.recvData(vpnstate);
			if (vpnstatelen < 0)
				continue;
			str = new String(vpnstate, 0, vpnstatelen);
		}
		return "vpn安全认证成功";
	}

	/**
	 * VPN连接回调
	 * **/
	public interface VpnCallback {
		public void onSuccess();
		public void onFail();
	}
}
