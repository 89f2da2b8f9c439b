/*
 * Runs queued Runnables off the caller's thread through an IntentService. The shared executor puts
 * each task into a static queue under the queue's lock, then starts the service once for that
 * task. Each delivered intent takes one task from the queue on the IntentService worker thread.
 * Because there is one start per task and intents are handled one after another, tasks run one at
 * a time in the order they were offered.
 */
package com.elnovex.utils.latest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class AsyncService extends IntentService {

	private static final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
	private static Executor executor;

	/**
	 * Created lazily and shared; the context from the first call is captured and used for every
	 * later start, whatever context later callers pass.
	 */
	public static Executor getExecutor(final Context context) {
		if (executor == null) {
			executor = new Executor() {
				@Override
				public void execute(Runnable runnable) {
					enqueue(context, runnable);
				}
			};
		}
		return executor;
	}

	private static void enqueue(Context context, Runnable runnable) {
		synchronized (queue) {
			queue.offer(runnable);
			queue.notify();
		}

		context.startService(new Intent(context, AsyncService.class));
	}
	
	public AsyncService() {
		// The name given to the superclass is the name of the IntentService worker thread.
		this("AsyncSaveService");
	}

	public AsyncService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Runnable r;
		
		// Each started intent runs a single queued task.
		synchronized (queue) {
			do {
				if (queue.size() == 0) {
					return;
				}
				
				r = queue.poll();
			} while (r == null);
		}
		
		r.run();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
