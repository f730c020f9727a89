/*
 * Stores profile pictures as JPEG files in a profile_pictures folder under the app's files
 * directory: one per number, and own.jpg when the number is null. It loads them as bitmaps
 * subsampled toward a requested size, and falls back to the address book photo for contacts.
 * upload runs in an AsyncTask that sends the image with an HTTP PUT and Basic authentication. Only
 * an HTTP 200 reply copies the same file over own.jpg, and the UI thread then gets either the
 * local broadcast or a failure toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Profile pictures: the owner's and the contacts' (by number) picture files in the app's files,
 * scaled bitmap loading, and the upload of the owner's picture to the profile-picture server
 * (PUT baseUrl/username with the user's login), after which it is kept as the owner's picture
 * and announced (uploadComplete) to the status page, which shows it.
 */
public final class ProfilePictureManager {
    /**
     * Used from both the background work and onPostExecute for the files directory, the local
     * broadcast and the toast.
     */
    private final Context context;

    public ProfilePictureManager(Context context) {
        this.context = context;
    }

    /** The picture file of the number; a null number gives the owner's own. */
    public static File getProfilePictureFile(Context context, String number) {
        File dir = new File(context.getFilesDir(), "profile_pictures");
        // mkdirs creates the folder on first use and does nothing when it exists, so callers can
        // write the returned file straight away.
        dir.mkdirs();
        return new File(dir, (number == null ? "own" : number) + ".jpg");
    }

    /** The picture at path, scaled down to about height x width (0: as it is); null when none. */
    public static Bitmap loadBitmap(String path, int height, int width) {
        // A missing file returns null before any decoding, which lets loadContactBitmap fall back
        // to the address book.
        if (!new File(path).exists())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, which fills outHeight and outWidth without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // inSampleSize doubles while halving once more still covers both requested sides. A
        // picture 2000 high and 1500 wide, asked for 400 by 300, stops at 4 (500 by 375), since 8
        // would give 250 by 187. A 0 height or width skips the loop and decodes at full size.
        while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
                && options.outWidth / (options.inSampleSize * 2) >= width)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null here when the file is not a decodable image.
        return BitmapFactory.decodeFile(path, options);
    }

    /** The contact's picture file, else the address book's photo of the number. */
    public static Bitmap loadContactBitmap(Context context, String number, int width, int height) {
        // This method takes width before height but loadBitmap takes height first, so the two are
        // passed swapped to keep each side in its place.
        Bitmap bitmap = loadBitmap(getProfilePictureFile(context, number).getAbsolutePath(), height, width);
        return bitmap != null ? bitmap : ContactUtil.getContactPhoto(context, number);
    }

    /**
     * Returns at once; the PUT and the local copy happen in doInBackground, and the outcome is
     * reported in onPostExecute.
     */
    public void upload(final String baseUrl, final ImageView imageView, final String username,
            final String password, final String imagePath) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The username is both the last path segment and half of the Basic login: user
                    // u with password p gives baseUrl/u and base64 of "u:p", with NO_WRAP keeping
                    // the header on one line.
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + username)
                            .openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                            (username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    // copy closes both streams, so the request body is complete before
                    // getResponseCode reads the reply.
                    copy(new FileInputStream(imagePath), connection.getOutputStream());
                    // Only 200 counts as success; for any other status the owner's file is left as
                    // it was.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return false;
                    // The image is read a second time to overwrite own.jpg, so the kept picture is
                    // the file the server accepted.
                    copy(new FileInputStream(imagePath),
                            new FileOutputStream(getProfilePictureFile(context, null)));
                    return true;
                } catch (IOException e) {
                    Log.e("MobileDialer", "Profile picture upload failed " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                // Runs on the UI thread; the broadcast goes through LocalBroadcastManager, so only
                // receivers registered with it in this process get it.
                if (uploaded)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
                else
                    Toast.makeText(context, R.string.profile_picture_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Copies in 8 KB chunks until the input is exhausted; the finally block closes both streams
     * even when a read or write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
