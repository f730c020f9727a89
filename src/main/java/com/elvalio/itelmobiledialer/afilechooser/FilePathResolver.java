/*
 * Resolves a Uri returned by a picker to a local filesystem path. A file Uri gives its path
 * directly, a content Uri is queried for the media DATA column, and any other scheme or any
 * failure gives null. isLocal then tells a device path apart from an http or https address.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a Uri handed back by a picker into a path on this device.
 */
public final class FilePathResolver {

    private FilePathResolver() {
    }

    /**
     * The path of a file Uri, or the stored file (the media DATA column) of a content Uri;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null)
                return null;
            try {
                // Only the first row is read, and an empty cursor gives null. An
                // IllegalArgumentException while reading also gives null, and finally closes the
                // cursor on every path.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (IllegalArgumentException e) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /** False for a web address, true for a path on this device. */
    public static boolean isLocal(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }
}
