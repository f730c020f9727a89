/*
 * On every change, climbs from the check box through its parents to the view tagged with a
 * HistoryViewHolder, takes that holder's group id or else its number, and updates
 * adapter.host.selectedIds.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the host's selectedIds in step with a row's tick: the row's group id, or the number of a
 * one-to-one chat, both read from the row's holder (a row reused by scrolling still has the
 * listener made for the conversation it showed before).
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ImsHistoryAdapter adapter;

    HistoryCheckListener(ImsHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        View row = button;
        // The climb starts at the box itself and stops at the first view whose tag is a holder.
        while (!(row.getTag() instanceof HistoryViewHolder))
            row = (View) row.getParent();
        HistoryViewHolder holder = (HistoryViewHolder) row.getTag();
        String id = holder.groupId != null ? holder.groupId : holder.number;
        // Removing before adding keeps one copy per id: ticking twice leaves one entry, and
        // unticking leaves none.
        adapter.host.selectedIds.remove(id);
        if (isChecked)
            adapter.host.selectedIds.add(id);
    }
}
