/*
 * Shows a long not-connected toast on the task's activity; LoadTopUpDataTask posts it, then closes
 * the screen, when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class TopUpDataFailedToast implements Runnable {
	TopUpDataFailedToast(LoadTopUpDataTask task) {
		this.task = task;
	}
	
	final LoadTopUpDataTask task;

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
