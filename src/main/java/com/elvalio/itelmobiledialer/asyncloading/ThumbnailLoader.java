/*
 * Fills ImageViews with thumbnails through two cache levels and a two-thread worker pool.
 * addImageCache must run before loadImage for any caching to happen: it stores config for the disk
 * cache, which is opened lazily, and takes the memory LruCache from a retained fragment. loadImage
 * serves a memory hit at once. On a miss, a worker waits on pauseLock while work is paused. Then
 * load() tries the disk cache, falls back to decodeSampled, fills both caches and posts the bitmap
 * to the main thread. setPauseWork, setExitTasksEarly and resume steer the waiting workers.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows square thumbnails of picture files in ImageViews. Pictures are decoded in the background
 * at the thumbnail size and kept in a memory cache (kept across the activity's restarts) and a
 * disk cache, as LoaderConfig says. Work can be paused (while a list flings) or ended early
 * (while the screen is paused).
 */
public final class ThumbnailLoader {

    /**
     * Also the fragment tag under which the RetainFragment is looked up, so the same fragment
     * manager hands back the same cache.
     */
    private static final String TAG = "ThumbnailCache";

    private final int size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two pictures decode at once, and further tasks wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Object pauseLock = new Object();
    private Bitmap loadingImage;
    private LruCache<String, Bitmap> memoryCache;
    private LoaderConfig config;
    private DiskLruCache diskCache;
    private boolean pauseWork;
    /**
     * Workers read this flag, once outside pauseLock after their wait, so writes from the main
     * thread must be visible to them.
     */
    private volatile boolean exitTasksEarly;

    public ThumbnailLoader(Context context, int size) {
        this.size = size;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    /** Takes the caches: the memory cache kept in a retained fragment of the manager. */
    public void addImageCache(FragmentManager fragmentManager, LoaderConfig config) {
        this.config = config;
        RetainFragment retained = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retained == null) {
            retained = new RetainFragment();
            fragmentManager.beginTransaction().add(retained, TAG).commitAllowingStateLoss();
        }
        if (retained.cache == null) {
            // sizeOf counts kilobytes, the same unit as cacheSize, and Math.max(1, ...) keeps a
            // tiny bitmap from counting as zero. A 512x512 ARGB_8888 bitmap is 1,048,576 bytes,
            // which is 1024 KB. Four of them therefore fill the default 4 * 1024 budget, and the
            // least recently used one is evicted after that.
            retained.cache = new LruCache<String, Bitmap>(Math.max(1, config.cacheSize)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
        // The cache lives in the fragment, so a recreated activity that calls this again gets the
        // same filled LruCache back.
        memoryCache = retained.cache;
    }

    /** Lets work run again after setPauseWork or setExitTasksEarly. */
    public void resume() {
        setExitTasksEarly(false);
        setPauseWork(false);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only unpausing wakes the waiters. Pausing just makes tasks that have not yet passed
            // the check below wait.
            if (!pause)
                pauseLock.notifyAll();
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpausing too wakes every worker blocked in wait(), so it sees the exit flag and returns
        // instead of staying parked.
        if (exit)
            setPauseWork(false);
    }

    /** Shows the picture file's thumbnail in the view: from memory at once, else when loaded. */
    public void loadImage(final String path, final ImageView view) {
        // The tag records the latest path asked of this view. When a list recycles the view, a new
        // call changes the tag, and the posted result below is dropped.
        view.setTag(path);
        Bitmap cached = memoryCache == null ? null : memoryCache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Shows loadingImage, or nothing if none was set, so a recycled view does not keep its
        // previous picture while the load runs.
        view.setImageBitmap(loadingImage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    // A loop rather than a single wait, so a wakeup while still paused waits
                    // again. The exit flag ends the wait as well.
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (exitTasksEarly)
                    return;
                final Bitmap bitmap = load(path);
                // A file that cannot be decoded leaves the loading image in place and caches
                // nothing.
                if (bitmap == null)
                    return;
                if (memoryCache != null)
                    memoryCache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. It applies the bitmap only if the view still
                        // belongs to this path.
                        if (path.equals(view.getTag()))
                            view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * flushCache and closeCache lock on this, as load's disk sections do, so they never run in the
     * middle of a disk read or write. A failed flush drops the reference, and the next load opens
     * the cache again.
     */
    public synchronized void flushCache() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                diskCache = null;
            }
        }
    }

    public synchronized void closeCache() {
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                // closed anyway
            }
            diskCache = null;
        }
    }

    /** The thumbnail from the disk cache, else decoded from the file and put in the disk cache. */
    private Bitmap load(String path) {
        // The key is the hex of the path's hashCode plus the size. The same file at another
        // thumbnail size is a separate entry; size 96, for example, gives keys ending in _96.
        String key = Integer.toHexString(path.hashCode()) + "_" + size;
        synchronized (this) {
            try {
                // Opened on the first load, on a worker thread, and again after an IOException set
                // diskCache to null. Without a config, disk caching is skipped and every miss
                // decodes the file. The arguments are app version 1 and one value per entry.
                if (diskCache == null && config != null)
                    diskCache = DiskLruCache.open(config.diskCacheDir, 1, 1, config.diskCacheSize);
                DiskLruCache.Snapshot snapshot = diskCache == null ? null : diskCache.get(key);
                if (snapshot != null) {
                    InputStream in = snapshot.getInputStream(0);
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                diskCache = null;
            }
        }
        // Decoding runs outside the lock, so two workers can decode at the same time. Only disk
        // cache access is serialized.
        Bitmap bitmap = decodeSampled(path);
        if (bitmap == null)
            return null;
        synchronized (this) {
            try {
                // A null editor skips the disk write, and the decoded bitmap is still returned.
                DiskLruCache.Editor editor = diskCache == null ? null : diskCache.edit(key);
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    // Stored as JPEG at quality 70, so a later disk hit returns this recompressed
                    // copy rather than the sampled decode.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                    editor.commit();
                }
            } catch (IOException e) {
                // not cached on disk this time
            }
        }
        return bitmap;
    }

    /** The picture decoded at the smallest power-of-two scale still at least the thumbnail size. */
    private Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides would still reach size. For a 1600x1200
        // picture and size 200: sample 2 passes (800, 600), sample 4 passes (400, 300), and sample
        // 8 fails because 1200/8 is 150, so it decodes at 400x300.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Keeps the memory cache while the activity is recreated. */
    public static final class RetainFragment extends Fragment {
        /**
         * Set once by addImageCache and read back from the same fragment object after the activity
         * is recreated.
         */
        LruCache<String, Bitmap> cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this view-less fragment object, and the cache it holds, across configuration
            // changes.
            setRetainInstance(true);
        }
    }
}
