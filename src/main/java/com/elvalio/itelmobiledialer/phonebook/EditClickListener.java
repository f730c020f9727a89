/*
 * Appends fragment.contactId to Contacts.CONTENT_URI and starts ACTION_EDIT on that URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The edit button of ShowDetailsFragment: opens the system's contact editor for the contact.
 */
final class EditClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    EditClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // contactId is read at tap time, so it must already hold the shown contact's _ID.
        fragment.startActivity(new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fragment.contactId)));
    }
}
