/*
 * Builds or finds the one thumbnail cache and keeps it in a static field, so get can reach it
 * without a FragmentManager. build also stores it in a fragment under TAG and on later calls takes
 * it back from there, the fragment's cache winning over the static one.
 */
package com.lornevan.enote.notepad.logic.cache;

import android.app.FragmentManager;

/**
 * Holds the one thumbnail cache of the app. The cache is kept in a {@link RetainFragment} of the
 * activity that builds it, so it outlives a rotation.
 */
public final class ImageCacheWrapper {

    private static final String TAG = "ImageCacheWrapper";

    private static ImageCache sImageCache;

    private ImageCacheWrapper() {
    }

    public static ImageCache build(FragmentManager fragmentManager) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // The commit runs later, not at once; a second build before it runs will not find the
            // fragment, but the static field still hands back the same cache.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        ImageCache cache = (ImageCache) fragment.getObject();
        if (cache == null) {
            // A fragment with no cache adopts the static one when it exists, so build and get keep
            // handing out one object.
            cache = sImageCache != null ? sImageCache : newCache();
            fragment.setObject(cache);
        }
        sImageCache = cache;
        return cache;
    }

    /**
     * The cache built last; one is made if none was built yet.
     */
    public static ImageCache get() {
        // get may make a cache before any build; a later build with an empty fragment then adopts
        // that one.
        if (sImageCache == null) {
            sImageCache = newCache();
        }
        return sImageCache;
    }

    private static ImageCache newCache() {
        // An eighth of the heap, in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        return new ImageCache(maxKb);
    }
}
