/*
 * On a tap, toggles the chat's options panel and then starts IMSPeopleSelectionActivity for a
 * result under SendMessageActivity.ADD_TO_GROUP, so the picked numbers come back to the chat
 * activity's onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people to add: to the group, or with the peer into a new group (request 1001). */
final class AddPeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class),
                SendMessageActivity.ADD_TO_GROUP);
    }
}
