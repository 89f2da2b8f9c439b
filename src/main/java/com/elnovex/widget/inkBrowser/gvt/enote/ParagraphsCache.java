/*
 * Keeps one process-wide LRU cache of rendered paragraph bitmaps, weighed in bytes, and fills it
 * in the background as the view scrolls. ParagraphsNode.updateViewRange calls loadCache with the
 * visible index range. The call records the range and the scroll offset, then arms a
 * CreateCacheTimer. After a delay, its task renders the visible paragraphs, then works outward on
 * both sides until about 80 MB has been counted. A status value is shared between the caller's
 * thread and the timer thread under the lock object. A new scroll sets it to restart the delay;
 * disabling or replacing the cache sets it to stop the pass. Edits drop stale bitmaps through
 * removeCache.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;

import java.util.Map;
import java.util.Timer;

public class ParagraphsCache {
	
	private ParagraphsNode paragraphsNode;
	
	private boolean enabled = true;
	
	/**
	 * -1 means no scroll position has been seen yet, so the first loadCache call with any other
	 * offset counts as a change.
	 */
	private float scrollOffset = -1;
	private int startIndex = INVALID_INDEX;
	private int endIndex = INVALID_INDEX;
	/**
	 * Monitor guarding the timer field and the status handoff between the scrolling thread and the
	 * timer thread.
	 */
	private final Integer lock = 1;
	
	private static final int MAX_CACHE_BYTES = 120 * 1024 * 1024;
	/**
	 * A pass stops expanding around the visible range once the bytes it has counted exceed this.
	 * Bitmaps that were already cached count too, which leaves headroom below MAX_CACHE_BYTES.
	 */
	private static final int CREATE_LIMIT_BYTES = 80 * 1024 * 1024;
	private static final int INVALID_INDEX = -1;
	private static final String TAG = "ParagraphsCache";
	
	private static ParagraphsCache sInstance;
	
	private LruCache<ParagraphNode, Bitmap> bitmapCache;
	private CreateCacheTimer timer;
	
	private ParagraphsCache(ParagraphsNode paragraphsNode) {
		super();
		this.paragraphsNode = paragraphsNode;
		bitmapCache = new LruCache<ParagraphNode, Bitmap>(MAX_CACHE_BYTES);
	}

	/**
	 * Replacing the singleton flags the old instance's pass as cancelled, so its timer tears
	 * itself down at its next status check.
	 */
	public static ParagraphsCache newInstance(ParagraphsNode paragraphsNode) {
		if (sInstance != null)
			sInstance.stopCreateCache();
		
		sInstance = new ParagraphsCache(paragraphsNode);
		return sInstance;
	}
	
	public static ParagraphsCache getInstance() {
		return sInstance;
	}
	
	public static void setNull() {
		sInstance = null;
	}
	
	public static void loadCache(float scrollOffset, int startIndex, int endIndex) {
		if (sInstance != null)
			sInstance.internalLoadCache(scrollOffset, startIndex, endIndex);
	}
	
	public static void removeCache(ParagraphNode paragraph) {
		if (sInstance != null)
			sInstance.bitmapCache.remove(paragraph);
	}
	
	/**
	 * A call at the same scroll offset returns early, so a redraw without scrolling does not
	 * restart the delay. The range fields are written before the volatile status is set, so the
	 * timer thread sees the new range.
	 */
	public void internalLoadCache(float scrollOffset, int startIndex, int endIndex) {
		if (!enabled)
			return;
		
		// mode 0: no cache is built
		if (paragraphsNode.getMode() == 0) {
			stopCreateCache();
			return;
		}
		
		if (!isScrollChanged(scrollOffset))
			return;
		
		this.scrollOffset = scrollOffset;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		// The lock guards creation and the handover of status between the caller and the timer
		// thread.
		synchronized (lock) {
			// A cancelled timer is never reused, because java.util.Timer cannot schedule after
			// cancel or schedule the same TimerTask twice. A new timer with a new task is made
			// instead.
			if (timer == null || timer.status == STATUS.CANCEL) {
				timer = new CreateCacheTimer();
				timer.scheduleDelay();
			}

			// On a fresh timer this makes the first run wait one extra period, so the first pass
			// starts after about 1.6 s. On a running pass it makes cacheRange or cacheAround stop
			// at the next paragraph, and the pass restarts with the new range.
			timer.status = STATUS.WAIT;
		}
	}
	
	public Bitmap getCache(ParagraphNode paragraph) {

        return bitmapCache.get(paragraph);
	}
	
	public void clear() {
		bitmapCache.evictAll();
	}
	
	/**
	 * Only sets the flag; the task sees CANCEL at its next check and cancels the timer itself.
	 */
	public void stopCreateCache() {
		if (timer != null)
			timer.status = STATUS.CANCEL;
	}
	
	public void setEnable(boolean enable) {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~setEnable " + enable);
		this.enabled = enable;
		if (!enable)
			stopCreateCache();
	}

	public boolean isEnable() {
		return enabled;
	}
	
	private boolean isScrollChanged(float scrollOffset) {
		return this.scrollOffset != scrollOffset;
	}
	
	/**
	 * READY starts a pass on the next run, RUNNING marks a pass in progress, WAIT asks for one
	 * more delay, and CANCEL tears the timer down.
	 */
	private enum STATUS{READY, RUNNING, WAIT, CANCEL};
	/**
	 * Its single task is scheduled once. Every retry sleeps inside run on the timer's own thread
	 * rather than rescheduling.
	 */
	private class CreateCacheTimer extends java.util.Timer {

		private static final long DELAY_MS = 800;
		private TimerTask task;
		private volatile STATUS status = STATUS.READY;
		/**
		 * Bytes counted in the current pass. It is reset at each pass start and compared with
		 * CREATE_LIMIT_BYTES.
		 */
		private int cachedBytes;
		
		public CreateCacheTimer() {
			task = new TimerTask();
		}
		
		public void scheduleDelay() {
			status = STATUS.READY;
			schedule(task, DELAY_MS);
		}
		
		/**
		 * The outer reference is cleared only if it still points here, so a newer timer created
		 * meanwhile survives. The next loadCache then builds a fresh timer.
		 */
		@Override
		public void cancel() {
			super.cancel();
			super.purge();
			synchronized (lock) {
				if (timer == this)
					timer = null;
			}
		}

		private class TimerTask extends java.util.TimerTask {

			@Override
			public void run() {
				if (status == STATUS.CANCEL) {
					cancel();
					return;
				} else if (status == STATUS.WAIT) {
					status = STATUS.READY;
					sleepThenRun(DELAY_MS);
					return;
				} else if (status == STATUS.RUNNING) {
					return;
				}
				status = STATUS.RUNNING;
				// The range is copied into locals so one pass works on one consistent range. A
				// newer range is picked up by restarting.
				final int startIndex = ParagraphsCache.this.startIndex;
				final int endIndex = ParagraphsCache.this.endIndex;

				try {
					// Lookups use a snapshot taken at pass start, so paragraphs already cached are
					// not rendered again; puts still go to the live cache.
					Map<ParagraphNode, Bitmap> map = bitmapCache.snapshot();
					cachedBytes = 0;
					// Visible paragraphs are rendered first. The pass expands outward only if that
					// step finishes without a status change.
					if (!cacheRange(map, startIndex, endIndex)) {
						sleepThenRun(DELAY_MS);
						return;
					} else if (!cacheAround(map, startIndex, endIndex)) {
						sleepThenRun(DELAY_MS);
					}
				} catch (EnoteException e) {
					Log.w(TAG, "[CreateCacheTimer] CreateShowingCache EnoteException!");
				} catch (StackOverflowError e) {
					Log.w(TAG, "[CreateCacheTimer] CreateShowingCache StackOverflowError!");
				}
				// Reached after a full pass or an exception; unless a scroll arrived meanwhile, the
				// timer is torn down and a later scroll creates a new one.
				synchronized (lock) {
					// If status is no longer RUNNING, loadCache or stopCreateCache changed it
					// during the pass. The run repeats after a delay and then either waits again
					// or tears down on CANCEL.
					if (status == STATUS.RUNNING) {
						status = STATUS.CANCEL;
						cancel();
						return;
					}
				}
				sleepThenRun(DELAY_MS);
			}
			
			@Override
			public boolean cancel() {
				CreateCacheTimer.this.cancel();
				return true;
			}
			
			
			/**
			 * Retries call run directly after sleeping, so each retry adds stack frames. A long
			 * chain of retries ends in the StackOverflowError handler in run.
			 */
			private void sleepThenRun(long delay) {
				try {
					Thread.sleep(delay);
					run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
			private boolean cacheRange(Map<ParagraphNode, Bitmap> map, int start, final int end) throws EnoteException {

				for (;start <= end; start++) {
					
					cachedBytes += cacheParagraph(map, start);

					if (status != STATUS.RUNNING)
						return false;
				}

				return true;
			}
			
			private boolean cacheAround(Map<ParagraphNode, Bitmap> map, 
					int startIndex, final int endIndex) throws EnoteException {
				
				boolean isStartEnd = false;
				boolean isEndEnd = false;
				int start = startIndex;
				int end = endIndex;
				// Steps alternate one below and one above the range, and each side stops past
				// index 0 or past the last paragraph. Example: range 5..7 with 10 paragraphs
				// caches 4, 8, 3, 9, 2, then 1 and 0 once the upper side is done.
				while (!isStartEnd || !isEndEnd) {
					// The limit is checked only before each pair of steps, so a pass can exceed it
					// by up to two bitmaps.
					if (cachedBytes > CREATE_LIMIT_BYTES)
						return true;
					
					if (!isStartEnd) {
						if (--start < 0){
							isStartEnd = true;
						} else {
							cachedBytes += cacheParagraph(map, start);
						}
						if (status != STATUS.RUNNING)
							return false;
					}
					
					if (!isEndEnd) {
						if (++end >= paragraphsNode.count()) {
							isEndEnd = true;
						} else {
							cachedBytes += cacheParagraph(map, end);
						}
						if (status != STATUS.RUNNING)
							return false;
					}
				}
				return true;
			}
			
			/**
			 * Returns the bitmap's byte size whether it was cached before or rendered now. It
			 * returns 0 when no bitmap is produced or the index is out of range.
			 */
			private int cacheParagraph(Map<ParagraphNode, Bitmap> map, int index) throws EnoteException {
				try {
					final ParagraphNode paragraph = (ParagraphNode)paragraphsNode.getParagraph(index);
					Bitmap bitmap = map.get(paragraph);
					if (bitmap == null) {
						bitmap = paragraph.createDrawingCache();
						if (bitmap != null)
							bitmapCache.put(paragraph, bitmap);
					}
					
					if (bitmap != null)
						return bitmap.getByteCount();
					
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return 0;
			}
		}
	}
	
	/**
	 * sizeOf weighs each entry by bitmap bytes, so the maxSize given to the constructor is a byte
	 * budget, not an entry count.
	 */
	private class LruCache<K, V> extends android.util.LruCache<K, V> {

		public LruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(K key, V value) {
			if (value != null) {
				return ((Bitmap)value).getByteCount();
			} 
			
			return 0;
		}
	}
	
}
