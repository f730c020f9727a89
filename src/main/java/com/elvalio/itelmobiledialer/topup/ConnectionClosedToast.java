/*
 * Shows a short connection-closed toast over the controller's activity. As a Runnable it is meant
 * to be posted to the UI thread, where toasts must be created.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class ConnectionClosedToast implements Runnable {
	ConnectionClosedToast(TopUpActivityController activity) {
		this.activity = activity;
	}
	
	final TopUpActivityController activity;
	
	@Override
	public final void run() {
		Toast.makeText(activity.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
