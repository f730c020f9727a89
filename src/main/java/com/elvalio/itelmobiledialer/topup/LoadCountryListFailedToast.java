package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Posted through the handler to report a failed connection on the UI thread.
 */
final class LoadCountryListFailedToast implements Runnable {
	LoadCountryListFailedToast(LoadCountryListTask task) {
		this.task = task;
	}
	
	final LoadCountryListTask task;

	@Override
	public final void run() {
		Toast.makeText(task.task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
