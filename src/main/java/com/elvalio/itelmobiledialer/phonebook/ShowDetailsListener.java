/*
 * ContactsFragment calls showDetails on its activity, instead of starting ShowDetailsActivity,
 * when the activity implements this.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * A screen that shows a contact's details itself. The bundle holds "name", "_id" (long) and
 * "lookup", as ShowDetailsActivity's extras do.
 */
public interface ShowDetailsListener {
    void showDetails(Bundle details);
}
