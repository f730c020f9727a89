/*
 * Same toggle as FavouriteClickListener, but the fragment's activity serves as the Context for
 * ContactUtil and the fragment redraws its own star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/**
 * The star of ShowDetailsFragment: toggles the contact's starred flag in the address book.
 */
final class FragmentFavouriteClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    FragmentFavouriteClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The numeric contactId becomes the string id that ContactUtil takes.
        String id = "" + fragment.contactId;
        ContactUtil.setFavourite(fragment.getActivity(), id, !ContactUtil.isFavourite(fragment.getActivity(), id));
        fragment.updateFavouriteIcon();
    }
}
