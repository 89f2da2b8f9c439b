/*
 * Lets one thread ask another to stop: halt sets a volatile flag that the running work reads
 * through hasBeenHalted, so the request is seen across threads without locking. The flag stays set
 * until clearHalted; for threads of any other class, haltThread does nothing and hasBeenHalted
 * returns false.
 */
package com.elnovex.util;

/**
 * A thread that can be asked to halt; the work it runs polls {@link #hasBeenHalted()} and stops
 * early when it returns true.
 */
public class HaltingThread extends Thread {

	protected volatile boolean beenHalted = false;

	public HaltingThread() {
	}

	public HaltingThread(Runnable r) {
		super(r);
	}

	public HaltingThread(ThreadGroup group, Runnable r, String name, long stackSize) {
		super(group, r, name, stackSize);
	}

	public boolean isHalted() {
		return beenHalted;
	}

	public void halt() {
		beenHalted = true;
	}

	public void clearHalted() {
		beenHalted = false;
	}

	/**
	 * Asks the given thread to halt, if it is a halting thread.
	 */
	public static void haltThread(Thread t) {
		if (t instanceof HaltingThread) {
			((HaltingThread) t).halt();
		}
	}

	/**
	 * True when the current thread is a halting thread that was asked to halt.
	 */
	public static boolean hasBeenHalted() {
		Thread t = Thread.currentThread();
		return (t instanceof HaltingThread) && ((HaltingThread) t).isHalted();
	}
}
