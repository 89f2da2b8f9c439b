/*
 * Sends numbered commands to a bound service over Messenger IPC and hands back the service's
 * reply. Each public method packs its arguments into a Bundle under fixed keys and calls execute
 * with a command code from 1 to 6. execute binds to the target service and, once connected, sends
 * a Message whose what is the code, whose data is the Bundle and whose replyTo points at a local
 * Handler. A reply reaching that Handler unbinds the connection and passes the reply's data Bundle
 * to the optional callback.
 */
package com.elnovex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class CommandUtils{
	private static final String PACKAGENAME_COMMANDEXECUTE = "com.elnovex.servant";
	private static final String CLASSNAME_COMMANDEXECUTE = "com.elnovex.servant.CommandExecuteService";

	/**
	 * Receives the data Bundle of the service's reply; callers that need no result pass null.
	 */
	public static interface ICommandCallback{
		public void onResult(Bundle result);
	}

	/**
	 * Holds one request's arguments so the anonymous connection and handler can reach them; the
	 * connection is stored only after binding succeeds.
	 */
	private static class CommandHandle{
		private Context mContext = null;
		private int mCommand = 0;
		private Bundle mParams = null;
		private ICommandCallback mCallback = null;

		private ServiceConnection mServiceConnection = null;

		public CommandHandle(Context context,int command,Bundle params,ICommandCallback callback){
			this.mContext = context;
			this.mCommand = command;
			this.mParams = params;
			this.mCallback = callback;
		}

		public void setServiceConnection(ServiceConnection serviceConnection){
			this.mServiceConnection = serviceConnection;
		}

		public Context getContext(){
			return mContext;
		}

		public int getCommand(){
			return mCommand;
		}

		public Bundle getParams(){
			return mParams;
		}

		public ICommandCallback getCallback(){
			return mCallback;
		}

		public ServiceConnection getServiceConnection(){
			return mServiceConnection;
		}
	}

	/**
	 * Returns true as soon as binding starts; the command is sent later, asynchronously, so true
	 * does not mean the command ran. params must be non-null because it is read for the target
	 * keys.
	 */
	private static boolean execute(Context context,int command,Bundle params,ICommandCallback callback){
		final CommandHandle cmdHandle = new CommandHandle(context,command,params,callback);
		ServiceConnection serviceConnection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName name,IBinder service){
				// Created inside onServiceConnected, so replies are handled on that thread's
				// Looper.
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg){
						// Reply received: unbind and pass the result on
						Context context = cmdHandle.getContext();
						ServiceConnection serviceConnection = cmdHandle.getServiceConnection();
						if(context != null && serviceConnection != null)
							context.unbindService(serviceConnection);

						ICommandCallback callback = cmdHandle.getCallback();
						if(callback != null){
							callback.onResult(msg.getData());
						}
					}
				};
				try{
					int command = cmdHandle.getCommand();
					Bundle params = cmdHandle.getParams();
					Message msg = Message.obtain(null,command);
					msg.replyTo = new Messenger(handler);
					if(params != null){
						msg.setData(params);
					}
					new Messenger(service).send(msg);
				}catch(RemoteException exception){
					exception.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name){
			}
		};

		// The default service is used unless both target keys are present; takeScreenshot sets
		// both to reach the system UI screenshot service instead.
		String className = params.getString("target-class");
		String packageName = params.getString("target-package");
		if(packageName == null || className == null){
			className = CLASSNAME_COMMANDEXECUTE;
			packageName = PACKAGENAME_COMMANDEXECUTE;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName,className));
		boolean result = context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
		if(result == false){
			return false;
		}
		// Stored after bindService so the reply handler can unbind this same connection; if
		// binding failed, nothing is stored and false is returned.
		cmdHandle.setServiceConnection(serviceConnection);
		return true;
	}

	public static boolean setComponentEnabledSetting(Context context,ComponentName componentName,int newState,int flags){
		Bundle params = new Bundle();
		params.putString("package-name",componentName.getPackageName());
		params.putString("class-name",componentName.getClassName());
		params.putInt("new-state",newState);
		params.putInt("flags",flags);
		// No callback is given here, but a reply still triggers the unbind.
		return execute(context,1,params,null);
	}

	public static boolean installPackage(Context context,Uri uri,ICommandCallback cb){
		Bundle params = new Bundle();
		params.putString("uri",uri.toString());
		return execute(context,2,params,cb);
	}

	public static boolean uninstallPackage(Context context,String packageName,ICommandCallback cb){
		Bundle params = new Bundle();
		params.putString("package-name",packageName);
		return execute(context,3,params,cb);
	}

	public static boolean disableStatusbar(Context context,int flags){
		Bundle params = new Bundle();
		params.putInt("flags",flags);
		return execute(context,4,params,null);
	}

	public static boolean takeScreenshot(Context context,ICommandCallback cb){
		Bundle params = new Bundle();
		params.putString("target-package","com.android.systemui");
		params.putString("target-class","com.android.systemui.screenshot.TakeScreenshotService");
		return execute(context,5,params,cb);
	}
	
	public static boolean setFilePermission(Context context,String path,int flags){
		Bundle params = new Bundle();
		params.putInt("flags",flags);
		params.putString("path",path);
		return execute(context,6,params,null);
	}

}
