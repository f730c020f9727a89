/*
 * Reads the current starred flag through ContactUtil, writes its opposite, and then has the
 * activity redraw its star from the new state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/**
 * The star of ShowDetailsActivity: toggles the contact's starred flag in the address book.
 */
final class FavouriteClickListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    FavouriteClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ContactUtil takes the id as a string, so the numeric contactId is concatenated into one.
        String id = "" + activity.contactId;
        ContactUtil.setFavourite(activity, id, !ContactUtil.isFavourite(activity, id));
        activity.updateFavouriteIcon();
    }
}
