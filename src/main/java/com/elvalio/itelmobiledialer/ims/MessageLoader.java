/*
 * A CursorLoader whose background load queries ContactDatabase for the open chat, taken from
 * SendMessageActivity's static number and groupId, and writes the row count back on the activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Loads the open chat's newest messages, one page of 50 more for each page the chat asked for
 * (newCount), and tells the chat how many rows came (loadedPosition).
 */
final class MessageLoader extends CursorLoader {
    static final int PAGE_SIZE = 50;

    final SendMessageActivity activity;

    MessageLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadInBackground() {
        // The limit grows in steps of PAGE_SIZE: newCount 1 asks for 50 rows, newCount 3 for 150.
        Cursor cursor = ContactDatabase.getInstance(getContext()).getMessages(
                SendMessageActivity.number, SendMessageActivity.groupId,
                activity.newCount * PAGE_SIZE);
        activity.loadedPosition = cursor.getCount();
        return cursor;
    }
}
