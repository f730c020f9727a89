package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the chat of a history row: its group, or its number.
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
        if (groupId != null)
            intent.putExtra("groupid", groupId);
        else
            intent.putExtra("number", number);
        return intent;
    }
}
