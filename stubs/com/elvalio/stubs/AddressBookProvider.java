/*
 * Answers contact queries from an in-memory SQLite database filled through addContact, choosing
 * the table by the uri's first path segment.
 */
package com.elvalio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Stand-in for the phone's address book (Android's Contacts provider, authority
 * com.android.contacts), which Robolectric does not have. It holds the contacts a run or test
 * gives it in an in-memory SQLite database and answers the contacts, phone and
 * phone-lookup queries the app makes (it has no owner's profile); updates (the starred flag) are written back.
 */
public final class AddressBookProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the stand-in for com.android.contacts in the running Robolectric app. */
    public static AddressBookProvider install() {
        return Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                + " display_name TEXT, starred INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT,"
                + " has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, normalized TEXT)");
        db.execSQL("CREATE VIEW phone_data AS SELECT phones._id AS _id, contact_id, data1, normalized,"
                + " display_name, photo_uri FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    /** Adds a contact with its numbers; photoUri may be null. Returns its id. */
    public long addContact(String name, String photoUri, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("lookup", "lookup-" + name);
        values.put("photo_uri", photoUri);
        values.put("photo_thumb_uri", photoUri);
        values.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, values);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            phone.put("normalized", number.replaceAll("\\D", ""));
            db.insert("phones", null, phone);
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = select(uri, projection, selection, args, sortOrder);
        // Lists that load from here reload when a contact changes (see update).
        if (c != null)
            c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return c;
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        // Matches only when the digit strings are exactly equal, unlike Android's contacts
        // provider, whose phone lookup also matches numbers that differ in form, such as with or
        // without a country code.
        if (first.equals("phone_lookup") && path.size() > 1) {
            return db.query("phone_data", projection, "normalized = ?",
                    new String[]{path.get(1).replaceAll("\\D", "")}, null, null, null);
        }
        if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
            return db.query("phone_data", projection, selection, args, null, null, sortOrder);
        }
        if (first.equals("contacts") && path.size() == 1) {
            return db.query("contacts", projection, selection, args, null, null, sortOrder);
        }
        if (first.equals("contacts") && path.size() == 2) {
            return db.query("contacts", projection, "_id = ?", new String[]{path.get(1)}, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rows = db.update("contacts", values, selection, args);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, whereas Android's contacts provider gives the MIME type of
        // contact and data rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike Android's provider, which inserts the row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
