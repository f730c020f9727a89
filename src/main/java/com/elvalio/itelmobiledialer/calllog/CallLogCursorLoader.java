/*
 * Background loader for the all-calls page. It fetches pageSize × loadCount rows from
 * ContactDatabase.getCallLogs, stores the cursor and its row count on the fragment, and watches
 * the cursor so that a change forces a new load.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Loads the newest 50 calls per page the fragment has reached (loadCount pages) and hands the
 * cursor and its count to the fragment. A change to the call log loads again.
 */
final class CallLogCursorLoader extends CursorLoader
{

    final CallLogFragment fragment;
    private final ForceLoadContentObserver observer;

    CallLogCursorLoader(CallLogFragment calllogfragment, Context context)
    {
        super(context);
        fragment = calllogfragment;
        observer = new ForceLoadContentObserver();
    }

    @Override
    public final Cursor loadInBackground()
    {
        // With pageSize 50 and loadCount 3, for example, 150 rows are asked for. More rows appear
        // by raising loadCount and restarting the loader.
        Cursor cursor = ContactDatabase.getInstance(getContext()).getCallLogs(fragment.pageSize * fragment.loadCount);
        // Set before returning, because the adapter compares row positions with cursorCount to
        // spot the last row.
        fragment.cursorCount = cursor.getCount();
        cursor.registerContentObserver(observer);
        fragment.cursor = cursor;
        return cursor;
    }
}
