/*
 * number and groupId let HistoryCheckListener tell which conversation a reused row shows now.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one ImsHistoryAdapter row and the conversation it shows. */
final class HistoryViewHolder {
    TextView headerText, nameText, numberText, timeText, durationText, notificationText;
    CheckBox checkBox;
    ImageView typeIcon, contactImage;
    LinearLayout contentLayout, headerLayout;
    String number, groupId;
}
