/*
 * Client-side factory that binds to the recognition service and hands out wrappers whose remote
 * objects arrive later. installEngine is reference counted: the first call binds and creates a
 * single-thread executor. Each FutureRemoteObject queues a task on that executor. The task waits
 * on the factory's monitor until onServiceConnected sets remoteFactory and calls notifyAll, then
 * creates the remote object and runs the optional initializer. If the service disconnects, every
 * registered future is reset and binding is retried once per RETRY_DELAY_MS. The last
 * uninstallEngine shuts down the executor and unbinds.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;
import com.elnovex.recognizer.latest.impl.remote.search.IndexBuilderImpl;
import com.elnovex.recognizer.latest.impl.remote.search.SearcherImpl;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RecognizerFactoryImpl implements RecognizerFactory {
	public RecognizerFactoryImpl(String action) {
		this.action = action;
	}

	protected static final long RETRY_DELAY_MS = 1000;
	/**
	 * A shared instance that binds using this intent action.
	 */
	private static RecognizerFactory instance =
		new RecognizerFactoryImpl("elnovex.intent.action.GET_RECOGNIZER");

	public static RecognizerFactory getInstance() {
		return instance;
	}

	/**
	 * Returns early if a remote factory is still set. Otherwise it resets every registered future,
	 * so each one queues a fresh task that waits for the new connection, then retries binding on a
	 * background thread.
	 */
	private void reconnect() {
		if (remoteFactory != null) {
			return;
		}

		synchronized (RecognizerFactoryImpl.this) {
			for (FutureRemoteObject remoteObject : remoteObjects) {
				remoteObject.reset();
			}
		}

		new Thread() {
			@Override
			public void run() {
				// Keeps retrying until a connection arrives or the final uninstallEngine sets
				// released.
				while (!released && remoteFactory == null) {
					bindRecognitionService();

					try {
						Thread.sleep(RETRY_DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void installEngine(Context context) throws IOException {
    	// The count goes up even when the service is already bound, so each install needs a
    	// matching uninstall. For example, two installs followed by one uninstall leave the count
    	// at 1 and the binding in place.
    	refCount.incrementAndGet();
    	if (bound) {
    		return;
    	}
    	released = false;
		// Keeps the application context, because the binding must outlive the caller's context.
		this.context = context.getApplicationContext();
		executor = Executors.newSingleThreadExecutor(threadFactory);

		bindRecognitionService();
		if (!bound) {
			Log.e(TAG, "Failed to connect to recognition service.");
		}
	}

	private void bindRecognitionService() {
		try {
			Intent intent = new Intent(action);
			intent.setPackage("com.elnovex.recognizer.vo.service");
			// bindService only reports whether binding started. The binder itself arrives later in
			// onServiceConnected, and BIND_AUTO_CREATE starts the service if it is not already
			// running.
			bound = context.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SimpleRecognizer createSimpleRecognizer() throws RemoteException {
		checkEngineInstalled();
		return new SimpleRecognizerImpl(new FutureRecognizer());
	}

	@Override
	public BackgroundRecognizer createBackgroundRecognizer()
			throws RemoteException {
		checkEngineInstalled();
		return new BackgroundRecognizerImpl(new FutureRecognizer());
	}

	@Override
	public IndexBuilder createIndexBuilder() throws RemoteException {
		checkEngineInstalled();
		return new IndexBuilderImpl(new FutureIndexBuilder());
	}

	@Override
	public Searcher createSearcher() throws RemoteException {
		checkEngineInstalled();
		return new SearcherImpl(new FutureSearcher());
	}

	/**
	 * This only logs. Creation still goes ahead, and a later waitForReady throws
	 * ServiceNotReadyException while the service is unbound.
	 */
	private void checkEngineInstalled() {
		if (!bound) {
			Log.e(TAG, "Please make sure the engine's been properly installed.");
		}
	}

	public class FutureIndexBuilder extends FutureRemoteObject {

		public FutureIndexBuilder() throws RemoteException {
			super();
		}

		@Override
		protected Object createRemote() throws RemoteException {
			// Runs on the executor thread, only after the task has seen remoteFactory set.
			return remoteFactory.createIndexBuilder();
		}

		@Override
		public IIndexBuilder getRemoteObject() throws Exception {
			return (IIndexBuilder) super.getRemoteObject();
		}

		@Override
		protected void disposeRemote(Object remote) throws RemoteException {
			((IIndexBuilder) remote).dispose();
		}
	}

	public class FutureSearcher extends FutureRemoteObject {
		public FutureSearcher() throws RemoteException {
			super();
		}

		@Override
		protected Object createRemote() throws RemoteException {
			return remoteFactory.createSearcher();
		}

		@Override
		public ISearcher getRemoteObject() throws Exception {
			return (ISearcher) super.getRemoteObject();
		}

		@Override
		protected void disposeRemote(Object remote) throws RemoteException {
			((ISearcher) remote).dispose();
		}
	}

	class FutureRecognizer extends FutureRemoteObject {
		public FutureRecognizer() throws RemoteException {
			super();
		}

		@Override
		protected Object createRemote() throws RemoteException {
			return remoteFactory.createRecognizer();
		}

		@Override
		public IRecognizer getRemoteObject() throws Exception {
			return (IRecognizer) super.getRemoteObject();
		}

		@Override
		protected void disposeRemote(Object remote) throws RemoteException {
			((IRecognizer) remote).dispose();
		}
	}

	/**
	 * Links a local wrapper to a remote object that may not exist yet. task, remote and
	 * initializer are all guarded by the factory's monitor, and a non-null remote means the object
	 * is ready.
	 */
	public abstract class FutureRemoteObject {
		public FutureRemoteObject() {
			// Submitting the task and registering the object happen together under the monitor, so
			// reconnect's reset loop never sees half of this.
			synchronized (RecognizerFactoryImpl.this) {
				submitTask();
				remoteObjects.add(this);
			}
		}

		private void submitTask() {
			task = new FutureTask<Object>(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (RecognizerFactoryImpl.this) {
							if (remoteFactory == null) {
								// wait releases the monitor until notifyAll in onServiceConnected.
								// An interrupt from cancel(true) or shutdownNow ends up in the
								// catch below.
								RecognizerFactoryImpl.this.wait();
							}
						}
						
						// After waking, a task cancelled by reset or dispose must not create a
						// remote object.
						if (task.isCancelled()) {
							return;
						}

						fetchRemote();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, null);
			executor.submit(task);
		}

		public void setInitializer(Runnable initializer) {
			synchronized (RecognizerFactoryImpl.this) {
				this.initializer = initializer;
			}
			// If the remote object is already present, the initializer runs now on the caller's
			// thread. Otherwise fetchRemote runs it on the executor thread once the object
			// arrives.
			if (isReady()) {
				this.initializer.run();
			}
		}

		/**
		 * The remote object is created outside the lock because it is a Binder call. Cancellation
		 * is checked afterwards under the lock, and if the task was cancelled the fresh object is
		 * disposed instead of kept.
		 */
		private void fetchRemote() throws RemoteException {
			Object obj = createRemote();
			if (obj == null) {
				Log.e(TAG, "RecognizerService create null");
			}
			synchronized (RecognizerFactoryImpl.this) {
				if (task.isCancelled()) {
					disposeRemote(obj);
					return;
				}
				remote = obj;
				runInitializer();
			}
		}

		private void runInitializer() {
			if (initializer != null) {
				initializer.run();
			}
		}

		public Object getRemoteObject() throws Exception {
			waitForReady();
			return remote;
		}

		public boolean isReady() {
			synchronized (RecognizerFactoryImpl.this) {
				return remote != null;
			}
		}

		/**
		 * ServiceConnection callbacks arrive on the main thread, so blocking the main thread here
		 * before a factory exists could stop onServiceConnected from ever running. That case
		 * throws ServiceNotReadyException instead.
		 */
		public void waitForReady() throws Exception {
			if (isReady()) {
				return;
			}
			synchronized (RecognizerFactoryImpl.this) {
				if (!bound
						|| (isMainThread() && remoteFactory == null)) {
					throw new ServiceNotReadyException("Recognition");
				}
			}
			// Blocks until the task finishes. A task cancelled in the meantime makes get throw
			// CancellationException.
			task.get();
		}

		public void dispose() {
			synchronized (RecognizerFactoryImpl.this) {
				// Unregistering first means a later reconnect will not queue a new task for this
				// object.
				remoteObjects.remove(this);
				if (remote != null) {
					try {
						disposeRemote(remote);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				cancelTask();
			}
		}

		private void cancelTask() {
			// Passing true interrupts the executor thread if it is running this task, including a
			// task blocked in wait.
			task.cancel(true);
			synchronized (RecognizerFactoryImpl.this) {
				if (remote != null) {
					remote = null;
				}
			}
		}

		/**
		 * Called by reconnect. It drops the remote object from the lost connection without
		 * disposing it, then queues a new task for the next connection.
		 */
		public void reset() {
			synchronized (RecognizerFactoryImpl.this) {
				cancelTask();
				submitTask();
			}
		}

		protected abstract Object createRemote() throws RemoteException;

		protected abstract void disposeRemote(Object remote) throws RemoteException;

		protected Object remote;
		private FutureTask<Object> task;
		private Runnable initializer;
	}

	@Override
	public void uninstallEngine(Context context) {
		// Teardown happens only when the last install reference is released.
		if (refCount.decrementAndGet() > 0) {
			return;
		}
		bound = false;
		released = true;
		// Waiting tasks are interrupted before remoteFactory is cleared.
		shutdownExecutor(executor);
		remoteFactory = null;
		this.context.unbindService(serviceConnection);
	}

	/**
	 * Waits up to 60 seconds for tasks to stop, then cancels again and waits up to 60 more.
	 */
	private static void shutdownExecutor(ExecutorService pool) {
		pool.shutdownNow(); // Disable new tasks and interrupt a task still waiting
		try {
			// Wait a while for existing tasks to terminate
			if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
				pool.shutdownNow(); // Cancel currently executing tasks
				// Wait a while for tasks to respond to being cancelled
				if (!pool.awaitTermination(60, TimeUnit.SECONDS))
					System.err.println("Pool did not terminate");
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (RecognizerFactoryImpl.this) {
				// Sets the factory under the monitor, then wakes every task waiting in a
				// FutureRemoteObject runnable.
				remoteFactory = IRecognizerFactory.Stub.asInterface(service);
				RecognizerFactoryImpl.this.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A lost connection clears the factory and starts reconnecting, unless uninstallEngine
			// has already released the factory.
			remoteFactory = null;
			bound = false;
			if (!released) {
				reconnect();
			}
		}
	};

	private boolean bound;
	private boolean released;
	private IRecognizerFactory remoteFactory;
	private Context context;
	private ExecutorService executor;
	private final AtomicInteger refCount = new AtomicInteger();
	private final ArrayList<FutureRemoteObject> remoteObjects = new ArrayList<FutureRemoteObject>();
	private final ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Recognition Client");
			// Runs client work one step below normal priority, on a thread named so it can be
			// spotted in thread dumps.
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}
	};
	private final String action;

	/**
	 * True when the current thread is the main looper's thread.
	 */
	private static boolean isMainThread() {
		return Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId();
	}

	private static final String TAG = "RemoteRecognizerFactory";
	private static final boolean DEBUG = false;
}
