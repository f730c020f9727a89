/*
 * Refreshes the status of the log entries in activity.selectedIds, connecting first if needed, and
 * sends one status request covering all of them. With no ids selected it only dismisses the wait
 * dialog, and with no connection it posts UpdateFailedToast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class LoadTopUpLogTask extends AsyncTask {
	LoadTopUpLogTask(TopUpLogReportActivity activity) {
		this.activity = activity;
	}
	
	final TopUpLogReportActivity activity;

	@Override
	protected final Object doInBackground(Object args[]) {
		if (!activity.session.isConnected()) {
			activity.session.connect();
		}
		if (activity.session.isConnected()) {
			if (activity.selectedIds.length > 0) {
				TopUpResponseHandler.requestStatus(activity.session.getSessionId(), activity.selectedIds, TopUpSession.DELIMITER);
			}
			else {
				// No request is sent for an empty selection, so the dialog is closed here.
				TopUpSession.progressDialog.dismiss();
			}
		}
		else {
			TopUpSession.progressDialog.dismiss();
			activity.handler.post(new UpdateFailedToast(this));
		}
		
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		TopUpSession.progressDialog.dismiss();
		TopUpSession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		TopUpSession.progressDialog.setCancelable(true);
	}
}
