/*
 * Runs a CursorLoader over the contacts provider and hands each result to a SimpleCursorAdapter,
 * which binds names as text and thumbnails through setViewValue. Subclasses change which contacts
 * appear by overriding selection and emptyText, as FavouritesFragment does. A tap reads name and
 * lookup key from the adapter's current cursor and passes them on with the row id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The address book's contacts that have a phone number, by name. A tap shows the contact's
 * details: in the activity when it shows them itself (ShowDetailsListener), else in
 * ShowDetailsActivity. The list follows changes of the address book.
 */
public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SimpleCursorAdapter.ViewBinder {
    /**
     * _ID is required because a CursorAdapter needs an _id column, and it becomes the id handed to
     * onListItemClick.
     */
    private static final String[] COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY,
            Contacts.PHOTO_THUMBNAIL_URI};
    private SimpleCursorAdapter adapter;

    /** Which contacts the page lists. */
    String selection() {
        return Contacts.HAS_PHONE_NUMBER + " = 1";
    }

    int emptyText() {
        return R.string.no_contacts;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(emptyText()));
        // The adapter starts without a cursor, and onLoadFinished supplies one. Flag 0 leaves
        // watching for changes to the loader, not the adapter.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_contact_row, null,
                new String[]{Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI},
                new int[]{R.id.name, R.id.contact_image}, 0);
        adapter.setViewBinder(this);
        setListAdapter(adapter);
        // Loader 0 is reused if it already exists, so a recreated activity gets the last cursor
        // without a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    /** Loads the list again from the address book. */
    public final void refreshContacts() {
        // Unlike initLoader, this drops loader 0 and runs the query anew.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // List position equals cursor position because the adapter adds no extra rows.
        cursor.moveToPosition(position);
        Bundle details = new Bundle();
        details.putString("name", cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        details.putLong("_id", id);
        details.putString("lookup", cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
        if (getActivity() instanceof ShowDetailsListener) {
            ((ShowDetailsListener) getActivity()).showDetails(details);
        } else {
            startActivity(new Intent(getActivity(), ShowDetailsActivity.class).putExtras(details));
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int column) {
        if (!(view instanceof ImageView)) {
            // Returning false lets SimpleCursorAdapter bind the name column as plain text itself.
            return false;
        }
        // Contacts without a photo show the placeholder.
        String photo = cursor.getString(column);
        if (photo == null) {
            ((ImageView) view).setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            ((ImageView) view).setImageURI(Uri.parse(photo));
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The rows are sorted ascending by display name. No selection arguments are passed, so
        // selection() must return a complete clause.
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI, COLUMNS, selection(), null,
                Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the previous cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is dropped before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }
}
