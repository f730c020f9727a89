/*
 * Fills one call-log row's title and detail text for a phone number, run later through the
 * fragment's handler. The adapter's shared nameCache is checked first; on a miss ContactUtil is
 * asked and its answer, null included, is stored, so each number is looked up at most once per
 * adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;

final class AdapterNameLoader
    implements Runnable
{

    final CallLogAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    AdapterNameLoader(CallLogAdapter calllogadapter, String number, CallLogViewHolder calllogviewholder)
    {
        adapter = calllogadapter;
        this.number = number;
        holder = calllogviewholder;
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
        // Null and empty names are treated alike: the number becomes the title and the "unknown"
        // string the detail line. A found name titles the row with the number beneath it.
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
