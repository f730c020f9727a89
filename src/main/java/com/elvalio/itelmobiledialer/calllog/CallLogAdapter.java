/*
 * Binds call-log cursor rows to list items for CallLogFragment. newView inflates a row and tags it
 * with a CallLogViewHolder; bindView fills that holder from the date, number, duration, type and
 * _id columns, shows a day header when the row starts a new date, and posts name and photo loaders
 * to the fragment's handler. bindView also writes the list's scroll position into the fragment and
 * may restart the fragment's loader when the last counted row is bound. The name and photo caches
 * live here so every loader for this adapter shares them.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ImageFileUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter
{

    final CallLogFragment fragment;
    /**
     * Number to contact name, or to null when none was found; filled by AdapterNameLoader and kept
     * for the adapter's life.
     */
    HashMap nameCache;
    /**
     * Number to contact photo, or to null when none exists; filled by AdapterPhotoLoader and kept
     * for the adapter's life.
     */
    HashMap photoCache;

    public CallLogAdapter(CallLogFragment calllogfragment)
    {
        // Starts with no cursor and no auto-requery; cursors arrive later through swapCursor from
        // the fragment's loader callbacks.
        super(calllogfragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        fragment = calllogfragment;
    }

    /**
     * True when this row starts a new day: the row above formats to a different date, or there is
     * no row above. At position 0, moveToPosition(-1) fails and previousDate stays empty, so the first row
     * always gets a header.
     */
    private static boolean isNewDateGroup(Cursor cursor)
    {
        int position = cursor.getPosition();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String date = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate;
        if (cursor.moveToPosition(position - 1))
        {
            previousDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        } else
        {
            previousDate = "";
        }
        // Moves back to the row being checked; bindView reads more columns from the cursor after
        // this call, so without it the row would be bound with the previous row's data.
        cursor.moveToPosition(position);
        if (previousDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(previousDate))
            return true;
        else
            return false;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        // Tells the list that not every item is enabled, so it asks isEnabled per position instead
        // of assuming all are.
        return false;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if (cursor != null)
        {
            CallLogViewHolder holder = (CallLogViewHolder)view.getTag();
            holder.newDateGroup = isNewDateGroup(cursor);
            // Records the scroll position on every bind (first visible index and the top offset in
            // pixels, 0 with no children); onLoadFinished uses these to put the list back after a
            // reload.
            fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
            View firstChild = fragment.listView.getChildAt(0);
            fragment.listOffset = firstChild == null ? 0 : firstChild.getTop();
            if (fragment.selectionMode)
                holder.checkBox.setVisibility(View.VISIBLE);
            else
            {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
            // Binding the last of fragment.cursorCount rows restarts loader 0 until onLoadFinished
            // sets scrollRestored, which happens once a load returns with an unchanged count.
            if (cursor.getPosition() == fragment.cursorCount - 1 && !fragment.scrollRestored)
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            if (holder.newDateGroup)
            {
                holder.headerSpec.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
                String header = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // Headers compare formatted day strings, so "today" matches any time on the
                // current date and "yesterday" any time on the date 24 hours back; a call at
                // 23:50, viewed just after midnight, reads "yesterday". Other dates keep the "dd,
                // MMM yyyy" text.
                if (header.equals(dateFormat.format(new Date())))
                {
                    header = fragment.getString(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.string.today);
                } else
                if (header.equals(dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
                {
                    header = fragment.getString(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.string.yesterday);
                }
                holder.headerText.setText(header);
            } else
            {
                holder.headerSpec.setVisibility(View.GONE);
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            holder.callId = cursor.getLong(cursor.getColumnIndex("_id"));
            // Checked state is reset from selectedIds on every bind because row views are
            // recycled; ids are compared as Long values.
            if (fragment.selectedIds.contains(Long.valueOf(holder.callId)))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.timeLabel.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Type 1 is incoming, 0 outgoing, 2 missed and 3 the call-through icon; any other
            // value leaves the background the recycled view already had.
            if (type == 1)
                holder.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_incoming);
            else
            if (type == 0)
                holder.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            else
            if (type == 2)
                holder.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_missed);
            else
            if (type == 3)
                holder.callTypeImage.setBackgroundResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.outgoing_callthrough);
            // Name and photo are filled by runnables posted to the fragment's handler, so they run
            // after this bind returns, not inside it.
            fragment.handler.post(new AdapterNameLoader(this, number, holder));
            fragment.handler.post(new AdapterPhotoLoader(this, number, holder));
            // The duration column must parse as a long; null or non-numeric text throws
            // NumberFormatException here. Type 3 rows use the call-through duration format.
            if (type == 3)
                holder.durationLabel.setText(ImageFileUtil.formatCallThroughDuration(Long.parseLong(duration)).toString());
            else
                holder.durationLabel.setText(ImageFileUtil.formatCallDuration(Long.parseLong(duration)).toString());
            // New listeners are attached on every bind, replacing those from the row's previous
            // use.
            holder.callLog.setOnClickListener(new CallLogItemClickListener(this, number, holder));
            holder.callLog.setOnLongClickListener(new CallLogItemLongClickListener(this));
            holder.checkBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // Inflates with the fragment's static savedState bundle and no parent view.
        View view = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.layout.calllog_items, null);
        CallLogViewHolder holder = new CallLogViewHolder();
        holder.checkBox = (CheckBox)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.item_select);
        holder.callLog = (LinearLayout)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.log_item);
        // bindView recomputes this flag before the row is shown, so this value is overwritten.
        holder.newDateGroup = isNewDateGroup(cursor);
        holder.headerText = (TextView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.header);
        holder.name = (TextView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.pcl_name);
        holder.callTypeImage = (ImageView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.pcl_type);
        holder.details = (TextView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.pcl_number);
        holder.timeLabel = (TextView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.pcl_time);
        holder.ivPhoto = (ImageView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.contact_image);
        holder.headerSpec = (LinearLayout)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.header_spec);
        holder.durationLabel = (TextView)view.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.pcl_duration);
        // bindView gets the holder back from this tag instead of searching the views again.
        view.setTag(holder);
        return view;
    }
}
