/*
 * Waits on its own thread for up to timeOutInterval milliseconds, then reports either a timeout or
 * a cancellation through the callback. run loops on the elapsed time and the interrupt flag, so
 * interrupting the thread ends the wait early.
 */
package com.dorratra.androidfwk.utils.xmpp.connection;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DLConnectionTimeOutThread extends Thread {
    /**
     * Five seconds in milliseconds; it is public and non-final, and its value is copied into each
     * instance when that instance is created.
     */
    public static int DEFAULT_TIMEOUT_INTERVAL = 5 * 1000;
    private int timeOutInterval = DEFAULT_TIMEOUT_INTERVAL;
    private DLConnectionTimeOutCallBack mConnectionTimeOutCallBack = null;

    public interface DLConnectionTimeOutCallBack {
        void timeout();
        void cancel();
    }
    
    public DLConnectionTimeOutThread(int timeOutInterval, DLConnectionTimeOutCallBack mCallBack){
    	this.timeOutInterval = timeOutInterval;
    	this.mConnectionTimeOutCallBack = mCallBack;
    }
    
    public DLConnectionTimeOutThread(DLConnectionTimeOutCallBack mCallBack){
    	this.mConnectionTimeOutCallBack = mCallBack;
    }
    
    public DLConnectionTimeOutCallBack getmConnectionTimeOutCallBack() {
        return mConnectionTimeOutCallBack;
    }
    
    public void setmConnectionTimeOutCallBack(
            DLConnectionTimeOutCallBack mConnectionTimeOutCallBack) {
        this.mConnectionTimeOutCallBack = mConnectionTimeOutCallBack;
    }
    
    @Override
    public void run() {
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date start = new Date();
        // 忙等待，直到被中断或超时
        while (!this.isInterrupted() && new Date().getTime() - start.getTime() < timeOutInterval) {

        }
		// timeout runs only if the thread is not interrupted when the loop ends.
		if (this.mConnectionTimeOutCallBack != null) {
			if (!this.isInterrupted()) {
				this.mConnectionTimeOutCallBack.timeout();
			}
		}
		// The interrupt flag is read again here, so an interrupt that arrives between the two
		// checks lets both callbacks run.
		if (this.isInterrupted() && this.mConnectionTimeOutCallBack != null) {
			this.mConnectionTimeOutCallBack.cancel();
		}
    }
    
    public int getTimeOutInterval() {
        return timeOutInterval;
    }
    
    /**
     * The loop reads this on each pass, in milliseconds.
     */
    public void setTimeOutInterval(int timeOutInterval) {
        this.timeOutInterval = timeOutInterval;
    }
}
