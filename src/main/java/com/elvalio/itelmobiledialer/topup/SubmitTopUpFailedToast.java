/*
 * Shows a long not-connected toast on the controller's activity; SubmitTopUpTask posts it when the
 * session cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class SubmitTopUpFailedToast implements Runnable {
	SubmitTopUpFailedToast(SubmitTopUpTask task) {
		this.task = task;
	}
	
	final SubmitTopUpTask task;

	@Override
	public final void run() {
		Toast.makeText(task.owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
