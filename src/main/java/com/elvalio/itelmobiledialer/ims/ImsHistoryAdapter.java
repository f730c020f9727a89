/*
 * Fills the message-history list of an IMSHistoryFragment from a cursor, one row per conversation
 * keyed by group id when present and otherwise by number. bindView reads and writes the host's
 * fields: it records scroll position, follows editMode and selectedIds for the checkboxes, and
 * restarts the host's loader for more rows when the last loaded row is bound and reachedEnd is
 * false. Rows get a date header when their day differs from the row above, with today and
 * yesterday named. Contact names and pictures are cached per number in maps on the host that the
 * constructor resets. Unread counts come from ContactDatabase.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends CursorAdapter {

    final IMSHistoryFragment host;

    public ImsHistoryAdapter(IMSHistoryFragment fragment) {
        super(fragment.getActivity(), null, false);
        host = fragment;
        // Every new adapter replaces the host's name and picture caches, so lookups start afresh
        // after construction.
        fragment.contactNames = new HashMap<String, String>();
        fragment.contactImages = new HashMap<String, Bitmap>();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the host fragment's inflater, obtained with its saved state, and inflates without a
        // parent.
        View v = host.getLayoutInflater(host.savedState).inflate(R.layout.ims_history_items, null);

        HistoryViewHolder holder = new HistoryViewHolder();
        holder.headerText = (TextView) v.findViewById(R.id.pcl_header);
        holder.checkBox = (CheckBox) v.findViewById(R.id.item_select);
        holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        holder.durationText = (TextView) v.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) v.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);

        v.setTag(holder);

        return v;
    }

    @Override
    public final void bindView(View v, Context context,
            final Cursor cursor) {
        HistoryViewHolder holder = (HistoryViewHolder) v.getTag();

        // Each bind stores the first visible position and the top offset of the first child into
        // the host; the offset is 0 when the list has no children yet.
        host.scrollPosition = host.historyList.getFirstVisiblePosition();

        View vi = host.historyList.getChildAt(0);
        host.scrollOffset = (vi == null) ? 0 : vi.getTop();
        
        // Checkboxes appear only in edit mode; outside it they are hidden and cleared before the
        // selection check below.
        if (host.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        // Paging trigger: with cursorCount 20, binding position 19 restarts loader 0 with the host
        // as callbacks, unless the host has set reachedEnd.
        if (cursor.getPosition() == (host.cursorCount - 1)
                && !host.reachedEnd) {
            host.getLoaderManager().restartLoader(0, null, host);
        }

        final String number = cursor.getString(cursor
                .getColumnIndex("number"));
        String message = cursor.getString(cursor
                .getColumnIndex("messagecontent"));
        final int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long messageTime = cursor.getLong(cursor.getColumnIndex("date"));
        final long msgId = cursor.getLong(cursor.getColumnIndex("_id"));
        final String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor
                .getColumnIndex("deliverystatus"));
        // The number is the cache key even on group rows.
        String cacheKey = number;

        long time;
        TextView headerText = holder.headerText;
        String textToSet = "";
        final int postion = cursor.getPosition();
        // Both this row's day and the day of the row above are formatted as "dd, MMM yyyy" and
        // compared as strings.
        DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String currentDate = dateFormat.format(cursor.getLong(cursor
                .getColumnIndex("date")));
        String previousDate = "";
        // For position 0 the move to -1 fails, previousDate stays empty, and the first row always
        // gets a header.
        if (cursor.moveToPosition(postion - 1)) {
            previousDate = dateFormat.format(cursor.getLong(cursor
                    .getColumnIndex("date")));
        }
        // The cursor must return to this row, since every later read uses the current position;
        // without this move the row would show the data of the row above.
        cursor.moveToPosition(postion);
        // A header shows unless a previous day exists and matches; for example messages at 23:59
        // and at 00:01 the next day format differently, so the second row starts a new header.
        boolean showHeader = (!previousDate.equalsIgnoreCase("")
                && currentDate.equalsIgnoreCase(previousDate)) ? false
                : true;

        if (showHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            time = cursor.getLong(cursor.getColumnIndex("date"));
            SimpleDateFormat month_date = new SimpleDateFormat(
                    "dd, MMM yyyy");

            textToSet = month_date.format(new Date(time));

            // Days are compared as formatted strings.
            String currentDateString = month_date.format(new Date());
            // Yesterday is taken as now minus one day and formatted the same way, so a header is
            // relabeled only on an exact string match with today or yesterday.
            String yesterdayDateString = month_date.format(new Date(
                    System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));

            if (textToSet.equals(currentDateString))
                textToSet = host.getString(R.string.today);
            else if (textToSet.equals(yesterdayDateString))
                textToSet = host.getString(R.string.yesterday);

            headerText.setText(textToSet);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.number = number;
        holder.groupId = groupId;

        // The selection key matches the row's identity, the group id for group rows and the number
        // otherwise.
        if (host.selectedIds.contains(groupId != null ? groupId : number))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // Only the short time of day goes on the row, because the date lives in the header.
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(new Date(messageTime)));

        // Types 1 and 2 both show the incoming icon and type 0 the outgoing one.
        if (type == 1) {
            holder.typeIcon
                    .setBackgroundResource(R.drawable.ims_incoming);
        } else if (type == 0) {
            holder.typeIcon
                    .setBackgroundResource(R.drawable.ims_outgoing);
        } else if (type == 2)
            holder.typeIcon
                    .setBackgroundResource(R.drawable.ims_incoming);

        String name = null;

        // containsKey is tested instead of a null result, so a lookup that found no name is cached
        // as null and not repeated.
        if (!host.contactNames.containsKey(cacheKey)) {
            name = ContactUtil.getContactName(host.getActivity(), number);
            host.contactNames.put(number, name);
        } else {
            name = host.contactNames.get(cacheKey);
        }

        // Group rows take their name and member count from ContactDatabase, for example "4
        // Participants", and do not use the contact name.
        if (groupId != null) {
            holder.nameText.setText(ContactDatabase.getInstance(host.getActivity()).getGroupName(groupId));
            holder.numberText.setText(ContactDatabase.getInstance(host.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else {
            if (name == null || name.equals("")) {
                holder.nameText.setText(number);
                holder.numberText.setText(host.getString(R.string.unknown));
            } else {
                holder.nameText.setText(name);
                holder.numberText.setText(number);
            }
        }

        Bitmap personImage = null;
        // Pictures are loaded at 96 by 96, and a missing picture is cached as null in the same way
        // as names.
        if (!host.contactImages.containsKey(cacheKey)) {
            personImage = ProfilePictureManager.loadContactBitmap
                (context, number, 96, 96);
            host.contactImages
                    .put(number, personImage);
        } else {
            personImage = host.contactImages.get(cacheKey);
        }

        // The group icon takes precedence over any cached contact picture; a non-group row with no
        // picture shows the placeholder.
        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        }
        else if (personImage == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(personImage);
        }

        final TextView duration = holder.durationText;
        // A message starting with "[file]:" is a file transfer, and deliveryStatus picks its text.
        // Outgoing: 200 succeeded, 404 failed, anything else ongoing. Incoming: 200 succeeded,
        // 1000 ongoing, 404 failed, and other codes set no text.
        if (message.startsWith("[file]:")) {
            if (type == 0) {
                if (deliveryStatus == 200) {
                    duration.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    duration.setText(R.string.ft_sending_failed);
                } else {
                    duration.setText(R.string.ft_sending_ongoing);
                }
            } else if (type == 1) {
                if (deliveryStatus == 200) {
                    duration.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    duration.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    duration.setText(R.string.ft_receiving_failed);
                }
            }
        } else
            duration.setText(EmoticonList.parse(host.getActivity(), message));

        // Group rows count unread messages per group and other rows per number; the badge shows
        // only above zero.
        int count = 0;
        if (groupId == null)
            count = ContactDatabase.getInstance(host.getActivity()).getUnreadCount(number);
        else
            count = ContactDatabase.getInstance(host.getActivity()).getGroupUnreadCount(groupId);

        if (count > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(count));
        } else
            holder.notificationText.setVisibility(View.GONE);

        // The content area, not the whole row, opens the conversation, with the message id, group
        // id and number captured at bind time.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, msgId, groupId, number));
        holder.checkBox.setOnCheckedChangeListener(new HistoryCheckListener(this));
    }

    /**
     * ListView then asks isEnabled for each position instead of treating every row as enabled.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
