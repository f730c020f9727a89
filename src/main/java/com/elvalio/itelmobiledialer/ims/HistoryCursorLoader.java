/*
 * Runs on a background thread through AsyncTaskLoader. Each load asks ContactDatabase for the
 * history filtered by fragment.pendingQuery and limited to pageIndex times pageSize rows, then
 * also stores the cursor and its row count on the fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Loads the latest message of each conversation, newest first, for the history's pages so far
 * (pageIndex pages of pageSize rows), kept to those matching the search text.
 */
final class HistoryCursorLoader extends AsyncTaskLoader<Cursor> {
    private final IMSHistoryFragment fragment;

    HistoryCursorLoader(IMSHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onStartLoading() {
        // Every start triggers a fresh load; no earlier result is kept or delivered first.
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        // The limit grows with paging: pageIndex 3 with pageSize 20 asks for 60 rows.
        Cursor cursor = ContactDatabase.getInstance(getContext()).getHistory(fragment.pendingQuery,
                fragment.pageIndex * fragment.pageSize);
        fragment.cursorCount = cursor.getCount();
        fragment.historyCursor = cursor;
        return cursor;
    }
}
