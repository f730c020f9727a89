/*
 * List adapter for the top-up log that mixes date header rows with entry rows. setCursor hands the
 * cursor and its date column to TopUpDataAdapter and refreshes the list. getView asks
 * getItemViewType whether a position is an entry (type 0) or a header, maps entry positions back
 * to cursor rows through sectionOffsets, and fills a view holder kept in the row's tag.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends TopUpDataAdapter {
	public TopUpLogAdapter(TopUpLogReportActivity activity, String identifier) {
		super(null, identifier);
		this.activity = activity;
	}
	
	final TopUpLogReportActivity activity;
	
	public final void setCursor(Cursor cursor) {
		super.setCursor(cursor, "date");
		// The list is refreshed right after the cursor is swapped, so rows never read from the old
		// cursor.
		notifyDataSetChanged();
	}
	
	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		View view = row;
		int type = getItemViewType(position);
		// With an empty cursor, the recycled row, which may be null, is returned untouched.
		if (cursor.getCount() > 0) {
			LogItemHolder holder;
			if (type == 0) {
				if (view == null) {
					view = activity.getLayoutInflater().inflate(R.layout.mtu_log_items, null);
					holder = new LogItemHolder();
					holder.viewType = type;
					holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
					holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
					holder.timeView = (TextView) view.findViewById(R.id.pcl_time);
					holder.contactImageView = (ImageView) view.findViewById(R.id.contact_image);
					holder.amountView = (TextView) view.findViewById(R.id.pcl_duration);
					view.setTag(holder);
				}
				else {
					holder = (LogItemHolder) view.getTag();
					// A recycled row may have held the other view type, so its child views are
					// looked up again before use.
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
						holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
						holder.timeView = (TextView) view.findViewById(R.id.pcl_time);
						holder.contactImageView = (ImageView) view.findViewById(R.id.contact_image);
						holder.amountView = (TextView) view.findViewById(R.id.pcl_duration);
					}
				}
				
				// Each header above an entry shifts its list position away from its cursor row.
				// For example, if sectionOffsets gives 1 for position 3, cursor row 2 is read.
				cursor.moveToPosition(position - sectionOffsets.get(position).intValue());
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long time = cursor.getLong(cursor.getColumnIndex("date"));
				String name = ContactUtil.getContactName(activity, number);
				// With no contact name, the number takes the name slot and the number slot shows
				// the unknown text.
				if (name != null && !name.equals("")) {
					holder.nameView.setText(name);
					holder.numberView.setText(number);
				}
				else {
					holder.nameView.setText(number);
					holder.numberView.setText(R.string.unknown);
				}
				
				// The date column is read as epoch milliseconds, and only the short time of day is
				// shown.
				holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
				// Status 1 shows the success icon, 0 the failure icon, and any other value the
				// pending icon.
				if (status == 1) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				}
				else if (status == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				}
				else {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}
				
				Uri bitmapUri = ContactUtil.getContactPhotoUri(activity, number);
				// With no contact photo, the placeholder image keeps a recycled row from showing
				// another contact's picture.
				if (bitmapUri == null) {
					holder.contactImageView.setImageResource(R.drawable.pic_phonebook_no_image);
				}
				else {
					holder.contactImageView.setImageURI(bitmapUri);
				}
				
				holder.amountView.setText(activity.getString(R.string.amount) + amount);
				holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			else {
				if (view == null) {
					view = activity.getLayoutInflater().inflate(R.layout.mtu_log_header, null);
					holder = new LogItemHolder();
					holder.viewType = type;
					holder.timeView = (TextView) view.findViewById(R.id.pcl_header);
					view.setTag(holder);
				}
				else {
					holder = (LogItemHolder) view.getTag();
					// The header layout holds only the header text view, so only timeView is set
					// for this type.
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.timeView = (TextView) view.findViewById(R.id.pcl_header);
					}
				}

				// Header text is looked up by list position, not by cursor row.
				holder.timeView.setText(headers.get(position));
			}
		}

		return view;
	}
}
