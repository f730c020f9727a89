/*
 * Handles a tap on a call-log row built by either adapter kind. Exactly one of adapter and
 * typeAdapter is set, and the other stays null. In selection mode the tap toggles the row's box,
 * which fires the check listener. Otherwise the row's number goes to the owning fragment's
 * sendToRootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row: in selection mode it ticks or unticks the row, otherwise it calls the number
 * back through the RootActivity.
 */
final class CallLogItemClickListener
    implements android.view.View.OnClickListener
{

    final CallLogAdapter adapter;
    final CallLogTypeAdapter typeAdapter;
    final CallLogViewHolder holder;
    final String number;

    CallLogItemClickListener(CallLogAdapter calllogadapter, String number, CallLogViewHolder calllogviewholder)
    {
        adapter = calllogadapter;
        typeAdapter = null;
        this.number = number;
        holder = calllogviewholder;
    }

    CallLogItemClickListener(CallLogTypeAdapter calllogtypeadapter, String number, CallLogViewHolder calllogviewholder)
    {
        adapter = null;
        typeAdapter = calllogtypeadapter;
        this.number = number;
        holder = calllogviewholder;
    }

    @Override
    public final void onClick(View view)
    {
        // Whichever adapter is non-null decides whose selectionMode is read and whose
        // sendToRootActivity is called.
        if (adapter != null ? adapter.fragment.selectionMode : typeAdapter.fragment.selectionMode)
            holder.checkBox.toggle();
        else
        if (adapter != null)
            CallLogFragment.sendToRootActivity(adapter.fragment, number);
        else
            CallLogTypeFragment.sendToRootActivity(typeAdapter.fragment, number);
    }
}
