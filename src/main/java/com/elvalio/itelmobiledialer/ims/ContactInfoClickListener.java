/*
 * Does nothing for one-to-one chats. For a group with no group id set, it lists the members from
 * the activity's participants; otherwise it reads the stored members of that group from
 * ContactDatabase at tap time.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Tapping a group chat's header shows its members.
 */
final class ContactInfoClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!SendMessageActivity.isGroup)
            return;
        if (SendMessageActivity.groupId == null)
            activity.showMembersDialog(activity.participants);
        else
            activity.showMembersDialog(ContactDatabase.getInstance(activity)
                    .getGroupMembers(SendMessageActivity.groupId));
    }
}
