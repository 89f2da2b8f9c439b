/*
 * Maps a cache type to an instance: CACHE_NEEDED_BLOCKS yields null, and any other value yields a
 * new DLFullCache.
 */
package com.elnovex.cache.impl;

import com.elnovex.cache.Cache;

public class DLCacheFactory {
    public static final int CACHE_ALL = 0;
    public static final int CACHE_NEEDED_BLOCKS = 1;

    public static Cache getInstance(int type) {
        if (type == CACHE_NEEDED_BLOCKS) return null;
        return new DLFullCache();
    }
}
