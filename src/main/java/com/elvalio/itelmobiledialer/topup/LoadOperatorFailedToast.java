/*
 * Shows a long not-connected toast on the activity behind the task's listener;
 * LoadOperatorListTask posts it when the session cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadOperatorFailedToast implements Runnable {
	LoadOperatorFailedToast(LoadOperatorListTask task) {
		this.task = task;
	}
	
	final LoadOperatorListTask task;

	@Override
	public final void run() {
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
