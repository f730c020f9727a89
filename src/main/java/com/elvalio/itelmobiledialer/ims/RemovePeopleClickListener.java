/*
 * Closes the chat's options panel and opens IMSPeopleSelectionActivity with the current group's
 * members from ContactDatabase under "members". The picks return to the chat's onActivityResult
 * with request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/** Picks, among the group's members, the people to remove (request 1002). */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("members",
                ContactDatabase.getInstance(activity).getGroupMembers(SendMessageActivity.groupId));
        activity.startActivityForResult(intent, 1002);
    }
}
