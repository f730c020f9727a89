/*
 * HistoryItemCheckListener reads groupId back to learn which group the row shows when its tick
 * changes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one HistoryCursorAdapter row and the group it shows. */
final class HistoryCursorViewHolder {
    TextView header, name, number, time, duration, notification;
    CheckBox itemSelect;
    ImageView typeIcon, contactImage;
    LinearLayout content, headerLayout;
    String groupId;
}
