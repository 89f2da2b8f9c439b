/*
 * Loads grid thumbnails off the main thread and hands them to ImageViews. loadThumbnail serves a
 * soft-referenced bitmap from mBitmapCache when it is loaded and the view's tag still equals the
 * file path. Otherwise it shows loading_data and queues the view in mPendingRequests. A
 * main-thread message starts a LoaderThread, which moves NEEDED entries to LOADING, reads them
 * through BackgroundDataAccess, stores them as LOADED and posts back so processLoadedImages can
 * retry every pending view. Both maps are shared between the two threads, and pause and stop cut
 * the cycle.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornevan.enote.notepad.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbsLazyLoader implements Handler.Callback {
    private static final String LOADER_THREAD_NAME = "GridThumbnailLoader";
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_THUMBNAIL_LOADED = 2;
    
    /**
     * Keyed by file path; each holder tracks NEEDED, LOADING or LOADED for that file and, once
     * loaded, a soft reference the garbage collector may clear under memory pressure.
     */
    private final ConcurrentHashMap<String, ThumbnailHolder> mBitmapCache = new ConcurrentHashMap<String, ThumbnailHolder>();
    /**
     * Holds one pending file per view, so a reused view asking for a new file replaces its earlier
     * request.
     */
    private final ConcurrentHashMap<ImageView, File> mPendingRequests = new ConcurrentHashMap<ImageView, File>();
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the loader must be
     * created on the main thread for handleMessage and the view updates to run there.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    private LoaderThread mLoaderThread;
    private boolean mLoadingRequested;
    private boolean mPaused;
    private final boolean fadeIn;
    private final Context context;
    private int sampleSize;

    public ThumbsLazyLoader(Context context, int sampleSize, boolean fadeIn) {
        this.context = context;
        this.sampleSize = sampleSize;
        this.fadeIn = fadeIn;
    }

    /**
     * Dropping the holder makes the next request for that path start again from NEEDED and reload
     * from disk.
     */
    public void deleteImageForId(String path) {
        if (mBitmapCache.containsKey(path)) {
            mBitmapCache.remove(path);
        }
    }

    public void loadThumbnail(ImageView view, File file) {
        if (file == null) {
            mPendingRequests.remove(view);
        } else {
            if (loadCachedThumbnail(view, file)) {
                mPendingRequests.remove(view);
            } else {
                mPendingRequests.put(view, file);
                if (!mPaused) {
                    requestLoading();
                }
            }
        }
    }

    private boolean loadCachedThumbnail(ImageView view, File file) {
        ThumbnailHolder holder = mBitmapCache.get(file.getPath());
        // The tag is compared with the file path so that a view reused for another grid item does
        // not show a bitmap cached for a different file.
        String tag = (String)view.getTag();
        if (holder == null) {
            holder = new ThumbnailHolder();
            mBitmapCache.put(file.getPath(), holder);
        } else if (holder.state == ThumbnailHolder.LOADED) {
            if (holder.bitmapRef == null) {
                setDefaultBackground(view, holder);
                return false;
            }
            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap == null || tag == null || !tag.equals(file.getPath())) {
                setDefaultBackground(view, holder);
                return false;
            }
            if (!bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
            }
            gridItemInvalidate(view);
            return true;
        }
        // Any holder not LOADED is reset to NEEDED here so the loader thread picks it up again.
        // This includes one left LOADING because its result arrived while paused.
        setDefaultBackground(view, holder);
        return false;
    }
    
    private void gridItemInvalidate(View v) {
        // The parent grid is invalidated after a cached bitmap is set only when thumbnails are
        // decoded at sample size 1.
        boolean fadeinV2 = (sampleSize == 1);
        if (fadeinV2) {
            ((ViewGroup)v.getParent()).invalidate();
        }
    }

    private void setDefaultBackground(ImageView v, ThumbnailHolder holder) {
        v.setImageResource(R.drawable.loading_data);
        holder.state = ThumbnailHolder.NEEDED;
    }

    /**
     * After stop the loader stays paused, so resume is needed before new requests load. A fresh
     * LoaderThread is created on the next loading round.
     */
    public void stop() {
        pause();

        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        mPendingRequests.clear();
        mBitmapCache.clear();
    }

    public void clear() {
        mPendingRequests.clear();
        mBitmapCache.clear();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    private void requestLoading() {
        // The flag coalesces calls so at most one MESSAGE_REQUEST_LOADING waits in the queue.
        // handleMessage clears it before acting, so later calls can queue the next round.
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING: {
                mLoadingRequested = false;
                if (!mPaused) {
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread();
                        mLoaderThread.start();
                    }
                    // HandlerThread.getLooper, called inside, waits until the new thread's looper
                    // is ready, so this works right after start.
                    mLoaderThread.requestLoading();
                }
                return true;
            }

            case MESSAGE_THUMBNAIL_LOADED: {
                if (!mPaused) {
                    processLoadedImages();
                }
                return true;
            }
        }
        return false;
    }

    private void processLoadedImages() {
        // Views whose bitmap can now be served are removed. If any remain pending, another loading
        // round is requested, repeating until every pending view is served or the loader is
        // paused.
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView v = iterator.next();
            final File file = mPendingRequests.get(v);
            boolean loaded = loadCachedThumbnail(v, file);
            if (loaded) {
                iterator.remove();
            }
        }
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }
    
    private void cacheBitmap(File file, Bitmap bitmap) {
        // Results arriving while paused are discarded, and their holders stay LOADING until the
        // main thread resets them.
        if (mPaused) {
            return;
        }
        ThumbnailHolder holder = mBitmapCache.get(file.getPath());
        if (holder == null) {
            holder = new ThumbnailHolder();
        }
        holder.state = ThumbnailHolder.LOADED;
        // A failed load still marks an existing holder LOADED without a bitmap.
        // loadCachedThumbnail then treats the null reference as a miss and resets it to NEEDED.
        if (bitmap == null) {
            return;
        }
        
        mBitmapCache.put(file.getPath(), holder);
        try {
            holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void obtainThumbnailsToLoad(ArrayList<File> thumbnailItems) {
        thumbnailItems.clear();
        // Only files whose holder is NEEDED are taken, and flipping them to LOADING keeps a later
        // round from loading the same file again while this one runs.
        for (File file : mPendingRequests.values()) {
            ThumbnailHolder holder = mBitmapCache.get(file.getPath());
            if (holder != null && holder.state == ThumbnailHolder.NEEDED) {
                // Assuming main thread already sets the loading image
                // Just check if we should preload the image
                holder.state = ThumbnailHolder.LOADING;
                thumbnailItems.add(file);
            }
        }
    }
    
    private static class ThumbnailHolder {

        private static final int NEEDED = 0;
        private static final int LOADING = 1;
        private static final int LOADED = 2;
        /**
         * Current state.
         */
        int state;
        /**
         * Soft cache for the file.
         */
        SoftReference<Bitmap> bitmapRef;
    }
    
    private class LoaderThread extends HandlerThread implements Handler.Callback {

        private final ArrayList<File> mThumbnailItems = new ArrayList<File>();
        private Handler mLoaderThreadHandler;

        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                // Created lazily on the first request and reused afterwards; it posts to the
                // loader thread's looper.
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The message content is ignored: each message triggers one full pass over the pending
            // files, then notifies the main thread whether or not anything loaded.
            loadThumbnail();
            mMainThreadHandler.sendEmptyMessage(MESSAGE_THUMBNAIL_LOADED);
            return true;
        }

        private void loadThumbnail() {
            obtainThumbnailsToLoad(mThumbnailItems);

            final int thumblen = mThumbnailItems.size();
            if (thumblen == 0) {
                return;
            }

            // Failures are caught per file so one bad thumbnail does not stop the rest;
            // cacheBitmap then receives null for that file.
            for (int i = 0; i < thumblen; i++) {
                Bitmap bitmap = null;
                final File file = mThumbnailItems.get(i);
                if (file != null) {
                	try {
                	    bitmap = BackgroundDataAccess.loadThumbWithCreate(file, sampleSize);
                	} catch (Throwable e) {
                		e.printStackTrace();
                	}
                }
                cacheBitmap(file, bitmap);
            }
        }
    }
}
