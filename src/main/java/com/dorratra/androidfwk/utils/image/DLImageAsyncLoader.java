/*
 * Loads bitmaps by URL, either on a shared three-thread pool with the result posted through a
 * Handler or synchronously on the calling thread. All instances share the static pool, a
 * soft-reference memory map and a set of URLs in flight. Memory, file and network lookups go to
 * one shared cache loader built around that map. A request is dropped if its URL is in flight,
 * then answered from memory, and only downloaded on a miss; the constructor starts the pool if
 * needed and points file caching at the context's cache directory.
 */
package com.dorratra.androidfwk.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dorratra.androidfwk.utils.system.DLLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步读取图片的集合
 *
 */
public class DLImageAsyncLoader {
    /* 网络图片下载线程池 */
    private static ExecutorService sExecutorService;// 固定三个线程来执行任务

    /* 图片下载缓存 */
    private static Map<String, SoftReference<Bitmap>> sImageCache = new HashMap<String, SoftReference<Bitmap>>();

    /* 加载完毕执行回调 */
    private Handler handler = new Handler();
    /**
     * URLs with a fetch in progress, shared by every instance; a URL in this set makes both
     * download paths return with no result.
     */
    private static HashSet<String> sDownloadingSet = new HashSet<String>();

    /* 设置tag标签 */
    private String tag = "";

    /**
     * Built once around sImageCache, so setCache2File and setCachedDir called on any instance
     * change the behaviour of every instance.
     */
    private static DLImageDownloadLoadCacheLoader mDownloadLoadCacheLoader = new DLImageDownloadLoadCacheLoader(
            sImageCache);

    // 给的路劲是内部缓存路劲
    public DLImageAsyncLoader(Context context) {
        startThreadPoolIfNecessary();

        // 设置文件缓存路劲
        setCachedDir(context.getCacheDir().getAbsolutePath());
    }

    /**
     * 可以手动设置图片缓存
     *
     * @param isCacheImage
     */
    public void setCache2File(boolean isCacheImage) {
        mDownloadLoadCacheLoader.setCache2File(isCacheImage);
    }

    /**
     * 设置缓存目录
     *
     * @param cachePath
     */
    public void setCachedDir(String cachePath) {
        mDownloadLoadCacheLoader.setCachedDir(cachePath);
    }

    /**
     * 获得文件缓存路劲的图片
     *
     * @param url
     * @return
     */
    public Bitmap getCacheFile(String url) {
        try {
            return mDownloadLoadCacheLoader.getBitmapFromFileCache(url);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 创建一个下载线程池
     */
    public static void startThreadPoolIfNecessary() {
        // The pool is rebuilt if it was never created or has been shut down, so later submits
        // always have an executor.
        if (sExecutorService == null || sExecutorService.isShutdown()
                || sExecutorService.isTerminated()) {
            sExecutorService = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * 图片下载完毕的回调
     *
     */
    public interface ImageCallback {
        public void onImageLoaded(Bitmap bitmap, String url, String tag);
    }

    /**
     * 从网络上异步下载图片
     *
     * @param url
     * @param callback
     */
    public void downloadImage(String url, final ImageCallback callback) {
        // Caches the downloaded bitmap in memory and reuses whatever tag this instance currently
        // holds.
        downloadImage(url, true, callback);
    }

    /**
     * 从网络上异步下载图片
     *
     * @param url
     * @param callback
     */
    public void downloadImage(String url, final ImageCallback callback,
                              String tag) {
        // Tag is stored per instance, and each request keeps the tag that was current when it
        // was submitted.
        this.tag = tag;
        downloadImage(url, true, callback);
    }

    /**
     * 从网络上异步下载图片(设置缓存)
     *
     * @param url
     * @param callback
     */
    public void downloadImage(String url, final boolean cache2memory,
                              final ImageCallback callback, String tag) {
        this.tag = tag;
        downloadImage(url, cache2memory, callback);
    }

    /**
     * 从网络上异步下载图片(设置缓存)
     *
     * @param url
     * @param callback
     */
    public void downloadImage(final String url, final boolean cache2memory,
                              final ImageCallback callback) {

        // A URL already in flight is dropped, and its callback is never called for this request,
        // so a caller cannot count on one callback per call.
        if (sDownloadingSet.contains(url)) {
            DLLog.i("AsyncImageLoader", "###\u8be5\u56fe\u7247\u6b63\u5728\u4e0b\u8f7d\uff0c\u4e0d\u80fd\u91cd\u590d\u4e0b\u8f7d\uff01");
            return;
        }
        // A memory hit calls back on the calling thread before this method returns, while a
        // download calls back later through the Handler.
        Bitmap bitmap = mDownloadLoadCacheLoader.getBitmapFromMemory(url);
        if (bitmap != null) {
            if (callback != null) {
                callback.onImageLoaded(bitmap, url, tag);
            }
            return;
        }
        sDownloadingSet.add(url);
        final String requestTag = tag;
        sExecutorService.submit(new Runnable() {
            public void run() {
                final Bitmap bitmap = mDownloadLoadCacheLoader
                        .getBitmapFromUrl(url, cache2memory);
                // The Handler is bound to the thread that built this instance, so the callback
                // runs there. The URL leaves the in-flight set only after the callback, so a
                // request for the same URL made inside the callback is ignored.
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(bitmap, url, requestTag);
                        }
                        // 下载完毕后从队列中移除
                        sDownloadingSet.remove(url);
                    }
                });
            }
        });

    }

    /**
     * 预先下载图片
     *
     * @param url
     */
    public void preLoadNextImage(final String url) {
        // Runs a download with no callback and memory caching on, so its only effect is whatever
        // caching the cache loader does.
        downloadImage(url, null);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 非UI线程同步下载图片
     *
     * @param urlSynchronousImage
     */
    public Bitmap downloadImageSync(String urlSynchronousImage) {
        return downloadImageSync(urlSynchronousImage, true);
    }


    /**
     * Blocks the calling thread and returns null when the URL is already in flight or when the
     * fetch throws.
     */
    public Bitmap downloadImageSync(final String url, final boolean cache2memory) {
        try {
            if (sDownloadingSet.contains(url)) {
                DLLog.i("AsyncImageLoader", "###\u8be5\u56fe\u7247\u6b63\u5728\u4e0b\u8f7d\uff0c\u4e0d\u80fd\u91cd\u590d\u4e0b\u8f7d\uff01");
                return null;
            }
            Bitmap bitmap = mDownloadLoadCacheLoader.getBitmapFromMemory(url);
            if (bitmap == null) {
                sDownloadingSet.add(url);
                bitmap = mDownloadLoadCacheLoader.getBitmapFromUrl(url,
                        cache2memory);
                sDownloadingSet.remove(url);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
