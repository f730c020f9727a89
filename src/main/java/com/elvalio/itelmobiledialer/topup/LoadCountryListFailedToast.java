package com.elvalio.itelmobiledialer.topup;

import android.view.View;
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
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
		// Back to step 0, so the country can be chosen and its operators asked for again.
		task.listener.activity.step = 0;
		task.listener.activity.countrySpinner.setEnabled(true);
		task.listener.activity.operatorProgress.setVisibility(View.GONE);
		task.listener.activity.progressView.setVisibility(View.GONE);
	}
}
