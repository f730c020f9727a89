/*
 * Backs a contact-selection list with a cursor that holds number, presencestate, presencenote and
 * name columns. newView inflates a row and stores its child views in a ContactViewHolder tag, and
 * bindView fills that holder for the cursor's current row. Checked numbers are held in
 * selectedNumbers, which each bind reads to restore a row's checkbox and which getSelectedNumbers
 * hands out. Each bind attaches a ContactCheckListener built with this adapter and the row's
 * number. Photos go through the activity's imageLoader and the static pendingPhotoNumbers set that
 * the adapter shares with IMSPeopleSelectionActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

final class ImsContactAdapter extends CursorAdapter {

    final IMSPeopleSelectionActivity activity;
	/**
	 * Raw list of the numbers whose boxes are checked; the constructor replaces the null with an
	 * empty list before any bind reads it.
	 */
	ArrayList selectedNumbers = null;

    public ImsContactAdapter(IMSPeopleSelectionActivity selectionActivity) {
        // Starts with no cursor, so the list is empty until one is supplied, for example through
        // swapCursor or changeCursor.
        super(selectionActivity, null, false);
        
        activity = selectionActivity;
        selectedNumbers = new ArrayList();
    }

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the row root's XML layout parameters are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);

        ContactViewHolder viewHolder = new ContactViewHolder();

        viewHolder.name = (TextView) v.findViewById(R.id.name);
        viewHolder.state = (ImageView) v.findViewById(R.id.state);
        viewHolder.status = (TextView) v.findViewById(R.id.status);
        viewHolder.notification = (TextView) v.findViewById(R.id.notification);
        viewHolder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        viewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);

        // The holder rides on the row so that a recycled row is rebound without looking its
        // children up again.
        v.setTag(viewHolder);

        return v;
    }

	@Override
	public final void bindView(View v, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) v.getTag();

        String number = cursor.getString(cursor.getColumnIndex("number"));
        int state = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String note = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // A missing or empty name falls back to the raw number.
        if (name == null || name.equals("")) {
            holder.name.setText(number);
        } else {
            holder.name.setText(name);
        }

        holder.status.setText(EmoticonList.parse(context, note));

        // Presence codes map as 1 online, 2 busy and 3 away; any other value, including 0, shows
        // offline.
        if (state == 1) {
            holder.state
                    .setBackgroundResource(android.R.drawable.presence_online);
        } else if (state == 3) {
            holder.state
                    .setBackgroundResource(android.R.drawable.presence_away);
        } else if (state == 2) {
            holder.state
                    .setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.state
                    .setBackgroundResource(android.R.drawable.presence_offline);
        }

        // A number queued in pendingPhotoNumbers is loaded once with the third argument true and
        // then dropped from the set, so later binds of that number pass false.
        if (IMSPeopleSelectionActivity.pendingPhotoNumbers.contains(number)) {
            activity.imageLoader.load(number, holder.contactImage, true);

            IMSPeopleSelectionActivity.pendingPhotoNumbers.remove(number);

        } else
            activity.imageLoader.load(number, holder.contactImage, false);

        // The unread count is queried on every bind; the badge shows only for counts above zero,
        // for example a badge reading 3 and none at 0.
        int count = ContactDatabase.getInstance(activity).getUnreadCount(number);
        String countText = String.valueOf(count);

        if (count > 0) {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(countText);
        } else
            holder.notification.setVisibility(View.GONE);

        // A fresh click listener holding this row's holder replaces the one from the row's
        // previous bind.
        v.setOnClickListener(new ContactClickListener(this, holder));
        // The checked state is set from the list before the new listener is attached; a reused
        // row's listener, made for the number it showed before, is taken off first.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(selectedNumbers.contains(number))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, number));
    }

    /**
     * Hands out the live list, so changes the caller makes show up in later binds.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }
}
