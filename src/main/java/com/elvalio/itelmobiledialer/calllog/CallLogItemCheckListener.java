/*
 * Tracks which call rows are ticked for deletion by mirroring each row's tick box into the
 * fragment's selectedIds list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps the fragment's selectedIds in step with a row's tick box: the row's call id (a Long) is
 * added when ticked and removed when unticked.
 */
final class CallLogItemCheckListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    /**
     * The fragment's own list, taken by reference in either constructor, so every change here is
     * seen by the fragment and its adapter.
     */
    final ArrayList selectedIds;

    CallLogItemCheckListener(CallLogAdapter calllogadapter)
    {
        selectedIds = calllogadapter.fragment.selectedIds;
    }

    CallLogItemCheckListener(CallLogTypeAdapter calllogtypeadapter)
    {
        selectedIds = calllogtypeadapter.fragment.selectedIds;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean checked)
    {
        // The tick box sits directly in the row view, whose tag is the row's holder.
        Long id = Long.valueOf(((CallLogViewHolder)((View)compoundbutton.getParent()).getTag()).callId);
        // Passing a Long selects remove(Object), which removes by value and not by index. The
        // contains check keeps an id from being added twice when a box is set checked again.
        if (!checked)
            selectedIds.remove(id);
        else
        if (!selectedIds.contains(id))
            selectedIds.add(id);
    }
}
