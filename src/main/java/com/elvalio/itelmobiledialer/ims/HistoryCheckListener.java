package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the host's selectedIds in step with a row's tick: the row's group id, or the number of a
 * one-to-one chat (read from the row's holder).
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ImsHistoryAdapter adapter;
    private final String groupId;

    HistoryCheckListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        View row = button;
        while (!(row.getTag() instanceof HistoryViewHolder))
            row = (View) row.getParent();
        String id = groupId != null ? groupId : ((HistoryViewHolder) row.getTag()).number;
        adapter.host.selectedIds.remove(id);
        if (isChecked)
            adapter.host.selectedIds.add(id);
    }
}
