/*
 * Shows a long update-failed toast on the log activity; LoadTopUpLogTask posts it when the session
 * cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class UpdateFailedToast implements Runnable {
	UpdateFailedToast(LoadTopUpLogTask task) {
		this.task = task;
	}
	
	final LoadTopUpLogTask task;

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
