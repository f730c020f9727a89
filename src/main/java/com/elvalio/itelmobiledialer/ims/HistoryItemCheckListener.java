/*
 * Reads the group id from the nearest view tagged with a HistoryCursorViewHolder, climbing from
 * the box, so the tick follows the row's current group.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selectedIds in step with a HistoryCursorAdapter row's tick (its group id).
 */
final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final HistoryCursorAdapter adapter;

    HistoryItemCheckListener(HistoryCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        View row = button;
        while (!(row.getTag() instanceof HistoryCursorViewHolder))
            row = (View) row.getParent();
        String groupId = ((HistoryCursorViewHolder) row.getTag()).groupId;
        // Removing and then adding keeps a single copy: ticking twice leaves one entry, and
        // unticking leaves none.
        adapter.fragment.selectedIds.remove(groupId);
        if (isChecked)
            adapter.fragment.selectedIds.add(groupId);
    }
}
