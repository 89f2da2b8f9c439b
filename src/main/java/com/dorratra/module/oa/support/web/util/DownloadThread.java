/*
 * Downloads one numbered block of a remote file on its own thread and writes it into the shared
 * save file at that block's offset. It uses an HTTP Range header to request only the bytes of the
 * block that are still missing, resuming from downLength. Each chunk is reported to the
 * FileDownloader through update, which gets the thread's running total, and append, which gets the
 * bytes just read. After run ends, isFinish and getDownLength tell the caller whether the block is
 * complete, with a downLength of -1 marking failure. stopThread clears running, which the read
 * loop checks after each read.
 */
package com.dorratra.module.oa.support.web.util;

import com.dorratra.androidfwk.utils.system.DLLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadThread extends Thread{
	
	private static final String TAG = "DownloadThread";
	/*
	 * 定义下载资源的路径
	 */
	private URL downUrl;  
	 /*  
	  * 定一个 块的大小  
	  */
	private int block;  
	 /*
	  * 线程编号，从 1 开始
	  */		
	private int threadId = -1; 
	
		/*
	         * 下载完成标志  
	         */
	private boolean finish = false; 
	/*
	 * 定义该线程已经下载的字节总数
	 */
	private int downLength;
	/*
	 * 定义该线程是否处于运行状态
	 */
	private boolean running;
	/*
	 * 定义本地保存到哪里
	 */
	private File saveFile;
	/*
	 * 所属的文件下载器
	 */
	private FileDownloader downloader;
	private static final int DOWNLOADSTEP = 1024 * 4;
	private int fileSize;

	public DownloadThread(FileDownloader downloader,URL downUrl,File saveFile,int block,int downLength,int threadId,int startPos,int fileSize){
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downLength = downLength;
		this.fileSize = fileSize;
		this.running = true;
	}
	@Override
	public void run() {
		// Nothing is fetched when the block is already full or the thread was stopped before it
		// started; finish then keeps its prior value.
		if(downLength < block && running){//未下载完成
			com.dorratra.androidfwk.System.out.println("ccccccccccccccc"+threadId +":"+downLength +":"+block);
			try {
				HttpURLConnection http = (HttpURLConnection)downUrl.openConnection();
				http.setConnectTimeout(5 * 1000); 
				http.setRequestMethod("GET"); 
				http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*"); 
				http.setRequestProperty("Accept-Language", "zh-CN"); 
				http.setRequestProperty("Referer", downUrl.toString());  
				http.setRequestProperty("Charset", "UTF-8"); 
				// With block 1000, threadId 2 and downLength 300, the request asks for bytes
				// 1300-1999, the unread rest of the second block.
				int startPos = block * (threadId - 1) + downLength;
				int endPos = block * threadId -1;
				http.setRequestProperty("Range", "bytes=" + startPos + "-"+ endPos);//设置获取实体数据的范围
				com.dorratra.androidfwk.System.out.println("threadId"+threadId+"bytes=" + startPos + "-"+ endPos);
				http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"); 
				http.setRequestProperty("Connection", "Keep-Alive"); 

				printResponseHeader(http);
				
				InputStream inStream = http.getInputStream();

				// Uses a 4096-byte buffer, or 409600 bytes when the file is larger than 3145728
				// bytes.
				int strsize = DOWNLOADSTEP;
				if (fileSize > 1024 * 1024 * 3) {
					strsize = strsize * 100;
				}
				byte[] buffer = new byte[strsize];

				com.dorratra.androidfwk.System.out.println("Thread " + this.threadId + " start position :"+ startPos 
						+ "end position :"+ endPos);
				// Mode "rwd" writes each chunk's content straight to the device, and seeking lets
				// several threads fill one file at different offsets.
				RandomAccessFile threadFile = new RandomAccessFile(this.saveFile,"rwd");
				threadFile.seek(startPos);
				com.dorratra.androidfwk.System.out.println("inStream.available:"+inStream.available());
				int len;
				// The block-size test runs before read, but running is checked only after read, so
				// a chunk read just as the thread is stopped is not written.
				while(downLength < block && (len = inStream.read(buffer,0,strsize)) != -1 && running){
					threadFile.write(buffer,0,len);
					downLength += len;
					downloader.update(this.threadId,downLength);
					downloader.append(len);
					
					int nextLength = downLength+strsize;
				}
				threadFile.close();
				inStream.close();
				com.dorratra.androidfwk.System.out.println("--------------------Thread"+Thread.currentThread().getId()+"close");

				print("Thread "+ this.threadId + " download finish");
				// The last block may be shorter than block: with fileSize 2500 and block 1000,
				// thread 3 starts at 2000 and counts as finished once downLength reaches 500.
				this.finish = downLength >= block || block * (threadId - 1) + downLength >= fileSize;
				if (!this.finish) {
					// An incomplete block counts as failed, so download() starts it again from
					// what it wrote.
					this.downLength = -1;
				}
			} catch (Exception e) {
				// Any connection, read or file error marks the block as failed and leaves finish
				// unset.
				this.downLength = -1;
				print("Thread "+ this.threadId+ ":"+ e);
			}
		}
	}
	private static void print(String msg){
		DLLog.i(TAG, msg);
		com.dorratra.androidfwk.System.out.println("........"+msg);
	}	

	public boolean isFinish() {
		return finish;
	}

	/**
	 * Widened from int; this is -1 after a failed or incomplete run.
	 */
	public long getDownLength() {
		return downLength;
	}
	
	/**
	 * Reading header fields makes the connection send the request, so it goes out here, before
	 * getInputStream.
	 */
	public static void printResponseHeader(HttpURLConnection http){
		Map<String, String> header = getHttpResponseHeader(http);
		for(Map.Entry<String, String> entry : header.entrySet()){
			// Index 0 is the status line, which has a null key and is printed without a prefix.
			String key = entry.getKey()!=null ? entry.getKey()+ ":" : "";
			print(key+ entry.getValue());
		}
	}
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http){
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Walks header indexes until getHeaderField returns null. LinkedHashMap keeps arrival
		// order, and a repeated key keeps only its last value.
		for(int i=0;;i++){
			String mine = http.getHeaderField(i);
			if(mine == null) break;
			
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}
	
	public void stopThread() {
		running = false;
	}
}
