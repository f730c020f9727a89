/*
 * Fills one row's title and detail text for a phone number in the typed call-log list, posted to
 * the fragment's handler. The CallLogTypeAdapter's nameCache is consulted first; a miss asks
 * ContactUtil and stores the answer, null included, so each number is looked up at most once per
 * adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;

final class CallLogNameLoader
    implements Runnable
{

    final CallLogTypeAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    CallLogNameLoader(CallLogTypeAdapter calllogbaseadapter, String number, CallLogViewHolder calllogholder)
    {
        adapter = calllogbaseadapter;
        this.number = number;
        holder = calllogholder;
    }

    @Override
    public final void run()
    {
        String name;
        if (!adapter.nameCache.containsKey(number))
        {
            name = ContactUtil.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else
        {
            name = (String)adapter.nameCache.get(number);
        }
        // Null and empty names both show the number as the title and the "unknown" string below; a
        // found name titles the row with the number beneath.
        if (name != null && !name.equals(""))
        {
            holder.name.setText(name);
            holder.details.setText(number);
        } else
        {
            holder.name.setText(number);
            holder.details.setText(adapter.fragment.getString(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.string.unknown));
        }
    }
}
