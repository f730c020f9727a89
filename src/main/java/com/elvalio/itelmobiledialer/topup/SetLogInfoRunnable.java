/*
 * Sets the text of the info view on the log report screen. As a Runnable it can be posted to the
 * UI thread, the only thread allowed to change views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class SetLogInfoRunnable implements Runnable {
	SetLogInfoRunnable(TopUpLogReportActivity activity, CharSequence text) {
		this.activity = activity;
		this.text = text;
	}
	
	final TopUpLogReportActivity activity;
	final CharSequence text;

	@Override
	public final void run() {
		((TextView) activity.findViewById(R.id.info)).setText(text);
	}
}
