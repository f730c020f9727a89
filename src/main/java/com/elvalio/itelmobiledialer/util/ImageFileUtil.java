/*
 * Static helpers: a uniquely named JPEG file in the public pictures folder, a fixed send limit of
 * 10 MiB, duration text built from whole seconds, and joining strings.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers for files and texts the screens show: new image files, the file-transfer size
 * limit, call durations and joined lists.
 */
public final class ImageFileUtil {

    /** Largest file the dialer sends, in bytes. */
    private static final int SIZE_LIMIT = 10 * 1024 * 1024;

    private ImageFileUtil() {
    }

    /** A new, empty JPEG file in the pictures folder, named after the time. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the folder cannot be made, createTempFile throws the IOException to the caller.
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile puts generated characters between prefix and suffix, so two calls in the
        // same second still get different files.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }

    public static int getSizeLimit(Context context) {
        // The context is not read; every caller gets 10485760.
        return SIZE_LIMIT;
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static StringBuilder formatCallDuration(long seconds) {
        StringBuilder text = new StringBuilder();
        // For 3725: 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 gives 02, and 3725 % 60 = 5 gives 05,
        // so the result is 1:02:05; 65 gives 1:05.
        if (seconds >= 3600)
            text.append(seconds / 3600).append(':').append(twoDigits(seconds / 60 % 60));
        else
            text.append(seconds / 60);
        return text.append(':').append(twoDigits(seconds % 60));
    }

    /** A call-through call's duration, the same way. */
    public static StringBuilder formatCallThroughDuration(long seconds) {
        return formatCallDuration(seconds);
    }

    public static String join(String separator, String[] parts) {
        StringBuilder text = new StringBuilder();
        // An empty array gives an empty string; a null part is appended as the text null.
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                text.append(separator);
            text.append(parts[i]);
        }
        return text.toString();
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
