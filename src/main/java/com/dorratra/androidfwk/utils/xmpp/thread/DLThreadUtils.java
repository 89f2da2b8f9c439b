/*
 * Interrupts the thread only if non-null and alive; interrupting does not itself stop it.
 */
package com.dorratra.androidfwk.utils.xmpp.thread;

/**
 * 线程工具
 */
public class DLThreadUtils {

	/**
	 * 中断仍在运行的线程
	 */
	public static void destroyThread(Thread thread) {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
}
