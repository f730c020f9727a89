/*
 * A plain holder with package-level fields that the row-building code fills and reads; it has no
 * behaviour of its own, and every field starts at null, 0 or false.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one call-log row and the id of the call it shows; the row view's tag.
 */
final class CallLogViewHolder
{

    long callId;
    LinearLayout callLog;
    ImageView callTypeImage;
    CheckBox checkBox;
    TextView details;
    TextView durationLabel;
    TextView headerText;
    LinearLayout headerSpec;
    ImageView ivPhoto;
    TextView name;
    boolean newDateGroup;
    TextView timeLabel;

    CallLogViewHolder()
    {
    }
}
