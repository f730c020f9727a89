/*
 * Background loader for a typed call-log page. It reads the call type from the fragment's "type"
 * argument and asks ContactDatabase.getTypedCallLogs for pageSize × loadCount rows of that type.
 * It stores the cursor and its count on the fragment and registers a ForceLoadContentObserver, so
 * a change reloads.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Loads the newest 50 calls of the fragment's "type" argument (the call type its page lists) per
 * page the fragment has reached (loadCount pages) and hands the cursor and its count to the
 * fragment. A change to the call log loads again.
 */
final class CallLogTypeCursorLoader extends CursorLoader
{

    final CallLogTypeFragment fragment;
    private final ForceLoadContentObserver observer;

    CallLogTypeCursorLoader(CallLogTypeFragment calllogfragment, Context context)
    {
        super(context);
        fragment = calllogfragment;
        observer = new ForceLoadContentObserver();
    }

    @Override
    public final Cursor loadInBackground()
    {
        // The arguments are the ones CallLogActivity's typedPage set. Bundle.getInt returns 0 for
        // a missing key, and 0 is the code this page's adapter shows as outgoing.
        Cursor cursor = ContactDatabase.getInstance(getContext()).getTypedCallLogs(
                fragment.getArguments().getInt("type"), fragment.pageSize * fragment.loadCount);
        fragment.cursorCount = cursor.getCount();
        cursor.registerContentObserver(observer);
        fragment.cursor = cursor;
        return cursor;
    }
}
