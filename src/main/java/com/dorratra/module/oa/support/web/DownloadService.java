/*
 * Runs one file download per start request. It works out where the file goes, fetches it into a
 * temporary "<savePath>Temp" folder on a background DownloadServiceThread, and then copies it to
 * the final location. Progress and completion go out as broadcasts with action
 * "android.intent.action.download" carrying the FileInfo, and the entry in CommonData's download
 * map, keyed by save path, is updated. A registered receiver listens for
 * "android.intent.action.downloadServiceReceiver" to stop the current download. The service stops
 * itself on completion, on error or on stop. The static isRunningService flag is true from the
 * first onStart until onDestroy.
 */
package com.dorratra.module.oa.support.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorratra.androidfwk.System;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.support.web.caj.util.FileUtil;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.util.CommonData;
import com.dorratra.module.oa.support.web.util.DownloadProgressListener;
import com.dorratra.module.oa.support.web.util.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DownloadService extends Service{
	public static final int SYSTEM_CONFIG_ERROR = 0;
	public static final int OUTOFF_DOWNLOADING_UI = 1;
	Notification notificationProg;
	NotificationManager mNotificationManager;
	HandleDownloadServiceReceiver receiver;
	public int result_type;
		
	DownloadServiceThread currtentDownloadingThread = null;
	
	/**
	 * Created with the no-arg constructor, so it uses the looper of the thread that builds the
	 * service. Error messages with what = -1 posted from the download thread are therefore handled
	 * there.
	 */
	protected Handler downloadProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int max = msg.getData().getInt("max");
				int size = msg.getData().getInt("size");	
				int  progressId = msg.getData().getInt("progressId");	
				notificationProg.contentView.setProgressBar(R.id.pb, max, size, false);
				// Float division gives the fraction done, for example size 512 of max 2048 gives
				// 0.25, shown as "25%". If max is 0, the division yields Infinity or NaN instead
				// of throwing.
				float df = ((size+0.0f) / max) ;
				System.err.println("^^^^^^^^^^^^^^^^^^"+df);
				notificationProg.contentView.setTextViewText(R.id.down_tv, (int)(df*100)+"%");
				mNotificationManager.notify(progressId, notificationProg);

				// The success toast appears only when the reported size equals max exactly.
				if(size ==max){
					Toast.makeText(DownloadService.this, R.string.download_suceess, Toast.LENGTH_LONG).show();			
				}
				break;
			case -1:
				Toast.makeText(DownloadService.this, R.string.download_error , Toast.LENGTH_LONG).show();
				// Any error ends the whole service, not just the current download.
				DownloadService.this.stopSelf();
			}


		}
	};

	/**
	 * Keeps the FileDownloader and FileInfo on the thread object, so stopDownload can reach both
	 * through currtentDownloadingThread.
	 */
	public class DownloadServiceThread extends Thread {

		FileDownloader loader ;  
		FileInfo fileInfo;



		public DownloadServiceThread() {
			super();
		}

		public DownloadServiceThread(Runnable runnable, String threadName) {
			super(runnable, threadName);
		}

		public DownloadServiceThread(Runnable runnable) {
			super(runnable);
		}

		public DownloadServiceThread(String threadName) {
			super(threadName);
		}

		public DownloadServiceThread(ThreadGroup group, Runnable runnable,
				String threadName, long stackSize) {
			super(group, runnable, threadName, stackSize);
		}

		public DownloadServiceThread(ThreadGroup group, Runnable runnable,
				String threadName) {
			super(group, runnable, threadName);
		}

		public DownloadServiceThread(ThreadGroup group, Runnable runnable) {
			super(group, runnable);
		}

		public DownloadServiceThread(ThreadGroup group, String threadName) {
			super(group, threadName);
		}

		public FileInfo getFileInfo() {
			return fileInfo;
		}

		public void setFileInfo(FileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		public FileDownloader getLoader() {
			return loader;
		}

		public void setLoader(FileDownloader loader) {
			this.loader = loader;
		}



	}

	@Override
	public void onCreate() {
		mNotificationManager =   (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 		
		super.onCreate();
		// Registers the stop receiver only once; onDestroy unregisters it and clears the field.
		if (receiver == null) {
			receiver = new  HandleDownloadServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.downloadServiceReceiver");
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		System.err.println(".......................IBinder");
		return null;
	}
	@Override
	public void onDestroy() {
		System.err.println(".......................onDestroy");
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		isRunningService = false;
		super.onDestroy();
	}	
	private static boolean isRunningService = false; 
	@Override
	public void onStart(Intent intent, int startId) {
		System.err.println("onStart------>下载服务");  
		// Set before the null-intent check, so even a restart without an intent counts as running.
		isRunningService = true;
		if(intent==null)return ;
		FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo"); 
		
		// With no save path, one is built from the URL's downloadtype and id parameters: <external
		// storage>/dlkj/mboa/<userid>/downloads/<downloadtype>/<id>. The URL must contain a '?',
		// otherwise the split indexing throws. A parameter without '=' has an empty value.
		String savePath = fileInfo.getSavePath();
		if(savePath==null||"".equals(savePath)){
			String url = fileInfo.getUrl();
			String params = url.split("\\?")[1];
			String[] paramsArr = params.split("&");
			String downloadtype =null;
			String id=null; 
			for (String string : paramsArr) {
				String[] keyValue = string.split("=", 2);
				String key = keyValue[0];
				String value = keyValue.length > 1 ? keyValue[1] : "";
				if(key.equalsIgnoreCase("downloadtype")){
					downloadtype = value;
				}else if(key.equalsIgnoreCase("id")){
					id=value;
				}
			}
			if(downloadtype==null|| id==null){
				System.err.println("下载url格式不正确！\r\n"+url);
			}
			File stornDir = Environment.getExternalStorageDirectory(); 
			String userid ;
			try{
				userid = CommUtil.getCurUser().getUserid();
			}catch(Exception e){
				System.err.println("non get GlobalClass.getInstance().username");
				e.printStackTrace();
				// When the current user can't be read, the files go under a shared "common"
				// folder.
				userid="common";
			}
			savePath =  "dlkj"+File.separator+"mboa"+File.separator+
					userid+File.separator+"downloads"+File.separator+downloadtype+ File.separator+id;
			savePath = stornDir.toString()+File.separator+savePath;
			File downloadsDir = new File(stornDir, "dlkj"+File.separator+"mboa"+File.separator+
					userid+File.separator+"downloads");
			boolean inDownloadsDir;
			try {
				// Canonical paths resolve segments such as "..", so a downloadtype or id that
				// would land outside the user's downloads folder fails this check, and the service
				// stops through the error message.
				inDownloadsDir = isInsideDir(downloadsDir, new File(savePath));
			} catch (IOException e) {
				e.printStackTrace();
				inDownloadsDir = false;
			}
			if(!inDownloadsDir){
				System.err.println("下载url格式不正确！\r\n"+url);
				downloadProgressHandler.sendEmptyMessage(-1);
				return;
			}
			fileInfo.setSavePath(savePath);
		}		

		// The temporary folder is a sibling of the save path, not inside it, for example
		// ".../doc/42Temp". The partial file lives there until the copy.
		String saveRootTempPath = savePath+"Temp"; 
		File saveDir_temp = new File(saveRootTempPath);
		if(!saveDir_temp.exists()){ 
			saveDir_temp.mkdirs();
		}
		download(fileInfo,saveDir_temp);
		super.onStart(intent, startId);
	}

	void download( final FileInfo fileInfo , final File saveDir){
		System.out.println("-------download");



		currtentDownloadingThread  =  new DownloadServiceThread(new Runnable() {
			// The last progress text that was broadcast; the listener compares against it so that
			// it only broadcasts when the displayed progress changes.
			String processTem = fileInfo.getProcess();
			@Override
			public void run() {
				// This cast holds because the Runnable is only run by the DownloadServiceThread
				// created around it.
				final DownloadServiceThread thisThread = (DownloadServiceThread) Thread.currentThread();
				try { 
					// The loader is created before the file name is checked, because a blank name
					// is filled in from the loader's own fileName.
					thisThread.loader = new FileDownloader(DownloadService.this,fileInfo.getUrl(), saveDir, fileInfo.getFileName(), 1);
					if(fileInfo.getFileName()==null || "".equals(fileInfo.getFileName().trim())){
						fileInfo.setFileName(thisThread.loader.fileName);
					}
					fileInfo.setFileSize(thisThread.loader.fileSize);

					final File targetFile = new File(fileInfo.getSavePath()+File.separator+fileInfo.getFileName());
					// The name can come from the server, so the final file and the temporary file
					// must both resolve inside their folders; otherwise the IOException sends the
					// error message.
					if(!isInsideDir(new File(fileInfo.getSavePath()), targetFile)
							|| !isInsideDir(saveDir, new File(saveDir+File.separator+fileInfo.getFileName()))){
						throw new IOException("invalid file name: "+fileInfo.getFileName());
					}
					// An existing target counts as already downloaded: a completion broadcast is
					// sent with currSize set to the full size, and nothing is fetched.
					if(targetFile.exists()){
						//通知下载结束 
						Intent it = new Intent();  
						fileInfo.setCurrSize((int)fileInfo.getFileSize());
						it.putExtra("fileInfo", fileInfo);
						it.setAction("android.intent.action.download");
						sendBroadcast(it);
						processTem = fileInfo.getProcess();	
						return ;
					}else{
						String title = fileInfo.getFileName()+"文件正在下载!";
						notificationProg = new Notification(R.drawable.support_download,title, System.currentTimeMillis());   
						notificationProg.contentView = new RemoteViews(getPackageName(), R.layout.support_notification_progress);     

						int total = thisThread.loader.getFileSize(); 
						notificationProg.contentView.setProgressBar(R.id.pb,total, 0, false);
						Intent intent = new Intent(DownloadService.this, DownloadService.class);
						PendingIntent contentItent =  PendingIntent.getActivity(DownloadService.this, 0, intent, 0);                  
						notificationProg.contentIntent = contentItent;
					}






					thisThread.loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int currSize, int totalSize) { 
							System.out.println(fileInfo);
					
							fileInfo.setCurrSize(currSize); 
							System.err.println(">>>>>>>"+fileInfo.getProcess());
							System.err.println(">>>>>>>"+processTem);
							// Intermediate updates are dropped while the progress text is
							// unchanged; the final update always goes through because currSize
							// equals totalSize.
							if(currSize != totalSize && fileInfo.getProcess().equals( processTem)&& !"100%".equals(fileInfo.getProcess())){
								System.err.println("no flash process");
								return;
							} 
							if(currSize == totalSize){
								File sourceFile = new File(saveDir+File.separator+fileInfo.getFileName());
								try {
									// On completion the temporary file is copied to the target,
									// and then its whole Temp folder is deleted. A copy failure is
									// only logged, and completion is still broadcast.
									FileUtil.copyFile(sourceFile, targetFile) ;
									FileUtil.del(sourceFile.getParentFile().getPath());//删除临时目录＋文件
								} catch (IOException e) { 
									e.printStackTrace();
								}
							}

							// stopDownload clears this field, so callbacks that arrive after a
							// stop don't broadcast or touch CommonData.
							if (currtentDownloadingThread != null) {
								updateFileInfo(fileInfo);
								Intent it = new Intent();
								it.putExtra("fileInfo", fileInfo);
								it.setAction("android.intent.action.download");
								sendBroadcast(it);
								processTem = fileInfo.getProcess();
							}
							// The service stops itself once the download is complete.
							if(currSize == totalSize){
								DownloadService.this.stopSelf();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message(); msg.what = -1;  System.err.println(">>>>>>>>>>>>>>error");
					if(downloadProgressHandler!=null){
						downloadProgressHandler.sendMessage(msg);
					}
				}
			}

		}); 

		// Set before start() so that stopDownload can update the CommonData entry even before the
		// loader exists.
		currtentDownloadingThread.fileInfo=fileInfo;
		currtentDownloadingThread.start();

	}


	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is added so that a sibling sharing a prefix does not match:
		// "/x/downloads2/f" does not start with "/x/downloads/".
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}

	public void stopDownload(String ui) {
		try{
			if( currtentDownloadingThread !=null){

				// The entry is marked stopped before the loader is halted. An empty broadcast then
				// tells listeners the download was interrupted. If the loader is still null, the
				// exception is caught and the service is not stopped.
				updateFileInfoForStop(currtentDownloadingThread.fileInfo);

				//通知下载中断
				Intent intent = new Intent();  
				intent.setAction("android.intent.action.download");
				sendBroadcast(intent);

				currtentDownloadingThread.loader.stop();
				// Cleared before stopSelf, so any remaining progress callbacks see null and skip
				// their updates.
				currtentDownloadingThread = null;

				this.stopSelf();
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void updateFileInfo(FileInfo fileInfoSource) {
		CommonData cd = CommonData.getInstance();
		Map<String, FileInfo> downloadFiles = cd.getDownloadFiles();
		String fileName = fileInfoSource.getSavePath(); 
		// The map must already hold an entry under this save path; the lookup result is used
		// without a null check.
		FileInfo fi = downloadFiles.get(fileName);
		int currentSize = fileInfoSource.getCurrSize();
		long fileSize = fileInfoSource.getFileSize();
		fi.setCurrSize(currentSize);
		fi.setFileSize(fileSize); 
		// For example, 100 of 100 bytes marks the entry downloaded and removes it from the map;
		// any smaller size keeps it marked as downloading.
		if(currentSize <fileSize){
			fi.setDownloading(true);
			fi.setDownloaded(false);
		}else{
			fi.setDownloading(false);
			fi.setDownloaded(true);
			downloadFiles.remove(fileName);
		}
	}  
	private void updateFileInfoForStop(FileInfo fileInfoSource) { 
		CommonData cd = CommonData.getInstance();
		Map<String, FileInfo> downloadFiles = cd.getDownloadFiles();
		String fileName = fileInfoSource.getSavePath(); 
		FileInfo fi = downloadFiles.get(fileName); 
		// Both flags are cleared, which leaves the entry marked as neither downloading nor done,
		// so it can be started again.
		fi.setDownloading(false);
		fi.setDownloaded(false);
	}

	public class HandleDownloadServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getInt returns 0 when the key is absent, so a bundle without result_type is
				// treated as SYSTEM_CONFIG_ERROR and ignored.
				result_type = bundle.getInt("result_type");
				switch (result_type) {
				case SYSTEM_CONFIG_ERROR:
					break;
				case OUTOFF_DOWNLOADING_UI:
					String ui = bundle.getString("ui"); 
					stopDownload(ui);
					break;
				default:
					System.out.println("错误的广播类型");
				}
			} else {
				System.out.println("广播的bundle为null");
			}
		}
	}

	/**
	 * Static, so callers can check it without binding; onBind returns null anyway.
	 */
	public static boolean isRunningService() {
		return isRunningService;
	}

}
