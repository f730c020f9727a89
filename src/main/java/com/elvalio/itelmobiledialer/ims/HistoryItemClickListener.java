/*
 * A tap starts SendMessageActivity from the adapter's host with the intent from chatIntent.
 * HistoryCursorItemClickListener uses the same method, so both history lists open chats alike.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;

/**
 * Opens the chat of a history row: its group (with its members, which make the chat a group
 * chat), or its number.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    private final ImsHistoryAdapter adapter;
    private final String groupId, number;

    HistoryItemClickListener(ImsHistoryAdapter adapter, long messageId, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        adapter.host.startActivity(chatIntent(v, groupId, number));
    }

    static Intent chatIntent(View v, String groupId, String number) {
        Intent intent = new Intent(v.getContext(), SendMessageActivity.class);
        // A group id wins over the number: the intent then carries groupid and the members read
        // from ContactDatabase at this moment, and number is left out. Without a group id, only
        // number is sent.
        if (groupId != null) {
            intent.putExtra("groupid", groupId);
            intent.putExtra("selectednumbers", ContactDatabase.getInstance(v.getContext()).getGroupMembers(groupId));
        } else
            intent.putExtra("number", number);
        return intent;
    }
}
