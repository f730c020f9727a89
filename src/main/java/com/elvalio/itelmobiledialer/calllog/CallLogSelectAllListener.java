/*
 * Runs after the box has toggled, so isChecked gives the new state. The id list is rebuilt from
 * scratch, then the adapter rebinds so every box matches.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

/**
 * The select-all box: ticking it ticks every loaded row, unticking it unticks them all. (The
 * delete itself then takes every call, loaded or not.)
 */
final class CallLogSelectAllListener
    implements android.view.View.OnClickListener
{

    final CallLogFragment fragment;

    CallLogSelectAllListener(CallLogFragment calllogfragment)
    {
        fragment = calllogfragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.selectedIds.clear();
        Cursor cursor = fragment.cursor;
        if (fragment.selectAllCheckBox.isChecked())
            for (int i = 0; cursor.moveToPosition(i); i++)
                fragment.selectedIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
        fragment.adapter.notifyDataSetChanged();
    }
}
