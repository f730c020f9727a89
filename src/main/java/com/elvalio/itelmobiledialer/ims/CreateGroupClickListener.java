/*
 * Launching through the fragment rather than through getActivity() is what routes the result to
 * the fragment's own onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Lets the user pick the members of a new group chat; the history gets them back as request 1001.
 */
final class CreateGroupClickListener implements View.OnClickListener {
    private final IMSHistoryFragment fragment;

    CreateGroupClickListener(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), 1001);
    }
}
