/*
 * Sets the background of the registration_status image on the log report screen to the given
 * drawable resource. It is a Runnable so the change can run on the UI thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class SetLogStatusIconRunnable implements Runnable {
	SetLogStatusIconRunnable(TopUpLogReportActivity activity, int iconResId) {
		this.activity = activity;
		this.iconResId = iconResId;
	}
	
	final TopUpLogReportActivity activity;
	final int iconResId;

	@Override
	public final void run() {
		((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(iconResId);
	}
}
