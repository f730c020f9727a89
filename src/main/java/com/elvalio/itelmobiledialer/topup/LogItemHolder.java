/*
 * Plain field holder for one top-up log row's views, with its view type and id; it has no
 * behaviour.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one top-up log row (or, for a header, its text in timeView).
 */
final class LogItemHolder {
	int viewType;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView timeView;
	ImageView contactImageView;
	TextView amountView;
	long id;
}
