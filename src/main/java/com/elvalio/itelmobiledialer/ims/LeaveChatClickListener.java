/*
 * Toggles the options panel, sends leavegroup with the static groupId to the dialer, and only then
 * finishes, so the request goes out while the activity still exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Leaves the group (leavegroup with its id) and closes the chat. */
final class LeaveChatClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        activity.sendToDialer("leavegroup", SendMessageActivity.groupId);
        activity.finish();
    }
}
