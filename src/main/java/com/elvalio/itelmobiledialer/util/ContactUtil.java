/*
 * Static lookups against the platform contacts provider: by phone number through PhoneLookup, by
 * contact id through Contacts, and on the owner's profile. Every query closes its cursor and
 * returns null or an empty list when nothing matches. Photos are found as URIs first and then
 * decoded from the provider's stream.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads names, numbers, photos and the starred flag from the phone's address book.
 */
public final class ContactUtil {

    private ContactUtil() {
    }

    /** Null when no contact has the number. */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /** The photo of the contact that has the number, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        Uri uri = getContactPhotoUri(context, number);
        // Null when the contact has no photo URI or when decoding fails.
        return uri == null ? null : decode(context, uri);
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        String uri = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    public static Bitmap getContactPhoto(Context context, long contactId) {
        Uri uri = getContactPhotoUri(context, contactId);
        return uri == null ? null : decode(context, uri);
    }

    /** The photo through the contact's own photo stream, as older address books keep it. */
    public static Bitmap getContactPhotoLegacy(Context context, long contactId) {
        // The two-argument form opens the contact's thumbnail photo; null means the contact has
        // none.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static Uri getContactPhotoUri(Context context, long contactId) {
        // The id is turned into text for the _ID = ? selection.
        String uri = contactColumn(context, String.valueOf(contactId), ContactsContract.Contacts.PHOTO_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    /** The owner's own photo (the address book's profile), or null. */
    public static Uri getPhotoUri(Context context) {
        Cursor c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.PHOTO_URI}, null, null, null);
        try {
            // Null when there is no profile, no row, or no photo in the row.
            return c != null && c.moveToFirst() && c.getString(0) != null ? Uri.parse(c.getString(0)) : null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** The numbers of a contact, as written in the address book. */
    public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
        ArrayList<String> numbers = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (c != null) {
            // Numbers come back as stored, in the provider's order, with duplicates kept; a null
            // cursor gives an empty list.
            while (c.moveToNext())
                numbers.add(c.getString(0));
            c.close();
        }
        return numbers;
    }

    public static boolean isFavourite(Context context, String contactId) {
        // STARRED is 0 or 1; an unknown contact gives null and therefore false.
        return "1".equals(contactColumn(context, contactId, ContactsContract.Contacts.STARRED));
    }

    /** Writes the contact's starred flag back to the address book. */
    public static void setFavourite(Context context, String contactId, boolean favourite) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, favourite ? 1 : 0);
        // When the id matches no row, nothing changes.
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
    }

    private static String lookup(Context context, String number, String column) {
        // A null or empty number returns before any query is made.
        if (number == null || number.length() == 0)
            return null;
        // Uri.encode keeps characters such as + and # from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return first(context.getContentResolver().query(uri, new String[]{column}, null, null, null));
    }

    private static String contactColumn(Context context, String contactId, String column) {
        return first(context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{column}, ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null));
    }

    private static String first(Cursor c) {
        if (c == null)
            return null;
        try {
            // Returns column 0 of the first row, and the finally closes the cursor even when
            // getString throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Any failure, including a missing file or a null stream, gives null; decodeStream
                // itself returns null for data it cannot read.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
