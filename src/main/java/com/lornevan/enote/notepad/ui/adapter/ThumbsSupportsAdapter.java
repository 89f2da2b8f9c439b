/*
 * Gives list adapters that show thumbnails a shared context, an inflater and a ThumbsLazyLoader
 * built in the constructor from the given type and cacheEmpty flag. destroy stops the loader and
 * clears its cache, clear only empties the cache, and deleteImageForId removes a single entry.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.lornevan.enote.notepad.logic.data.ThumbsLazyLoader;

/**
 * 所有支持异步加载缩略图的 Adapter都应该继承此类
 */

public abstract class ThumbsSupportsAdapter extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * 缩略图 异步缓存加载控制器。
     */
    protected ThumbsLazyLoader mThumbsLazyLoader;

    public ThumbsSupportsAdapter(Context context, int type, boolean cacheEmpty) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // The loader is made here, so subclasses may use it from their own constructors onward.
        this.mThumbsLazyLoader = new ThumbsLazyLoader(context, type, cacheEmpty);
    }

    /**
     * 请务必在使用完此类后调用。
     * <p>
     * 释放操作依赖于持有对象 {@link #mThumbsLazyLoader} 实现。
     * <p>
     * 否则无法停止异步加载线程和释放内存资源。
     */
    public void destroy() {
        // The null check keeps destroy from failing if a subclass has set the loader to null.
        if (mThumbsLazyLoader != null) {
            // Stopping comes before clearing so that no load runs while the cache is being
            // emptied.
            mThumbsLazyLoader.stop();
            mThumbsLazyLoader.clear();
        }
    }

    /**
     * @see #mThumbsLazyLoader
     * @see ThumbsLazyLoader#clear()
     */
    public void clear() {
        if (mThumbsLazyLoader != null) {
            mThumbsLazyLoader.clear();
        }
    }
    

    /**
     * @see #mThumbsLazyLoader
     * @see ThumbsLazyLoader#deleteImageForId(String)
     */
    public void deleteImageForId(String id) {
        if (mThumbsLazyLoader != null) {
            mThumbsLazyLoader.deleteImageForId(id);
        }
    }
}
