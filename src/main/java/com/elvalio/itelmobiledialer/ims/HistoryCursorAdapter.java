/*
 * Binds each history cursor row to a list item showing a contact or group, the latest message
 * text, its time and an unread badge. newView inflates the layout and stores a view holder in the
 * tag, and bindView reads the holder back and fills it from the current row. Binding also reads
 * and writes IMSHistoryFragment's fields. It saves the list's scroll position, restarts the
 * fragment's loader when the last loaded row is shown, and uses the fragment's edit mode and
 * selected group ids to show and check the row boxes. Contact names and photos are looked up once
 * per number and kept in two maps.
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

final class HistoryCursorAdapter extends CursorAdapter {
    final IMSHistoryFragment fragment;

    public HistoryCursorAdapter(IMSHistoryFragment imsHistoryFragment) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // supplied later.
        super(imsHistoryFragment.getActivity(), null, false);
        fragment = imsHistoryFragment;
    }

    /**
     * Both maps are keyed by phone number. A null lookup result is stored as well, so containsKey
     * stops repeat lookups even for numbers without a contact. The maps are never cleared, so they
     * last as long as the adapter.
     */
    private HashMap<String, String> nameCache = new HashMap<String, String>();
    private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflation uses the fragment's inflater with its saved state and no parent view.
        View v = fragment.getLayoutInflater(fragment.savedState).inflate(
                R.layout.ims_history_items, null);
        HistoryCursorViewHolder viewHolder = new HistoryCursorViewHolder();
        viewHolder.header = (TextView) v.findViewById(R.id.pcl_header);
        viewHolder.itemSelect = (CheckBox) v.findViewById(R.id.item_select);
        viewHolder.name = (TextView) v.findViewById(R.id.pcl_name);
        viewHolder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        viewHolder.number = (TextView) v.findViewById(R.id.pcl_number);
        viewHolder.time = (TextView) v.findViewById(R.id.pcl_time);
        viewHolder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        viewHolder.duration = (TextView) v.findViewById(R.id.pcl_duration);
        viewHolder.notification = (TextView) v.findViewById(R.id.notification);
        viewHolder.content = (LinearLayout) v.findViewById(R.id.pcl_content);
        viewHolder.headerLayout = (LinearLayout) v.findViewById(R.id.header);

        // The binding method reads this holder back from the tag, so both methods must use
        // HistoryCursorViewHolder.
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        HistoryCursorViewHolder viewHolder = (HistoryCursorViewHolder) v.getTag();
        // Every bind records the first visible row and its top offset in the fragment, and
        // onLoadFinished there uses them to restore the list position after a new page arrives.
        fragment.scrollPosition = fragment.historyList.getFirstVisiblePosition();
        View histView = fragment.historyList.getChildAt(0);
        fragment.scrollOffset = (histView == null) ? 0 : histView.getTop();
        if (fragment.editMode)
            viewHolder.itemSelect.setVisibility(View.VISIBLE);
        else {
            viewHolder.itemSelect.setVisibility(View.GONE);
            viewHolder.itemSelect.setChecked(false);
        }

        // Load the next page once the last row is shown
        if (cursor.getPosition() == fragment.cursorCount - 1 && !fragment.reachedEnd) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }

        // These fields are read before the cursor is moved to the previous row below.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor
                .getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor
                .getColumnIndex("messagetype"));
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor
                .getColumnIndex("groupid"));

        int currentPosition = cursor.getPosition();
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
        String currentDateString = sdf.format(cursor.getLong(cursor
                .getColumnIndex("date")));
        String previousDateString = "";
        // Deciding on a header needs the previous row's day, so the cursor steps back one row. On
        // the first row that move fails, previousDateString stays empty, and a header is always
        // shown.
        if (cursor.moveToPosition(currentPosition - 1)) {
            previousDateString = sdf.format(cursor.getLong(cursor
                    .getColumnIndex("date")));
        }

        // Moving back to this row keeps the cursor where the adapter left it, so later reads and
        // the caller see the right row.
        cursor.moveToPosition(currentPosition);
        boolean addHeader = true;
        // A header appears only when this row's formatted day differs from the previous row's, so
        // a run of messages from one day shows the header on its first row only.
        if (!previousDateString.equalsIgnoreCase("")) {
            if (currentDateString.equalsIgnoreCase(previousDateString)) {
                addHeader = false;
            }
        }

        if (addHeader) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
            String dateString = format.format(time);
            // Today and yesterday are compared as formatted day strings.
            if (dateString.equals(format.format(new Date(System.currentTimeMillis())))) {
                dateString = fragment.getString(R.string.today);
            } else if (dateString.equals(format.format(new Date(System.currentTimeMillis()
                    - DateUtils.DAY_IN_MILLIS)))) {
                dateString = fragment.getString(R.string.yesterday);
            }
            viewHolder.header.setText(dateString);
        } else {
            viewHolder.headerLayout.setVisibility(View.GONE);
        }

        viewHolder.groupId = groupId;
        // The check state is set on every bind from the fragment's selectedIds, matched by group
        // id, because a recycled view may carry another row's state.
        if (fragment.selectedIds.contains(groupId)) {
            viewHolder.itemSelect.setChecked(true);
        } else {
            viewHolder.itemSelect.setChecked(false);
        }
        // Shows only the time of day, in the device locale's short time format.
        viewHolder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
        // Types 1 and 2 both get the incoming icon and type 0 gets the outgoing icon; any other
        // value sets no icon.
        if (messageType == 1) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }

        String contactName;

        if (!nameCache.containsKey(number)) {
            contactName = ContactUtil.getContactName(fragment.getActivity(), number);
            nameCache.put(number, contactName);
        } else {
            contactName = nameCache.get(number);

        }

        // A group row shows the group name and its member count, so three members read "3
        // Participants". Otherwise the row shows the contact name above the number, or the number
        // above the unknown label when no name is found.
        if (groupId != null) {
            viewHolder.name.setText(ContactDatabase.getInstance(fragment.getActivity())
                    .getGroupName(groupId));
            viewHolder.number.setText(ContactDatabase.getInstance(fragment.getActivity())
                    .getGroupMembers(groupId).length + " Participants");
        } else if (contactName != null && !contactName.equals("")) {
            viewHolder.name.setText(contactName);
            viewHolder.number.setText(number);
        } else {
            viewHolder.name.setText(number);
            viewHolder.number.setText(fragment.getString(R.string.unknown));
        }

        Bitmap image;
        if (!photoCache.containsKey(number)) {
            image = ContactUtil.getContactPhoto(fragment.getActivity(), number);
            photoCache.put(number, image);
        } else {
            image = photoCache.get(number);
        }

        if (groupId != null) {
            viewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else {
            if (image == null) {
                viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            } else {
                viewHolder.contactImage.setImageBitmap(image);
            }
        }
        // The message text, passed through EmoticonList.parse, goes into the view named duration.
        viewHolder.duration.setText(EmoticonList.parse(context,
                messageContent));

        // The unread count is queried from the database on every bind, per number for single chats
        // and per group id for groups. A count of zero hides the badge.
        int messageCount;
        if (groupId == null) {
            messageCount = ContactDatabase.getInstance(fragment.getActivity())
                    .getUnreadCount(number);
        } else {
            messageCount = ContactDatabase.getInstance(fragment.getActivity())
                    .getGroupUnreadCount(groupId);
        }
        if (messageCount > 0) {
            viewHolder.notification.setVisibility(View.VISIBLE);
            viewHolder.notification.setText(String.valueOf(messageCount));
        } else {
            viewHolder.notification.setVisibility(View.GONE);
        }
        // New listeners are created on each bind so that a click carries this row's id, group id
        // and number rather than the values from the view's previous row.
        viewHolder.content.setOnClickListener(new HistoryCursorItemClickListener(this, id, groupId,
                number));

        viewHolder.itemSelect.setOnCheckedChangeListener(new HistoryItemCheckListener(this));
    }
}
