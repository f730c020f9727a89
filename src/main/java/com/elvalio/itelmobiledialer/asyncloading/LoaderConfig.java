/*
 * Holds the cache settings ThumbnailLoader reads: the memory cache budget, the disk cache folder
 * under the app's cache directory, and the disk cache byte limit.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * The thumbnail caches' settings: the memory cache's size in kilobytes and the disk cache's
 * folder (in the app's cache folder) and size.
 */
public final class LoaderConfig {

    /** Memory cache size, in kilobytes. */
    public int cacheSize = 4 * 1024;
    public final File diskCacheDir;
    /**
     * 10 * 1024 * 1024 bytes, that is 10 MB, passed as the maximum size to DiskLruCache.open.
     */
    public long diskCacheSize = 10 * 1024 * 1024;

    public LoaderConfig(Context context, String dirName) {
        diskCacheDir = new File(context.getCacheDir(), dirName);
    }
}
