/*
 * On a tap, builds the chat intent from HistoryItemClickListener.chatIntent using the row's group
 * id or number, and starts it from the adapter's fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the chat of a HistoryCursorAdapter row.
 */
final class HistoryCursorItemClickListener implements View.OnClickListener {
    private final HistoryCursorAdapter adapter;
    private final String groupId, number;

    HistoryCursorItemClickListener(HistoryCursorAdapter adapter, long messageId, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.startActivity(HistoryItemClickListener.chatIntent(v, groupId, number));
    }
}
