/*
 * Cancel handler for the wait dialog of LoadTopUpDataTask: backing out closes the top-up screen
 * and shows a request-cancelled toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	LoadingCancelListener(LoadTopUpDataTask task) {
		this.task = task;
	}
	
	final LoadTopUpDataTask task;

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.activity.finish();
		// Uses the application context because the activity has just been told to finish.
		Toast.makeText(task.activity.getApplicationContext(), R.string.request_cancelled, Toast.LENGTH_SHORT).show();
	}
}
