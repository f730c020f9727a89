/*
 * Reuses ContactsFragment's loader, adapter and tap handling, and changes only the query clause
 * and the empty-list text.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.provider.ContactsContract.Contacts;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The starred contacts of the address book; otherwise as the contacts page.
 */
public class FavouritesFragment extends ContactsFragment {

    @Override
    String selection() {
        return Contacts.STARRED + " = 1";
    }

    @Override
    int emptyText() {
        return R.string.no_favourites;
    }

    /**
     * Restarts the inherited loader 0, querying starred contacts again.
     */
    public final void refreshFavourites() {
        refreshContacts();
    }
}
