/*
 * Reads the picked contact's _ID and display name in one query. It then fetches that contact's
 * numbers through ContactUtil and returns them in one list after the name.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a contact picked from the address book: its name first, then its numbers.
 */
public final class PhoneNumberPicker {

    private static final PhoneNumberPicker instance = new PhoneNumberPicker();

    private PhoneNumberPicker() {
    }

    public static PhoneNumberPicker getInstance() {
        return instance;
    }

    /** [name, number, number, ...] of the contact at contactUri; empty when it is not found. */
    public List<String> getPhoneNumbers(Context context, Uri contactUri) {
        List<String> result = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(contactUri, new String[]{
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        // No cursor or no row gives an empty list, so index 0 exists only when the contact was
        // found.
        if (c == null)
            return result;
        try {
            if (c.moveToFirst()) {
                result.add(c.getString(1));
                // Column 0 is the _ID, which selects the phone rows of that contact.
                result.addAll(ContactUtil.getPhoneNumbers(context, c.getString(0)));
            }
        } finally {
            c.close();
        }
        return result;
    }
}
