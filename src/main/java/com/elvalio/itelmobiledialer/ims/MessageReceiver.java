/*
 * Keeps the open SendMessageActivity current on every broadcast it receives. A status change
 * refreshes the title and audio state, a group id for a group chat that has none yet is stored and
 * unlocks the input, and the message loader always restarts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Hears what the dialer sends on ...messageintent: a status change updates the title and audio
 * state; a new group's id ("groupid") opens its input; anything else reloads the messages.
 */
final class MessageReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("changestatus")) {
            activity.showTitle(ITelMobileDialerGUI.statusText);
            activity.setAudioActive(SIPProvider.registered);
        }
        // The id is taken only while groupId is still null, so a later broadcast cannot move an
        // open group chat to another group.
        if (intent.hasExtra("groupid") && SendMessageActivity.isGroup
                && SendMessageActivity.groupId == null) {
            SendMessageActivity.groupId = intent.getStringExtra("groupid");
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
        }
        // Runs for every broadcast, status changes included, so the list is always queried again.
        activity.setPendingReload();
        activity.getSupportLoaderManager().restartLoader(SendMessageActivity.LOADER, null, activity);
    }
}
