/*
 * setCursor must run before the list asks for counts or ids, since it builds both tables. A row's
 * cursor index is its position minus the headers before it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A cursor's rows under day headers: view type 0 is a row, 1 a header. sectionOffsets holds, for
 * each position, the headers shown up to it; headers the header texts by position.
 */
abstract class TopUpDataAdapter extends BaseAdapter {
	TopUpDataAdapter(Cursor cursor, String identifier) {
		this.cursor = cursor;
		this.identifier = identifier;
	}

	Cursor cursor;
	final String identifier;
	final ArrayList<Integer> sectionOffsets = new ArrayList<Integer>();
	final HashMap<Integer, CharSequence> headers = new HashMap<Integer, CharSequence>();

	/** Takes the cursor (ordered by the date column, newest first) and puts a header before each day. */
	void setCursor(Cursor cursor, String dateColumn) {
		// Passing the same cursor again keeps it open; any other previous cursor is closed.
		if (this.cursor != null && this.cursor != cursor) {
			this.cursor.close();
		}
		this.cursor = cursor;
		sectionOffsets.clear();
		headers.clear();
		Calendar calendar = Calendar.getInstance();
		int lastDay = -1;
		// Rewinds to before the first row so the loop visits every row, even if the cursor was
		// moved earlier.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			long date = cursor.getLong(cursor.getColumnIndex(dateColumn));
			calendar.setTimeInMillis(date);
			// Year times 1000 plus day of year is unique per day, because a day of year stays
			// below 1000; day 45 of year Y gives Y*1000+45.
			int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
			if (day != lastDay) {
				lastDay = day;
				// Keyed by the header's own position, which is the list size before it is added.
				// Days that are not contiguous in the cursor get a header each time.
				headers.put(sectionOffsets.size(), DateFormat.getDateInstance().format(new Date(date)));
				sectionOffsets.add(headers.size());
			}
			// Two rows on one day and one on the next give header, row, row, header, row, with
			// offsets 1,1,1,2,2.
			sectionOffsets.add(headers.size());
		}
	}

	@Override
	public int getCount() {
		return sectionOffsets.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows return null; only headers have an item.
		return headers.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (headers.containsKey(position)) {
			return -1;
		}
		// Position 4 in that example maps to cursor row 4 - 2 = 2. The cursor is left on that row.
		cursor.moveToPosition(position - sectionOffsets.get(position).intValue());
		return cursor.getLong(cursor.getColumnIndex(identifier));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return headers.containsKey(position) ? 1 : 0;
	}
}
