/*
 * Rebuilds the history fragment's selectedIds from its current cursor when the select-all box is
 * checked, leaves the set empty otherwise, and then redraws the list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * Ticks every listed conversation, or none when select-all is cleared.
 */
final class SelectAllClickListener implements View.OnClickListener {
    private final IMSHistoryFragment fragment;

    SelectAllClickListener(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedIds.clear();
        Cursor cursor = fragment.historyCursor;
        // A checked box over an empty cursor leaves nothing selected, since moveToFirst fails.
        if (fragment.selectAllCheckBox.isChecked() && cursor.moveToFirst()) {
            do {
                // Each row is keyed by its groupid, falling back to its number when groupid is
                // null.
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                fragment.selectedIds.add(groupId != null ? groupId
                        : cursor.getString(cursor.getColumnIndex("number")));
            } while (cursor.moveToNext());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
