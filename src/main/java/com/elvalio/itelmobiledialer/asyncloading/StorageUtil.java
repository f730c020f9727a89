/*
 * Reports whether the running platform's API level is at least FROYO (8), the level this code
 * takes as offering the shared public folders.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

/** What the device's storage offers. */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** True where the shared public folders (Pictures, Music, ...) exist: Android 2.2 on. */
    public static boolean supportsPublicDirectories() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
